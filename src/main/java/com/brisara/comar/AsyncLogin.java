/*
 * Logs an agent in. onPreExecute shows a wait dialog and builds a multipart form body from the
 * username and password in the supplied map. doInBackground posts that body to the server's login
 * endpoint and parses the JSON reply. onPostExecute, back on the UI thread, stores the returned
 * agent record in the local database, reads its flags back and, unless the agent is banned, opens
 * either the password-and-email change screen or the main menu. The body and the parsed reply are
 * kept in fields because AsyncTask runs the three steps in that order and each hands its data to
 * the next.
 */
package com.brisara.comar;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncLogin extends AsyncTask<Void, Void, Void> {

	Context context;
	Map<String, String> variable;
	/**
	 * Stays null when the request or the JSON parsing fails in doInBackground, and onPostExecute
	 * treats null as a failed login.
	 */
	JSONObject jsonResponse;
	String bodyRequest;
	Response response;
	/**
	 * Filled from the cursor in onPostExecute. When the cursor has several rows, the last row read
	 * wins.
	 */
	String isPwdChange, isBanned;

	public AsyncLogin(Map<String, String> variable, Context context) {
		this.variable = variable;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Utility.startDialog(context.getString(R.string.WAIT), context);
		// Each part opens with two dashes followed by the boundary declared in the content type.
		// That is why these delimiter lines carry six dashes where the declared boundary has four.
		bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
		// username
		bodyRequest += "name=\"username\"" + "\r\n\r\n"
				+ variable.get("username") + "\r\n";
		bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
		// password
		bodyRequest += "name=\"password\"" + "\r\n\r\n"
				+ variable.get("password") + "\r\n";
		bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\nContent-Disposition: form-data; ";
		// app version
		bodyRequest += "name=\"version\"" + "\r\n\r\n"
				+ "rsy_3.9" + "\r\n";
		// The final delimiter has two trailing dashes, which mark the end of the multipart body.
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
					.url("http://" + GlobalVariable.HOST + ":8880/comarGamma/login.php")
					.post(body)
					.addHeader("content-type",
							"multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
					.addHeader("Cache-Control", "no-cache").build();
			// execute() blocks until the reply arrives. That is allowed here because
			// doInBackground runs on a worker thread.
			response = client.newCall(request).execute();
			// A reply body that is not a JSON object throws JSONException, which is only printed,
			// so jsonResponse stays null.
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
			// Succeeds only when a reply was parsed and its error field reads as the integer 0,
			// whether sent as "0" or 0. Any other number shows the login error toast.
			if (jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0) {
				// SALVARE I DATI NELLA TABELLA DELL'AGENTE
				Map<String, String> agentData = new HashMap<String, String>();
				// Each value is read from the dataAgent object. getString throws JSONException if
				// a key is absent, and that abandons the whole save.
				agentData.put("code", jsonResponse.getJSONObject("dataAgent")
						.getString("code"));
				agentData.put("name", jsonResponse.getJSONObject("dataAgent")
						.getString("name"));
				agentData.put("username", jsonResponse.getJSONObject(
						"dataAgent").getString("username"));
				agentData.put(
						"email",
						jsonResponse.getJSONObject("dataAgent").getString(
								"email"));
				agentData.put("pwd_change", jsonResponse.getJSONObject(
						"dataAgent").getString("pwd_change"));
				agentData.put("banned", jsonResponse.getJSONObject("dataAgent")
						.getString("banned"));
				agentData.put("deposito", jsonResponse.getJSONObject(
						"dataAgent").getString("deposito"));
				// setto a ZERO dopo il LOGIN
				agentData.put("daily_order", "0");
				agentData.put("clifor", jsonResponse.getJSONObject("dataAgent")
						.getString("clifor"));
				agentData.put("coddest", jsonResponse.getJSONObject("dataAgent")
						.getString("coddest"));
				// The reply's lastDoc* counters are stored under max_num_* keys. daily_order is
				// set to 0 locally rather than taken from the reply.
				agentData.put("max_num_comar",
						jsonResponse.getJSONObject("dataAgent").getString(
								"lastDocComar"));
				agentData.put("max_num_rent",
						jsonResponse.getJSONObject("dataAgent").getString(
								"lastDocRent"));
				agentData.put("max_num_d2d",
						jsonResponse.getJSONObject("dataAgent").getString(
								"lastDocD2D"));
				agentData.put(
						"targa",
						jsonResponse.getJSONObject("dataAgent").getString(
								"targa"));
				// aprire database
				DBManager dbmanager = new DBManager(context);
				dbmanager.openDB();
				// The agent is routed only when the insert reports success. Otherwise the database
				// error toast is shown.
				if (dbmanager.insertAgent(agentData)) {
					// check pwd_change
					Cursor res = null;
					// The flags are read back from the database rather than from the reply, so the
					// screen choice follows what was stored for this agent code.
					res = dbmanager.isPwdChangeOrBanned(jsonResponse
							.getJSONObject("dataAgent").getString("code"));
					while (res.moveToNext()) {
						isPwdChange = res
								.getString(Utility.agent("pwd_change"));
						isBanned = res.getString(Utility.agent("banned"));
					}
					// bloccare agente
					if (Integer.parseInt(isBanned) == 0) {
						// 0->cambiare pwd, 1->entrare nell'app
						switch (Integer.parseInt(isPwdChange)) {
						// 0 means the agent must still set a new password and email. The agent
						// code is passed on so that screen knows whose record it works on.
						case 0:
							Utility.stopDialog();
							// inviare al cambio password mail
							Intent intent = new Intent(context,
									ActivityNewPwdEmail.class);
							intent.putExtra("codeAgent", jsonResponse
									.getJSONObject("dataAgent").getString(
											"code"));
							context.startActivity(intent);
							break;
						// 1 opens the main menu. Any other value matches no case and opens
						// nothing.
						case 1:
							Utility.stopDialog();
							// inviare al menu principale
							Intent intent2 = new Intent(context,
									ActivityMain.class);
							intent2.putExtra("codeAgent", jsonResponse
									.getJSONObject("dataAgent").getString(
											"code"));
							context.startActivity(intent2);
							break;
						}
					} else {
						// Any banned value other than 0 blocks entry and only shows a toast.
						Utility.stopDialog();
						Utility.smallToastDanger(context,
								context.getString(R.string.BANNDED_ACCOUNT));
					}
					res.close();
				} else {
					Utility.stopDialog();
					Utility.smallToastDanger(context,
							context.getString(R.string.ERROR_SAVE_DB));
				}
				// Runs whether or not the insert succeeded, after the cursor has been closed.
				dbmanager.closeDB();
			} else {
				Utility.stopDialog();
				Utility.smallToastDanger(context,
						context.getString(R.string.ERROR_LOGIN));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
