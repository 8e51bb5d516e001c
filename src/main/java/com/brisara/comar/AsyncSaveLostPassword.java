/*
 * Sends an agent code and a new password to the server and, on success, switches the secure code
 * and password screen to its login view. onPreExecute opens a wait dialog and builds the multipart
 * body from the map given to the constructor. doInBackground posts it and parses the JSON reply
 * into jsonResponse, and onPostExecute closes the dialog and branches on the error field.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSaveLostPassword extends AsyncTask<Void, Void, Void> {

    Context context;

    JSONObject jsonResponse;
    Response response;
    Map<String, String> variable;

    String bodyRequest;

    /**
     * Values are read from the keys codeAgent and password; a key absent from the map is
     * concatenated into the body as the text null.
     */
    public AsyncSaveLostPassword(Map<String, String> variable, Context context) {
        this.variable = variable;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getString(R.string.WAIT), context);

        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        // Each field opens with two dashes plus the boundary declared in doInBackground, and the
        // last line closes the body with two more dashes.
        bodyRequest += "name=\"codeAgent\"\r\n\r\n" +
                variable.get("codeAgent") + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"password\"\r\n\r\n" +
                variable.get("password") + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
    }

    @Override
    protected Void doInBackground(Void... params) {

        try{

            OkHttpClient client = new OkHttpClient();
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/saveLostPassword.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            // An IOException or an unparsable body leaves jsonResponse null, which onPostExecute
            // reports as a server error.
            jsonResponse = new JSONObject(response.body().string());


        }catch (IOException io){
            io.printStackTrace();
        }catch (JSONException json){
            json.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // Checked before error is read, so a failed request ends with SERVER_ERROR rather than
        // VERIFY_FAILED.
        if (jsonResponse == null) {
            Utility.stopDialog();
            Utility.smallToastDanger(context, context.getString(R.string.SERVER_ERROR));
            return;
        }

        try {

            // Error 0 hands control to the screen's showLogin through its static instance; any
            // other value keeps the user on the screen with VERIFY_FAILED.
            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                Utility.stopDialog();

                ActivitySecureCodeAndPassword.instanceActivitySecureCodeAndPassword.showLogin();

            } else {

                Utility.smallToastDanger(context, context.getString(R.string.VERIFY_FAILED));
                Utility.stopDialog();
            }

        }catch (JSONException json){
            json.printStackTrace();
        }
    }

}
