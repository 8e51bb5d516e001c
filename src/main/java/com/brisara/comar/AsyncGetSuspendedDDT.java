/*
 * Fetches the suspended amounts for one client and destination from the server and stores them in
 * the local database. The constructor keeps the agent, client and destination codes. onPreExecute
 * shows a wait dialog and builds a hand-written multipart body from those codes on the UI thread.
 * doInBackground posts the body and parses the reply into jsonResponse. onPostExecute reads that
 * field back on the UI thread and writes two values through DBManager when the server reports no
 * error. The callbacks share state only through bodyRequest and jsonResponse, so they depend on
 * AsyncTask calling them in that order.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get SoSpesi Ddt!
 */

public class AsyncGetSuspendedDDT extends AsyncTask<Void, Void, Void> {

    //vars
    Context context;
    /**
     * bodyRequest is built in onPreExecute and read in doInBackground. The three codes are pasted
     * into it verbatim, with no escaping.
     */
    String codeAgent, codeClient, codeDest, bodyRequest;

    //okhttpclient vars
    Response response;
    /**
     * Stays null when the call or the JSON parsing throws; onPostExecute reads null as a server
     * error.
     */
    JSONObject jsonResponse;
    static AdapterCurrentSospesi adapter;
    Map<String, String> variable;
    ArrayList<ModelCurrentSospesi> modelCurrentSospesi;
    JSONObject sospesiCliente;
    int result,sconti;

    /* PRIMA INVIAMO i vari element al costruttore e inizializziamo le nostre var */

    public AsyncGetSuspendedDDT(Context context, String codeAgent, String codeClient, String codeDest) {
        this.context = context;
        this.codeAgent = codeAgent;
        this.codeClient = codeClient;
        this.codeDest = codeDest;
    }

    //PRIMA DI DEFINIAMO I PARAMETRI CHE VERRANNO INVIATI

    protected void onPreExecute() {
        super.onPreExecute();
        // do stuff before posting data
        Utility.startDialog(context.getString(R.string.WAIT), context);

        // Each part is a delimiter line, a Content-Disposition header, a blank line and then the
        // value. The delimiter is "--" plus the boundary declared in the Content-Type header in
        // doInBackground, so the two literals must be changed together.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" + "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" + "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeClient\"\r\n\r\n" + codeClient + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" + "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeDest\"\r\n\r\n" + codeDest + "\r\n";
        // The closing delimiter carries a trailing "--" and no CRLF after it.
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
    }

    //SUCCESSIVAMENTE INIZIAMO IL NOSTRO TASK ASINCRONO SU ANOTHER THREAD E NON IN MAIN THREAD

    protected Void doInBackground(Void... params) {

        try {

            // The client allows 10 s to connect, 10 s to write and 30 s to read. A timeout
            // surfaces as an IOException, so jsonResponse stays null.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/getSuspendedOnDDT.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();
            response = client.newCall(request).execute();
            // string() reads the whole body into memory. A body that is not a JSON object throws
            // JSONException here, which leaves jsonResponse null.
            jsonResponse = new JSONObject(response.body().string());

            System.out.println("JSON SOSPESI BEFORE => " + jsonResponse);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    //INFINE ULTIMO METODO PER LA GESTIONE DELLE RESPONSE
    @Override
    protected void onPostExecute(Void aVoid) {

        try {
            // The branches are checked in order: no reply, then error 0, then the "no suspended"
            // detail, then anything else. Because error is read via toString and parseInt, both 0
            // and "0" count as success.
            if (jsonResponse == null) {
                Utility.stopDialog();
                Utility.smallToastDanger(context, context.getString(R.string.SERVER_ERROR));
            } else if (Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
                DBManager dbManager = new DBManager(context);
                dbManager.openDB();
                // String.valueOf turns each JSON value into text before it is stored. A missing
                // key makes get throw JSONException, which the catch below only logs.
                if (!dbManager.updateSuspendedComarRent(codeClient,codeDest,String.valueOf(jsonResponse.get("SOSPESO_DDT_COMAR")),String.valueOf(jsonResponse.get("SOSPESO_DDT_RENT")))) {
                    Utility.smallToastDanger(context, context.getString(R.string.SERVER_ERROR));
                }
                // Runs whether or not the update succeeded, so the database is closed before the
                // dialog goes away.
                dbManager.closeDB();
                Utility.stopDialog();
            } else if(jsonResponse.getString("detail").equals("no suspended")){
                // The server's "no suspended" detail is a normal outcome: the dialog closes, no
                // toast is shown and the database is left alone.
                Utility.stopDialog();
            }else {
                // Any other nonzero error with any other detail is reported as a server error.
                Utility.stopDialog();
                Utility.smallToastDanger(context, context.getString(R.string.SERVER_ERROR));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
