/*
 * Collects an email and a new password typed twice, and conferma checks them. When every check
 * passes and a connection exists, it hands the agent code, the email and the encrypted password to
 * AsyncNewPwdEmail.
 */
package com.brisara.comar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public class ActivityNewPwdEmail extends Activity {

    EditText emailText, newPwdText, confirmNewPwdText;
    String newPwd, email, codeAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pwd_email);

        codeAgent = getIntent().getStringExtra("codeAgent");

        emailText = findViewById(R.id.email);
        newPwdText = findViewById(R.id.newPwd);
        confirmNewPwdText = findViewById(R.id.confirmNewPwd);

    }

    /**
     * Checks run in order: empty fields, password mismatch, then connectivity, and each failure
     * shows its own toast. Fields are not trimmed, so spaces count as content and as part of the
     * compared passwords.
     */
    public void conferma(View v) {

        if (!emailText.getText().toString().isEmpty() && !newPwdText.getText().toString().isEmpty() && !confirmNewPwdText.getText().toString().isEmpty()) {

            if (newPwdText.getText().toString().equals(confirmNewPwdText.getText().toString())) {

                if (Utility.isConnectingToInternet(this)) {
                    // Only the new password is encrypted; the email and agent code are put into
                    // the map as typed or received.
                    newPwd = Utility.encryptString(newPwdText.getText().toString());
                    email = emailText.getText().toString();
                    Map<String, String> data = new HashMap<>();
                    data.put("codeAgent", codeAgent);
                    data.put("email", email);
                    data.put("newPwd", newPwd);

                    new AsyncNewPwdEmail(data, this).execute();
                }else{
                    Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
                }

            } else {
                Utility.smallToastDanger(this, getString(R.string.PWD_DIVERSE));
            }

        } else {
            Utility.smallToastDanger(this, getString(R.string.FIELD_EMPTY));
        }
    }

}
