/*
 * Sends an agent code to the server as a multipart form post, stores each client record in the
 * reply in the local database, then reports the outcome on the UI thread. onPreExecute builds the
 * body, doInBackground runs the call and the inserts, and onPostExecute reads the parsed reply and
 * the result flag left behind. The three steps share the bodyRequest, jsonResponse and result
 * fields, so they rely on AsyncTask running its callbacks in that order.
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

public class AsyncD2DOnlyDownloadOrder extends AsyncTask<Void,Void,Void> {

    Context context;
    /**
     * Starts at 0 by default and stays 1 only if the server reports error 0 and every client
     * insert succeeds; a failed insert or a JSON parsing failure sets it to 0.
     */
    int result;
    String codeAgent,bodyRequest,FROM;
    Response response;
    JSONObject jsonResponse;

    public AsyncD2DOnlyDownloadOrder(Context context, String codeAgent, String FROM){
        this.context = context;
        this.FROM = FROM;
        this.codeAgent = codeAgent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

            // Each part opens with two dashes plus the boundary declared in the content type, and
            // the closing line adds a trailing "--", as the multipart format requires; only the
            // codeAgent field is sent.
            bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                    "Content-Disposition: form-data; ";
            bodyRequest += "name=\"codeAgent\"\r\n" +
                    "\r\n" + codeAgent + "\r\n";

            bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try{

            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(1000, TimeUnit.SECONDS)
                    .writeTimeout(50, TimeUnit.SECONDS)
                    .readTimeout(50, TimeUnit.SECONDS)
                    .build();

            final MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            final RequestBody body = RequestBody.create(mediaType, bodyRequest);
            final Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/d2dGetDataClient.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            // The whole body is parsed as one JSON object; a body that is not valid JSON throws
            // JSONException and leaves jsonResponse null.
            jsonResponse = new JSONObject(response.body().string());

            // The error value goes through toString before parsing, so both a numeric 0 and the
            // string "0" count as success.
            if(Integer.parseInt(jsonResponse.get("error").toString()) == 0){
                // Set before the loop, so an empty D2D_CLIENT array still ends with result 1 and a
                // success report.
                result = 1;

                for(int i = 0;i <= jsonResponse.getJSONArray("D2D_CLIENT").length()-1; i++) {
                    JSONObject jsonObject = jsonResponse.getJSONArray("D2D_CLIENT").getJSONObject(i);

                    System.out.println("D2D CLIENT >> " + jsonObject);

                    // Keys are the local names passed to d2dInsertClient, each filled from a
                    // server column; a missing column throws JSONException, which stops the loop
                    // and sets result to 0.
                    Map<String, String> map = new HashMap();

                    map.put("guid", jsonObject.get("VGAPP14_GUID").toString());
                    map.put("cf", jsonObject.get("VGAPP14_CODFISCALE").toString());
                    map.put("ragione_sociale", jsonObject.get("VGAPP14_RAGSOANAG").toString());
                    map.put("indirizzo", jsonObject.get("VGAPP14_INDIRIZZO").toString());
                    map.put("cap", jsonObject.get("VGAPP14_CAP").toString());
                    map.put("citta", jsonObject.get("VGAPP14_CITTA").toString());
                    map.put("provincia", jsonObject.get("VGAPP14_PROV").toString());
                    map.put("stato", jsonObject.get("VGAPP14_STATOEST").toString());
                    map.put("tel", jsonObject.get("VGAPP14_TEL1NUM").toString());
                    map.put("cel", jsonObject.get("VGAPP14_CELLNUM").toString());
                    map.put("payment_code", jsonObject.get("CG44_CODPAG_CG62").toString());
                    map.put("client_code", jsonObject.get("VGAPP14_CLIFOR_CG44").toString());
                    map.put("payment_desc", jsonObject.get("CG62_DESCPAG").toString());
                    map.put("listino", jsonObject.get("MG19_LISTMAG").toString());
                    map.put("id_anag", jsonObject.get("CG16_CODICE").toString());

                    DBManager manager = new DBManager(context);
                    manager.openDB();

                    if (manager.d2dInsertClient(map)) {
                        manager.closeDB();
                    }
                    else {
                        manager.closeDB();
                        // A failure is never undone by later rows: with three rows where only the
                        // second insert fails, result stays 0 and the failure toast is shown.
                        result = 0;
                    }
                }
            }
            else result = 0;
        }
        catch(IOException io){io.printStackTrace();}
        catch(JSONException json){json.printStackTrace(); result = 0;}

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        try{
            // jsonResponse is null after a network or parse failure, which sends control to the
            // outer failure branch; error 0 with result 0 means an insert failed.
            if(jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0){
                if(this.result == 1){
                    Utility.stopDialog();
                    // The activity is reached through its static instance reference, after the
                    // dialog is stopped.
                    ActivityD2D.instanceActivityD2D.resultDownloadOrder();
                }
                else {
                    Utility.smallToastDanger(context,context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
                    Utility.stopDialog();
                }
            }
            else {
                Utility.smallToastDanger(context,context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
                Utility.stopDialog();
            }
        }
        catch(JSONException json){json.printStackTrace();}
    }
}
