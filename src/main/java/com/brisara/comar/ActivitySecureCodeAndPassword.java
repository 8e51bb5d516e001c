/*
 * Runs a two-step screen for the agent whose code arrives in the "codeAgent" extra. verifica sends
 * the typed secure code, and conferma sends a new password once both password fields match. Each
 * encodes the typed text with Utility.encryptString, puts it in a map keyed with codeAgent, and
 * starts an async task that is given this activity. verificaAvvenuta swaps the code field for the
 * password fields, and showLogin leaves only the login button visible.
 */
package com.brisara.comar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ActivitySecureCodeAndPassword extends Activity {

		/**
		 * Holds the most recently created instance, assigned in onCreate.
		 */
		static ActivitySecureCodeAndPassword instanceActivitySecureCodeAndPassword;

		EditText secureCodeText, passwordText, confirmPasswordText;

		/**
		 * secureCode and password keep the encoded forms put in the request maps, not the typed
		 * text.
		 */
		String codeAgent, secureCode, password;

		TextView titolo;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_secure_code_pwd);

			instanceActivitySecureCodeAndPassword = this;

			Intent in = getIntent();
			// May be null if the extra is absent; it is put as-is into both request maps.
			codeAgent = in.getStringExtra("codeAgent");

			secureCodeText = (EditText) findViewById(R.id.secureCode);
			passwordText = (EditText) findViewById(R.id.newPwd);
			confirmPasswordText = (EditText)findViewById(R.id.confirmNewPwd);

			titolo = (TextView)findViewById(R.id.titleForm);
		}

		public void verifica(View view) {
			// Only emptiness is tested, so a code made of spaces passes and is encoded as typed.
			if (secureCodeText.getText().toString().isEmpty())
				Utility.smallToastDanger(this, getString(R.string.FIELD_EMPTY));
			else {
				// Connectivity is checked before any task is built, so an offline press only shows
				// a toast.
				if (Utility.isConnectingToInternet(this)) {
					secureCode = Utility.encryptString(secureCodeText.getText().toString());

					Map<String, String> bundle = new HashMap<String, String>();
					bundle.put("codeAgent", codeAgent);
					bundle.put("secureCode", secureCode);

					new AsyncVerifySecureCode(bundle, this).execute();
				}
				else
					Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));

			}
		}

		/**
		 * Moves the form to its second step: hides the code field and verifica button, then shows
		 * both password fields, conferma and the new title.
		 */
		public void verificaAvvenuta() {
			secureCodeText.setVisibility(View.GONE);
			((Button)findViewById(R.id.verifica)).setVisibility(View.GONE);
			passwordText.setVisibility(View.VISIBLE);
			confirmPasswordText.setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.conferma)).setVisibility(View.VISIBLE);
			titolo.setText(getString(R.string.INSERT_PASSWORD));
		}

		/**
		 * Final state: every input and both action buttons are hidden and only the login button
		 * stays visible.
		 */
		public void showLogin() {
			secureCodeText.setVisibility(View.GONE);
			((Button)findViewById(R.id.verifica)).setVisibility(View.GONE);
			passwordText.setVisibility(View.GONE);
			confirmPasswordText.setVisibility(View.GONE);
			((Button)findViewById(R.id.conferma)).setVisibility(View.GONE);
			((Button)findViewById(R.id.login)).setVisibility(View.VISIBLE);
			titolo.setText(getString(R.string.GO_LOGIN));
		}

		public void login(View view) {
			Intent intent = new Intent(this.getApplicationContext(), ActivityLogin.class);
			startActivity(intent);
		}

		public void conferma(View view) {

			if (passwordText.getText().toString().isEmpty() || confirmPasswordText.getText().toString().isEmpty()) {
				Utility.smallToastDanger(this, getString(R.string.FIELD_EMPTY));
			} else {
				// The match is exact, spaces and case included: "abc" against "abc " gives
				// PWD_DIVERSE and nothing is sent.
				if (passwordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
					if (Utility.isConnectingToInternet(this)) {
						// Only the first field is encoded and sent; the confirmation is used just
						// for the equality check.
						password = Utility.encryptString(passwordText.getText().toString());

						Map<String, String> bundle = new HashMap<String, String>();
						bundle.put("codeAgent", codeAgent);
						bundle.put("password", password);

						new AsyncSaveLostPassword(bundle, this).execute();
					} else
						Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
				} else {
					Utility.smallToastDanger(this, getString(R.string.PWD_DIVERSE));
				}
			}
		}

	}
