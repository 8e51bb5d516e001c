/*
 * Finds the document number to use for the agent's next document and passes it to the open order
 * screen for printing. onPreExecute shows a progress dialog and builds a hand-written multipart
 * form with codeAgent, codeDitta and docType. doInBackground posts that form to the
 * d2dLastDocForType endpoint and reads a JSON reply with error, detail and LAST_DOC, setting
 * docNumer and result. onPostExecute compares the server's next number with one derived from the
 * agent's local max_num_d2d. It hands the chosen number to
 * ActivityD2DNewOrder.instanceActivityD2DNewOrder.sentOrderToPrint, or shows an error toast, and
 * closes the dialog.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncD2DDownloadLastDocForType extends AsyncTask<Void, Void, Void> {

    Context context;
    Response response;
    String codeAgent, codeDitta;
    String docType;
    /**
     * Stays null when the request or the JSON parse fails; onPostExecute treats null as the error
     * case.
     */
    JSONObject jsonResponse;
    String bodyRequest;
    String docNumer;
    /**
     * Set to 1 only when a LAST_DOC array set docNumer. It stays at its default 0 for "no doc", a
     * nonzero error or an exception, and 0 sends onPostExecute to the local-number branch.
     */
    int result;

    public AsyncD2DDownloadLastDocForType(Context context, String codeAgent, String codeDitta) {
        this.context = context;
        this.codeAgent = codeAgent;
        this.codeDitta = codeDitta;
        // Every instance sends docType "1"; no other code here changes it.
        docType = "1";
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog stays up until one of the branches in onPostExecute calls Utility.stopDialog.
        Utility.startDialog(context.getString(R.string.NDOC_DOWNLOAD), context);


        /**
         * CREO IL BODY DELLA REQUEST
         */
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        // Each part opens with "--" followed by the boundary token declared in the content type,
        // so the body's "------WebKitFormBoundary..." is the header's "----WebKitFormBoundary..."
        // plus those two dashes. The token must stay identical in the body, the MediaType and the
        // header.
        bodyRequest = bodyRequest + "name=\"codeAgent\"" + "\r\n\r\n" + codeAgent + "\r\n";

        bodyRequest = bodyRequest + "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest = bodyRequest + "name=\"codeDitta\"" + "\r\n\r\n" + codeDitta + "\r\n";

        bodyRequest = bodyRequest + "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest = bodyRequest + "name=\"docType\"" + "\r\n\r\n" + docType + "\r\n";


        // The closing delimiter is the same marker with a trailing "--", so no form field may be
        // appended after this line.
        bodyRequest = bodyRequest + "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
    }


    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The client allows up to 100 s to connect, 10 s to write the body and 30 s between
            // reads. Any timeout throws IOException, which is caught below and leaves jsonResponse
            // null.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");

            RequestBody body = RequestBody.create(mediaType,
                    bodyRequest);
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/api/d2dLastDocForType.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());
            // The error value goes through toString before parseInt, so a numeric 0 and a string
            // "0" both count as success.
            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
                String detail = jsonResponse.get("detail").toString();
                // This case sets docNumer to "1" but leaves result at 0, so onPostExecute skips
                // the server number and uses the local one.
                if (detail.equals("no doc")) {
                    docNumer = "1"; // res.send({"error":0, "detail":"no doc"})
                } else  {
                    // Each pass overwrites docNumer, so only the last LAST_DOC entry counts:
                    // CG70_ULTNUMDOC "41" gives "42". An empty array leaves docNumer null and
                    // result at 0.
                    for (int i = 0; i <= jsonResponse.getJSONArray("LAST_DOC").length() - 1; i++) {
                        docNumer = String.valueOf(Integer.parseInt(jsonResponse.getJSONArray("LAST_DOC").getJSONObject(i).get("CG70_ULTNUMDOC").toString()) + 1);
                    }
                    if (docNumer != null) {
                        result = 1;
                    }
                }

            } else {
                result = 0;
            }

        } catch (IOException e) {
            // After a network failure jsonResponse is still null, so onPostExecute shows the error
            // toast.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            // Checking error again means a failed call (null) and a nonzero server error both end
            // in the toast branch.
            if (jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
                if (result == 1) {  // DOC RICEVUTO DA GAMMA
                    DBManager db = new DBManager(context);
                    db.openDB();
                    String docNumberAndroid = "0";
                    Cursor c = db.showAgentData(codeAgent);
                    // Each row overwrites docNumberAndroid, so only the last row counts, and with
                    // no rows it stays "0". For example, a max_num_d2d of "40" gives "41".
                    while (c.moveToNext()) {
                        System.out.println("LAST DOC AGENT >> " + c.getString(Utility.agent("max_num_d2d")));
                        docNumberAndroid = String.valueOf(Integer.parseInt(c.getString(Utility.agent("max_num_d2d"))) + 1);
                    }
                    c.close();
                    System.out.println("DOC NUMBER GAMMA >> " + docNumer);
                    System.out.println("DOC NUMBER ANDROID >> " + docNumberAndroid);

                    // This picks the larger of the two next numbers, and a tie goes to the server.
                    // Server "42" against local "41" sends 42; server "38" against local "41"
                    // sends 41.
                    if (Integer.parseInt(docNumer) >= Integer.parseInt(docNumberAndroid)) {
                        ActivityD2DNewOrder.instanceActivityD2DNewOrder.sentOrderToPrint(docNumer);
                        Utility.stopDialog();
                    } else {
                        ActivityD2DNewOrder.instanceActivityD2DNewOrder.sentOrderToPrint(docNumberAndroid);
                        Utility.stopDialog();
                    }

                } else { // DOC LOCALE
                    // This branch is reached when error is 0 but result is 0, as with the "no doc"
                    // reply. Only the local max_num_d2d plus one is used here.
                    String docNumberAndroid = "0";
                    DBManager db = new DBManager(context);
                    db.openDB();
                    Cursor c = db.showAgentData(codeAgent);
                    while (c.moveToNext()) {
                        docNumberAndroid = String.valueOf(Integer.parseInt(c.getString(Utility.agent("max_num_d2d"))) + 1);
                    }
                    c.close();
                    ActivityD2DNewOrder.instanceActivityD2DNewOrder.sentOrderToPrint(docNumberAndroid);
                    Utility.stopDialog();
                }
            } else {
                Utility.smallToastDanger(context, context.getString(R.string.ERROR_GET_LAST_DOC));
                Utility.stopDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
