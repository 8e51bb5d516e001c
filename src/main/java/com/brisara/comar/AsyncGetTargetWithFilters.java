/*
 * Fetches a percentage for an agent, family, month and year, turns it into the target screen's
 * incremental factor, and redraws that screen's charts. onPreExecute builds a four-field multipart
 * body without opening a dialog. doInBackground posts it and stores the parsed reply in
 * jsonResponse. onPostExecute writes the factor into ActivityTarget.instanceTarget. isFirst
 * chooses whether the generic factor incrementaleGenerico is set as well or only read back as a
 * fallback.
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

public class AsyncGetTargetWithFilters extends AsyncTask<Void, Void, Void> {

    //vars
    Context context;
    /**
     * year is the value sent; years and month are not taken from the reply here.
     */
    String codeAgent, bodyRequest, month, years, codeFamiglia, year;
    /**
     * Unboxed in onPostExecute, so a null value throws NullPointerException there.
     */
    Boolean isFirst;

    //okhttpclient vars
    Response response;
    JSONObject jsonResponse;
    ArrayList<ModelTarget> target = new ArrayList<>();
    ArrayList<ModelGiornalieroFamily> daily = new ArrayList<>();

    //days ->>> es (2 -> 20) ; (3 -> 11) ...
    ArrayList<Integer> days = new ArrayList<>();

    //famiglie
    ArrayList<String> famiglie = new ArrayList<>();

    //tot in day
    ArrayList<Map<String, String>> totDay = new ArrayList<>();

    /* PRIMA INVIAMO i vari element al costruttore e inizializziamo le nostre var */

    public AsyncGetTargetWithFilters(String codeAgent, String codeFamiglia, String month, String year, Context context, Boolean isFirst) {
        // Stores the filters that onPreExecute later writes into the request body.
        this.month = month;
        this.year = year;
        this.isFirst = isFirst;
        this.context = context;
        this.codeFamiglia = codeFamiglia;
        this.codeAgent = codeAgent;

    }

    //PRIMA DI DEFINIAMO I PARAMETRI CHE VERRANNO INVIATI

    protected void onPreExecute() {
        super.onPreExecute();

        // Four parts: codeAgent, codeFamiglia, month and year, each inserted verbatim. The final
        // delimiter ends with "--".
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" + "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" + "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeFamiglia\"\r\n\r\n" + codeFamiglia + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" + "Content-Disposition: form-data; ";
        bodyRequest += "name=\"month\"\r\n\r\n" + month + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" + "Content-Disposition: form-data; ";
        bodyRequest += "name=\"year\"\r\n\r\n" + year + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

    }

    //SUCCESSIVAMENTE INIZIAMO IL NOSTRO TASK ASINCRONO SU ANOTHER THREAD E NON IN MAIN THREAD
    @Override
    protected Void doInBackground(Void... voids) {

        try {
            // A default client, so OkHttp's default timeouts apply.
            OkHttpClient client = new OkHttpClient();
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/getTargetWithFilters.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            // A non-JSON body throws JSONException and leaves jsonResponse null.
            jsonResponse = new JSONObject(response.body().string());

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    //INFINE ULTIMO METODO PER LA GESTIONE DELLE RESPONSE

    @Override
    protected void onPostExecute(Void aVoid) {
        // Null means the call or the parsing failed, and the factors are left unchanged.
        if (jsonResponse == null) {
            Utility.stopDialog();
            Utility.smallToastDanger(context, context.getResources().getString(R.string.SERVER_ERROR));
        } else {
            // The dialog is closed before the factors are applied.
            Utility.stopDialog();
            try {
                // On a later call (isFirst false) only incrementale changes, and error 1 restores
                // the generic factor stored by the first call.
                if (!isFirst) {
                    // Only error 1 counts as no specific value; any other error value takes the
                    // else branch and reads quantity.
                    if (jsonResponse.getInt("error") == 1) {
                        ActivityTarget.instanceTarget.incrementale = ActivityTarget.instanceTarget.incrementaleGenerico;
                        ActivityTarget.instanceTarget.incrementalText.setText("incrementale: " + (ActivityTarget.instanceTarget.incrementale * 100) + "%");
                        ActivityTarget.instanceTarget.reGenerateCharts(ActivityTarget.instanceTarget.targets);
                    } else {
                        // quantity is a string inside the quantity object, and parseDouble turns
                        // it into a number. For example, "25" gives 0.25 and the label
                        // "incrementale: 25.0%". A non-numeric string throws
                        // NumberFormatException, which the JSONException catch below does not
                        // handle.
                        Double quantity = Double.parseDouble(jsonResponse.getJSONObject("quantity").getString("quantity"));
                        ActivityTarget.instanceTarget.incrementale = quantity / 100;
                        ActivityTarget.instanceTarget.incrementalText.setText("incrementale: " + (ActivityTarget.instanceTarget.incrementale * 100) + "%");
                        ActivityTarget.instanceTarget.reGenerateCharts(ActivityTarget.instanceTarget.targets);
                    }
                } else {
                    if (jsonResponse.getInt("error") == 1) {
                        // First call with error 1: both factors become 0.3. In double arithmetic
                        // 0.3 * 100 is 30.000000000000004, and the label shows exactly that.
                        ActivityTarget.instanceTarget.incrementaleGenerico = 0.3;
                        ActivityTarget.instanceTarget.incrementale = 0.3;
                        ActivityTarget.instanceTarget.incrementalText.setText("incrementale: " + (ActivityTarget.instanceTarget.incrementale * 100) + "%");
                        ActivityTarget.instanceTarget.reGenerateCharts(ActivityTarget.instanceTarget.targets);
                    } else {
                        Double quantity = Double.parseDouble(jsonResponse.getJSONObject("quantity").getString("quantity"));
                        // First call with a value: the generic and the current factor are both set
                        // to quantity / 100, so later calls have it to fall back on.
                        ActivityTarget.instanceTarget.incrementaleGenerico = quantity / 100;
                        ActivityTarget.instanceTarget.incrementale = quantity / 100;
                        ActivityTarget.instanceTarget.incrementalText.setText("incrementale: " + (ActivityTarget.instanceTarget.incrementale * 100) + "%");
                        ActivityTarget.instanceTarget.reGenerateCharts(ActivityTarget.instanceTarget.targets);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Called again after the try, so the dialog close also runs after a JSONException.
            Utility.stopDialog();
        }
    }
}
