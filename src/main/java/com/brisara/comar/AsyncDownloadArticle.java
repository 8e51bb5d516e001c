/*
 * Downloads the article list for one deposit code, stores each article in the local database, then
 * rebuilds the store screen's list from that database. onPreExecute shows a progress bar and
 * builds the multipart body; doInBackground posts it, inserts each row and advances the bar;
 * onPostExecute queries every stored article into an AdapterArticle and hands it to the store
 * activity. The bar advances by 40, 30 and 30, which add up to 100 only on the full success path.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncDownloadArticle extends AsyncTask<Void,Void,Void>{

    Context context;
    String deposito,bodyRequest;
    Response response;
    JSONObject jsonResponse;
    /**
     * Overwritten by each insert, so it ends as the outcome of the last row: rows that succeed,
     * fail, succeed leave it at 1. An empty ARTICLE array leaves it at its default 0, which
     * onPostExecute reports as a failure.
     */
    int result;
    ArrayList<ModelArticle> modelArticle;
    /**
     * Static, so the latest adapter is shared by every instance of this task and outlives it.
     */
    static AdapterArticle adapter;
    Map<String,String> variable;

    public AsyncDownloadArticle(String deposito, Context context){
        this.context = context;
        this.deposito = deposito;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The bar is shown before the request starts, and every path through onPostExecute stops
        // it, except when JSONException is thrown there.
        Utility.startProgressBar(context.getString(R.string.WAIT),context);

        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeDeposito\"\r\n" +
                "\r\n" + deposito + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try{

            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            final MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            final RequestBody body = RequestBody.create(mediaType, bodyRequest);
            final Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/getDataDeposito.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());

            // Added once the reply is parsed, before any insert runs.
            Utility.incrementProgress(40);

            // The error value is turned to text before parsing, so numeric and string forms of 0
            // both pass.
            if(Integer.parseInt(jsonResponse.get("error").toString()) == 0){

                for(int i = 0;i <= jsonResponse.getJSONArray("ARTICLE").length()-1; i++) {
                    JSONObject jsonObject = jsonResponse.getJSONArray("ARTICLE").getJSONObject(i);

                    // Keys are the local column names given to insertArticle, and PREZZO keeps its
                    // upper-case name; a missing server field throws JSONException, ending the
                    // loop with the rows already inserted kept.
                    Map<String, String> map = new HashMap();

                    map.put("cod_ditta", jsonObject.get("CODICE_DITTA").toString());
                    map.put("key_articolo", jsonObject.get("_KEYARTICOLO").toString());
                    map.put("key_deposito", jsonObject.get("_KEYCODDEPOSITO").toString());
                    map.put("cod_famiglia", jsonObject.get("Descrizione Sottofamiglia").toString());
                    map.put("desc_articolo", jsonObject.get("Descrizione Articolo").toString());
                    map.put("scorta_minima", jsonObject.get("Scorta Minima").toString());
                    map.put("scorta_massima", jsonObject.get("Scorta Massima").toString());
                    map.put("esaurito", jsonObject.get("ESAURITO").toString());
                    map.put("inesaurimento", jsonObject.get("INESAURIMENTO").toString());
                    map.put("deposito", jsonObject.get("deposito").toString());
                    map.put("quantita", jsonObject.get("quantita").toString());
                    map.put("iva_article", jsonObject.get("IVA_ARTICLE").toString());
                    map.put("um", jsonObject.get("UM").toString());
                    map.put("tipocf", jsonObject.get("MG73_TIPOCF_CG44").toString());
                    map.put("clifor", jsonObject.get("MG73_CLIFOR_CG44").toString());
                    map.put("comar", jsonObject.get("COMAR").toString());
                    map.put("PREZZO", jsonObject.get("PREZZO").toString());

                    // A new manager is opened and closed for each row.
                    DBManager manager = new DBManager(context);
                    manager.openDB();

                    if(manager.insertArticle(map)){
                        result = 1;
                    }
                    else result = 0;
                    manager.closeDB();
                }
            }
            else result = 0;

            Utility.incrementProgress(30);
        }
        catch(IOException io){io.printStackTrace();}
        catch(JSONException json){json.printStackTrace();}

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {

        try{
            // jsonResponse is null after a network or parse failure, which leads to the failure
            // toast.
            if(jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0){
                if(this.result == 1){
                    //result positivo, genera l'adapter
                    DBManager manager = new DBManager(context);
                    manager.openDB();
                    // The list comes from everything stored locally, not just this download, and
                    // the cursor carries a somma column that the query supplies.
                    Cursor c = manager.showAllArticle();

                    modelArticle = new ArrayList<>();

                    // Utility.article maps a column name to its cursor index; rows with an empty
                    // description are left out of the list.
                    while(c.moveToNext()){
                        if(!c.getString(Utility.article("desc_articolo")).isEmpty())
                            modelArticle.add(new ModelArticle(c.getString(Utility.article("key_articolo")), c.getString(Utility.article("desc_articolo")), Utility.formattingValueIntero(c.getString(Utility.article("somma"))), c.getString(Utility.article("cod_famiglia"))));
                    }
                    c.close();
                    manager.closeDB();

                    adapter = new AdapterArticle(modelArticle, context);
                    ActivityStore.instanceActivityStore.generateList(adapter);
                    // The final 30 is added only here; the failure branches stop the bar without
                    // it.
                    Utility.incrementProgress(30);
                    Utility.stopProgress();
                }
                else {
                    Utility.smallToastDanger(context,context.getString(R.string.DOWNLOAD_ARTICLE_FAILED));
                    Utility.stopProgress();
                }
            }
            else {
                Utility.smallToastDanger(context,context.getString(R.string.DOWNLOAD_ARTICLE_FAILED));
                Utility.stopProgress();
            }
        }
        catch(JSONException json){json.printStackTrace();}
    }
}
