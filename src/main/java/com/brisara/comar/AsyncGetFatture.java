/*
 * Loads the invoices (fatture) with their outstanding balance for a client and destination and
 * passes them to ActivityFatture. onPreExecute shows a dialog and builds a two-field multipart
 * body. doInBackground parses "FATTURE" into ModelFatture items and, from the worker thread,
 * writes ActivityFatture's static totFattComar, totFattRent and fatture map, with the map holding
 * the "COMAR" and "RENT" invoice lists. The outcome is kept in sconti as 1, 0 or -1. onPostExecute
 * then sums each Residuo into the activity's totalPrice and calls manageSospeso.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetFatture extends AsyncTask<Void, Void, Void> {

    Context context;
    Response response;
    JSONObject jsonResponse;
    Map<String, String> variable;
    String bodyRequest;
    /**
     * Set to 1 on success, 0 when the server reports an error, and -1 on a network or JSON
     * failure. onPostExecute branches on this field alone.
     */
    int sconti;
    int result;
    ArrayList<ModelFatture> modelFatture;
    JSONObject sospesiCliente;
    static AdapterCurrentSospesi adapter;

    public AsyncGetFatture(Map<String, String> variable, Context context) {

        this.context = context;
        this.variable = variable;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // START DIALOG
        Utility.startDialog(context.getString(R.string.FATT), context);

        // INITIALIZE REQUEST
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        // Only the client and destination codes are sent; no agent code is included.
        bodyRequest += "name=\"codeClient\"\r\n\r\n" + variable.get("codeClient") + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeDest\"\r\n\r\n" + variable.get("codeDest") + "\r\n";
        // The closing boundary, with its trailing "--", ends the body.
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

        // DEBUG
        System.out.println("CLIENT => " + variable.get("codeClient"));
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
                    .url("http://" + GlobalVariable.HOST + ":8880/api/getFatture.php")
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

            // The "error" value is parsed from its text, so a numeric 0 and the string "0" both
            // mean success.
            if(Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                sconti = 1;

                modelFatture = new ArrayList<ModelFatture>();
                // PARSE DATA
                for(int i = 0; i <= jsonResponse.getJSONArray("FATTURE").length() - 1; i++) {
                    sospesiCliente = jsonResponse.getJSONArray("FATTURE").getJSONObject(i);
                    // The client and destination codes are taken from the request map, not from
                    // the reply. Residuo is read with getDouble, which also accepts numeric
                    // strings.
                    modelFatture.add(new ModelFatture(sospesiCliente.getString("EF01_NUMREG_CO99"), sospesiCliente.getString("EF01_DITTA_CG18")
                            , variable.get("codeClient"), variable.get("codeDest")
                            , sospesiCliente.getString("MG17_AGENTE"), sospesiCliente.getString("EF01_NUMDOC")
                            , sospesiCliente.getString("EF01_DATADOC"), sospesiCliente.getDouble("Residuo")));
                }

                // GET TOT RENT COMAR
                ActivityFatture.totFattComar = jsonResponse.getString("TOT_COMAR").trim();
                // These static fields are assigned before onPostExecute runs, so they are already
                // set when manageSospeso is called.
                ActivityFatture.totFattRent = jsonResponse.getString("TOT_RENT").trim();

                // INIT VARIABLE
                ActivityFatture.fatture = new HashMap<>();

                // INIT ARRAY LIST
                ArrayList<String> array = new ArrayList<String>();

                // GET ALL FATTURE COMAR
                JSONArray jArray = jsonResponse.getJSONArray("FATTURE_COMAR");
                // getJSONArray throws JSONException for a missing or non-array key, so a missing
                // list sends the task to sconti = -1.
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++){
                        // getString turns each array element into its text form.
                        array.add(jArray.getString(i));
                    }
                }

                // CREATE MAP FATTURE
                ActivityFatture.fatture.put("COMAR", array);

                // INIT ARRAY LIST
                ArrayList<String> arrayRent = new ArrayList<String>();

                // GET ALL FATTURE RENT
                JSONArray jArrayRent = jsonResponse.getJSONArray("FATTURE_RENT");
                // This is read the same way as the COMAR list, and the result is stored under
                // "RENT".
                if (jArrayRent != null) {
                    for (int i = 0; i < jArrayRent.length(); i++){
                        arrayRent.add(jArrayRent.getString(i));
                    }
                }

                // CREATE MAP FATTURE RENT
                ActivityFatture.fatture.put("RENT", arrayRent);

            } else {

                // In this branch no model list is built and the static fields are left untouched.
                sconti = 0;

            }

        } catch (IOException e) {
            e.printStackTrace();
            // This overrides a sconti of 1 set earlier, for example when "TOT_RENT" is missing
            // after the FATTURE loop. ActivityFatture's statics may then be only partly updated.
            sconti = -1;
        } catch (JSONException e) {
            e.printStackTrace();
            sconti = -1;
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // A value of -1 shows SERVER_ERROR, 0 shows NOT_SOSPESI_AFTER, and only 1 reaches the
        // list.
        if(sconti == -1) {
            // SERVER ERROR MESSAGE
            Utility.smallToastDanger(context, context.getString(R.string.SERVER_ERROR));
        } else if(sconti == 0) {
            // ERROR MESSAGE
            Utility.smallToastDanger(context, context.getString(R.string.NOT_SOSPESI_AFTER));
        } else {
            // ADD TOTAL
            for(int j = 0; j < modelFatture.size(); j++) {
                ModelFatture singleFatture = modelFatture.get(j);
                // Each Residuo is added to totalPrice without resetting it first. For example,
                // residui of 120.5 and 79.5 raise totalPrice by 200.0.
                ActivityFatture.instanceActivityFatture.totalPrice += singleFatture.getResiduo();
            }
            // CALL MANAGE SOSPESO
            ActivityFatture.instanceActivityFatture.manageSospeso(sconti, modelFatture, 0);
        }

        // STOP DIALOG
        Utility.stopDialog();

    }
}
