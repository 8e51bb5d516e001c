/*
 * Fetches the past order headers for one agent, client and destination from the server and hands
 * them to the past-order screen. onPreExecute runs on the UI thread, shows a wait dialog and
 * builds a multipart body by hand from the three codes. doInBackground posts that body, parses the
 * JSON reply and leaves a result code and an adapter in fields. onPostExecute reads those fields
 * back on the UI thread, closes the dialog and shows either the list or a toast. The fields are
 * the only link between the three steps, so they depend on this order.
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

public class AsyncGetHeadPastOrder extends AsyncTask<Void, Void, Void> {

    Context context;
    Response response;
    String bodyRequest;

    String codeAgent;
    String codeClient;
    String codeDest;
    ArrayList<JSONObject> modelPastOrder;
    AdapterPastOrder adapter;

    JSONObject jsonResponse;
    /**
     * Outcome code read by onPostExecute: 1 when the server reported error 0, 0 when it reported
     * any other error value, -1 when the call or the JSON parsing threw.
     */
    int result;


    public AsyncGetHeadPastOrder(Context context, String codeAgent, String codeClient, String codeDest) {
        this.context = context;
        this.codeAgent = codeAgent;
        this.codeClient = codeClient;
        this.codeDest = codeDest;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getResources().getString(R.string.WAIT), context);

        // Each part opens with two hyphens plus the boundary declared in the content type, then a
        // Content-Disposition line naming the form field, a blank line and the value; a null code
        // is appended as the text "null".
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n";
        bodyRequest += "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeAgent\"" + "\r\n\r\n";
        bodyRequest += codeAgent + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n";
        bodyRequest += "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeClient\"" + "\r\n\r\n";
        bodyRequest += codeClient + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n";
        bodyRequest += "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeDest\"" + "\r\n\r\n";
        bodyRequest += codeDest + "\r\n";

        // The closing delimiter repeats the boundary and adds two trailing hyphens to mark the end
        // of the multipart body.
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

        System.out.println("CodAgente " + codeAgent);
        System.out.println("CodCliente " + codeClient);
        System.out.println("CodDest " + codeDest);

    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // This boundary must equal the delimiter lines built in onPreExecute without their two
            // leading hyphens, or the parts cannot be split.
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/api/getPastOrder.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());
            System.out.println("RISPOSTA PAST ORDER => " + jsonResponse);

            JSONObject js;
            // The error field is fetched as any JSON value and turned into text before parsing, so
            // both the number 0 and the string "0" count as success.
            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
                modelPastOrder = new ArrayList<>();

                // The condition i <= length - 1 is the same as i < length, so an empty PAST_ORDER
                // array still gives result 1 with an empty adapter.
                for (int i = 0; i <= jsonResponse.getJSONArray("PAST_ORDER").length() - 1; i++) {

                    js = jsonResponse.getJSONArray("PAST_ORDER").getJSONObject(i);

                    // Rows are stored as the raw JSONObject, without picking out any field.
                    modelPastOrder.add(js);
                }

                adapter = new AdapterPastOrder(modelPastOrder, context, codeAgent);
                result = 1;
            } else {
                result = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        } catch (JSONException e) {
            e.printStackTrace();
            result = -1;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (result == 1) {
            Utility.stopDialog();
            // The adapter reaches the activity through the static instancePastOrder reference,
            // which is dereferenced here on the UI thread.
            ActivityPastOrder.instancePastOrder.generateList(adapter);
        } else if (result == -1) {
            Utility.stopDialog();
            Utility.smallToastDanger(context, context.getString(R.string.SERVER_ERROR));
        } else {
            Utility.stopDialog();
            Utility.smallToastDanger(context, context.getResources().getString(R.string.NONE_HISTORY));
        }
    }
}
