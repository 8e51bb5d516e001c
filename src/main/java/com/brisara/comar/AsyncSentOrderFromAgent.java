/*
 * Sends an agent's order, passed in as a single string, to the server and acts on the result.
 * onPreExecute opens a dialog and builds the multipart body. doInBackground posts it with short
 * timeouts and parses the reply into jsonResponse. onPostExecute reads the error code, where 0
 * means saved, 1 gives a header error and any other value an error naming the product in the
 * reply; checkD2D chooses between closing the daily order locally and handing back to
 * ActivityTentataVendita.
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

public class AsyncSentOrderFromAgent extends AsyncTask<Void, Void, Void> {

    Context context;
    String codeAgent, order;
    int result;
    /**
     * False: a successful send updates the local daily order and clears the products to order;
     * true: control goes back to ActivityTentataVendita and the database is not touched here.
     */
    boolean checkD2D;

    JSONObject jsonResponse;
    Response response;

    String bodyRequest;

    public AsyncSentOrderFromAgent(Context context, String codeAgent, String order, boolean checkD2D) {
        this.context = context;
        this.codeAgent = codeAgent;
        this.order = order;
        this.checkD2D = checkD2D;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        System.out.println("ORDER >> " + order);

        Utility.startDialog(context.getResources().getString(R.string.ORDER_IN_SENT), context);

        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeAgent\"\r\n\r\n" +
                codeAgent + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        // The order string is placed in the field exactly as the caller built it.
        bodyRequest += "name=\"order\"\r\n\r\n" +
                order + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

    }

    @Override
    protected Void doInBackground(Void... params) {

        try {

            // Connect and write may take up to 10 seconds and read up to 30 before the call fails
            // with an IOException.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/orderFromAgent.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            // An IOException or an unparsable reply leaves jsonResponse null for onPostExecute to
            // report.
            jsonResponse = new JSONObject(response.body().string());


        } catch (IOException io) {
            io.printStackTrace();
        } catch (JSONException json) {
            json.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // A failed request is shown with the same ORDER_ERROR_HEAD message as a reply with error
        // 1.
        if (jsonResponse == null) {
            Utility.stopDialog();
            Utility.smallToastDanger(context, context.getResources().getString(R.string.ORDER_ERROR_HEAD));
            return;
        }
        try {

            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                Utility.stopDialog();

                Utility.longToastSuccess(context, context.getResources().getString(R.string.ORDER_SAVED));

                // Sets the agent's daily order value to "1" and deletes every stored product to
                // order, closing the database before ActivityMain is opened with codeAgent as an
                // extra.
                if (!checkD2D) {
                    DBManager db = new DBManager(context);
                    db.openDB();
                    db.updateDailyOrder(codeAgent, "1");
                    db.deleteAllProductToOrder();
                    db.closeDB();

                    Intent intent = new Intent(context, ActivityMain.class);
                    intent.putExtra("codeAgent", codeAgent);
                    context.startActivity(intent);
                } else {

                    // Only the static ActivityTentataVendita instance is called, so the dialog is
                    // closed and the success toast shown before it runs.
                    ActivityTentataVendita.instanceTentataVendita.generateJSOND2D();
                }

            } else if (Integer.parseInt(jsonResponse.get("error").toString()) == 1) {

                Utility.stopDialog();
                Utility.smallToastDanger(context, context.getResources().getString(R.string.ORDER_ERROR_HEAD));

            } else {

                // For any code other than 0 or 1, the reply's product field is appended to the
                // message; without that key, get throws JSONException, which is only printed.
                Utility.smallToastDanger(context, context.getString(R.string.ORDER_ERROR_BODY) + " " + jsonResponse.get("product").toString());
                Utility.stopDialog();
            }
        } catch (JSONException json) {
            json.printStackTrace();
        }
    }
}
