/*
 * Downloads a client's older outstanding payments for an agent and shows them in the client
 * payments screen. onPreExecute opens a wait dialog and builds a multipart body from the
 * "codAgent" and "codeClient" entries of the map. doInBackground posts it, keeps items whose
 * "saldato" is not 2 as ModelSospesi rows and wraps them in the static adapter. The result and
 * sconti flags carry the outcome to onPostExecute, which chooses between a server-error toast, an
 * empty toast and a call to manageSospeso.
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

public class AsyncDownloadPagamentiSospesi extends AsyncTask<Void, Void, Void> {


    Context context;
    Map<String, String> variable;


    int result;


    Response response;
    JSONObject jsonResponse;

    String bodyRequest;

    /**
     * Rows built from the SOSPESI array; recreated on each download that returns a list.
     */
    ArrayList<ModelSospesi> modelSospesi;

    JSONObject sospesiCliente;

    int sconti;

    /**
     * Static, so it is shared by every instance and holds the adapter from the most recent
     * download that returned a list; onPostExecute passes it on only when sconti is 1.
     */
    static AdapterSospesi adapter;





    public AsyncDownloadPagamentiSospesi(Map<String, String> variable, Context context) {

        this.context = context;
        this.variable = variable;
    }



    @Override
    protected void onPreExecute(){
        super.onPreExecute();

        System.out.println("CODE AGENT => " + variable.get("codAgent"));
        System.out.println("CODE CLIENT => " + variable.get("codeClient"));

        Utility.startDialog(context.getString(R.string.WAIT), context);

        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        // The value is read from the map key "codAgent" but sent under the form field name
        // "codeAgent".
        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + variable.get("codAgent") + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeClient\"\r\n\r\n" + variable.get("codeClient") + "\r\n";


        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";



    }



    @Override
    protected Void doInBackground(Void... params) {



        OkHttpClient client = null;

        try {

            // A default client is used here, so OkHttp's default timeouts apply.
            client = new OkHttpClient();

            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");

            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/getOldSospesi.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            response = client.newCall(request).execute();

            jsonResponse = new JSONObject(response.body().string());
            System.out.println("JSON SOSPESI BEFORE => " + jsonResponse);

            Utility.stopDialog();



            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0){

                // Any detail other than this exact text is treated as a list, so sconti becomes 1
                // even if every item is later filtered out and the adapter ends up empty.
                if (!jsonResponse.get("detail").equals("nessun sospeso vecchio")){

                    sconti = 1;

                    modelSospesi = new ArrayList<>();


                    for (int i = 0; i <= jsonResponse.getJSONArray("SOSPESI").length()-1; i++) {

                        sospesiCliente = jsonResponse.getJSONArray("SOSPESI").getJSONObject(i);


                        // Items whose saldato parses to 2 are left out of the list.
                        if (Integer.parseInt(sospesiCliente.getString("saldato")) != 2){


                            // The tenth constructor argument is fixed at "0" for every row.
                            modelSospesi.add(new ModelSospesi(
                                    sospesiCliente.getString("id"),
                                    sospesiCliente.getString("ditta"),
                                    sospesiCliente.getString("codeAgent"),
                                    sospesiCliente.getString("codeClient"),
                                    sospesiCliente.getString("partita"),
                                    sospesiCliente.getString("nDoc"),
                                    sospesiCliente.getString("dataDoc"),
                                    sospesiCliente.getString("scadenza"),
                                    sospesiCliente.getString("rimanente"),
                                    "0"));

                        }

                    }


                    adapter = new AdapterSospesi(modelSospesi, context, variable.get("codAgent"));

                }
                else{

                    sconti = 0;
                }

            }
            else{

                // An error code other than 0 is handled like an empty result, so the user sees the
                // NOT_SOSPESI toast rather than a server error.
                sconti = 0;
            }



        } catch (IOException e) {
            e.printStackTrace();
            // In onPostExecute, result -1 is checked before the sconti flag, so a caught exception
            // always shows the server-error toast.
            result = -1;
        } catch (JSONException e) {
            e.printStackTrace();
            result = -1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        if (result == -1){
            Utility.stopDialog();
            Utility.smallToastDanger(context, context.getString(R.string.SERVER_ERROR));
        }
        else if (sconti == 0){
            Utility.smallToastDanger(context, context.getString(R.string.NOT_SOSPESI));
        }
        else{

            ActivitySospesiClienti.instanceActivityDetailClient.manageSospeso(adapter, sconti);
        }


        // Runs after every branch, including the error branch.
        Utility.stopProgress();

    }
}
