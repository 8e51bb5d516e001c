/*
 * Sends a client order to orderFromClient.php in the background and acts on the JSON reply.
 * onPreExecute shows a progress dialog and builds the multipart body from identificativo and
 * order. doInBackground posts that body and parses the reply into jsonResponse. onPostExecute
 * reads jsonResponse on the UI thread: it either empties the local cart and returns to the client
 * main screen, or hands over to the door-to-door flow. The steps share state only through the
 * bodyRequest and jsonResponse fields, and as an AsyncTask the object can be executed once.
 */
package com.brisara.comar;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSentOrderFromClient extends AsyncTask<Void, Void, Void> {

    Context context;
    String identificativo,order, bodyRequest;
    Response response;
    int result;
    JSONObject  jsonResponse;
    /**
     * Chooses the success path in onPostExecute: false clears the cart and opens
     * ActivityMainClient, true calls generateJSOND2D on the ActivityTentataVendita instance
     * instead.
     */
    boolean checkD2D;

    public  AsyncSentOrderFromClient(Context context, String identificativo, String order, boolean checkD2D) {
        this.context = context;
        this.identificativo = identificativo;
        this.order = order;
        this.checkD2D = checkD2D;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //Dialog loading
        System.out.println("ORDER >> " +order);
        Utility.startDialog(context.getResources().getString(R.string.ORDER_IN_SENT), context);

        //CORPO RICHIESTA MULTIPART
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        // Each part starts with a delimiter line made of "--" followed by the boundary declared in
        // the content-type header. The field value is written as is after the blank CRLF line, so
        // it goes into the body unescaped.
        bodyRequest += "name=\"identificativo\"" + "\r\n\r\n" + identificativo + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"order\"" + "\r\n\r\n" + order + "\r\n";
        // The closing delimiter repeats the boundary with an extra trailing "--", which ends the
        // multipart body.
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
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
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/orderFromClient.php")

                    //SET METHOD
                    .post(body)

                    //SET HEADER
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            // Blocks the background thread until the reply arrives. Connecting and writing are
            // each limited to 10 seconds, and reading to 30.
            response = client.newCall(request).execute();

            //PUT RESPONSE IN A JSON
            jsonResponse = new JSONObject(response.body().string());

        } catch (IOException err) {
            // A network failure or a reply that is not a JSON object leaves jsonResponse null,
            // which onPostExecute reports as ORDER_ERROR_HEAD.
            err.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        if (jsonResponse == null) {
            Utility.stopDialog();
            Utility.smallToastDanger(context, context.getResources().getString(R.string.ORDER_ERROR_HEAD));
            return;
        }

        try {
            // no error
            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0){
                Utility.stopDialog();
                Utility.longToastSuccess(context, context.getResources().getString(R.string.ORDER_SAVED));

                if(!checkD2D) {
                    //CLEAR THE CART
                    DBManager dbManager = new DBManager(context);
                    // Cart rows are deleted only after the server confirms the order, between
                    // opening and closing the database.
                    dbManager.openDB();
                    dbManager.deleteAllProductToOrder();
                    dbManager.closeDB();

                    //start main activity
                    Intent intent = new Intent(context, ActivityMainClient.class);
                    context.startActivity(intent);
                }else{
                    ActivityTentataVendita.instanceTentataVendita.generateJSOND2D();
                }


            }else if(Integer.parseInt(jsonResponse.get("error").toString()) == 1){
                Utility.stopDialog();
                Utility.smallToastDanger(context, context.getResources().getString(R.string.ORDER_ERROR_HEAD));
            }else{
                Utility.smallToastDanger(context, context.getString(R.string.ORDER_ERROR_BODY) + " " + jsonResponse.get("product").toString());
                Utility.stopDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
