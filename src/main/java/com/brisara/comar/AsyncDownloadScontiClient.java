/*
 * Downloads a client's discount rules for a destination, turns each rule into a ModelSconti row
 * for display and writes article-level discounts into the local product table. onPreExecute starts
 * a progress bar and builds a multipart body from "codeClient" and "codeDest". doInBackground
 * posts it, advances the bar by 40 after the reply and by 40 after parsing, and stores the rows in
 * the static adapter. onPostExecute either shows a failure toast or passes adapter and sconti to
 * ActivityScontiCliente, then adds the last 20 and stops the bar.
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

public class AsyncDownloadScontiClient extends AsyncTask<Void, Void, Void> {


    Context context;
    Map<String, String> variable;


    int result;


    Response response;
    JSONObject jsonResponse;

    String bodyRequest;


    /**
     * Display rows, one for each SCONTI_CLIENTE entry whose TYPE_SCONTO matches a switch case.
     */
    ArrayList<ModelSconti> modelSconti;

    JSONObject scontiCliente;

    /**
     * The two percentages for the current entry, overwritten on each loop pass.
     */
    String sconto1;
    String sconto2;


    /**
     * 1 when the server returned a discount list, 0 for "no sconti" or when no list was read.
     */
    int sconti;

    /**
     * Set only when an IOException or JSONException is caught; an error code in the reply does not
     * set it.
     */
    boolean downloadFailed;

    /**
     * Static, so it is shared by all instances; when the current run builds no list, it still
     * holds the previous run's adapter, or null.
     */
    static AdapterSconti adapter;





    public AsyncDownloadScontiClient(Map<String, String> variable, Context context) {

        this.context = context;
        this.variable = variable;
    }



    @Override
    protected void onPreExecute(){
        super.onPreExecute();

        Utility.startProgressBar(context.getString(R.string.WAIT), context);


        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeClient\"\r\n\r\n" + variable.get("codeClient") + "\r\n";


        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" +
                "Content-Disposition: form-data; ";

        bodyRequest += "name=\"codeDest\"\r\n\r\n" + variable.get("codeDest") + "\r\n";


        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";




    }



    @Override
    protected Void doInBackground(Void... params) {



        OkHttpClient client = null;

        try {

            // Default OkHttp client, so the library's default timeouts apply.
            client = new OkHttpClient();

            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");

            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/scontiClient.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();

            response = client.newCall(request).execute();

            jsonResponse = new JSONObject(response.body().string());

            // On the success path the three increments add up to 100: 40 here, 40 after parsing
            // and 20 in onPostExecute.
            Utility.incrementProgress(40);

            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0){

                if (jsonResponse.get("detail").toString().equals("no sconti")){

                    sconti = 0;

                }
                else{

                    sconti = 1;

                    modelSconti = new ArrayList<>();


                    for (int i = 0; i <= jsonResponse.getJSONArray("SCONTI_CLIENTE").length()-1; i++) {

                        scontiCliente = jsonResponse.getJSONArray("SCONTI_CLIENTE").getJSONObject(i);


                        // A value of exactly ".000" becomes "0"; otherwise the last character is
                        // cut, so "12.500" becomes "12.50" before formatting.
                        if (scontiCliente.get("VGAPP05_SC1PER").toString().equals(".000")){

                            sconto1 = "0";
                        }
                        else{

                            sconto1 = scontiCliente.get("VGAPP05_SC1PER").toString().substring(0, scontiCliente.get("VGAPP05_SC1PER").toString().length() - 1);

                        }


                        if (scontiCliente.get("VGAPP05_SC2PER").toString().equals(".000")) {

                            sconto2 = "0";
                        } else {

                            sconto2 = scontiCliente.get("VGAPP05_SC2PER").toString().substring(0, scontiCliente.get("VGAPP05_SC2PER").toString().length() - 1);
                        }


                            // TYPE_SCONTO values that match no case add no row. Each case builds
                            // one label from the formatted first and second percentages, each
                            // followed by " %".
                            switch (scontiCliente.get("TYPE_SCONTO").toString()) {

                                // Family rules fill only the family code and leave the article,
                                // sub-family and group fields empty.
                                case "Famiglia":

                                    modelSconti.add(new ModelSconti(
                                            "",
                                            scontiCliente.getJSONObject("SCONTISTICA").get("Codice Famiglia").toString().trim(),
                                            "",
                                            "",
                                            Utility.formattingValueIntero(sconto1)
                                                    + " %"
                                                    +
                                                    Utility.formattingValueIntero(sconto2) + " %"
                                    ));

                                    break;

                                // Group rules are the only ones that carry the group code in the
                                // fourth field.
                                case "Gruppo":

                                    modelSconti.add(new ModelSconti(
                                            "",
                                            scontiCliente.getJSONObject("SCONTISTICA").get("Codice Famiglia").toString().trim(),
                                            scontiCliente.getJSONObject("SCONTISTICA").get("Descrizione Sottofamiglia").toString().trim(),
                                            scontiCliente.getJSONObject("SCONTISTICA").get("Codice Gruppo").toString().trim(),
                                            Utility.formattingValueIntero(sconto1)
                                                    + " %"
                                                    +
                                                    Utility.formattingValueIntero(sconto2) + " %"
                                    ));

                                    break;

                                // Sub-family rules show " / " in place of a group code.
                                case "Sottofamiglia":

                                    modelSconti.add(new ModelSconti(
                                            "",
                                            scontiCliente.getJSONObject("SCONTISTICA").get("Codice Famiglia").toString().trim(),
                                            scontiCliente.getJSONObject("SCONTISTICA").get("Descrizione Sottofamiglia").toString().trim(),
                                            " / ",
                                            Utility.formattingValueIntero(sconto1)
                                                    + " %"
                                                    +
                                                    Utility.formattingValueIntero(sconto2) + " %"
                                    ));

                                    break;

                                case "Articolo":

                                    // Article rules are the only ones that supply the article
                                    // description as the first field.
                                    modelSconti.add(new ModelSconti(
                                            scontiCliente.getJSONObject("SCONTISTICA").get("Descrizione Articolo").toString().trim(),
                                            scontiCliente.getJSONObject("SCONTISTICA").get("Codice Famiglia").toString().trim(),
                                            scontiCliente.getJSONObject("SCONTISTICA").get("Descrizione Sottofamiglia").toString().trim(),
                                            " / ",
                                            Utility.formattingValueIntero(sconto1)
                                                    + " %"
                                                    +
                                                    Utility.formattingValueIntero(sconto2) + " %"
                                    ));

                                    // AGGIORNIAMO LO SCONTO SULLA TABELLA PRODOTTO

                                    DBManager dbManager = new DBManager(this.context);

                                    // The database is opened and closed for each article rule, and
                                    // only the formatted first percentage is stored, keyed by the
                                    // article description.
                                    dbManager.openDB();
                                    dbManager.updateSconti(scontiCliente.getJSONObject("SCONTISTICA").get("Descrizione Articolo").toString().trim(), Utility.formattingValueIntero(sconto1));
                                    dbManager.closeDB();

                                    break;

                            }


                    }


                    // The adapter receives the agent code from the map, which is not part of the
                    // request body.
                    adapter = new AdapterSconti(modelSconti, this.context, variable.get("codAgent"));




                }

            }
            else{

                // On a server error code the toast is raised here, while downloadFailed stays
                // false and sconti stays 0, so onPostExecute still calls manageSconti with
                // whatever adapter the static field holds.
                Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
            }


            Utility.incrementProgress(40);


        } catch (IOException e) {
            e.printStackTrace();
            downloadFailed = true;
        } catch (JSONException e) {
            e.printStackTrace();
            downloadFailed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {


        // Only a caught exception leads to this toast; the progress bar is finished in both
        // branches.
        if (downloadFailed) {
            Utility.smallToastDanger(context, context.getString(R.string.DOWNLOAD_CLIENT_FAILED));
        } else {
            ActivityScontiCliente.instanceActivityDetailClient.manageSconti(adapter, sconti);
        }


        Utility.incrementProgress(20);
        Utility.stopProgress();

    }
}
