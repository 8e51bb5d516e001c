/*
 * Loads the suspended items (sospesi) for an agent, client and destination, totals the amounts and
 * passes the list to ActivityCurrentSuspended. onPreExecute shows a wait dialog and builds a
 * three-field multipart body from the variable map, which must hold the keys "codAgent",
 * "codeClient" and "codeDest". doInBackground posts the body, keeps only rows whose SALDATO is not
 * 2, and records the outcome in sconti and result. onPostExecute adds each kept row's amount to
 * the activity's totalPrice and then calls manageSospeso.
 */
package com.brisara.comar;

import android.content.Context;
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

public class AsyncGetCurrentSuspended extends AsyncTask<Void, Void, Void> {

    Context context;
    Response response;
    JSONObject jsonResponse;
    Map<String, String> variable;
    String bodyRequest;
    /**
     * Set to 1 when the server reports error 0 and to 0 otherwise. On an exception it keeps its
     * default of 0, but result is checked first in onPostExecute.
     */
    int sconti;
    /**
     * Becomes -1 on IOException or JSONException; otherwise it keeps its default of 0.
     */
    int result;
    ArrayList<ModelCurrentSospesi> modelCurrentSospesi;
    JSONObject sospesiCliente;
    static AdapterCurrentSospesi adapter;

    public AsyncGetCurrentSuspended(Map<String, String> variable, Context context) {

        this.context = context;
        this.variable = variable;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // START DIALOG
        Utility.startDialog(context.getString(R.string.WAIT), context);

        // INITIALIZE REQUEST
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        // The map key is "codAgent" but the form field is "codeAgent". A missing key yields null,
        // which is concatenated as the text "null".
        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + variable.get("codAgent") + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeClient\"\r\n\r\n" + variable.get("codeClient") + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeDest\"\r\n\r\n" + variable.get("codeDest") + "\r\n";
        // The trailing "--" after the boundary ends the multipart body.
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

        // DEBUG
        System.out.println("AGENTE => " + variable.get("codAgent"));
        System.out.println("CLIENET => " + variable.get("codeClient"));
        System.out.println("DEST => " + variable.get("codeDest"));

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
                    .url("http://" + GlobalVariable.HOST + ":8880/api/getCurrentSuspended.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            // A blocking call, made on the worker thread.
            response = client.newCall(request).execute();

            // SET JSON OBJECT
            jsonResponse = new JSONObject(response.body().string());

            // DEBUG
            System.out.println("JSON SOSPESI BEFORE => " + jsonResponse);
            System.out.println("ERROR => " + jsonResponse.get("error").toString());

            // STOP DIALOG
            Utility.stopDialog();

            // Parsing the toString() of "error" accepts either a number or a numeric string.
            if(Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                sconti = 1;

                modelCurrentSospesi = new ArrayList<ModelCurrentSospesi>();
                // PARSE DATA
                for(int i = 0; i <= jsonResponse.getJSONArray("SOSPESI").length() - 1; i++) {
                    sospesiCliente = jsonResponse.getJSONArray("SOSPESI").getJSONObject(i);
                    // Rows with SALDATO 2 are dropped. For example, rows with SALDATO 0, 1 and 2
                    // leave two items in the list.
                    if(Integer.parseInt(sospesiCliente.getString("SALDATO")) != 2) {
                        // The last constructor argument is always the fixed string "0".
                        modelCurrentSospesi.add(new ModelCurrentSospesi(sospesiCliente.getString("SAP_ID"), sospesiCliente.getString("NO01_DITTA")
                                , sospesiCliente.getString("COD_AGENTE"), sospesiCliente.getString("COD_CLIENT")
                                , sospesiCliente.getString("COD_DEST"), sospesiCliente.getString("NDOC")
                                , sospesiCliente.getString("DATADOC"), sospesiCliente.getString("SOSPESO")
                                , sospesiCliente.getString("SALDATO"), sospesiCliente.getString("IMPORTO")
                                , sospesiCliente.getString("RIMANENTE"), "0"));
                    }
                }

            } else {

                sconti = 0;

            }

        } catch (IOException e) {
            e.printStackTrace();
            // A network or JSON failure after sconti was set to 1 still reaches onPostExecute as
            // an error, because result is tested first.
            result = -1;
        } catch (JSONException e) {
            e.printStackTrace();
            result = -1;
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // The order of checks matters: result == -1 shows SERVER_ERROR, then sconti == 0 shows
        // NOT_SOSPESI_AFTER, and only otherwise is the list used.
        if(result == -1) {
            // ERROR MESSAGE
            Utility.smallToastDanger(context, context.getString(R.string.SERVER_ERROR));
        } else if(sconti == 0) {
            // ERROR MESSAGE
            Utility.smallToastDanger(context, context.getString(R.string.NOT_SOSPESI_AFTER));
        } else {
            // ADD TOTAL
            for(int j = 0; j < modelCurrentSospesi.size(); j++) {
                ModelCurrentSospesi singleSospeso = modelCurrentSospesi.get(j);
                // Rows with SALDATO "1" contribute their RIMANENTE and all others contribute
                // getTotDoc(), each converted with formattingStringToDouble. For example, a "1"
                // row with a remaining 40 plus a "0" row totalling 100 raise totalPrice by 140.
                // totalPrice is added to here, not reset.
                if(singleSospeso.getSaldato().equals("1")) {
                    ActivityCurrentSuspended.instanceActivityDetailClient.totalPrice += Double.parseDouble(Utility.formattingStringToDouble(singleSospeso.getRimanente()));
                } else {
                    ActivityCurrentSuspended.instanceActivityDetailClient.totalPrice += Double.parseDouble(Utility.formattingStringToDouble(singleSospeso.getTotDoc()));
                }
            }
            // CALL MANAGE SOSPESO
            ActivityCurrentSuspended.instanceActivityDetailClient.manageSospeso(sconti, modelCurrentSospesi, 0);
        }

        // STOP DIALOG
        Utility.stopDialog();

    }
}
