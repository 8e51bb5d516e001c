/*
 * Fetches from the server the last issued document numbers for two numbering series and hands the
 * next numbers to the open new-order screen for printing. onPreExecute shows a progress dialog and
 * builds a multipart form body from the agent code, company code and a fixed document type.
 * doInBackground posts it, parses the JSON reply and stores the next numbers in docNumberComar and
 * docNumberRent, setting result to 1 only when both were found. onPostExecute then reads the
 * agent's local maxima from the database and, for each series, passes the larger of the server and
 * local next numbers to ActivityNewOrder before closing the dialog.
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

public class AsyncDownloadLastDocForType extends AsyncTask<Void, Void, Void> {


    Context context;
    String codeAgent;
    String codeDitta;
    /**
     * Document type sent to the server; the constructor sets it to "16".
     */
    String docType;


    /**
     * Stays at its default 0 unless both series numbers were parsed; onPostExecute uses the value
     * 1 to choose the branch that compares server numbers with local ones.
     */
    int result;


    Response response;
    JSONObject jsonResponse;

    String bodyRequest;

    /**
     * Next numbers computed from the server reply, kept as strings, or null when the reply did not
     * supply them.
     */
    String docNumberComar;
    String docNumberRent;




    public AsyncDownloadLastDocForType(Context c, String codeagent, String codeditta) {

        this.context = c;
        this.codeAgent = codeagent;
        this.codeDitta = codeditta;
        this.docType = "16";


    }



    @Override
    protected void onPreExecute(){
        super.onPreExecute();


        Utility.startDialog(context.getString(R.string.NDOC_DOWNLOAD), context);

        // The body is assembled by hand: each part starts with two dashes plus the boundary
        // declared in the content-type header, and the closing line adds a trailing "--". The
        // boundary here must match the one in doInBackground, or the server cannot split the
        // parts.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeDitta\"\r\n\r\n" + codeDitta + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"docType\"\r\n\r\n" + docType + "\r\n";


        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";



    }



    @Override
    protected Void doInBackground(Void... params) {



        OkHttpClient client = null;

        try {

            // Connecting may take up to 100 seconds, while writes and reads time out after 10 and
            // 30 seconds.
            client = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");

            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/lastDocForType.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            response = client.newCall(request).execute();

            // If the call or this parse throws, jsonResponse stays null and result stays 0;
            // onPostExecute turns the null case into an error toast.
            jsonResponse = new JSONObject(response.body().string());



            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0){

                // When the server reports no document for one series, that series starts at "1"
                // but result stays 0, so onPostExecute falls back to the local numbers for both
                // series.
                if (jsonResponse.get("detail").toString().equals("no docForTypeComar")){

                    docNumberComar = "1";
                }
                else if (jsonResponse.get("detail").toString().equals("no docForTypeRent")){

                    docNumberRent = "1";
                }

                else{

                    // Each pass overwrites the value, so the last array element wins; for example,
                    // a last CG70_ULTNUMDOC of "41" gives docNumberComar "42". An empty array
                    // leaves the field null.
                    for (int i = 0; i <= jsonResponse.getJSONArray("LAST_DOC_FOR_TYPE_COMAR").length()-1; i++) {

                        docNumberComar = String.valueOf(Integer.parseInt(jsonResponse.getJSONArray("LAST_DOC_FOR_TYPE_COMAR").getJSONObject(i).get("CG70_ULTNUMDOC").toString()) + 1);
                    }

                    for (int i = 0; i <= jsonResponse.getJSONArray("LAST_DOC_FOR_TYPE_RENT").length()-1; i++) {

                        docNumberRent = String.valueOf(Integer.parseInt(jsonResponse.getJSONArray("LAST_DOC_FOR_TYPE_RENT").getJSONObject(i).get("CG70_ULTNUMDOC").toString()) + 1);
                    }

                    // result becomes 1 only when both arrays produced a number.
                    if (docNumberComar != null && docNumberRent != null)
                        result = 1;
                }

            }
            else{

                result = 0;
            }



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
            // A null jsonResponse means the request or JSON parsing failed in the background, and
            // it is shown as the ERROR_GET_LAST_DOC toast.
            if (jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                if (result == 1) {

                    DBManager dbManager = new DBManager(context);
                    String docNumComar = "0";
                    String docNumGamma = "0";

                    dbManager.openDB();
                    Cursor cursor = dbManager.showAgentData(codeAgent);


                    // Rows from showAgentData are read in order and the last row's values win;
                    // with no rows both local numbers stay "0". Each value is the stored maximum
                    // plus one.
                    while (cursor.moveToNext()) {


                        System.out.println(Integer.parseInt(cursor.getString(Utility.agent("max_num_comar"))));


                        docNumComar = String.valueOf(Integer.parseInt(cursor.getString(Utility.agent("max_num_comar"))) + 1);
                        docNumGamma = String.valueOf(Integer.parseInt(cursor.getString(Utility.agent("max_num_rent"))) + 1);

                    }
                    cursor.close();



                    // Each series is resolved separately by taking the higher of the server and
                    // local next numbers. For example, server Comar "42" against a local maximum
                    // of 45 (next "46") sends "46", while server rent "10" against a local maximum
                    // of 3 (next "4") sends "10".
                    if (Integer.parseInt(docNumberComar) >= Integer.parseInt(docNumComar)){

                        if (Integer.parseInt(docNumberRent) >= Integer.parseInt(docNumGamma)){

                            ActivityNewOrder.instanceActivityNewOrder.sentOrderToPrint(docNumberComar, docNumberRent);
                            Utility.stopDialog();
                        }
                        else{

                            ActivityNewOrder.instanceActivityNewOrder.sentOrderToPrint(docNumberComar, docNumGamma);
                            Utility.stopDialog();
                        }
                    }
                    else{
                        if (Integer.parseInt(docNumberRent) >= Integer.parseInt(docNumGamma)){

                            ActivityNewOrder.instanceActivityNewOrder.sentOrderToPrint(docNumComar, docNumberRent);
                            Utility.stopDialog();
                        }
                        else{

                            ActivityNewOrder.instanceActivityNewOrder.sentOrderToPrint(docNumComar, docNumGamma);
                            Utility.stopDialog();
                        }

                    }

                }
                else{

                    // Without both server numbers, the next numbers come only from the local agent
                    // record.
                    DBManager dbManager = new DBManager(context);
                    String docNumComar = "0";
                    String docNumGamma = "0";

                    dbManager.openDB();
                    Cursor cursor = dbManager.showAgentData(codeAgent);


                    while (cursor.moveToNext()) {


                        System.out.println(Integer.parseInt(cursor.getString(Utility.agent("max_num_comar"))));


                        docNumComar = String.valueOf(Integer.parseInt(cursor.getString(Utility.agent("max_num_comar"))) + 1);
                        docNumGamma = String.valueOf(Integer.parseInt(cursor.getString(Utility.agent("max_num_rent"))) + 1);

                    }
                    cursor.close();


                    ActivityNewOrder.instanceActivityNewOrder.sentOrderToPrint(docNumComar, docNumGamma);
                    Utility.stopDialog();
                }

            }
            else{

                Utility.smallToastDanger(context, context.getString(R.string.ERROR_GET_LAST_DOC));

                Utility.stopDialog();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
