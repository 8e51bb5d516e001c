/*
 * Downloads the clients of one agent from getDataClient.php, inserts them one by one into the
 * local database through DBManager, and then notifies the calling screen. onPreExecute opens a
 * waiting dialog and builds the multipart body with the agent code. doInBackground performs the
 * request and the inserts. onPostExecute closes the dialog and either calls the screen chosen by
 * the fromActivity string or shows a failure toast. The result and jsonResponse fields carry the
 * outcome from the background thread to the UI thread.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncOnlyDownloadClient extends AsyncTask<Void, Void, Void>{

    Context context;
    /**
     * 1 when every client was inserted. It starts at 0 by default, so an IOException caught in
     * doInBackground leaves it at 0.
     */
    int result;
    Map<String, String> variable;
    JSONObject jsonResponse;
    Response response;
    String bodyRequest;
    String codeAgent;
    /**
     * Caller name matched against "activityClient" and "activityEvadere" in onPostExecute; any
     * other value gets no callback after a successful download.
     */
    String FROM;


    public AsyncOnlyDownloadClient(Context context, String codeAgent, String fromActivity) {
        this.context = context;
        this.FROM = fromActivity;
        this.codeAgent = codeAgent;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String string = context.getString(R.string.DOWNLOAD_CLIENT);

        // Unlike the article downloads, only a dialog is shown here; no percentage is reported
        // while clients are inserted.
        Utility.startDialog(string, context);

        // Same single-field multipart layout as the deposit requests, with codeAgent as the field.
        // The boundary must match the one in the MediaType and content-type header built in
        // doInBackground.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

    }

    @Override
    protected Void doInBackground(Void... voids) {

        String url = "http://" + GlobalVariable.HOST + ":8880/comarGamma/getDataClient.php";

        try {

            // Connecting may take up to 1000 seconds, while writing and reading are each limited
            // to 50 seconds.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1000, TimeUnit.SECONDS)
                    .writeTimeout(50, TimeUnit.SECONDS)
                    .readTimeout(50, TimeUnit.SECONDS).build();

            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();
            response = client.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());
            String error = jsonResponse.get("error").toString();


            if (Integer.parseInt(error) == 0) {
                // result is set to 1 before the loop and only ever lowered. One failed insert
                // marks the whole download as failed, while the remaining clients are still
                // inserted.
                result = 1;

                JSONObject clientJson;
                for (int i = 0; i <= jsonResponse.getJSONArray("CLIENT").length() - 1; i++) {
                    clientJson = jsonResponse.getJSONArray("CLIENT").getJSONObject(i);

                    // This local map shadows the field of the same name; a new map is built for
                    // each client.
                    Map<String, String> variable = new HashMap<>();
                    variable.put("ditta", clientJson.get("VGAPP14_DITTA_CG18").toString());
                    variable.put("tipo", clientJson.get("VGAPP14_TIPOCF_CG44").toString());
                    variable.put("cod_dest", clientJson.get("VGAPP14_CODDEST_MG22").toString());
                    variable.put("guid", clientJson.get("VGAPP14_GUID").toString());
                    variable.put("piva", clientJson.get("VGAPP14_PARTIVA").toString());
                    variable.put("cf", clientJson.get("VGAPP14_CODFISCALE").toString());
                    variable.put("ragione_sociale", clientJson.get("VGAPP14_RAGSOANAG").toString());
                    variable.put("indirizzo", clientJson.get("VGAPP14_INDIRIZZO").toString());
                    variable.put("cap", clientJson.get("VGAPP14_CAP").toString());
                    variable.put("citta", clientJson.get("VGAPP14_CITTA").toString());
                    variable.put("provincia", clientJson.get("VGAPP14_PROV").toString());
                    variable.put("stato", clientJson.get("VGAPP14_STATOEST").toString());
                    variable.put("tel", clientJson.get("VGAPP14_TEL1NUM").toString());
                    variable.put("cel", clientJson.get("VGAPP14_CELLNUM").toString());
                    variable.put("cod_pag",clientJson.get("CG44_CODPAG_CG62").toString());
                    variable.put("data_creazione", clientJson.get("MG19_DATACREAZ").toString());
                    variable.put("data_dismesso", clientJson.get("MG19_DATADISMIS").toString());
                    variable.put("client_code", clientJson.get("VGAPP14_CLIFOR_CG44").toString());
                    variable.put("iva_client", clientJson.get("IVA_CLIENT").toString());
                    variable.put("blocked", clientJson.get("MG19_INDCLIBLOC").toString());
                    variable.put("raggruppamento", clientJson.get("MG19_RAGGRCF1").toString());
                    variable.put("pagamento", clientJson.get("CG62_DESCPAG").toString());
                    variable.put("listino", clientJson.get("MG19_LISTMAG").toString());
                    variable.put("id_anag", clientJson.get("CG16_CODICE").toString());
                    // The two sospeso flags are not read from the server and always start at "0"
                    // for downloaded clients.
                    variable.put("sospeso_rent", "0");
                    variable.put("sospeso_comar", "0");
                    // DESTINI is stored as the toString of whatever JSON value the server sent, so
                    // a nested array or object is saved as its JSON text.
                    variable.put("destini", clientJson.get("DESTINI").toString());


                    // A new DBManager is opened for every client, and both branches close it
                    // before the next iteration.
                    DBManager manager = new DBManager(context);
                    manager.openDB();

                    if(manager.insertClient(variable))
                    {
                        manager.closeDB();
                    }
                    else {
                        manager.closeDB();
                        result = 0;
                    }

                }
            } else {
                //error != 0 -> error in php getDataClient.php
                result = 0;
            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply or missing key sets result to 0. If this happens after parsing,
            // jsonResponse holds error 0 and onPostExecute shows the failure toast through the
            // inner else.
            result = 0;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        try {


            // Success requires both a parsed reply with error 0 and result 1; on every other path
            // the same failure toast is shown and the dialog is closed.
            if (jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
                if (result == 1) {


                    Utility.stopDialog();


                    switch (FROM) {
                        case "activityClient":
                            ActivityClient.instanceActivityClient.resultDownload();
                            break;

                        case "activityEvadere":
                            ActivityEvadere.instanceActivityEvadere.getFirstRow();
                            break;
                    }

                } else {
                    Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
                    Utility.stopDialog();
                }
            } else {
                //error json
                Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
                Utility.stopDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
