/*
 * Requests an agent's targets and either hands the parsed reply to the target screen or sends the
 * user back to the main screen. onPreExecute shows a wait dialog and builds a one-field multipart
 * body from the agent code. doInBackground posts that body and keeps the parsed JSON in
 * jsonResponse. On success, onPostExecute passes the whole object to
 * ActivityTarget.instanceTarget.generateDataTarget. Otherwise it picks a toast from the "detail"
 * string and starts ActivityMain with the agent code. onPostExecute dereferences
 * ActivityTarget.instanceTarget, so that static must be non-null by the time the task finishes.
 */
package com.brisara.comar;

import android.content.Context;
import android.content.Intent;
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

public class AsyncGetTargetForAgent extends AsyncTask<Void, Void, Void> {

    //vars
    Context context;
    /**
     * bodyRequest is written in onPreExecute and read in doInBackground.
     */
    String codeAgent, bodyRequest, month, years;

    //okhttpclient vars
    Response response;
    /**
     * Null after any IOException or JSONException in doInBackground.
     */
    JSONObject jsonResponse;

    //days ->>> es (2 -> 20) ; (3 -> 11) ...
    ArrayList<Integer> days = new ArrayList<>();

    //famiglie
    ArrayList<String> famiglie = new ArrayList<>();

    //tot in day
    ArrayList<Map<String, String>> totDay = new ArrayList<>();

    /* PRIMA INVIAMO i vari element al costruttore e inizializziamo le nostre var */

    public AsyncGetTargetForAgent(String codeAgent, Context context) {
        this.context = context;
        this.codeAgent = codeAgent;
    }

    //PRIMA DI DEFINIAMO I PARAMETRI CHE VERRANNO INVIATI

    protected void onPreExecute() {
        super.onPreExecute();
        // do stuff before posting data
        Utility.startDialog(context.getResources().getString(R.string.WAIT), context);
        System.out.println("CODE AGENT  => " + codeAgent);

        // The delimiter is "--" plus the boundary in the Content-Type header below. Only codeAgent
        // is sent, pasted in verbatim.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n" + "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeAgent\"\r\n\r\n" + codeAgent + "\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

    }

    //SUCCESSIVAMENTE INIZIAMO IL NOSTRO TASK ASINCRONO SU ANOTHER THREAD E NON IN MAIN THREAD
    @Override
    protected Void doInBackground(Void... voids) {

        try {
            // A default client, so OkHttp's default timeouts apply here rather than the explicit
            // ones used for the suspended-amounts request.
            OkHttpClient client = new OkHttpClient();
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/comarGamma/getTargetForAgent.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            // string() consumes the whole body. A reply that is not a JSON object throws and
            // leaves jsonResponse null.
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
            // Null means the request or the parsing failed, so the dialog is closed and a
            // server-error toast is shown.
            if (jsonResponse == null) {
                Utility.stopDialog();
                Utility.smallToastDanger(context, context.getResources().getString(R.string.SERVER_ERROR));
            } else {
                // getInt accepts a number or a numeric string. A missing "error" key throws
                // JSONException, which the catch at the end only logs.
                if (jsonResponse.getInt("error") == 0) {
                    // The dialog is closed before the screen rebuilds itself from the JSON.
                    Utility.stopDialog();
                    ActivityTarget.instanceTarget.generateDataTarget(jsonResponse);
                } else {
                    Utility.stopDialog();
                    // One intent serves every failure case. ActivityTarget.instanceTarget provides
                    // the package context for the explicit target, and context is what launches
                    // it.
                    Intent intent = new Intent(ActivityTarget.instanceTarget, ActivityMain.class);
                    intent.putExtra("codeAgent", codeAgent);
                    // The switch on a String compares with equals. A detail not listed falls to
                    // default, and a missing "detail" key throws JSONException instead.
                    switch (jsonResponse.getString("detail")) {
                        case "no target":
                            Utility.smallToastDanger(context,context.getResources().getString(R.string.NO_TARGET));
                            // For "no target", "no vendite" and any other detail alike, the user
                            // is sent back to ActivityMain; only the toast text differs.
                            context.startActivity(intent);
                            break;
                        case "no vendite":
                            Utility.smallToastDanger(context,context.getResources().getString(R.string.NO_VENDITE));
                            context.startActivity(intent);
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
