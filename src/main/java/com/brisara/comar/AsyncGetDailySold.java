/*
 * Asks the getDailySold endpoint for the amount sold by an agent for one product family and writes
 * it as a euro string into ActivityTarget's soldToday view. onPreExecute builds a multipart body
 * with codeAgent and codeFamiglia. doInBackground posts the body and parses the reply into
 * jsonResponse, which stays null on failure. onPostExecute reads Quantity.TOTALE on the UI thread
 * and closes the shared dialog kept by Utility.
 */
package com.brisara.comar;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetDailySold extends AsyncTask<Void, Void, Void> {

    Context context;
    String codeAgent, codeFamiglia;
    String bodyRequest;
    Response response;
    String month, years;
    JSONObject jsonResponse;
    ArrayList<ModelTarget> target = new ArrayList<>();
    ArrayList<ModelGiornalieroFamily> daily = new ArrayList<>();
    ArrayList<Integer> days = new ArrayList<>();
    ArrayList<String> famiglie = new ArrayList<>();
    ArrayList<Map<String, String>> totDay = new ArrayList<>();

    public AsyncGetDailySold(String codeAgent, String codeFamiglia, Context context) {

        this.context = context;
        this.codeFamiglia = codeFamiglia;
        this.codeAgent = codeAgent;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        System.out.println("CODE AGENT  => " + codeAgent);
        System.out.println("CODE FAMIGLIA  => " + codeFamiglia);

        // INITIALIZE REQUEST
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
            "Content-Disposition: form-data; ";

        // The first part carries codeAgent; the following boundary line opens the codeFamiglia
        // part.
        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
            "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeFamiglia\"\r\n\r\n" + codeFamiglia + "\r\n";

        // The closing boundary with its trailing "--" ends the body.
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            // OK HTTP CLIENT
            OkHttpClient client = new OkHttpClient();

            // RETRIEVE JSON RESPONSE
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/api/getDailySold.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            // A blocking call that is allowed on the worker thread. Its failure is caught below
            // and leaves jsonResponse null.
            response = client.newCall(request).execute();

            // SET JSON OBJECT
            jsonResponse = new JSONObject(response.body().string());

            System.out.println("RESPONSE ALEX  => " + jsonResponse);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {

        try {

            // A null jsonResponse means the request or the parsing threw, so the dialog is closed
            // and SERVER_ERROR is shown.
            if(jsonResponse == null) {
                // STOP LOAD
                Utility.stopDialog();
                // MESSAGE
                Utility.smallToastDanger(context, context.getResources().getString(R.string.SERVER_ERROR));
            } else {
                // getInt converts a numeric string as well as a number, so "0" and 0 are both
                // treated as success.
                if(jsonResponse.getInt("error") == 0) {
                    // getString returns the text "null" for a JSON null, so both a JSON null and
                    // the literal string "null" show "0€". Any other value, for example "125.50",
                    // becomes "125.50€".
                    if(jsonResponse.getJSONObject("Quantity").getString("TOTALE").equals("null")) {
                        ActivityTarget.instanceTarget.soldToday.setText("0€");
                    } else {
                        String euro = jsonResponse.getJSONObject("Quantity").getString("TOTALE") + "€";
                        ActivityTarget.instanceTarget.soldToday.setText(euro);
                    }
                    // STOP LOAD
                    Utility.stopDialog();
                } else {

                    // When the server reports an error, the view still gets "0€", so no stale
                    // figure remains.
                    ActivityTarget.instanceTarget.soldToday.setText("0€");
                    // STOP LOAD
                    Utility.stopDialog();

                    Intent goToActivityMain = new Intent(ActivityTarget.instanceTarget, ActivityMain.class);
                    goToActivityMain.putExtra("codeAgent", codeAgent);

                }
            }

        } catch (JSONException e) {
            // A missing Quantity or TOTALE key lands here before soldToday is written.
            e.printStackTrace();
        }

    }
}
