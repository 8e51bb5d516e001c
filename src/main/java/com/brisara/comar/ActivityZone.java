/*
 * Menu screen for an agent. codeAgent comes from the launching intent and is forwarded as the
 * "codeAgent" extra to every screen it opens, including a new copy of itself. Each public method
 * that takes a View has the signature used for layout click handlers. Logout asks for
 * confirmation, removes only this agent's row through DBManager.deleteAgent and then restarts at
 * the login screen.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ActivityZone extends AppCompatActivity {


    Toolbar toolbar;
    String codeAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");  // for set Title blank
        toolbar.setLogo(R.mipmap.ic_comar);
        // Stays null if the extra is missing, and that null is then passed on to every screen
        // opened from here.
        codeAgent=getIntent().getStringExtra("codeAgent");
    }

    public void logout(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_layout, null);
        builder.setView(dialogLayout);
        final TextView title_txt=(TextView)dialogLayout.findViewById(R.id.alert_poweroff);
        title_txt.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        ImageView yes= (ImageView)dialogLayout.findViewById(R.id.check);
        ImageView no =(ImageView)dialogLayout.findViewById(R.id.close);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DBManager dbManager = new DBManager(ActivityZone.this);
                dbManager.openDB();
                // Unlike the client screen, which deletes the whole database file, this deletes
                // only the row for codeAgent. The boolean result decides between going to login
                // and showing an error toast.
                boolean connect=dbManager.deleteAgent(codeAgent);
                if(connect){
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    // NEW_TASK together with CLEAR_TASK leaves login as the only activity in the
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else{
                    Utility.smallToastDanger(ActivityZone.this,getResources().getString(R.string.ERROR_LOGOUT));
                }
                dbManager.closeDB();
                alertDialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    public void activityDocument(View v){
        Intent intent = new Intent(getApplicationContext(), ActivityTentataVendita.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }

    public void activityStore(View v){
        Intent intent = new Intent(getApplicationContext(), ActivityStore.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }

    public void activityHome(View v){
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }

    public void activityClient(View v){
        Intent intent = new Intent(getApplicationContext(), ActivityClient.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }

    /**
     * Opens this same screen again with the same codeAgent, with no flags set.
     */
    public void activityZone(View v){
        Intent intent = new Intent(getApplicationContext(), ActivityZone.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }
}
