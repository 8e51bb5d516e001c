/*
 * Downloads a client's price lists (LISTINI) for a company, agent and list code, and stores each
 * entry in the local database, then passes control on according to the screen that started it.
 * onPreExecute opens a dialog and builds the multipart body. doInBackground posts it with long
 * timeouts, parses the reply and inserts every entry through DBManager. onPostExecute uses the
 * shared jsonResponse and result fields to report failure or, on success, refresh the calling
 * screen and start AsyncGetSuspendedDDT, with FROM naming the caller and selecting that follow-up.
 */
package com.brisara.comar;

import android.content.Context;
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

public class AsyncOnlyDownloadListiniClient extends AsyncTask<Void, Void, Void> {

    Context context;
    /**
     * codeDest is not sent in this request; it is only handed to AsyncGetSuspendedDDT after a
     * successful download.
     */
    String codeAgent, codeClient, codeDitta, codeListino, codeDest, FROM;
    /**
     * Becomes 1 only when the first insert succeeds and no later one fails; an empty LISTINI
     * array, a non-zero error or any exception leaves it at 0.
     */
    int result;

    JSONObject jsonResponse;
    Response response;
    ArrayList<ModelListini> modelListini;
    static AdapterListini adapter;
    Map<String, String> variable;

    String bodyRequest;

    public AsyncOnlyDownloadListiniClient(String codeClient, Context context, String FROM, String codeDitta, String codeAgent, String codeListino, String codeDest) {
        this.context = context;
        this.codeClient = codeClient;
        this.FROM = FROM;
        this.codeDitta = codeDitta;
        this.codeAgent = codeAgent;
        this.codeListino = codeListino;
        this.codeDest = codeDest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getString(R.string.DOWNLOAD_LIST_DISCOUNT), context);

        // Four fields are sent (codeClient, codeDitta, codeAgent, codeListino), each opened by two
        // dashes plus the boundary declared in doInBackground and closed by the final delimiter.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeClient\"\r\n\r\n" +
                codeClient + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeDitta\"\r\n\r\n" +
                codeDitta + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeAgent\"\r\n\r\n" +
                codeAgent + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeListino\"\r\n\r\n" +
                codeListino + "\r\n";


        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

        System.out.println("Code Client >> " + codeClient);
        System.out.println("Code Ditta >> " + codeDitta);
        System.out.println("Code Agent >> " + codeAgent);
        System.out.println("Code Listino >> " + codeListino);

    }

    @Override
    protected Void doInBackground(Void... params) {

        try {

            // Connect, write and read may each take up to five minutes before OkHttp gives up with
            // an IOException, which leaves jsonResponse null.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .build();

            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/listiniNew.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());
            System.out.println("RISPOSTA => " + jsonResponse);

            // A non-zero error skips the loop and leaves result 0, which onPostExecute reports as
            // NO_LIST.
            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                for(int i = 0; i <=  jsonResponse.getJSONArray("LISTINI").length() - 1 ; i++){

                    JSONObject object = jsonResponse.getJSONArray("LISTINI").getJSONObject(i);

                    // Shadows the field; famiglia and sottofamiglia are both filled from
                    // "Descrizione Sottofamiglia", and any missing key makes get throw
                    // JSONException, ending the loop with result 0.
                    Map<String, String> variable = new HashMap<>();
                    variable.put("key", object.get("_KEYARTVARIANTE").toString());
                    variable.put("articoli", object.get("Descrizione Articolo").toString());
                    variable.put("famiglia", object.get("Descrizione Sottofamiglia").toString());
                    variable.put("sottofamiglia", object.get("Descrizione Sottofamiglia").toString());
                    variable.put("gruppo", object.get("Codice Gruppo").toString());
                    variable.put("prezzo", object.get("LI10_PREZZO").toString());
                    variable.put("valorizzato", object.get("VALORIZZATO").toString());
                    variable.put("conteggio", object.get("CONTEGGIO").toString());
                    variable.put("lotti", object.get("LOTTI").toString());
                    // client_code and ditta come from the constructor, not from the reply, so
                    // every stored row is tagged with the requested client and company.
                    variable.put("client_code", codeClient);
                    variable.put("ditta", codeDitta);

                    // An empty SCONTO is stored as the text "null"; a reply without the SCONTO key
                    // makes get throw JSONException instead of returning null.
                    if (object.get("SCONTO") != null && !object.get("SCONTO").toString().isEmpty()) {
                        variable.put("sconto", object.get("SCONTO").toString());
                    } else {
                        variable.put("sconto", "null");
                    }

                    DBManager db = new DBManager(context);
                    db.openDB();
                    if(db.insertListini(variable)){
                        db.closeDB();
                        // Example: with inserts succeeding, failing, succeeding, result goes 1, 0,
                        // 0, because only index 0 can set it to 1.
                        if (i == 0) result = 1;
                    }else{
                        db.closeDB();
                        result = 0;
                    }
                }

            }else{
                result = 0;
            }

        }catch (IOException io){
            io.printStackTrace();
        }catch (JSONException json){
            json.printStackTrace();
            result = 0;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // jsonResponse is null after an IOException or a parse failure, so the dialog is closed
        // and a failure shown before error is read.
        if (jsonResponse == null) {
            Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
            Utility.stopDialog();
            return;
        }

        try {

            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                if (result == 1) {

                    Utility.stopDialog();

                    // ActivityDetailClient only falls through, and ActivitySelectItem first
                    // rebuilds its list through its static instance. Any other FROM returns here
                    // with the dialog already closed, so AsyncGetSuspendedDDT is started for these
                    // two callers only.
                    switch (FROM) {
                        case "ActivityDetailClient":
                            break;
                        case "ActivitySelectItem":

                            ActivitySelectItem.instanceActivitySelectItem.callGenerateList();

                            break;
                        default:
                            // Unknown caller: no suspended DDT download
                            return;
                    }

                    // Both callers pass the static ActivityDetailClient instance as context,
                    // together with the agent, client and destination codes.
                    new AsyncGetSuspendedDDT(ActivityDetailClient.instanceActivityDetailClient, codeAgent, codeClient, codeDest).execute();

                } else {

                    Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
                    Utility.stopDialog();
                }

            } else {

                Utility.smallToastDanger(context, context.getString(R.string.NO_LIST));
                Utility.stopDialog();
            }
        }catch (JSONException json){
            json.printStackTrace();
        }
    }
}
