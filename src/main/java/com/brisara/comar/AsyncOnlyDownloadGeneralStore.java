/*
 * Downloads the article list for one deposit code and stores each article in the local database
 * through DBManager, while driving a progress bar. onPreExecute shows the bar and builds a
 * multipart body by hand holding the code. doInBackground posts it, parses the JSON reply and
 * inserts each ARTICLE entry. onPostExecute reads the shared jsonResponse and result fields to
 * either finish the bar or show a failure toast, so the task must be started with execute for
 * these steps to run in that order.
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

public class AsyncOnlyDownloadGeneralStore extends AsyncTask<Void, Void, Void> {

    Context context;
    String deposito;
    /**
     * Written in doInBackground and read in onPostExecute: ends as 1 only when every insert
     * succeeds, and stays 0 for an empty ARTICLE array, a non-zero error, an IOException or a
     * parse failure.
     */
    int result;

    JSONObject jsonResponse;
    Response response;
    ArrayList<ModelArticle> modelArticle;
    static AdapterArticle adapter;
    Map<String, String> variable;

    String bodyRequest;

    public AsyncOnlyDownloadGeneralStore(String deposito, Context context) {
        this.context = context;
        this.deposito = deposito;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startProgressBar(context.getString(R.string.WAIT), context);

        // Each part opens with two dashes followed by the boundary declared in the MediaType in
        // doInBackground, and the closing delimiter adds two more dashes, so both texts must
        // change together.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        // The only form field, codeDeposito, carries the deposit code given to the constructor
        // exactly as passed.
        bodyRequest += "name=\"codeDeposito\"\r\n\r\n" +
                deposito + "\r\n";


        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {

            OkHttpClient client = new OkHttpClient();
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");

            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/getDataDeposito.php")
                    .post(body)
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            // execute blocks this worker thread until the reply arrives; an IOException jumps to
            // the catch, leaving jsonResponse null and result at 0.
            response = client.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());

            // First half of the progress: 25 more follow after the loop and the last 25 in
            // onPostExecute on success, 100 in all.
            Utility.incrementProgress(50);

            // The error value is read as text and then parsed, so a reply carrying either the
            // number 0 or the string "0" counts as success.
            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                for(int i = 0; i <=  jsonResponse.getJSONArray("ARTICLE").length() - 1 ; i++){

                    JSONObject object = jsonResponse.getJSONArray("ARTICLE").getJSONObject(i);

                    // Shadows the field of the same name; each article gets a fresh map keyed by
                    // the names insertArticle expects, and a key missing from the reply makes get
                    // throw JSONException, which ends the whole loop with result 0.
                    Map<String, String> variable = new HashMap<>();
                    variable.put("cod_ditta", object.get("CODICE_DITTA").toString());
                    variable.put("key_articolo", object.get("_KEYARTICOLO").toString());
                    variable.put("key_deposito", object.get("_KEYCODDEPOSITO").toString());
                    variable.put("cod_famiglia", object.get("Descrizione Sottofamiglia").toString());
                    variable.put("desc_articolo", object.get("Descrizione Articolo").toString());
                    variable.put("scorta_minima", object.get("Scorta Minima").toString());
                    variable.put("scorta_massima", object.get("Scorta Massima").toString());
                    variable.put("esaurito", object.get("ESAURITO").toString());
                    variable.put("inesaurimento", object.get("INESAURIMENTO").toString());
                    variable.put("deposito", object.get("deposito").toString());
                    variable.put("quantita", object.get("quantita").toString());
                    variable.put("iva_article", object.get("IVA_ARTICLE").toString());
                    variable.put("um", object.get("UM").toString());
                    variable.put("tipocf", object.get("MG73_TIPOCF_CG44").toString());
                    variable.put("clifor", object.get("MG73_CLIFOR_CG44").toString());
                    variable.put("comar", object.get("COMAR").toString());
                    variable.put("PREZZO", object.get("PREZZO").toString());

                    // The database is opened and closed once per article, and both branches close
                    // it before the next iteration.
                    DBManager db = new DBManager(context);
                    db.openDB();
                    if(db.insertArticle(variable)){
                        db.closeDB();
                        // Only index 0 can set result to 1. Example: with three articles where the
                        // second insert fails, result goes 1, then 0, and stays 0 after the third
                        // succeeds.
                        if (i == 0) result = 1;
                    }else{
                        db.closeDB();
                        result = 0;
                    }
                }

            }else{
                result = 0;
            }

            Utility.incrementProgress(25);

        }catch (IOException io){
            io.printStackTrace();
        }catch (JSONException json){
            json.printStackTrace();
            result = 0;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        try {

            // jsonResponse is null after an IOException, so the null check runs first and
            // short-circuits before error is read.
            if (jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                if (result == 1) {
                    Utility.incrementProgress(25);
                    Utility.stopProgress();
                } else {

                    Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_ARTICLE_FAILED));
                    Utility.stopProgress();
                }

            } else {

                Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_ARTICLE_FAILED));
                Utility.stopProgress();
            }
        }catch (JSONException json){
            json.printStackTrace();
        }

    }
}
