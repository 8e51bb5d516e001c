/*
 * Fetches an agent's monthly targets for one product family and loads the results into the target
 * screen. onPreExecute shows a wait dialog and builds a two-field multipart body from the agent
 * and family codes. doInBackground posts it and stores the parsed reply in jsonResponse. On
 * success, onPostExecute fills local lists from four arrays in the reply, copies the days, daily
 * totals, month and summed target and sold amounts into ActivityTarget.instanceTarget, and sets a
 * new AdapterDayMonth on its list. On "no vendite oggi" or "no vendite" it stays on the screen and
 * calls allTarget; on other errors it returns to ActivityMain.
 */
package com.brisara.comar;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetTargetForAgentAndFam extends AsyncTask<Void, Void, Void> {

    //vars
    Context context;
    /**
     * month and years are filled from the reply's WORKER_DAY object in onPostExecute, not from the
     * constructor.
     */
    String codeAgent, bodyRequest, month, years, codeFamiglia;

    //okhttpclient vars
    Response response;
    JSONObject jsonResponse;
    /**
     * Filled with one ModelTarget per TARGET_MENSILI entry; onPostExecute sums its target and
     * venduto values.
     */
    ArrayList<ModelTarget> target = new ArrayList<>();
    /**
     * Collects the giornalieroFamily rows nested inside every monthly target, flattened into one
     * list.
     */
    ArrayList<ModelGiornalieroFamily> daily = new ArrayList<>();

    //days ->>> es (2 -> 20) ; (3 -> 11) ...
    ArrayList<Integer> days = new ArrayList<>();

    //famiglie
    ArrayList<String> famiglie = new ArrayList<>();

    //tot in day
    ArrayList<Map<String, String>> totDay = new ArrayList<>();

    /* PRIMA INVIAMO i vari element al costruttore e inizializziamo le nostre var */

    public AsyncGetTargetForAgentAndFam(String codeAgent, String codeFamiglia, Context context) {
        this.context = context;
        this.codeFamiglia = codeFamiglia;
        this.codeAgent = codeAgent;

    }

    //PRIMA DI DEFINIAMO I PARAMETRI CHE VERRANNO INVIATI

    protected void onPreExecute() {
        // Super is called first, then the dialog is shown; doInBackground does not start until
        // this method returns.
        super.onPreExecute();
        // do stuff before posting data
        Utility.startDialog(context.getResources().getString(R.string.WAIT), context);
        System.out.println("CODE AGENT  => " + codeAgent);

        // The delimiter is "--" plus the header boundary. The two parts carry codeAgent and
        // codeFamiglia verbatim, and the body ends with the closing "--" delimiter.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" + "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" + "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeFamiglia\"\r\n\r\n" + codeFamiglia + "\r\n";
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
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/getTargetForAgentAndFam.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            // A non-JSON body throws JSONException, which leaves jsonResponse null for
            // onPostExecute.
            jsonResponse = new JSONObject(response.body().string());
            System.out.println("RESPONSE  => " + jsonResponse);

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
        try {
            // Null covers both network and parse failures.
            if (jsonResponse == null) {
                Utility.stopDialog();
                Utility.smallToastDanger(context, context.getResources().getString(R.string.SERVER_ERROR));
            } else {
                // Any JSONException in the parsing below skips the rest of the block, including
                // the adapter swap and stopDialog, and is only logged by the outer catch.
                if (jsonResponse.getInt("error") == 0) {

                    //ottengo i target mensili per agente
                    for (int i = 0; i < jsonResponse.getJSONArray("TARGET_MENSILI").length(); i++) {

                        // The array is looked up again on every pass; each entry must hold
                        // cod_agente, famiglia, target, venduto and a giornalieroFamily array.
                        JSONObject targetData = jsonResponse.getJSONArray("TARGET_MENSILI").getJSONObject(i);
                        target.add(new ModelTarget(targetData.getString("cod_agente"), targetData.getString("famiglia"), targetData.getDouble("target"), targetData.getDouble("venduto")));

                        //ottengo i dati del giornaliero/famiglia
                        for (int y = 0; y < targetData.getJSONArray("giornalieroFamily").length(); y++) {
                            // Daily rows from every target are appended to the same list, so its
                            // order follows the target order and then the row order within each
                            // target.
                            JSONObject dailyData = targetData.getJSONArray("giornalieroFamily").getJSONObject(y);
                            // "Codice Famiglia" is read with the space in its key. MESE and GIORNO
                            // must be integers or numeric strings.
                            daily.add(new ModelGiornalieroFamily(dailyData.getString("NO01_SEZIONALE"), dailyData.getString("NO01_DATA_DOC"), dailyData.getString("Codice Famiglia"), dailyData.getDouble("TOTALE"), dailyData.getInt("MESE"), dailyData.getInt("GIORNO")));
                        }

                    }

                    //ottengo i days
                    for (int i = 0; i < jsonResponse.getJSONObject("WORKER_DAY").getJSONArray("day").length(); i++) {
                        // WORKER_DAY.day must be an array of integers; their order is kept as the
                        // order of the list's rows.
                        days.add(jsonResponse.getJSONObject("WORKER_DAY").getJSONArray("day").getInt(i));
                    }

                    //ottengo le famiglie ->>>
                    for (int i = 0; i < jsonResponse.getJSONArray("FAMIGLIE").length(); i++) {
                        // Only the MG53_CODFAM field of each FAMIGLIE entry is kept.
                        famiglie.add(jsonResponse.getJSONArray("FAMIGLIE").getJSONObject(i).getString("MG53_CODFAM"));
                    }

                    //output => day (1); import (2298.102508)
                    for (int i = 0; i < jsonResponse.getJSONArray("TOT_DAY").length(); i++) {
                        // A fresh map per entry, so no two list elements share a map. Both values
                        // are kept as strings, even a numeric import.
                        Map<String, String> map = new HashMap<>();
                        map.put("day", jsonResponse.getJSONArray("TOT_DAY").getJSONObject(i).getString("day"));
                        map.put("import", jsonResponse.getJSONArray("TOT_DAY").getJSONObject(i).getString("import"));
                        totDay.add(map);
                    }

                    // years is read but is not handed to the activity below, while month is.
                    month = jsonResponse.getJSONObject("WORKER_DAY").getString("month");
                    years = jsonResponse.getJSONObject("WORKER_DAY").getString("year");

                    //passo i giorni della famiglia alla lista dell'activity
                    ActivityTarget.instanceTarget.days = days;
                    // The activity gets these same list objects, not copies, so later changes to
                    // either side are seen by the other.
                    ActivityTarget.instanceTarget.totDay = totDay;
                    ActivityTarget.instanceTarget.month = month;
                    // Totals are zeroed before the sum so an earlier run does not pile up. For
                    // example, targets of 100 and 50 with venduto of 80 and 20 give totTarget 150
                    // and totVenduto 100.
                    ActivityTarget.instanceTarget.totTarget = 0;
                    ActivityTarget.instanceTarget.totVenduto = 0;
                    for (ModelTarget t : target) {
                        ActivityTarget.instanceTarget.totTarget += t.getTarget();
                        ActivityTarget.instanceTarget.totVenduto += t.getVenduto();
                    }
                    // The adapter is built only from the days list; setting it on listCardTarget
                    // replaces the previous adapter.
                    ActivityTarget.instanceTarget.adapterDayMonth = new AdapterDayMonth(days, context);
                    ActivityTarget.instanceTarget.listCardTarget.setAdapter(ActivityTarget.instanceTarget.adapterDayMonth);

                    // The dialog closes only after all the activity fields and the adapter are in
                    // place.
                    Utility.stopDialog();

                } else {
                    Utility.stopDialog();
                    // Built before the switch and used only by the cases that leave the screen.
                    Intent intent = new Intent(ActivityTarget.instanceTarget, ActivityMain.class);
                    intent.putExtra("codeAgent", codeAgent);
                    // Each case compares the detail with equals; unknown values fall to default.
                    switch (jsonResponse.getString("detail")) {
                        case "no target":
                            Utility.smallToastDanger(context,context.getResources().getString(R.string.NO_TARGET));
                            context.startActivity(intent);
                            break;
                        case "no vendite oggi":
                            // The family code is appended to the message. The user stays on the
                            // target screen, which reloads through allTarget.
                            Utility.longToast(context, context.getResources().getString(R.string.NO_VENDITE_OGGI) + codeFamiglia);
                            ActivityTarget.instanceTarget.allTarget();
                            break;
                        case "no vendite":
                            Utility.longToast(context, context.getResources().getString(R.string.NO_VENDITE_FAM) + codeFamiglia);
                            ActivityTarget.instanceTarget.allTarget();
                            break;
                        default:
                            Utility.smallToastDanger(context,context.getResources().getString(R.string.SERVER_ERROR));
                            context.startActivity(intent);
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
