/*
 * Loads the lines of one order from the server, turns each into a ModelDataOrder and hands a ready
 * AdapterBodyOrder to the current ActivityBodyEvadere. onPreExecute shows the wait dialog and
 * builds a two-part multipart body from the agent and order codes. doInBackground posts the body,
 * parses the reply, builds the adapter and sets result to 1, 0 or -1. onPostExecute closes the
 * dialog and chooses between the list refresh and a message based on that code.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetOrderFromCode extends AsyncTask<Void, Void, Void> {
    AdapterBodyOrder adapter;
    JSONObject jsonResponse;
    ArrayList<ModelDataOrder> modelDataOrders;
    Response response;
    int result;
    Context context;
    Map<String, String> globalClientData;
    String codeAgent, ragSocCli, indCli, codeOrder, bodyRequest;

    /**
     * ragSocCli is copied into every ModelDataOrder in place of any server value, and codeAgent is
     * also passed to the adapter.
     */
    public AsyncGetOrderFromCode(Context context, String codeAgent, String codeOrder, String ragSocCli, String indCli){
        this.context = context;
        this.codeAgent = codeAgent;
        this.codeOrder = codeOrder;
        this.ragSocCli = ragSocCli;
        this.indCli = indCli;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getResources().getString(R.string.WAIT), context);
        // Same multipart layout as the other server tasks, here with two parts, codeAgent and
        // codeOrder, followed by the closing boundary.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"codeAgent\"\r\n\r\n"+codeAgent+"\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"codeOrder\"\r\n\r\n"+codeOrder+"\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Connecting may take up to 10 seconds, writing up to 10 and reading up to 30.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            MediaType mediaType = MediaType.parse("multipart/form-data; "+
                    "boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/ordiniDaEvadere.php")
                    .post(body)
                    .addHeader("content-type",  "multipart/form-data; boundary="+
                            "----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            // The call blocks on the background thread. Any IOException or JSONException from here
            // to the end of the loop sets result to -1.
            response = client.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());
            // error is read through its string form, so a numeric 0 and a string "0" both count as
            // success.
            if(Integer.parseInt(jsonResponse.get("error").toString())==0) {
                modelDataOrders = new ArrayList<>();
                // The bound i <= length-1 visits each index once. An empty ORDINE array gives an
                // empty list, and result is still 1.
                for(int i=0; i<=jsonResponse.getJSONArray("ORDINE").length()-1; i++){
                    JSONObject jsonObject = jsonResponse.getJSONArray("ORDINE").getJSONObject(i);
                    // Arguments are positional. Quantity fields pass through formattingValueIntero
                    // and the VFW_VALORE fields through formattingValue. A missing key throws,
                    // which discards the rows built so far and sets result to -1.
                    ModelDataOrder m = new ModelDataOrder(
                        jsonObject.getString("DO11_DITTA_CG18").trim(), codeOrder,
                        jsonObject.getString("DO11_TIPODOC").trim(),
                        jsonObject.getString("DO11_NUMDOC").trim(),
                        jsonObject.getString("DO11_SEZDOC").trim(),
                        jsonObject.getString("DO11_DOCUM_MG36").trim(),
                        jsonObject.getString("DO11_CLIFOR_CG44").trim(),
                        jsonObject.getString("DO11_CLIFORDEST").trim(),
                        ragSocCli,
                        jsonObject.getString("DO18_TIPOORDINE").trim(),
                        jsonObject.getString("DO30_PROGRIGA").trim(),
                        jsonObject.getString("DO30_CODART_MG66").trim(),
                        Utility.formattingValueIntero(
                            jsonObject.getString("VFW_QTA1DOC").trim()),
                        jsonObject.getString("DO30_DESCART").trim(),
                        jsonObject.getString("DO31_DATACONS").trim(),
                        Utility.formattingValueIntero(
                            jsonObject.getString("VFW_QTA1TRASF").trim()),
                        Utility.formattingValueIntero(
                            jsonObject.getString("VFW_QTA1RES").trim()),
                        jsonObject.getString("MG66_FAM_MG53").trim(),
                        jsonObject.getString("MG66_SFAM_MG54").trim(),
                        jsonObject.getString("MG66_GRUPPO_MG55").trim(),
                        jsonObject.getString("MG66_SGRUPPO_MG56").trim(),
                        Utility.formattingValue(
                                jsonObject.getString("VFW_VALOREDOC").trim()),
                        Utility.formattingValue(
                                jsonObject.getString("VFW_VALORETRASF").trim()),
                        Utility.formattingValue(
                                jsonObject.getString("VFW_VALORERES").trim()),
                        jsonObject.getString("DO30_UM1").trim(),
                        jsonObject.getString("DO30_ALIVAEFF_CG28").trim(),
                        jsonObject.getString("VFW_FLGEVASOPARZ").trim()
                    );
                    modelDataOrders.add(m);
                }
                // The adapter is built here on the background thread, so onPostExecute only has to
                // attach it.
                adapter = new AdapterBodyOrder(modelDataOrders, context, codeAgent);
                result = 1;
            } else {
                // A nonzero server error becomes 0, which onPostExecute shows as the NONE_ORDER
                // message.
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
        // Each branch closes the dialog itself. 1 refreshes the list through the static activity
        // instance, -1 shows a retrieval error, and any other value shows NONE_ORDER.
        if(result==1) {
            Utility.stopDialog();
            ActivityBodyEvadere.instanceActivityBodyEvadere.generateList(adapter);
        } else if(result==-1) {
            Utility.stopDialog();
            Utility.smallToastDanger(context, "Errore durante il recupero degli ordini");
        } else {
            Utility.stopDialog();
            Utility.smallToastDanger(
                    context, context.getResources().getString(R.string.NONE_ORDER));
        }
    }
}
