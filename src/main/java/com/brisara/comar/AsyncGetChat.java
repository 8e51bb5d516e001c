/*
 * Fetches the chat messages for one agent code from the getChat endpoint and hands them to the
 * chat screen as a list adapter. onPreExecute builds a hand-written multipart/form-data body with
 * a single codeAgent field. doInBackground posts that body with OkHttp and parses the reply into
 * jsonResponse. onPostExecute then runs on the UI thread and turns the "MESSAGE" array into
 * ModelMessage items. The fields carry state between these steps, and a null jsonResponse is the
 * only sign that the request or the parsing failed.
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

public class AsyncGetChat extends AsyncTask<Void, Void, Void> {

    Context context;
    String codeAgent;
    Response response;
    /**
     * Stays null when the call or the JSON parsing throws; onPostExecute checks for null before
     * reading any key.
     */
    JSONObject jsonResponse;
    String bodyRequest;
    ArrayList<ModelMessage> messageArrayList;
    AdapterMessage adapter;
    int result;

    public AsyncGetChat(Context context, String codeAgent) {

        this.context = context;
        this.codeAgent = codeAgent;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // INITIALIZE REQUEST
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
            "Content-Disposition: form-data; ";

        // The empty CRLF line ends the part header, and the value follows it. codeAgent is
        // appended as is, so a null becomes the text "null".
        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";

        // The body uses the boundary declared in the content-type header with two extra leading
        // dashes: "----WebKit…" is written here as "------WebKit…". The trailing "--" closes the
        // multipart body.
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

    }

    @Override
    protected Void doInBackground(Void... voids) {

        // The builder sets 10 s connect and write timeouts and a 30 s read timeout. A timeout
        // surfaces as IOException and leaves jsonResponse null.
        try {
            // OK HTTP CLIENT
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // RETRIEVE JSON RESPONSE
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/api/getChat.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            // execute() blocks until the reply arrives, which is allowed here because
            // doInBackground runs on a worker thread.
            response = client.newCall(request).execute();

            // SET JSON OBJECT
            jsonResponse = new JSONObject(response.body().string());

            System.out.println("MESSAGE => " + jsonResponse);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The Void result carries nothing; onPostExecute reads the fields instead.
        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // NO RESPONSE FROM SERVER
        if(jsonResponse == null) {
            Utility.smallToastDanger(context, context.getString(R.string.ERROR_GET_MESSAGE));
            return;
        }

        try {

            // The value is read with get().toString() and then parsed, so both a numeric 0 and the
            // string "0" count as success.
            if(Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
                messageArrayList = new ArrayList<ModelMessage>();
                // CHECK LENGTH LIST
                for(int i = 0; i < jsonResponse.getJSONArray("MESSAGE").length(); i++) {
                    // ADD ELEMENT TO ARRAY LIST
                    JSONObject singleMessage = jsonResponse.getJSONArray("MESSAGE").getJSONObject(i);
                    String provenienza = null;
                    // Only type "2" is labelled WEB. Any other value, for example "1", is labelled
                    // APP.
                    if(singleMessage.getString("type").equals("2")) {
                        provenienza = "WEB";
                    } else {
                        provenienza = "APP";
                    }
                    // Every key is read with getString, so a missing key throws JSONException.
                    // That skips both the adapter and generateList, and the list is not shown.
                    messageArrayList.add(new ModelMessage(singleMessage.getString("id"), singleMessage.getString("message"), provenienza, singleMessage.getString("isToday"), singleMessage.getString("day"), singleMessage.getString("hour")));

                }

                // SET ADAPTER
                adapter = new AdapterMessage(messageArrayList, context, codeAgent);

                // CREATE RECYCLER VIEW LIST
                ActivityChat.instanceActivityChat.generateList(adapter);
            } else {
                // Only the exact detail "no message" shows NO_MESSAGE; any other detail shows the
                // generic error toast.
                if(jsonResponse.get("detail").toString().equals("no message")) {
                    Utility.smallToastDanger(context, context.getString(R.string.NO_MESSAGE));
                } else {
                    Utility.smallToastDanger(context, context.getString(R.string.ERROR_GET_MESSAGE));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
