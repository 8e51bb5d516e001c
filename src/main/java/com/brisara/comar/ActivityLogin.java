/*
 * Login screen with two tabbed forms, one for agents and one for clients, each in its own scroll
 * view that the tab listener shows or hides. Each submit method first requires both of its fields
 * to be non-empty and a network connection. It then hands the credentials to its own background
 * task: AsyncLogin with a map for agents, AsyncLoginClient with two strings for clients. The agent
 * password goes through Utility.encryptString first, while the client password is passed as typed.
 */
package com.brisara.comar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

public class ActivityLogin extends Activity {

    TextInputLayout passwordText, pwdClientText,usernameText, identificativoText;
    String username,password, identificativo, passwordClient;

    TabLayout tab;
    /**
     * The two form panels. Exactly one is made visible whenever a tab is selected.
     */
    ScrollView client,agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameText = findViewById(R.id.username);
        identificativoText = findViewById(R.id.identificativo);
        passwordText = findViewById(R.id.password);
        pwdClientText = findViewById(R.id.passwordClienti);
        tab = findViewById(R.id.tabHeader);
        client = (ScrollView)findViewById(R.id.clienti);
        agent = (ScrollView)findViewById(R.id.agenti);

        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the agent form, and every other position shows the client form.
                // Until a tab is selected, visibility comes from the layout.
                if(tab.getPosition() == 0){
                    client.setVisibility(View.GONE);
                    agent.setVisibility(View.VISIBLE);
                } else {
                    client.setVisibility(View.VISIBLE);
                    agent.setVisibility(View.GONE);

                }
            }

            // Leaving or reselecting a tab changes nothing. All the switching is done in
            // onTabSelected.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    public void accediClient(View v){
        // Only a truly empty string counts as missing. A field holding just spaces passes this
        // check.
        if(identificativoText.getEditText().getText().toString().isEmpty() || pwdClientText.getEditText().getText().toString().isEmpty()){
            Utility.smallToastDanger(ActivityLogin.this,getString(R.string.FIELD_EMPTY));
        } else {
            if(Utility.isConnectingToInternet(this)){
                identificativo =  identificativoText.getEditText().getText().toString();
                passwordClient =  pwdClientText.getEditText().getText().toString();
                // The identifier and password go to AsyncLoginClient unchanged, together with this
                // activity.
                new AsyncLoginClient(identificativo,passwordClient,ActivityLogin.this).execute();
            } else {
                Utility.smallToastDanger(ActivityLogin.this,getString(R.string.NO_COPERTURA));
            }
        }
    }
    public void accedi(View v){
        // Same emptiness rule as the client form, applied to username and password.
        if(usernameText.getEditText().getText().toString().isEmpty() || passwordText.getEditText().getText().toString().isEmpty()){
            Utility.smallToastDanger(ActivityLogin.this,getString(R.string.FIELD_EMPTY));
        } else {
            if(Utility.isConnectingToInternet(this)){
                username =  usernameText.getEditText().getText().toString();
                // Only the agent password is transformed before sending, by Utility.encryptString.
                // The username is sent as typed.
                password =  Utility.encryptString(passwordText.getEditText().getText().toString());
                Map<String,String> param = new HashMap<String, String>();
                param.put("username",username);
                // AsyncLogin reads the credentials from this map under the keys "username" and
                // "password".
                param.put("password",password);
                new AsyncLogin(param,ActivityLogin.this).execute();
            } else {
                Utility.smallToastDanger(ActivityLogin.this,getString(R.string.NO_COPERTURA));
            }
        }
    }

    /**
     * Opens the lost-password screen with no extras.
     */
    public void lostPwd(View v){
        Intent intent = new Intent(getApplicationContext(), ActivityLostPwd.class);
        ActivityLogin.this.startActivity(intent);
    }
}
