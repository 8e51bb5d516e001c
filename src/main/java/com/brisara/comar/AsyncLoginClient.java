/*
 * Logs a client in. The identifier and password are sent as a multipart form to the server's
 * client-login endpoint on a worker thread. On success, the identifier and agent code from the
 * reply are saved to private shared preferences before the client main screen opens. A failed
 * request, an unparsable reply, a non-zero error value or a missing key all end in the same login
 * error toast.
 */
package com.brisara.comar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLoginClient extends AsyncTask<Void, Void, Void> {

	Context context;
	String identificativo, password;
	JSONObject jsonResponse;
	String bodyRequest;
	Response response;
	SharedPreferences memorizza;

	public AsyncLoginClient(String identificativo, String password,
			Context context) {
		this.identificativo = identificativo;
		this.password = password;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Utility.startDialog(context.getString(R.string.WAIT), context);
		// The body is built here on the UI thread and read later by doInBackground, which
		// AsyncTask runs after this method.
		bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
		// identificativo
		bodyRequest += "name=\"identificativo\"" + "\r\n\r\n"
				+ identificativo + "\r\n";
		bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
		// password
		bodyRequest += "name=\"password\"" + "\r\n\r\n" + password + "\r\n";
		bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";

	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			OkHttpClient client = new OkHttpClient();
			MediaType mediaType = MediaType
					.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
			RequestBody body = RequestBody.create(mediaType, bodyRequest);
			Request request = new Request.Builder()
					.url("http://" + GlobalVariable.HOST + ":8880/comarGamma/loginClient.php")
					.post(body)
					.addHeader("content-type",
							"multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
					.addHeader("Cache-Control", "no-cache").build();
			response = client.newCall(request).execute();
			// Any IOException or JSONException leaves jsonResponse null, and onPostExecute reports
			// that as a login error.
			jsonResponse = new JSONObject(response.body().string());
			System.out.println("RISPOSTA => " + jsonResponse);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			// Proceeds only when the error field parses as 0. For example, an error of 1 goes
			// straight to the else branch.
			if (jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
				// Memorizzare le preferenze dell'utente e stoppare la progress
				// dialog
				memorizza = context.getSharedPreferences("CLIENTE", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = memorizza.edit();
				editor.putString("identificativo",
						jsonResponse.getString("identificativo"));
				editor.putString("codeAgent",
						jsonResponse.getString("codeAgent"));
				// commit() writes synchronously, so both values are stored before the next
				// activity is started.
				editor.commit();
				Utility.stopDialog();
				Intent intent2 = new Intent(context, ActivityMainClient.class);
				context.startActivity(intent2);
			} else {
				Utility.stopDialog();
				Utility.smallToastDanger(context,
						context.getString(R.string.ERROR_LOGIN));
			}
		} catch (JSONException e) {
			// A reply with error 0 but no identificativo or codeAgent lands here. The dialog is
			// still dismissed and the login error is shown.
			e.printStackTrace();
			Utility.stopDialog();
			Utility.smallToastDanger(context,
					context.getString(R.string.ERROR_LOGIN));
		}
	}
}
