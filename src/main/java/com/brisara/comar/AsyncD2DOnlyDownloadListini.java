/*
 * Downloads the agent's D2D price lists from the server into the local database, then lets
 * ActivityD2D go on to download orders. The request, progress reporting and per-entry insert loop
 * work like the client download. onPreExecute builds a multipart body holding codeAgent, and
 * doInBackground posts it and inserts each D2D_LISTINI entry with d2dInsertListini. onPostExecute
 * reads the jsonResponse and result fields to pick a toast or the callback.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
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

public class AsyncD2DOnlyDownloadListini extends AsyncTask<Void, Void, Void> {
    /**
     * Set to 1 once the reply reports no error and back to 0 if any insert or JSON read fails;
     * left at its default 0 when the request itself throws.
     */
    int result;
    Context context;
    JSONObject jsonResponse;
    Response response;
    Map<String, String> variable;
    String codeAgent, FROM, bodyRequest;

    public AsyncD2DOnlyDownloadListini(Context context, String FROM, String codeAgent) {
        this.context = context;
        this.FROM = FROM;
        this.codeAgent = codeAgent;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startProgressBar(context.getString(R.string.DOWNLOAD_D2D_LISTINI), context);
        // The body has one form field, codeAgent, between an opening delimiter and a closing
        // delimiter that ends in two extra dashes, matching the boundary named in the content-type
        // header.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
    }

    protected Void doInBackground(Void... arg0) {
        try {
            // Allows ten seconds to connect and thirty each to write and read. A timeout surfaces
            // as an IOException, leaving jsonResponse null so onPostExecute reports no list.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/gamma/d2dListini.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            this.jsonResponse = new JSONObject(response.body().string());

            if (Integer.parseInt(this.jsonResponse.get("error").toString()) == 0) {
                this.result = 1;
                int index;
                int size = this.jsonResponse.getJSONArray("D2D_LISTINI").length();
                int percent_completed = 1;
                for (index = 0; index <= this.jsonResponse.getJSONArray("D2D_LISTINI").length() - 1; index++) {
                    // With 8 price rows the bar moves through 12, 25, 37, 50, 62, 75, 87 and 100,
                    // since integer division drops the remainder.
                    int p = (100 * percent_completed) / size;
                    Utility.incrementProgress(p);
                    percent_completed++;
                    JSONObject listinoJson = this.jsonResponse.getJSONArray("D2D_LISTINI").getJSONObject(index);
                    Map<String, String> createMap = new HashMap();
                    // Every named column must exist in the entry. Otherwise get throws
                    // JSONException, which stops the loop and marks the download failed, with
                    // earlier rows already inserted.
                    createMap.put("key", listinoJson.get("_KEYARTVARIANTE").toString());
                    createMap.put("articoli", listinoJson.get("Descrizione Articolo").toString());
                    createMap.put("famiglia", listinoJson.get("Descrizione Sottofamiglia").toString());
                    createMap.put("sottofamiglia", listinoJson.get("Descrizione Sottofamiglia").toString());
                    createMap.put("gruppo", listinoJson.get("Codice Gruppo").toString());
                    createMap.put("prezzo", listinoJson.get("LI10_PREZZO").toString());
                    createMap.put("conteggio", listinoJson.get("CONTEGGIO").toString());
                    createMap.put("lotti", listinoJson.get("LOTTI").toString());

                    DBManager db = new DBManager(this.context);
                    db.openDB();
                    // A failed insert only lowers result; the loop still stores the remaining
                    // rows.
                    if (db.d2dInsertListini(createMap)) {
                        db.closeDB();
                    } else {
                        db.closeDB();
                        this.result = 0;
                    }
                }
            } else {
                this.result = 0;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
            this.result = 0;
        }

        return null;
    }

    protected void onPostExecute(Void result) {
        try {
            // A null reply or a nonzero error shows the no-list toast. A reply without error but
            // with a failed insert shows the client-download failure text instead.
            if (this.jsonResponse != null && Integer.parseInt(this.jsonResponse.get("error").toString()) == 0) {
                if (this.result == 1) {
                    Utility.stopProgress();
                    int c = -1;
                    // Only ActivityD2D has a callback here, which moves on to downloading orders;
                    // any other FROM just closes the progress bar.
                    switch (FROM.hashCode()) {
                        case 750562311:
                            if (FROM.equals("ActivityD2D")) {
                                c = 0;
                                break;
                            }
                            break;
                    }
                    switch (c) {
                        case 0:
                            ActivityD2D.instanceActivityD2D.startDownloadOrder();
                            break;
                    }
                } else {
                    Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
                    Utility.stopProgress();
                }
            } else {
                Utility.smallToastDanger(context, context.getString(R.string.NO_LIST));
                Utility.stopProgress();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
