/*
 * Submits a new password and email for an agent. codeAgent, email and newPwd from the supplied map
 * are sent as a multipart form, and on an error value of 0 the local agent row is updated with the
 * new email. The row's pwd_change and banned flags are then read back and route the agent the same
 * way as after login: to this change screen again, to the main menu, or to a banned toast. Unlike
 * login, the agent code always comes from the map, never from the reply.
 */
package com.brisara.comar;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

public class AsyncNewPwdEmail extends AsyncTask<Void, Void, Void> {

	Context context;
	Map<String, String> variable;
	JSONObject jsonResponse;
	String bodyRequest;
	Response response;
	/**
	 * Set from the cursor after the local update. Together they decide the next screen.
	 */
	String isPwdChange, isBanned;

	public AsyncNewPwdEmail(Map<String, String> variable, Context context) {
		this.variable = variable;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Utility.startDialog(context.getString(R.string.WAIT), context);
		bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
		// codeAgent
		bodyRequest += "name=\"codeAgent\"" + "\r\n\r\n"
				+ variable.get("codeAgent") + "\r\n";
		bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
		// email
		bodyRequest += "name=\"email\"" + "\r\n\r\n" + variable.get("email")
				+ "\r\n";
		// The map key is newPwd, but the form field is named newPassword.
		bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
		// new password
		bodyRequest += "name=\"newPassword\"" + "\r\n\r\n"
				+ variable.get("newPwd") + "\r\n";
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
					.url("http://" + GlobalVariable.HOST + ":8880/comarGamma/newPassword.php")
					.post(body)
					.addHeader("content-type",
							"multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
					.addHeader("Cache-Control", "no-cache").build();
			response = client.newCall(request).execute();
			// On failure jsonResponse stays null, and onPostExecute shows the new-password error.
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
			if (jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
				// SALVARE I DATI NELLA TABELLA DELL'AGENTE
				// aprire database
				DBManager dbmanager = new DBManager(context);
				dbmanager.openDB();
				// Only the agent code and the email are passed to the local update. The new
				// password is not among the arguments.
				if (dbmanager.updateAgentPwdEmail(variable.get("codeAgent"),
						variable.get("email"))) {
					// check pwd_change
					Cursor res = null;
					// Reading the flags back after the update lets the stored pwd_change value
					// decide whether the agent may proceed.
					res = dbmanager.isPwdChangeOrBanned(variable
							.get("codeAgent"));
					while (res.moveToNext()) {
						isPwdChange = res
								.getString(Utility.agent("pwd_change"));
						isBanned = res.getString(Utility.agent("banned"));
					}
					// bloccare agente
					if (Integer.parseInt(isBanned) == 0) {
						// 0->cambiare pwd, 1->entrare nell'app
						switch (Integer.parseInt(isPwdChange)) {
						// If pwd_change is still 0, this same change screen opens again for the
						// same agent code.
						case 0:
							Utility.stopDialog();
							// inviare al cambio password mail
							Intent intent = new Intent(context,
									ActivityNewPwdEmail.class);
							intent.putExtra("codeAgent",
									variable.get("codeAgent"));
							context.startActivity(intent);
							break;
						// 1 goes to the main menu. Any other value opens nothing.
						case 1:
							Utility.stopDialog();
							// inviare al menu principale
							Intent intent2 = new Intent(context,
									ActivityMain.class);
							intent2.putExtra("codeAgent",
									variable.get("codeAgent"));
							context.startActivity(intent2);
							break;
						}
					} else {
						Utility.stopDialog();
						Utility.smallToastDanger(context,
								context.getString(R.string.BANNDED_ACCOUNT));
					}
					// The cursor is closed before the database is closed below.
					res.close();
				} else {
					Utility.stopDialog();
					Utility.smallToastDanger(context,
							context.getString(R.string.ERROR_SAVE_DB));
				}
				// Runs on both outcomes of the local update.
				dbmanager.closeDB();
			} else {
				Utility.stopDialog();
				Utility.smallToastDanger(context,
						context.getString(R.string.ERROR_NEW_PWD));
			}
		} catch (JSONException e) {
			// A reply without an error key, or a missing dataAgent-free field read, ends here with
			// only a printed stack trace.
			e.printStackTrace();
		}
	}
}
