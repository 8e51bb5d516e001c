/*
 * Downloads the article list of one deposit from the server's getDataDeposito.php, writes every
 * record into the local article table, and then tells the calling screen, chosen by the
 * fromActivity string, that the data is ready. onPreExecute shows a progress bar and builds the
 * multipart body. doInBackground posts it and inserts all rows inside one SQLite transaction.
 * onPostExecute runs back on the UI thread, closes the progress bar and either calls the caller's
 * follow-up method or shows a failure toast. The result flag, the parsed JSON and the
 * articleToSave list are fields so the background step can hand them to onPostExecute.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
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

public class AsyncOnlyDownloadArticle extends AsyncTask<Void, Void, Void> {

    Context context;
    static AdapterArticle adapter;
    Map<String, String> variable;
    JSONObject jsonResponse;
    ArrayList<ModelArticle> modelArticle;
    Response response;
    String bodyRequest;
    int result;
    /**
     * Deposit code sent as the codeDeposito form field; for the ActivityD2DSelectItem caller it is
     * also passed twice to AsyncD2DGenerateDepostitSelected.
     */
    String deposito;
    /**
     * Name of the calling screen. It decides which rows go into articleToSave and which callback
     * onPostExecute runs, so it must match one of the case strings exactly or no callback is made.
     */
    String FROM;
    /**
     * Rows of deposit "00" kept for the two TentataVendita callers and handed to their
     * matchGiacenze after the download; it stays null when the server reports an error.
     */
    ArrayList<Map<String,String>> articleToSave;

    public AsyncOnlyDownloadArticle(String deposito, Context context, String fromActivity) {
        this.context = context;
        this.deposito = deposito;
        this.FROM = fromActivity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        System.out.println("DEPOSITO => " + deposito);

        //show dialog
        String loading = context.getString(R.string.DOWNLOAD);
        // A progress bar is used here because doInBackground reports a percentage per article
        // through Utility.incrementProgress.
        Utility.startProgressBar(loading, context);

        // Hand-built multipart/form-data body with a single field. Each delimiter line is "--"
        // followed by the boundary declared in the MediaType in doInBackground, and the closing
        // delimiter adds a trailing "--", so both strings must be changed together.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeDeposito\"\r\n\r\n" + deposito + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";



    }

    @Override
    protected Void doInBackground(Void... voids) {

        String url = "http://" + GlobalVariable.HOST + ":8880/comarGamma/getDataDeposito.php";

        try {
            // Connect, write and read each get 100 seconds; the whole deposit arrives as one JSON
            // response that is read fully into memory before parsing.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS).build();

            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Cache-Control", "no-cache")
                    .build();
            response = client.newCall(request).execute();
            // A network failure or a non-JSON reply goes to the catch blocks below. In that case
            // result stays at 0, and jsonResponse stays null when parsing failed.
            jsonResponse = new JSONObject(response.body().string());

            String error = jsonResponse.get("error").toString();


            // The server signals success with error equal to 0. Any other number skips the inserts
            // and sets result to 0, and onPostExecute then shows the failure toast.
            if (Integer.parseInt(error) == 0) {

                articleToSave = new ArrayList<>();

                DBHelper dbHelper = new DBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // All inserts share one transaction, so a deposit is stored either completely or
                // not at all. setTransactionSuccessful is reached only after the last row, and a
                // JSONException while reading any record skips it, so endTransaction rolls
                // everything back.
                db.beginTransaction();
                // A record that fails to read still ends the transaction (rolled back) and closes
                // the helper, so the database is not left locked.
                try {

                // The statement is compiled once and reused for every article; the 18 placeholders
                // follow the column list in order, and the bindString indexes below must match it.
                SQLiteStatement stmt = db.compileStatement("insert into article (cod_ditta,key_articolo,key_deposito,cod_famiglia,desc_articolo,scorta_minima,scorta_massima,esaurito,inesaurimento,deposito,quantita,iva_article,um,tipocf,clifor,comar,PREZZO,article_sell) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");




                JSONObject article;

                //numb for progress
                int numberArticle = jsonResponse.getJSONArray("ARTICLE").length();
                // count starts at 1 so the last article yields exactly 100. With 3 articles,
                // integer division gives steps of 33, 66 and 100. An empty ARTICLE array never
                // enters the loop, so a numberArticle of 0 is never divided by.
                int count = 1;
                int progress;

                for (int i = 0; i <= jsonResponse.getJSONArray("ARTICLE").length() - 1; i++) {

                    //increment progress
                    progress = (count * 100) / numberArticle;
                    Utility.incrementProgress(progress);
                    count++;


                    article = jsonResponse.getJSONArray("ARTICLE").getJSONObject(i);

                            // Every value is bound as trimmed text, including quantities and
                            // price; a missing key makes get throw JSONException and aborts the
                            // whole batch.
                            stmt.bindString(1, article.get("CODICE_DITTA").toString().trim());
                            stmt.bindString(2, article.get("_KEYARTICOLO").toString().trim());
                            stmt.bindString(3, article.get("_KEYCODDEPOSITO").toString().trim());

                            stmt.bindString(4, article.get("Descrizione Sottofamiglia").toString().trim());
                            stmt.bindString(5, article.get("Descrizione Articolo").toString().trim());
                            stmt.bindString(6, article.get("Scorta Minima").toString().trim());
                            stmt.bindString(7, article.get("Scorta Massima").toString().trim());
                            stmt.bindString(8, article.get("ESAURITO").toString().trim());
                            stmt.bindString(9, article.get("INESAURIMENTO").toString().trim());

                            stmt.bindString(10, article.get("deposito").toString().trim());
                            stmt.bindString(11, article.get("quantita").toString().trim());

                            stmt.bindString(12, article.get("IVA_ARTICLE").toString().trim());
                            stmt.bindString(13, article.get("UM").toString().trim());

                            stmt.bindString(14, article.get("MG73_TIPOCF_CG44").toString().trim());
                            stmt.bindString(15, article.get("MG73_CLIFOR_CG44").toString().trim());
                            stmt.bindString(16, article.get("COMAR").toString().trim());
                            stmt.bindString(17, article.get("PREZZO").toString().trim());

                            // article_sell is stored as "0" for every freshly downloaded row.
                            stmt.bindString(18, "0");

                            stmt.executeInsert();
                            // clearBindings resets all placeholders so no value from the previous
                            // article carries into the next insert.
                            stmt.clearBindings();


                            // Only the two TentataVendita callers collect rows, and only those
                            // whose trimmed deposito is "00". These copies are not trimmed and
                            // store comar as "0" instead of the server's COMAR value.
                            if((FROM.equals("ActivityTentataVendita") || FROM.equals("ActivityTentataVenditaClient")) && article.get("deposito").toString().trim().equals("00")){


                                Map<String,String> param = new HashMap<>();
                                param.put("cod_ditta", article.get("CODICE_DITTA").toString());
                                param.put("key_articolo", article.get("_KEYARTICOLO").toString());
                                param.put("key_deposito", article.get("_KEYCODDEPOSITO").toString());
                                param.put("cod_famiglia", article.get("Descrizione Sottofamiglia").toString());
                                param.put("desc_articolo", article.get("Descrizione Articolo").toString());
                                param.put("scorta_minima", article.get("Scorta Minima").toString());
                                param.put("scorta_massima", article.get("Scorta Massima").toString());
                                param.put("esaurito", article.get("ESAURITO").toString());
                                param.put("inesaurimento", article.get("INESAURIMENTO").toString());
                                param.put("deposito", article.get("deposito").toString());
                                param.put("quantita", article.get("quantita").toString());
                                param.put("iva_article", article.get("IVA_ARTICLE").toString());
                                param.put("um", article.get("UM").toString());
                                param.put("tipocf", article.get("MG73_TIPOCF_CG44").toString());
                                param.put("clifor", article.get("MG73_CLIFOR_CG44").toString());
                                param.put("comar","0");
                                param.put("PREZZO", article.get("PREZZO").toString());

                                articleToSave.add(param);



                            }


                        }



                db.setTransactionSuccessful();
                } finally {
                    // endTransaction commits only if setTransactionSuccessful ran; closing the
                    // helper here releases the database on both the success and the exception
                    // path.
                    db.endTransaction();

                    dbHelper.close();
                }

                // result becomes 1 only after the commit, so onPostExecute reports success only
                // when every row was written.
                result = 1;
            } else {
                //error != 0 -> error in php getDataDeposito.php
                result = 0;
            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The task returns nothing; everything onPostExecute needs travels through the fields set
        // above.
        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        try {

            // Success needs both a parsed reply with error 0 and result 1. A failed network call
            // leaves jsonResponse null and goes to the last else.
            if (jsonResponse != null && (Integer.parseInt(jsonResponse.get("error").toString()) == 0)) {
                if (result == 1) {

                    Utility.stopProgress();

                    // Each caller gets its own follow-up. The list screens re-check their list,
                    // the TentataVendita screens receive articleToSave, and the store screens get
                    // resultDownload. The D2D screen chains another task, passing the same deposit
                    // as both deposit arguments along with its clientToSave. All screens are
                    // reached through their static instance fields.
                    switch (FROM) {
                        case "ActivitySelectItem":
                            ActivitySelectItem.instanceActivitySelectItem.controllList();
                            break;
                        case "ActivityProductToSell":
                            ActivityProductToSell.instanceActivityProductToSell.controllList();
                            break;
                        case "ActivityProductToSellClient":
                            ActivityProductToSellClient.instanceActivityProductToSellClient.controllList();
                            break;
                        case "ActivityTentataVendita":
                            ActivityTentataVendita.instanceTentataVendita.matchGiacenze(articleToSave);
                            break;
                        case "ActivityTentataVenditaClient":
                            ActivityTentataVenditaClient.instanceTentataVendita.matchGiacenze(articleToSave);
                            break;
                        case "generalActivity":
                            ActivityGeneralStore.instanceActivityGeneralStore.resultDownload();
                            break;
                        case "storeActivity":
                            ActivityStore.instanceActivityStore.resultDownload();
                            break;
                        case "depositActivity":
                            ActivityDepositStore.instanceActivityDepositStore.resultDownload();
                            break;
                        case "ActivityD2DSelectItem":
                            new AsyncD2DGenerateDepostitSelected(context, deposito, deposito, ActivityD2DSelectItem.instanceActivityD2DSelectItem.clientToSave).execute();
                            break;
                    }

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
