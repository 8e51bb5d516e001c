/*
 * Downloads one agent's clients from the server, saves each one in the local database, then shows
 * every stored client on the client screen. onPreExecute builds a multipart form body holding the
 * agent code. doInBackground posts it, parses the JSON reply and inserts each entry through
 * DBManager. onPostExecute rereads the client table to build the list adapter. The steps pass data
 * through the fields bodyRequest, jsonResponse and result, so they depend on the AsyncTask order
 * of pre, background, then post; on success the progress rises by 25, 25 and 50, reaching 100.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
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

/**
 * Async task to download client data
 */

public class AsyncDownloadClient extends AsyncTask<Void, Void, Void> {

    Response response;
    Context context;
    /**
     * Success flag read by onPostExecute: 1 means the inserts count as successful, 0 means they do
     * not. It starts at 0, so an empty CLIENT array, or an exception before the first insert,
     * leaves it at 0.
     */
    int result;
    Map<String, String> variable;
    /**
     * Parsed server reply. It stays null when the request or the parsing throws, and onPostExecute
     * treats null as a failed download.
     */
    JSONObject jsonResponse;
    String codeAgent, bodyRequest;
    ArrayList<ModelClient> modelClient;
    /**
     * Static, so all instances share it and it holds the adapter from the most recent successful
     * run.
     */
    static AdapterClient adapter;

