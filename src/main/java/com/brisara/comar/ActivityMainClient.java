/*
 * Home screen for a client login. It reads the client identifier saved in the CLIENTE preferences,
 * offers a logout that wipes the local database and that identifier, and opens the order screen
 * with the identifier. The identificativo field is read once in onCreate, so newOrderCLient uses
 * the value present when the activity was created.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ActivityMainClient extends AppCompatActivity {

    /**
     * Points at the most recently created instance and is set in onCreate.
     */
    public static ActivityMainClient instanceMainClient;
    static Context activityMainClientContext;
    Toolbar toolbar;
    SharedPreferences memorizza;
    String identificativo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_client);

        instanceMainClient = this;
        activityMainClientContext = this;

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(R.mipmap.ic_comar);

        memorizza = getSharedPreferences("CLIENTE", MODE_PRIVATE);
        // Defaults to an empty string when no identifier was stored, so the field is not null
        // after this line.
        identificativo = memorizza.getString("identificativo", "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.navigation_main_client, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.logout:
                logout();
                return true;
            default:
                return false;
        }
    }

    public void logout() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, 5);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alert_layout, null);
        alertDialogBuilder.setView(alertLayout);
        TextView tv = alertLayout.findViewById(R.id.alert_poweroff);
        tv.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        ImageView ok = alertLayout.findViewById(R.id.check);
        ImageView cancel = alertLayout.findViewById(R.id.close);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager dataBaseManager = new DBManager(ActivityMainClient.this);
                dataBaseManager.openDB();
                // Preferences are cleared only when the database deletion succeeds. On failure the
                // identifier stays and the user remains on this screen.
                boolean result = DBHelper.deleteDatabase(ActivityMainClient.this);
                if (result) {
                    SharedPreferences.Editor modificaMemorizza = getSharedPreferences("CLIENTE", MODE_PRIVATE).edit();

                    modificaMemorizza.putString("identificativo", "");

                    // commit writes synchronously, so the cleared identifier is already stored
                    // before the login screen is started.
                    modificaMemorizza.commit();


                    Intent i = new Intent(getApplicationContext(), ActivityLogin.class);
                    // Clearing the task keeps back from returning to this client screen after
                    // logout.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    Utility.smallToastDanger(ActivityMainClient.this, getResources().getString(R.string.ERROR_LOGOUT));
                }
                dataBaseManager.closeDB();
                alertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Starts the client order screen with the identifier read in onCreate, which may be empty.
     */
    public void newOrderCLient(View view) {
        Intent i = new Intent(getApplicationContext(), ActivityTentataVenditaClient.class);
        i.putExtra("identificativo", identificativo);
        startActivity(i);
    }

}
