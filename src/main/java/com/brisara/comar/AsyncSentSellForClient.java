/*
 * Uploads an agent's completed sale to sellFromAgentReview.php, together with its ZPL print
 * history and printer status. When the server accepts it, the saved articles go on to the print
 * flow. onPreExecute assembles a multipart body from the dataOrder map, the constructor strings
 * and the current time. doInBackground posts it and parses the reply into jsonResponse.
 * onPostExecute reads that field on the UI thread: on success it calls endSaveData on the shared
 * ClassPrintOrder instance with the article list, and on failure it closes the dialog and shows an
 * error toast.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSentSellForClient extends AsyncTask<Void, Void, Void> {

    Context context;
    /**
     * Keys read from this map are codeAgent, clientSave, destSave, codeDitta, ID_ANAG and the
     * document number key that matches codeDitta. A missing key is concatenated into the body as
     * the text null.
     */
    Map<String, String> dataOrder;
    /**
     * Never sent to the server; it is only passed to endSaveData once the sale is saved.
     */
    ArrayList<ModelArticleToOrder> modelArticleToOrders;
    String sell, bodyRequest, zplHystory, printerStatus;
    Response response;
    int result;
    JSONObject  jsonResponse;

    public AsyncSentSellForClient(Context context, Map<String, String> dataOrder, String sell, String zplHystory, ArrayList<ModelArticleToOrder> modelArticleToOrders, String printerStatus) {
        this.context = context;
        this.dataOrder = dataOrder;
        this.sell = sell;
        this.zplHystory = zplHystory;
        this.modelArticleToOrders = modelArticleToOrders;
        this.printerStatus = printerStatus;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Produces the data field, day first with a 12-hour hour field and no AM/PM marker. For
        // example, 14:30 is written as 02:30.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy, hh:mm");
        Date date = Calendar.getInstance().getTime();

        //CORPO RICHIESTA MULTIPART
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"codeAgent\"" + "\r\n\r\n" + dataOrder.get("codeAgent") + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"sell\"" + "\r\n\r\n" + sell + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"zpl\"" + "\r\n\r\n" + zplHystory + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"codeClient\"" + "\r\n\r\n" + dataOrder.get("clientSave") + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"codeDest\"" + "\r\n\r\n" + dataOrder.get("destSave") + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"data\"" + "\r\n\r\n" + df.format(date) + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"codeDitta\"" + "\r\n\r\n" + dataOrder.get("codeDitta") + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"ID_ANAG\"" + "\r\n\r\n" + dataOrder.get("ID_ANAG") + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"printerStatus\"" + "\r\n\r\n" + printerStatus + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        // The numero field depends on the company code: "1" takes docNumberComar and "2" takes
        // docNumberRent. The Content-Disposition prefix for this part is already written just
        // above.
        switch (dataOrder.get("codeDitta")) {
            case "1":
                bodyRequest += "name=\"numero\"" + "\r\n\r\n" + dataOrder.get("docNumberComar") + "\r\n";
                break;
            case "2":
                bodyRequest += "name=\"numero\"" + "\r\n\r\n" + dataOrder.get("docNumberRent") + "\r\n";
                break;
        }
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

        System.out.println("JSON => " +sell);
        System.out.println("CLI => " +dataOrder.get("clientSave"));
        System.out.println("DEST => " +dataOrder.get("destSave"));
        System.out.println("DITTA => " +dataOrder.get("codeDitta"));
        System.out.println("ANAG => " +dataOrder.get("ID_ANAG"));
        System.out.println("NUM => " +dataOrder.get("docNumberComar"));
        System.out.println("printerStatus =>" + printerStatus.toString());
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            //SOCKET SERVICE TO OPEN REQUEST TO THE SERVER
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .build();

            //BODY BUILDER
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW"), bodyRequest);
            Request request = new Request.Builder()

                    //url SERVER
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/sellFromAgentReview.php")

                    //SET METHOD
                    .post(body)

                    //SET HEADER
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            // All three timeouts are 90 seconds here, against 10 and 30 in the order and chat
            // tasks.
            response = client.newCall(request).execute();

            //PUT RESPONSE IN A JSON
            jsonResponse = new JSONObject(response.body().string());
            System.out.println("RISPOSTA SAVE DB => " +jsonResponse);

        } catch (IOException err) {
            // An I/O failure or a reply that is not a JSON object leaves jsonResponse null, which
            // onPostExecute handles first.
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
            // error 0 means saved, 1 is a generic failure, and any other code shows
            // ORDER_ERROR_BODY followed by the product named in the reply.
            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0){
                Utility.longToastSuccess(context, context.getResources().getString(R.string.ORDER_SAVED));

                // On this path the dialog is not stopped here. Control passes to endSaveData with
                // the same article list the constructor received.
                ClassPrintOrder.instancePrintOrder.endSaveData(modelArticleToOrders);
            }else if(Integer.parseInt(jsonResponse.get("error").toString()) == 1){
                Utility.stopDialog();
                Utility.smallToastDanger(context, context.getResources().getString(R.string.ORDER_ERROR_HEAD));
            }else{
                Utility.smallToastDanger(context, context.getString(R.string.ORDER_ERROR_BODY) + " " + jsonResponse.get("product").toString());
                Utility.stopDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
    }
}
