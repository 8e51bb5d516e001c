package com.brisara.comar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Lost password: asks the backend to e-mail a secure code to the agent's address. On success
 * AsyncLostPwdRequest opens ActivitySecureCodeAndPassword.
 */
public class ActivityLostPwd extends Activity {

    EditText usernameText, emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_pwd);

        usernameText = findViewById(R.id.username);
        emailText = findViewById(R.id.email);
    }

    public void richiedi(View v) {
        if (usernameText.getText().toString().isEmpty() || emailText.getText().toString().isEmpty()) {
            Utility.smallToastDanger(this, getString(R.string.FIELD_EMPTY));
        } else if (Utility.isConnectingToInternet(this)) {
            // Both values are sent as typed, as the login sends the username.
            Map<String, String> data = new HashMap<>();
            data.put("username", usernameText.getText().toString());
            data.put("email", emailText.getText().toString());
            new AsyncLostPwdRequest(data, ActivityLostPwd.this).execute();
        } else {
            Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }
    }
}
