/*
 * Fetches the first row of each order to be fulfilled for an agent and document type, adds the
 * client's name and address from the local database, and shows the result in ActivityEvadere.
 * onPreExecute shows a wait dialog and builds a multipart body with codeAgent and typeDoc.
 * doInBackground posts the body and, for each FIRST_ROW entry, looks the client up through
 * DBManager and adds a ModelFirstRow. It then builds the AdapterFirstRow on the worker thread and
 * sets result. onPostExecute closes the dialog and either hands the adapter over or shows a toast.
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

public class AsyncGetFirtRowOrder extends AsyncTask<Void, Void, Void> {

    Context context;
    Response response;
    JSONObject jsonResponse;
    String codeAgent, bodyRequest;
    String typeOrder;
    /**
     * Set to 1 when the list was built, 0 when the server reports an error, and -1 on a network or
     * JSON failure.
     */
    int result;
    ArrayList<ModelFirstRow> modelFirstRows;
    AdapterFirstRow adapter;
    /**
     * This map is rebuilt for every row and holds only the keys that getDataClient reads.
     */
    Map<String, String> globalClientData;

    public AsyncGetFirtRowOrder(Context context, String codeAgent, String typeOrder) {

        this.context = context;
        this.codeAgent = codeAgent;
        this.typeOrder = typeOrder;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Utility.startDialog(context.getResources().getString(R.string.WAIT), context);

        // INITIALIZE REQUEST
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
            "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
            "Content-Disposition: form-data; ";

        // typeOrder is sent under the form name "typeDoc".
        bodyRequest += "name=\"typeDoc\"\r\n\r\n" + typeOrder + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

    }

    @Override
    protected Void doInBackground(Void... Void) {

        try {
            // OK HTTP CLIENT
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // RETRIEVE JSON RESPONSE
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            // The media type carries the same boundary that the body lines use, minus the two
            // leading dashes.
            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/api/evadereFirstRow.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            // A blocking call, made on the worker thread, with a connect timeout of 10 s and a
            // read timeout of 30 s.
            response = client.newCall(request).execute();

            // SET JSON OBJECT
            jsonResponse = new JSONObject(response.body().string());

            // The "error" value is parsed from its text, so a numeric 0 and the string "0" both
            // count as success.
            if(Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
                modelFirstRows = new ArrayList<ModelFirstRow>();
                // CHECK LENGTH LIST
                for(int i = 0; i <= jsonResponse.getJSONArray("FIRST_ROW").length() - 1; i++) {
                    // ADD ELEMENT TO ARRAY LIST
                    JSONObject singleOrderEvadere = jsonResponse.getJSONArray("FIRST_ROW").getJSONObject(i);

                    // SET GLOBAL MAP CLIENT DATA
                    globalClientData = new HashMap<String, String>();

                    // The client and ditta codes are trimmed for the lookup, but the destination
                    // is not; ModelFirstRow below receives the untrimmed originals.
                    globalClientData.put("codeClient", singleOrderEvadere.getString("DO11_CLIFOR_CG44").trim());
                    // The key is "codAgent", matching the map keys used by the suspended-items
                    // task.
                    globalClientData.put("codAgent", codeAgent);
                    globalClientData.put("codeDest", singleOrderEvadere.getString("DO11_CLIFORDEST"));
                    globalClientData.put("codeDitta", singleOrderEvadere.getString("DO11_DITTA_CG18").trim());

                    // GET DATA FROM DATABASE
                    DBManager dbManager = new DBManager(context);
                    // The database is opened and closed once for each row, inside the loop.
                    dbManager.openDB();
                    Cursor resultData = dbManager.getDataClient(globalClientData);

                    // If no client row matches, both fields stay empty strings; if several rows
                    // match, the last one wins.
                    String ragioneSociale = "";
                    String indirizzo = "";

                    while(resultData.moveToNext()) {
                        ragioneSociale = resultData.getString(Utility.client("ragione_sociale"));
                        indirizzo = resultData.getString(Utility.client("indirizzo_completo"));
                    }
                    // The cursor is closed before the database, so it is not read after closeDB.
                    resultData.close();
                    dbManager.closeDB();

                    // The second-to-last argument is always the fixed string "EVADERE", and the
                    // last is the row's STATO.
                    modelFirstRows.add(new ModelFirstRow(singleOrderEvadere.getString("DO11_NUMREG_CO99"), ragioneSociale
                            , indirizzo, singleOrderEvadere.getString("DO11_NUMDOC")
                            , singleOrderEvadere.getString("DO11_CLIFOR_CG44"), singleOrderEvadere.getString("DO11_CLIFORDEST")
                            , singleOrderEvadere.getString("DO11_DITTA_CG18"), "EVADERE", singleOrderEvadere.getString("STATO")));

                }

                // CREATE LIST LOCAL
                adapter = new AdapterFirstRow(modelFirstRows, context, codeAgent);

                // SET RESULT = 1
                result = 1;

            } else {
                // SET RESULT = 0
                result = 0;
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A failure partway through the loop leaves modelFirstRows partly filled, but result
            // -1 keeps it from being shown.
            result = -1;
        } catch (JSONException e) {
            e.printStackTrace();
            result = -1;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // Each branch closes the dialog that onPreExecute opened before anything else.
        if(result == 1) {
            // STOP DIALOG
            Utility.stopDialog();
            // The adapter built in doInBackground is only handed to the activity here, on the UI
            // thread.
            ActivityEvadere.instanceActivityEvadere.generateList(adapter);
        } else if (result == -1) {
            Utility.stopDialog();
            Utility.smallToastDanger(context, context.getString(R.string.SERVER_ERROR));
        } else {
            // STOP DIALOG
            Utility.stopDialog();
            // ERROR MESSAGE
            Utility.smallToastDanger(context, context.getResources().getString(R.string.NONE_ORDER));
        }

    }
}