    // Contruttore della classe
    public AsyncDownloadClient (Map<String, String> variable, Context context, String codeAgent){
        // The map must hold a "codeAgent" entry, because onPreExecute sends that value. The
        // separate codeAgent argument is only passed on to the adapter.
        this.context = context;
        this.variable = variable;
        this.codeAgent = codeAgent;
    }
    // Procedure on prelaunch
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the background work starts.
        Utility.startProgressBar(context.getString(R.string.WAIT), context); // Show progress bar
        // A hand-written multipart/form-data payload. Each delimiter line is "--" followed by the
        // boundary declared in the content type, and the closing delimiter also ends with "--".
        // The boundary text must match the MediaType and header in doInBackground, or the server
        // cannot split the form.
        bodyRequest =
                "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                        "Content-Disposition: form-data; ";
        // A single form field named codeAgent. If the map has no such key, string concatenation
        // sends the text "null" as its value.
        bodyRequest = bodyRequest + "name=\"" + "codeAgent" + "\"\r\n\r\n"+ variable.get("codeAgent")+"\r\n";
        bodyRequest = bodyRequest +
                "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
    }

    // Background task
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // A new client is built for each run, with 30 second connect, write and read timeouts.
            // A timeout arrives as an IOException and is caught below.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .build();

            RequestBody body = RequestBody.create(
                    MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW"),
                    bodyRequest
            );
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/appGamma/getDataClient.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            // Runs synchronously on the worker thread. string() reads the whole reply into memory
            // before it is parsed.
            response = httpClient.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());

            Utility.incrementProgress(25); // Increment progress bar

            // The server signals success with an "error" field equal to 0. Any other value skips
            // the inserts and sets result to 0.
            if(Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
                // The index runs from 0 to length minus 1, so each CLIENT entry is visited once.
                // With an empty array the body never runs.
                for (int i = 0; i <= jsonResponse.getJSONArray("CLIENT").length() - 1; i++){
                    JSONObject obj = jsonResponse.getJSONArray("CLIENT").getJSONObject(i);
                    Map<String, String> client = new HashMap<String, String>();

                        // Each server column is copied under a local key. obj.get throws
                        // JSONException when a column is missing, which leaves the whole loop
                        // through the catch below.
                        client.put("ditta", obj.get("VGAPP14_DITTA_CG18").toString());
                        client.put("tipo", obj.get("VGAPP14_TIPOCF_CG44").toString());
                        client.put("cod_dest", obj.get("VGAPP14_CODDEST_MG22").toString());
                        client.put("guid", obj.get("VGAPP14_GUID").toString());
                        client.put("piva", obj.get("VGAPP14_PARTIVA").toString());
                        client.put("cf", obj.get("VGAPP14_CODFISCALE").toString());
                        client.put("ragione_sociale", obj.get("VGAPP14_RAGSOANAG").toString());
                        client.put("indirizzo", obj.get("VGAPP14_INDIRIZZO").toString());
                        client.put("cap", obj.get("VGAPP14_CAP").toString());
                        client.put("citta", obj.get("VGAPP14_CITTA").toString());
                        client.put("provincia", obj.get("VGAPP14_PROV").toString());
                        client.put("stato", obj.get("VGAPP14_STATOEST").toString());
                        client.put("tel", obj.get("VGAPP14_TEL1NUM").toString());
                        client.put("cel", obj.get("VGAPP14_CELLNUM").toString());
                        client.put("cod_pag", obj.get("CG44_CODPAG_CG62").toString());
                        client.put("data_creazione",obj.get("MG19_DATACREAZ").toString());
                        client.put("data_dismesso",obj.get("MG19_DATADISMIS").toString());
                        client.put("client_code", obj.get("VGAPP14_CLIFOR_CG44").toString());
                        client.put("iva_client", obj.get("IVA_CLIENT").toString());
                        client.put("blocked", obj.get("MG19_INDCLIBLOC").toString());
                        client.put("raggruppamento", obj.get("MG19_RAGGRCF1").toString());
                        client.put("pagamento", obj.get("CG62_DESCPAG").toString());
                        client.put("destini", obj.get("DESTINI").toString());


                        // Save the single client into database
                        DBManager dbManager = new DBManager(context);
                        // A new DBManager is opened for each client and closed on both branches,
                        // so no connection stays open between entries.
                        dbManager.openDB();

                        if(dbManager.insertClient(client)){
                            dbManager.closeDB();
                            // result becomes 1 only when the first insert succeeds. Any failed
                            // insert resets it to 0, and later successes do not set it back. With
                            // three clients, success, fail, success leaves 0, while three
                            // successes leave 1.
                            if(i == 0) result = 1;
                        }else{
                            dbManager.closeDB();
                            result = 0;
                        }

                    // End for
                }

                // Increment progress bar
                Utility.incrementProgress(25);

            }else{
                // The server reported an error, so nothing was inserted.
                result = 0;
            }

        } catch (IOException e) {
            // Exceptions are only logged. onPostExecute then decides what to show from
            // jsonResponse and result.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread. The "error" field is checked again because jsonResponse may be
        // null or hold an error reply.
        try {
            // Checks for errors
            if(jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
                if(result == 1) {

                    DBManager dbManager = new DBManager(context);
                    dbManager.openDB();

                    // The list is rebuilt from every row in the local client table, not only from
                    // the entries just downloaded.
                    Cursor cursor = dbManager.showAllClient();
                    modelClient = new ArrayList<>();
                    String telefono;

                    while (cursor.moveToNext()) {

                        // The number shown is tel if usable, otherwise cel, otherwise the fixed
                        // text. A value is unusable when it is null, empty, or the text "NULL" or
                        // "null". For example, tel "null" with a non-empty cel shows cel.
                        if (cursor.getString(Utility.client("tel")) != null &&
                                !cursor.getString(Utility.client("tel")).isEmpty() &&
                                !"NULL".equals(cursor.getString(Utility.client("tel"))) &&
                                !"null".equals(cursor.getString(Utility.client("tel")))) {

                            telefono = cursor.getString(Utility.client("tel"));

                        } else if (cursor.getString(Utility.client("cel")) != null &&
                                !cursor.getString(Utility.client("cel")).isEmpty() &&
                                !"NULL".equals(cursor.getString(Utility.client("cel"))) &&
                                !"null".equals(cursor.getString(Utility.client("cel")))) {

                            telefono = cursor.getString(Utility.client("cel"));

                        } else
                            telefono = "Nessun numero";

                        // Column positions are looked up by name through Utility.client, so the
                        // cursor's layout must match what that method returns.
                        modelClient.add(new ModelClient(
                                cursor.getString(Utility.client("client_code")),
                                cursor.getString(Utility.client("ragione_sociale")),
                                cursor.getString(Utility.client("indirizzo_completo")),
                                cursor.getString(Utility.client("ditta")),
                                cursor.getString(Utility.client("cod_dest")),
                                cursor.getString(Utility.client("listino")),
                                cursor.getString(Utility.client("piva")),
                                telefono
                        ));
                    }

                    // The cursor is closed before the database that produced it.
                    cursor.close();
                    dbManager.closeDB();

                    adapter = new AdapterClient(modelClient, context, codeAgent);
                    // The adapter reaches the client screen through its static instance, which
                    // must be set when this runs.
                    ActivityClient.instanceActivityClient.generateList(adapter);

                    // Increment progress bar
                    Utility.incrementProgress(50);

                    // The steps 25 + 25 + 50 bring the progress to 100 before it is dismissed.
                    Utility.stopProgress();
                }else{
                    // Error during the insertion into database
                    Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
                    // Both failure paths show the same toast and dismiss the progress display.
                    Utility.stopProgress();
                }
            }else{
                // Error in return
                Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
                Utility.stopProgress();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
