/*
 * Requests an article list for one agent from a server script, keeps the entries whose deposito
 * equals the agent code, and hands them with their total quantity to
 * ActivityMain.instanceMain.printXE. onPreExecute shows a loading dialog and builds a one-field
 * multipart body. doInBackground posts the body and stores the parsed reply in jsonResponse.
 * onPostExecute then filters the ARTICLE array on the UI thread.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGenerateXe extends AsyncTask<Void, Void, Void> {

    Context context;
    int result;

    Response response;
    JSONObject jsonResponse;

    String codeAgent;
    String bodyRequest;

    public AsyncGenerateXe(Context context, String codeAgent) {
        this.context = context;
        this.codeAgent = codeAgent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog("Caricamento", context);

        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n"
                + "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30,TimeUnit.SECONDS)
                    .readTimeout(30,TimeUnit.SECONDS)
                    .build();
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");

            RequestBody body = RequestBody.create(mediaType, bodyRequest);
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/printXE.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            response = client.newCall(request).execute();

            // On a network or parse failure only the stack trace is printed and jsonResponse stays
            // null, which onPostExecute reports as a server error.
            jsonResponse = new JSONObject(response.body().string());

           System.out.println("XE => " + jsonResponse);
        }  catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {

        // A missing reply closes the dialog, shows the server-error toast and returns without
        // calling printXE.
        if (jsonResponse == null) {
            Utility.stopDialog();
            Utility.smallToastDanger(context, context.getString(R.string.SERVER_ERROR));
            return;
        }

        try {
            System.out.println("ERROR => " + jsonResponse.getInt("error"));

                ArrayList<ModelDataXe> xeData = new ArrayList<>();
                int totPzConf = 0;
                // When error is not 0, the loop is skipped and printXE is still called, with an
                // empty list and a total of 0.
                if(jsonResponse.getInt("error") == 0) {
                    for(int i = 0; i <= jsonResponse.getJSONArray("ARTICLE").length() -1; i++) {
                        JSONObject item = jsonResponse.getJSONArray("ARTICLE").getJSONObject(i);
                        System.out.println("OBJECT => " + item);
                        // Only entries whose deposito text equals codeAgent exactly are kept.
                        if(item.getString("deposito").equals(codeAgent)) {
                            xeData.add(new ModelDataXe(item.getString("_KEYARTICOLO"), item.getString("Descrizione Articolo"), item.getString("quantita")));
                            // Each quantita is parsed as a double and truncated toward zero before
                            // it is added. For example, "2.7" and "3" add 2 and 3, for a total of
                            // 5.
                            totPzConf += (int) Double.parseDouble(item.getString("quantita"));
                        }

                    }
                    System.out.println("Tot => " + totPzConf);
                }
                Utility.stopDialog();
                ActivityMain.instanceMain.printXE(xeData, totPzConf);

        } catch (JSONException e) {
            // A missing key or a wrong type in the reply ends up here: the dialog is closed and
            // printXE is not called.
            e.printStackTrace();
            Utility.stopDialog();
        }

    }

}
