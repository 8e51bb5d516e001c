/*
 * Registers an agent's token with the server without telling the user the outcome. onPreExecute
 * builds a multipart body with the agent code, the token under firebaseToken and a fixed version
 * text. doInBackground posts it and closes the reply body unread. No onPostExecute is defined, so
 * the server's answer changes nothing in the app and a network failure is only printed.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AsyncSaveTokenToAgent extends AsyncTask<Void, Void, Void> {

    Context context;
    String codeAgent, token;
    int result;

    JSONObject jsonObject;
    Response response;

    String bodyRequest;

    public AsyncSaveTokenToAgent(String codeAgent, Context context, String token) {
        this.context = context;
        this.codeAgent = codeAgent;
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Every field opens with two dashes plus the boundary declared in doInBackground, and the
        // final line closes the body.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeAgent\"\r\n\r\n" +
                codeAgent + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"firebaseToken\"\r\n\r\n" +
                token + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        // The version text is a literal, so every registration sends the same value whatever build
        // is running.
        bodyRequest += "name=\"version\"\r\n\r\n" +
                "rsy_3.9" + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

    }

    @Override
    protected Void doInBackground(Void... params) {

        try {

            // Connect and write may take up to 10 seconds and read up to 30 before OkHttp ends the
            // call with an IOException.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/saveTokenToAgent.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            // Closing the body releases the connection; its content is never read, so no reply
            // format is assumed.
            response.body().close();

        } catch (IOException io) {
            // Neither dialog nor toast is used here, so a failed registration leaves no trace
            // beyond the stack trace.
            io.printStackTrace();
        }

        return null;
    }

}
