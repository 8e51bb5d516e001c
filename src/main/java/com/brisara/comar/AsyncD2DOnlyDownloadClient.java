/*
 * Downloads the agent's D2D clients from the server and stores each one in the local database
 * while a progress bar runs, then tells the calling screen to continue. onPreExecute opens the
 * progress bar and builds a one-field multipart body carrying codeAgent. doInBackground posts it,
 * parses the JSON reply, and for each D2D_CLIENT entry maps the server columns to local keys and
 * inserts them through DBManager. onPostExecute reads the jsonResponse and result fields set there
 * to choose between a failure toast and a callback picked by FROM. A failed insert sets result to
 * 0, but the loop goes on with the remaining clients.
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

public class AsyncD2DOnlyDownloadClient extends AsyncTask<Void, Void, Void> {
    /**
     * Set to 1 when the server reports no error and lowered to 0 by any failed insert or JSON
     * read. It keeps its default 0 when the request throws before the reply is parsed.
     */
    int result;
    Context context;
    /**
     * Stays null when the request or parsing fails, which onPostExecute treats as a failed
     * download.
     */
    JSONObject jsonResponse;
    Response response;
    /**
     * FROM names the screen that started the task and decides which callback runs on success.
     */
    String codeAgent, FROM;
    String bodyRequest;

    public AsyncD2DOnlyDownloadClient(Context context, String codeAgent, String FROM) {
        this.context = context;
        this.FROM = FROM;
        this.codeAgent = codeAgent;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startProgressBar(context.getString(R.string.DOWNLOAD_CLIENT_D2D), context);

        // The delimiter lines carry two more leading dashes than the boundary in the content-type
        // header, because a multipart delimiter is two dashes plus the boundary. The closing
        // delimiter also ends with two dashes, and header and body must share the same boundary
        // text.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

    }

    protected Void doInBackground(Void... arg0) {

        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(1000, TimeUnit.SECONDS)
                    .writeTimeout(50, TimeUnit.SECONDS)
                    .readTimeout(50, TimeUnit.SECONDS)
                    .build();
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");

            RequestBody body = RequestBody.create(mediaType, bodyRequest);
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/gamma/d2dGetDataClient.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            this.jsonResponse = new JSONObject(response.body().string());
            // The error field is read as text and parsed, so it may arrive as a number or a
            // numeric string; any nonzero value marks the whole download failed.
            if (Integer.parseInt(this.jsonResponse.get("error").toString()) == 0) {
                this.result = 1;
                int index;
                int size = this.jsonResponse.getJSONArray("D2D_CLIENT").length();
                int percent_completed = 1;
                for (index = 0; index <= this.jsonResponse.getJSONArray("D2D_CLIENT").length() - 1; index++) {
                    // Reports the percentage of entries handled so far, counting the current one,
                    // so 4 clients report 25, 50, 75 and 100. An empty array skips the loop, so
                    // the division by a zero size never runs.
                    int p = (100 * percent_completed) / size;
                    Utility.incrementProgress(p);
                    percent_completed++;

                    JSONObject clientJson = this.jsonResponse.getJSONArray("D2D_CLIENT").getJSONObject(index);
                    Map<String, String> createMap = new HashMap();
                    // Each named column must be present, because get throws JSONException for a
                    // missing name. That ends the loop and marks the download failed, leaving
                    // earlier inserts in place.
                    createMap.put("guid", clientJson.get("VGAPP14_GUID").toString());
                    createMap.put("cf", clientJson.get("VGAPP14_CODFISCALE").toString());
                    createMap.put("ragione_sociale", clientJson.get("VGAPP14_RAGSOANAG").toString());
                    createMap.put("indirizzo", clientJson.get("VGAPP14_INDIRIZZO").toString());
                    createMap.put("cap", clientJson.get("VGAPP14_CAP").toString());
                    createMap.put("citta", clientJson.get("VGAPP14_CITTA").toString());
                    createMap.put("provincia", clientJson.get("VGAPP14_PROV").toString());
                    createMap.put("stato", clientJson.get("VGAPP14_STATOEST").toString());
                    createMap.put("tel", clientJson.get("VGAPP14_TEL1NUM").toString());
                    createMap.put("cel", clientJson.get("VGAPP14_CELLNUM").toString());
                    createMap.put("payment_code", clientJson.get("CG44_CODPAG_CG62").toString());
                    createMap.put("client_code", clientJson.get("VGAPP14_CLIFOR_CG44").toString());
                    createMap.put("payment_desc", clientJson.get("CG62_DESCPAG").toString());
                    createMap.put("listino", clientJson.get("MG19_LISTMAG").toString());
                    createMap.put("id_anag", clientJson.get("CG16_CODICE").toString());
                    createMap.put("email", clientJson.get("VGAPP14_INDEMAIL").toString());
                    createMap.put("nome", clientJson.get("CG16_NOME").toString());
                    createMap.put("cognome", clientJson.get("CG16_COGNOME").toString());
                    createMap.put("sex", clientJson.get("CG16_SESSO").toString());

                    // The database is opened and closed around each single insert, and it is
                    // closed whether the insert succeeds or not.
                    DBManager db = new DBManager(this.context);
                    db.openDB();
                    if (db.d2dInsertClient(createMap)) {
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
            // A failed insert on an otherwise successful reply reaches the inner else and shows
            // the same failure toast as a server error.
            if (this.jsonResponse != null && this.jsonResponse.getInt("error") == 0) {
                if (this.result == 1) {
                    Utility.stopProgress();
                    int c = -1;
                    // Each case is picked by the string's hash and then confirmed with equals. So
                    // c is 0 for ActivityD2D, 1 for ActivityD2DNewSell, and stays -1 for any other
                    // FROM, in which case only the progress bar is stopped.
                    switch (FROM.hashCode()) {
                        case 750562311:
                            if (FROM.equals("ActivityD2D")) {
                                c = 0;
                                break;
                            }
                            break;
                        case 977650443:
                            if (FROM.equals("ActivityD2DNewSell")) {
                                c = 1;
                                break;
                            }
                            break;
                    }
                    switch (c) {
                        case 0:
                            ActivityD2D.instanceActivityD2D.resultDownloadClient();
                            break;
                        case 1:
                            ActivityD2DNewSell.instanceActivityD2DNewSell.resultDownload();
                            break;
                    }
                } else {
                    Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
                    Utility.stopProgress();
                }
            } else {
                Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
                Utility.stopProgress();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
