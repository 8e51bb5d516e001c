/*
 * Posts an agent's chat message to sentMessageChat.php and, when the server answers with the
 * conversation, rebuilds the chat list on screen. onPreExecute shows a dialog and builds a
 * three-field multipart body. doInBackground sends it and stores the parsed reply in jsonResponse.
 * onPostExecute turns the reply's MESSAGE array into ModelMessage objects, wraps them in an
 * AdapterMessage and hands it to the ActivityChat instance kept in its static field. Server,
 * network and parsing errors from doInBackground end with the dialog closed and a toast.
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

public class AsyncSentSmsChat extends AsyncTask<Void, Void, Void> {

    Context context;
    String bodyRequest, codeAgent, message, dateTime;
    Response response;
    int result;
    JSONObject  jsonResponse;
    /**
     * Filled only on a reply with error 0, one entry per element of the MESSAGE array, in the
     * server's order.
     */
    ArrayList<ModelMessage> messageArrayList;
    AdapterMessage adapter;

    public AsyncSentSmsChat(Context context, String codeAgent, String message, String dateTime){
        this.context = context;
        this.codeAgent = codeAgent;
        this.message = message;
        this.dateTime = dateTime;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //Dialog loading
        Utility.startDialog(context.getString(R.string.SENT), context);

        //CORPO RICHIESTA MULTIPART
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        // codeAgent is sent to the server and later also given to AdapterMessage.
        bodyRequest += "name=\"codeAgent\"" + "\r\n\r\n" + codeAgent + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"message\"" + "\r\n\r\n" + message + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"dateTime\"" + "\r\n\r\n" + dateTime + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

        System.out.println("CODE => " +codeAgent);
        System.out.println("MESSAGE => " +message);
        System.out.println("dateTime => " +dateTime);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            //SOCKET SERVICE TO OPEN REQUEST TO THE SERVER
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            //BODY BUILDER
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW"), bodyRequest);
            Request request = new Request.Builder()

                    //url SERVER
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/sentMessageChat.php")

                    //SET METHOD
                    .post(body)

                    //SET HEADER
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            // Connecting and writing are limited to 10 seconds and reading to 30.
            response = client.newCall(request).execute();

            //PUT RESPONSE IN A JSON
            jsonResponse = new JSONObject(response.body().string());

            System.out.println("MESSAGE => " +jsonResponse);

        } catch (IOException err) {
            err.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // A null reply means the request failed or the body was not JSON. It gets the same
        // ERROR_GET_MESSAGE toast as a server-side error.
        if (jsonResponse == null) {
            Utility.stopDialog();
            Utility.smallToastDanger(context, context.getString(R.string.ERROR_GET_MESSAGE));
            return;
        }

        try {
            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0){
                messageArrayList = new ArrayList<>();
                // The array is looked up again on each pass. An empty array yields an empty list,
                // which still replaces the chat list.
                for (int i = 0; i < jsonResponse.getJSONArray("MESSAGE").length(); i++){
                    JSONObject newMessage = jsonResponse.getJSONArray("MESSAGE").getJSONObject(i);
                    String type;
                    if(newMessage.getString("type").equals("2")){
                        type = "WEB";
                    }else{
                        type = "APP";
                    }
                    //type "2" = WEB, otherwise APP
                    messageArrayList.add(new ModelMessage(newMessage.getString("id"), newMessage.getString("message"), type, newMessage.getString("isToday"), newMessage.getString("day"), newMessage.getString("hour")));
                }

                //GENERATE ADAPTER AND LIST
                adapter = new AdapterMessage(messageArrayList, context, codeAgent);

                Utility.stopDialog();
                ActivityChat.instanceActivityChat.generateList(adapter);

            }else{
                // With a non-zero error, a detail of "no message" is shown as NO_MESSAGE; any
                // other detail is treated as a failure to load messages.
                if(jsonResponse.get("detail").toString().equals("no message")) {
                    Utility.stopDialog();
                    Utility.smallToastDanger(context, context.getString(R.string.NO_MESSAGE));
                }else{
                    Utility.stopDialog();
                    Utility.smallToastDanger(context, context.getString(R.string.ERROR_GET_MESSAGE));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
