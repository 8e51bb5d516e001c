/*
 * Downloads the articles of one deposit from the same getDataDeposito.php endpoint and stores each
 * one through DBManager.insertArticle, opening and closing the database for every row. No screen
 * is notified: onPostExecute only finishes the progress bar, or shows a failure toast when the
 * server reported an error or any insert failed. Progress is reported in three fixed steps: 40
 * after the response arrives, 25 after the inserts and 35 on success.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncOnlyDownloadDepositStore extends AsyncTask<Void, Void, Void> {

    Context context;
    static AdapterArticle adapter;
    Map<String, String> variable;
    JSONObject jsonResponse;
    ArrayList<ModelArticle> modelArticle;
    Response response;
    String bodyRequest;
    int result;
    /**
     * Deposit code sent as the codeDeposito form field.
     */
    String deposito;

    public AsyncOnlyDownloadDepositStore(String deposito, Context context) {
        this.context = context;
        this.deposito = deposito;


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //show dialog
        String loading = context.getString(R.string.WAIT);
        Utility.startProgressBar(loading,context);

        // Single-field multipart body. The boundary after the leading "--" must match the
        // MediaType built in doInBackground, and the last line closes the body with a trailing
        // "--".
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeDeposito\"\r\n\r\n" + deposito + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";



    }

    @Override
    protected Void doInBackground(Void... voids) {

        String url = "http://" + GlobalVariable.HOST + ":8880/comarGamma/getDataDeposito.php";

        try {
            // A default OkHttpClient, so the library's standard timeouts apply instead of the
            // longer ones set in the other download tasks.
            OkHttpClient client = new OkHttpClient();
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType,bodyRequest);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Cache-Control", "no-cache")
                    .build();
            response = client.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());


            //increment progress
            Utility.incrementProgress(40);

            String error = jsonResponse.get("error").toString();


            if(Integer.parseInt(error)==0){

                // result starts at 1 and drops to 0 on any failed insert. Later rows are still
                // inserted, so part of a deposit can remain stored.
                result = 1;
                JSONObject article ;
                for(int i=0; i<=jsonResponse.getJSONArray("ARTICLE").length()-1; i++){
                    article = jsonResponse.getJSONArray("ARTICLE").getJSONObject(i);

                    Map<String, String> variable = new HashMap<>();
                    variable.put("cod_ditta", article.get("CODICE_DITTA").toString());
                    variable.put("key_articolo", article.get("_KEYARTICOLO").toString());
                    variable.put("key_deposito", article.get("_KEYCODDEPOSITO").toString());
                    variable.put("cod_famiglia", article.get("Descrizione Sottofamiglia").toString());
                    variable.put("desc_articolo", article.get("Descrizione Articolo").toString());
                    variable.put("scorta_minima", article.get("Scorta Minima").toString());
                    variable.put("scorta_massima", article.get("Scorta Massima").toString());
                    variable.put("esaurito", article.get("ESAURITO").toString());
                    variable.put("inesaurimento", article.get("INESAURIMENTO").toString());
                    variable.put("deposito", article.get("deposito").toString());
                    variable.put("quantita", article.get("quantita").toString());
                    variable.put("iva_article", article.get("IVA_ARTICLE").toString());
                    variable.put("um", article.get("UM").toString());
                    variable.put("tipocf", article.get("MG73_TIPOCF_CG44").toString());
                    variable.put("clifor", article.get("MG73_CLIFOR_CG44").toString());
                    // Here comar is taken from the server, and no value is trimmed before it is
                    // stored.
                    variable.put("comar", article.get("COMAR").toString());
                    variable.put("PREZZO", article.get("PREZZO").toString());

                    // Each article opens its own DBManager and closes it on both branches.
                    DBManager manager = new DBManager(context);
                    manager.openDB();


                    if(manager.insertArticle(variable))
                    {
                        manager.closeDB();
                    }else{
                        manager.closeDB();
                        result = 0;
                    }

                }
            }else{
                //error != 0 -> error in php getDataDeposito.php
                result=0;
            }

            //increment progress
            Utility.incrementProgress(25);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // A JSON failure after parsing leaves jsonResponse holding error 0, so onPostExecute
            // reaches the failure toast through the result check.
            result = 0;
            e.printStackTrace();
        }        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        try {

            // Only a parsed reply with error 0 and result 1 counts as success; every path closes
            // the progress bar.
            if (jsonResponse != null && (Integer.parseInt(jsonResponse.get("error").toString()) == 0)) {
                if (result == 1) {
                    Utility.incrementProgress(35);
                    Utility.stopProgress();
                } else {
                    Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_ARTICLE_FAILED));
                    Utility.stopProgress();
                }
            } else {
                //error json
                Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_ARTICLE_FAILED));
                Utility.stopProgress();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
