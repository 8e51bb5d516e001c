/*
 * Asks a server script to produce the daily summary for one agent and reports only failure to the
 * user. onPreExecute opens a loading dialog and builds a one-field multipart body carrying
 * codeAgent. doInBackground posts the body with OkHttp and parses the JSON reply. onPostExecute
 * closes the dialog and shows a toast when result has been set to 1.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGenerateSummaryDaily extends AsyncTask<Void, Void, Void> {

    Context context;
    int result;

    Response response;
    JSONObject jsonResponse;

    String codeAgent;
    String bodyRequest;

    public AsyncGenerateSummaryDaily(Context context, String codeAgent) {
        this.context = context;
        this.codeAgent = codeAgent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog("Caricamento", context);

        // The delimiter lines in the body carry two more leading dashes than the boundary in the
        // content type, as multipart framing requires.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n"
                + "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Connect, write and read timeouts are each 30 seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30,TimeUnit.SECONDS)
                    .readTimeout(30,TimeUnit.SECONDS)
                    .build();
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");

            RequestBody body = RequestBody.create(mediaType, bodyRequest);
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/printSummaryDaily.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            response = client.newCall(request).execute();

            // The reply is only parsed and printed; its content does not change what the user is
            // shown.
            jsonResponse = new JSONObject(response.body().string());

           System.out.println("RISPOSTA => " + jsonResponse);
        }  catch (IOException e) {
            e.printStackTrace();
            // result starts at the int default of 0. Any network or parse failure sets it to 1,
            // which onPostExecute turns into the error toast.
            result = 1;
        } catch (JSONException e) {
            e.printStackTrace();
            result = 1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        Utility.stopDialog();
        if (result != 0) {
            Toast.makeText(context, "Errore durante la generazione del riepilogo", Toast.LENGTH_LONG).show();
        }

    }

}
