/*
 * Downloads the articles for a deposit code, saves each one locally, then lists every article of
 * the general store. onPreExecute builds a multipart body with the code. doInBackground posts it,
 * parses the JSON reply and inserts each ARTICLE entry through DBManager. onPostExecute lists the
 * rows from showArticleGeneralStore, which takes no deposit argument, so the code shapes only the
 * request. The fields bodyRequest, jsonResponse and result pass between these steps in AsyncTask
 * order; on success the progress rises by 35, 35 and 30, reaching 100.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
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

/**
 * Async task to download general store data
 */

public class AsyncDownloadGeneralStore extends AsyncTask<Void, Void, Void> {

    Response response;
    Context context;
    /**
     * Starts at 0, so an empty ARTICLE array or an exception before the first insert leaves it at
     * 0.
     */
    int result;
    Map<String, String> variable;
    JSONObject jsonResponse;
    /**
     * deposito is used only in the request body, not in the local query.
     */
    String deposito, bodyRequest;
    ArrayList<ModelArticle> modelArticle;
    /**
     * Static and shared by all instances, holding the adapter from the latest successful run.
     */
    static AdapterArticle adapter;

    // Contruttore della classe
    public AsyncDownloadGeneralStore(String deposito, Context context){
        this.context = context;
        this.deposito = deposito;
    }
    // Procedure on prelaunch
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Opens a wait dialog instead of a progress bar. The later steps still call
        // incrementProgress and stopProgress.
        Utility.startDialog(context.getString(R.string.WAIT), context); // Show wait dialog
        // A multipart body built by hand. Each line is "--" plus the boundary, and the closing
        // delimiter ends with an extra "--". The boundary must equal the one in the MediaType
        // below.
        bodyRequest =
                "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                        "Content-Disposition: form-data; ";
        bodyRequest = bodyRequest + "name=\"" + "codeDeposito" + "\"\r\n\r\n"+ deposito +"\r\n";
        bodyRequest = bodyRequest +
                "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
    }

    // Background task
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // A default OkHttpClient, so the library's default timeouts apply and a timeout
            // surfaces as an IOException.
            OkHttpClient client = new OkHttpClient();

            RequestBody body = RequestBody.create(
                    MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW"),
                    bodyRequest
            );

            // Posts the deposit code to getDataDeposito.php, with no content-type header beyond
            // the body's MediaType.
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/appGamma/getDataDeposito.php")
                    .post(body)
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            // Synchronous on the worker thread. The whole reply is read into memory and then
            // parsed.
            jsonResponse = new JSONObject(response.body().string());

            Utility.incrementProgress(35); // Increment progress bar

            // The server signals success with "error" equal to 0. Any other value sets result to
            // 0.
            if(Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                // The index runs from 0 to length minus 1, so each entry is handled once.
                for (int i = 0; i <= jsonResponse.getJSONArray("ARTICLE").length() - 1; i++){

                    JSONObject obj = jsonResponse.getJSONArray("ARTICLE").getJSONObject(i);
                    Map<String, String> article = new HashMap<String, String>();

                    article.put("cod_ditta", obj.get("CODICE_DITTA").toString());
                    article.put("key_articolo", obj.get("_KEYARTICOLO").toString());
                    article.put("key_deposito", obj.get("_KEYCODDEPOSITO").toString());
                    article.put("cod_famiglia", obj.get("Descrizione Sottofamiglia").toString());
                    article.put("desc_articolo", obj.get("Descrizione Articolo").toString());
                    article.put("scorta_minima",obj.get("Scorta Minima").toString());
                    article.put("scorta_massima", obj.get("Scorta Massima").toString());
                    article.put("esaurito", obj.get("ESAURITO").toString());
                    article.put("inesaurimento", obj.get("INESAURIMENTO").toString());
                    article.put("deposito", obj.get("deposito").toString());
                    // quantita is copied from the reply, and onPostExecute later reads a quantita
                    // column for the displayed amount.
                    article.put("quantita", obj.get("quantita").toString());
                    article.put("iva_article", obj.get("IVA_ARTICLE").toString());
                    article.put("um", obj.get("UM").toString());
                    article.put("tipocf",obj.get("MG73_TIPOCF_CG44").toString());
                    article.put("clifor",obj.get("MG73_CLIFOR_CG44").toString());
                    article.put("comar",obj.get("COMAR").toString());
                    article.put("PREZZO",obj.get("PREZZO").toString());

                    // Save the single article into database
                    DBManager dbManager = new DBManager(context);
                    // Opened and closed for each article on both branches, so no connection stays
                    // open across entries.
                    dbManager.openDB();

                    if(dbManager.insertArticle(article)){
                        dbManager.closeDB();
                        // Only the first success sets 1, and any failure resets it to 0 for good.
                        // Success, fail, success leaves 0, while all successes leave 1.
                        if (i == 0) result = 1;
                    }else{
                        // Error during the insertion into database
                        dbManager.closeDB();
                        result = 0;
                    }
                }
            }else{
                // The error branch sets 0. The 35-point progress step after this branch still
                // runs, unless an exception was thrown.
                result = 0;
            }
            // Increment progress bar
            Utility.incrementProgress(35);

        } catch (IOException e) {
            // Only logged. onPostExecute decides the outcome from jsonResponse and result.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread and repeats the "error" check, because jsonResponse may be null or
        // an error reply.
        try {
            // Check for errors
            if(jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
                if(result == 1) {

                    DBManager dbManager = new DBManager(context);
                    dbManager.openDB();

                    // Rereads every general store row, not only the articles just downloaded.
                    Cursor cursor = dbManager.showArticleGeneralStore();
                    modelArticle = new ArrayList<>();

                    while (cursor.moveToNext()) {

                        // Rows with an empty description are skipped.
                        if (!cursor.getString(Utility.article("desc_articolo")).isEmpty()) {
                            modelArticle.add(new ModelArticle(
                                    cursor.getString(Utility.article("key_articolo")),
                                    cursor.getString(Utility.article("desc_articolo")),
                                    Utility.formattingValueIntero(cursor.getString(Utility.article("quantita"))),
                                    cursor.getString(Utility.article("cod_famiglia"))
                            ));
                        }
                    }
                    cursor.close();
                    dbManager.closeDB();

                    adapter = new AdapterArticle(modelArticle, context);
                    // The adapter goes to the general store screen through its static instance,
                    // which must exist when this runs.
                    ActivityGeneralStore.instanceActivityGeneralStore.generateList(adapter);

                    // Increment progress bar
                    Utility.incrementProgress(30);

                    // The steps 35 + 35 + 30 reach 100 before the progress is stopped.
                    Utility.stopProgress();
                }else{
                    // Error during the insertion into database
                    Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_ARTICLE_FAILED));
                    // A failed insert and an error reply show the same toast, then stop the
                    // progress.
                    Utility.stopProgress();
                }
            }else{
                // Error in return
                Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_ARTICLE_FAILED));
                Utility.stopProgress();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
