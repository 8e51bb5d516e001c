/*
 * Starts password recovery. A username and email from the supplied map are posted as a multipart
 * form to the lost-password endpoint, and the JSON reply decides what happens next. With an error
 * value of 0, the secure-code screen opens, carrying the agent code from the reply. Otherwise the
 * server's detail text is mapped to a specific toast. A missing reply, caused by a network or
 * parse failure, shows a generic server error.
 */
package com.brisara.comar;

import android.content.Context;
import android.content.Intent;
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

public class AsyncLostPwdRequest extends AsyncTask<Void, Void, Void> {

	Context context;
	Map<String, String> variable;
	JSONObject jsonResponse;
	String bodyRequest;
	Response response;

	public AsyncLostPwdRequest(Map<String, String> variable, Context context) {
		this.variable = variable;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Utility.startDialog(context.getString(R.string.WAIT), context);
		// Values are concatenated straight from the map, so a missing key is sent as the text
		// null.
		bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
		// username
		bodyRequest += "name=\"username\"" + "\r\n\r\n"
				+ variable.get("username") + "\r\n";
		bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
		// email
		bodyRequest += "name=\"email\"" + "\r\n\r\n" + variable.get("email")
				+ "\r\n";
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
					.url("http://" + GlobalVariable.HOST + ":8880/comarGamma/lostPassword.php")
					.post(body)
					.addHeader("content-type",
							"multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
					.addHeader("Cache-Control", "no-cache").build();
			response = client.newCall(request).execute();
			// On any failure jsonResponse stays null, and onPostExecute handles that case first.
			jsonResponse = new JSONObject(response.body().string());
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
			// Checked first so that the later get calls never run on a null reply.
			if (jsonResponse == null) {
				Utility.stopDialog();
				Utility.smallToastDanger(context,
						context.getString(R.string.SERVER_ERROR));
			} else if (Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
				Utility.stopDialog();
				Intent intent = new Intent(context,
						ActivitySecureCodeAndPassword.class);
				// codeAgent comes from the reply, not from the map, because the request sends only
				// the username and email.
				intent.putExtra("codeAgent", jsonResponse.get("codeAgent")
						.toString());
				context.startActivity(intent);
			} else {
				// A string switch compares with equals. A detail text outside these five cases
				// shows no toast, but the dialog is still dismissed below.
				switch (jsonResponse.get("detail").toString()) {
				case "user not exist":
					Utility.smallToastDanger(context,
							context.getString(R.string.USER_NOT_EXIST));
					break;
				case "user must change default password":
					Utility.smallToastDanger(context,
							context.getString(R.string.USER_MUST_CHANGE_PASSWORD));
					break;
				case "user banned":
					Utility.smallToastDanger(context,
							context.getString(R.string.USER_BANNED));
					break;
				case "error insert secure string":
					Utility.smallToastDanger(context,
							context.getString(R.string.SERVER_ERROR));
					break;
				case "error sent e-mail":
					Utility.smallToastDanger(context,
							context.getString(R.string.ERROR_SENT_MAIL));
					break;
				}
				// Reached after every detail case, so the dialog always closes on this branch.
				Utility.stopDialog();
			}
		} catch (JSONException e) {
			// A missing error, codeAgent or detail key ends here. The dialog is dismissed without
			// any toast.
			e.printStackTrace();
			Utility.stopDialog();
		}
	}
}
