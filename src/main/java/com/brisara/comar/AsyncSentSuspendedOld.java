/*
 * Sends a payload of older suspended items to manageOldSuspended.php. When the server replies with
 * error -1, it starts AsyncGenerateCSVOld with the same six arguments it was built with.
 * onPreExecute opens a wait dialog and builds a one-field multipart body. doInBackground posts it
 * with 60-second timeouts and parses the reply into jsonResponse. onPostExecute then either chains
 * the next task or shows ERRORE_INVIO_SOSPESI.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSentSuspendedOld extends AsyncTask<Void, Void, Void> {

    Context context;
    /**
     * codeAgent, codeClient, codeDest and codeDitta are not sent here; they are only forwarded to
     * AsyncGenerateCSVOld.
     */
    String bodyRequest, suspended, codeAgent, codeClient, codeDest, codeDitta;
    Response response;
    int result;
    JSONObject  jsonResponse;

    public AsyncSentSuspendedOld(Context context, String suspended, String codeAgent, String codeClient, String codeDest, String codeDitta){
        this.context = context;
        this.suspended = suspended;
        this.codeAgent = codeAgent;
        this.codeClient = codeClient;
        this.codeDest = codeDest;
        this.codeDitta = codeDitta;
    }

    @Override
    protected void onPreExecute() {

        //Dialog loading
        Utility.startDialog(context.getResources().getString(R.string.WAIT), context);

        super.onPreExecute();

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy, hh:mm");
        Date date = Calendar.getInstance().getTime();

        //CORPO RICHIESTA MULTIPART
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        // The body carries a single part named suspended before the closing delimiter.
        bodyRequest += "name=\"suspended\"" + "\r\n\r\n" + suspended + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

        System.out.println("SOSPESI => " +suspended);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            //SOCKET SERVICE TO OPEN REQUEST TO THE SERVER
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            //BODY BUILDER
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW"), bodyRequest);
            Request request = new Request.Builder()

                    //url SERVER
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/manageOldSuspended.php")

                    //SET METHOD
                    .post(body)

                    //SET HEADER
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            // Connect, write and read are each limited to 60 seconds.
            response = client.newCall(request).execute();

            //PUT RESPONSE IN A JSON
            jsonResponse = new JSONObject(response.body().string());

        } catch (IOException err) {
            // An I/O failure or a reply that is not JSON leaves jsonResponse null, which takes the
            // error branch below.
            err.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        try {

            // Success is signalled by error -1 here, not 0 as in the other tasks. Any other value,
            // including 0, and a null reply both take the error branch.
            if (jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == -1){
                Utility.stopDialog();

                // Runs only after this upload is confirmed. The wait dialog is closed first, and
                // the next task receives the original suspended string.
                new AsyncGenerateCSVOld(context, suspended, codeAgent, codeClient, codeDest, codeDitta).execute();

            }else{
                Utility.stopDialog();
                Utility.smallToastDanger(context, context.getResources().getString(R.string.ERRORE_INVIO_SOSPESI));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
