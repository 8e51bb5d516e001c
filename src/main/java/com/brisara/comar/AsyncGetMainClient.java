/*
 * Fetches one client's data and invoice lists from the server and copies them into the static maps
 * of ActivityNewOrder. The constructor stores the three identifiers. onPreExecute shows the wait
 * dialog and builds a hand-written multipart body from them. doInBackground posts that body and
 * parses the reply into jsonResponse, and onPostExecute reads the reply back on the UI thread. The
 * callbacks share data only through the bodyRequest and jsonResponse fields, so the body must
 * exist before the request is sent.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an AsyncTask with no parameters, progress or result value, so every outcome travels
 * through instance fields.
 */
public class AsyncGetMainClient extends AsyncTask<Void, Void, Void> {
    Context context;
    /**
     * Parsed server reply. It stays null when the call or the JSON parsing fails, and
     * onPostExecute treats null as an error.
     */
    JSONObject jsonResponse;
    Response response;
    int result;
    String codeDest, ID_ANAG, codeClient, bodyRequest;

    public AsyncGetMainClient(Context context, String ID_ANAG, String codeClient, String codeDest){
        this.context = context;
        this.ID_ANAG = ID_ANAG;
        this.codeClient = codeClient;
        this.codeDest = codeDest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getResources().getString(R.string.WAIT), context);
        // Each part opens with the boundary line, then a part header, a blank line and the value.
        // The last line adds two trailing dashes to close the body. The boundary text must match
        // the one declared in the content-type header.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"ID_ANAG\"\r\n\r\n"+ID_ANAG+"\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"codeClient\"\r\n\r\n"+codeClient+"\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"codeDest\"\r\n\r\n"+codeDest+"\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
        System.out.println("ID ANAG: "+ID_ANAG);
        System.out.println("codeClient: "+codeClient);
        System.out.println("codeDest: "+codeDest);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // A new client is built on each run. Connecting may take up to 100 seconds, writing up
            // to 10 and reading up to 30.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // The same boundary appears here, in the header below and in bodyRequest. If they
            // differ, the server cannot split the parts.
            MediaType mediaType = MediaType.parse("multipart/form-data; "+
                    "boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/getMainClient.php")
                    .post(body)
                    .addHeader("content-type",  "multipart/form-data; boundary="+
                            "----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            // execute blocks until the reply arrives, which is allowed because doInBackground runs
            // off the UI thread. On an IOException or JSONException the trace is only printed, and
            // jsonResponse stays null.
            response = client.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());
            System.out.println("RISPOSTA MAIN CLIENT => " + jsonResponse);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            // Success needs a parsed reply whose error field is 0. If the field is absent, getInt
            // throws and control jumps to the catch block without reaching either stopDialog call.
            if(jsonResponse != null && jsonResponse.getInt("error")==0) {
                Utility.stopDialog();
                JSONObject cliente= jsonResponse.getJSONObject("CLIENT");
                // Every client field is trimmed before it is stored. A missing key throws
                // JSONException, which stops the copy partway through with earlier keys already
                // written.
                ActivityNewOrder.mainData.put("MAIN_codeClient", cliente.getString("VGAPP14_CLIFOR_CG44").trim());
                ActivityNewOrder.mainData.put("MAIN_ragSoc", cliente.getString("VGAPP14_RAGSOANAG").trim());
                ActivityNewOrder.mainData.put("MAIN_indirizzo", cliente.getString("VGAPP14_INDIRIZZO").trim());
                ActivityNewOrder.mainData.put("MAIN_citta", cliente.getString("VGAPP14_CITTA").trim());
                ActivityNewOrder.mainData.put("MAIN_cap", cliente.getString("VGAPP14_CAP").trim());
                ActivityNewOrder.mainData.put("MAIN_provincia", cliente.getString("VGAPP14_PROV").trim());
                ActivityNewOrder.mainData.put("MAIN_raggruppamento", cliente.getString("MG19_RAGGRCF1").trim());
                ActivityNewOrder.mainData.put("TOT_COMAR", jsonResponse.getString("TOT_COMAR").trim());
                ActivityNewOrder.mainData.put("TOT_RENT", jsonResponse.getString("TOT_RENT").trim());
                ActivityNewOrder.mainData.put("method", cliente.getString("CG62_DESCPAG").trim());
                // fatture is replaced with a fresh map on every successful load, so lists from a
                // previously loaded client do not remain. It ends up holding the keys COMAR and
                // RENT.
                ActivityNewOrder.fatture = new HashMap<>();
                ArrayList<String> elementiComar = new ArrayList<>();
                // Each element is read as a string. An empty array gives an empty list that is
                // still stored under its key.
                JSONArray comarArray = jsonResponse.getJSONArray("FATTURE_COMAR");
                if (comarArray != null) {
                    for (int i = 0; i < comarArray.length(); i++){
                        elementiComar.add(comarArray.getString(i));
                    }
                }
                ActivityNewOrder.fatture.put("COMAR", elementiComar);
                ArrayList<String> elementiRent = new ArrayList<>();
                JSONArray rentArray = jsonResponse.getJSONArray("FATTURE_RENT");
                if (rentArray != null) {
                    for (int i = 0; i < rentArray.length(); i++){
                        elementiRent.add(rentArray.getString(i));
                    }
                }
                ActivityNewOrder.fatture.put("RENT", elementiRent);
                System.out.println("COMAR >> " + elementiComar);
                System.out.println("RENT >> " + elementiRent);

                // VGAPP14_PARTIVA is used when it is non-empty, otherwise VGAPP14_CODFISCALE. The
                // emptiness test runs before trim, so a value of only spaces is chosen and is
                // stored as an empty string.
                if(cliente.getString("VGAPP14_PARTIVA")!=null &&
                        !cliente.getString("VGAPP14_PARTIVA").isEmpty())
                    ActivityNewOrder.mainData.put("MAIN_piva_cf", cliente.getString("VGAPP14_PARTIVA").trim());
                else
                    ActivityNewOrder.mainData.put("MAIN_piva_cf", cliente.getString("VGAPP14_CODFISCALE").trim());

                for(String key : ActivityNewOrder.mainData.keySet())
                    System.out.println(key+"="+ActivityNewOrder.mainData.get(key));
            } else {
                // Covers both a failed call (null reply) and a nonzero error code from the server.
                Utility.stopDialog();
                Toast.makeText(context, "Errore nel caricamento del cliente", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
