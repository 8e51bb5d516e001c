/*
 * Posts a finished sale for one client to the server as a multipart form and reports on the UI
 * thread whether it was saved. onPreExecute builds the body from the order map, the sell and zpl
 * strings and the current time; doInBackground sends it and keeps the parsed reply in
 * jsonResponse; onPostExecute branches on the reply's error code. On success the article list
 * given to the constructor is handed to the print class's endSaveData.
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

public class AsyncD2DSentSellForClient extends AsyncTask<Void,Void,Void>{

    Context context;
    String zplHystory,sell,bodyRequest;
    /**
     * Read for the keys codeAgent, client_code, cf, ID_ANAG and docNumber; a missing key gives
     * null, which string concatenation writes into the body as the text "null".
     */
    Map<String,String> dataOrder;
    ArrayList<ModelD2DArticleToOrder> modelArticleToOrders;

    Response response;
    JSONObject jsonResponse;
    int result;

    public AsyncD2DSentSellForClient(Context context, Map<String,String> data, String sell, String zpl, ArrayList<ModelD2DArticleToOrder> modelArticleToOrders){
        this.context = context;
        this.dataOrder = data;
        this.sell = sell;
        this.zplHystory = zpl;
        this.modelArticleToOrders = modelArticleToOrders;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        // The pattern gives day/month/year and then a 12-hour hour and minute, taken from the
        // device clock when the task starts.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy, hh:mm");
        Date currentTime = Calendar.getInstance().getTime();

        //---------- CREAZIONE BODY PER INVIO AL DB ----------//

        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeAgent\"\r\n" +
                "\r\n" + dataOrder.get("codeAgent") + "\r\n";
        // Each part is one boundary line, a Content-Disposition header naming the field, a blank
        // line and the value, so a new field needs all four pieces in this order.
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        bodyRequest += "name=\"sell\"\r\n" +
                "\r\n" + sell + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        bodyRequest += "name=\"zpl\"\r\n" +
                "\r\n" + zplHystory + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeClient\"\r\n" +
                "\r\n" + dataOrder.get("client_code") + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        bodyRequest += "name=\"cfClient\"\r\n" +
                "\r\n" + dataOrder.get("cf") + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        bodyRequest += "name=\"data\"\r\n" +
                "\r\n" + sdf.format(currentTime) + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        // The company code is always the fixed value 1, whatever the order map holds.
        bodyRequest += "name=\"codeDitta\"\r\n" +
                "\r\n" + "1" + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        bodyRequest += "name=\"ID_ANAG\"\r\n" +
                "\r\n" + dataOrder.get("ID_ANAG") + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        bodyRequest += "name=\"numero\"\r\n" +
                "\r\n" + dataOrder.get("docNumber") + "\r\n";

        // The closing boundary ends with "--"; a part added after this line falls outside the
        // multipart body.
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

        // These log lines print the same values placed in the body, so they can be compared with
        // what the server receives.
        System.out.println("CODE AGENT >> " + dataOrder.get("codeAgent"));
        System.out.println("SELL >> " + sell);
        System.out.println("ZPL >> " + zplHystory);
        System.out.println("CODE CLIENT >> " + dataOrder.get("client_code"));
        System.out.println("DATA >> " + sdf.format(currentTime));
        System.out.println("CODE DITTA >> " + "1");
        System.out.println("NUMERO >> " + dataOrder.get("docNumber"));
        System.out.println("ID_ANAG >> " + dataOrder.get("ID_ANAG"));
        System.out.println("CODICE FISCALE >> " + dataOrder.get("cf"));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .build();

            final MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            final RequestBody body = RequestBody.create(mediaType, bodyRequest);
            final Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/d2dSell.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            // The reply is parsed once here; onPostExecute reads only this object. A network or
            // parse failure leaves it null.
            jsonResponse = new JSONObject(response.body().string());

            System.out.println("RISPOSTA SAVE DB => " + jsonResponse);
        }
        catch (IOException io) {io.printStackTrace();}
        catch(JSONException j){j.printStackTrace();}
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {

            // A null reply is reported with the same head error message as error code 1.
            if(jsonResponse == null) {
                Utility.stopDialog();
                Utility.smallToastDanger(context,context.getResources().getString(R.string.ORDER_ERROR_HEAD));
                return;
            }

            // Error 0 means the sale was saved; unlike the other branches, this one does not stop
            // the dialog itself but passes the ordered articles on to endSaveData.
            if(Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
                Utility.longToastSuccess(context,context.getResources().getString(R.string.ORDER_SAVED));
                ClassD2DPrintOrder.d2dInstancePrintOrder.endSaveData(modelArticleToOrders);
            }
            else if(Integer.parseInt(jsonResponse.get("error").toString()) == 1){
                Utility.stopDialog();
                Utility.smallToastDanger(context,context.getResources().getString(R.string.ORDER_ERROR_HEAD));
            }
            else{
                Utility.smallToastDanger(context,context.getString(R.string.ORDER_ERROR_BODY) + " " + jsonResponse.get("product").toString());
                Utility.stopDialog();
            }
        } catch (JSONException j) {j.printStackTrace();} catch (ConnectionException e) {
            e.printStackTrace();
        }
    }
}
