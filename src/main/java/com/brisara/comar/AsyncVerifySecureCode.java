/*
 * Verifies an agent's secure code against the server. onPreExecute shows a wait dialog and builds
 * a multipart form body from the map's codeAgent and secureCode entries. doInBackground posts that
 * body with a blocking OkHttp call and parses the reply as JSON. onPostExecute reads the reply's
 * error field: zero closes the dialog and notifies the secure-code activity, and anything else
 * shows a failure toast. The steps share state through the bodyRequest and jsonResponse fields,
 * and jsonResponse stays null when the call or the parse fails.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncVerifySecureCode extends AsyncTask<Void, Void, Void> {

    Map<String,String> variable;
    String bodyRequest;
    Response response;
    JSONObject jsonResponse;
    Context context;

    public AsyncVerifySecureCode(Map<String, String> variable, Context context) {
        this.variable = variable;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getString(R.string.WAIT),context);
        // The body is built by hand. Each part opens with two dashes plus the boundary named in
        // the content type below, and the closing marker adds two more dashes, so the body and
        // header strings must change together. A missing map entry is concatenated as the text
        // null.
        bodyRequest = new String("------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ");
        bodyRequest += "name=\"codeAgent\"\r\n\r\n"+variable.get("codeAgent")+"\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
        bodyRequest += "name=\"secureCode\"\r\n\r\n"+variable.get("secureCode")+"\r\n";
        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            OkHttpClient client = new OkHttpClient();
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/api/verifySecureCode.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("Cache-Control", "no-cache")
                    .build();
            response = client.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());
        }catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            // toString lets both a numeric 0 and the string "0" count as success. A null
            // jsonResponse, from a failed call or an unparsable reply, takes the failure branch.
            if (jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
                Utility.stopDialog();
                ActivitySecureCodeAndPassword.instanceActivitySecureCodeAndPassword.verificaAvvenuta();
            } else {
                Utility.smallToastDanger(context,context.getString(R.string.VERIFY_FAILED));
                Utility.stopDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
