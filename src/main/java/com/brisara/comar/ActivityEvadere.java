/*
 * Shows the agent's orders still to be processed, fetched online and bound to a ListView. If
 * connected, onCreate checks the local client table first. When it is empty it downloads clients,
 * passing the tag "activityEvadere"; otherwise it starts the fetch of order first rows of type
 * "CLI-ORDINE" at once. The fetch task delivers its adapter through generateList, and getFirstRow
 * repeats the fetch with the same connectivity check. The remaining handlers navigate to other
 * screens with the agent code or log out after confirmation.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Map;

public class ActivityEvadere extends AppCompatActivity {
    Toolbar toolbar;
    String codeAgent;
    /**
     * Set in onCreate, so it holds the most recently created instance of this screen.
     */
    static ActivityEvadere instanceActivityEvadere;
    ListView lista;
    /**
     * Caller tag passed to the client download task.
     */
    String FROM = "activityEvadere";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evadere);
        instanceActivityEvadere = this;
        lista = findViewById(R.id.ordiniEvadere);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The text title is cleared so only the logo shows in the toolbar.
        toolbar.setTitle("");
        toolbar.setLogo(R.mipmap.ic_comar);
        Intent myIntent = getIntent();
        codeAgent = myIntent.getStringExtra("codeAgent");
        if(Utility.isConnectingToInternet(ActivityEvadere.this)){
            DBManager dbManager = new DBManager(ActivityEvadere.this);
            dbManager.openDB();
            Cursor c = dbManager.showAllClient();
            // No clients stored locally means the client download runs first instead of the order
            // fetch.
            if(c.getCount()==0){
                Map<String, String> userData = new HashMap<>();
                userData.put("codeAgent", codeAgent);
                new AsyncOnlyDownloadClient(ActivityEvadere.this, codeAgent, FROM).execute();
            }else{
                new AsyncGetFirtRowOrder(ActivityEvadere.this,codeAgent,"CLI-ORDINE").execute();
            }
            c.close();
            dbManager.closeDB();
        }else{
            Utility.smallToastDanger(ActivityEvadere.this,getResources().getString(R.string.NO_COPERTURA));
        }
    }
    /**
     * Binds the adapter produced by the order fetch; the list stays empty until this is called.
     */
    public void generateList(AdapterFirstRow adapterFirstRow){
        lista.setAdapter(adapterFirstRow);
    }
    /**
     * Public entry point that repeats the first-row fetch. Without a connection it only shows the
     * no-coverage toast.
     */
    public void getFirstRow(){
        if(Utility.isConnectingToInternet(ActivityEvadere.this)){
            new AsyncGetFirtRowOrder(ActivityEvadere.this,codeAgent,"CLI-ORDINE").execute();
        }else{
            Utility.smallToastDanger(ActivityEvadere.this,getResources().getString(R.string.NO_COPERTURA));
        }
    }
    /**
     * Same confirm-then-delete-database flow as the other screens; on success login opens in a
     * cleared task.
     */
    public void logout(View v){
        AlertDialog.Builder myAlertBuilder2 = new AlertDialog.Builder(ActivityEvadere.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        View alertPower = getLayoutInflater().inflate(R.layout.alert_layout,null);
        myAlertBuilder2.setView(alertPower);
        TextView alertpower = alertPower.findViewById(R.id.alert_poweroff);
        alertpower.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        final AlertDialog powerOff = myAlertBuilder2.create();
        powerOff.show();
        final ImageView checkPower = alertPower.findViewById(R.id.check);
        final ImageView closePower = alertPower.findViewById(R.id.close);
        checkPower.setOnClickListener(new View.OnClickListener() {//L E T ´ S   L O G O U T
            @Override
            public void onClick(View view) {
                DBManager dbManager = new DBManager(ActivityEvadere.this);
                dbManager.openDB();
                if (ActivityEvadere.this.deleteDatabase("comar_sqlite_database")) {
                    Intent change = new Intent(getApplicationContext(), ActivityLogin.class);
                    change.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(change);
                }else{
                    Utility.smallToastDanger(ActivityEvadere.this,getResources().getString(R.string.ERROR_LOGOUT));
                }
                dbManager.closeDB();
                powerOff.dismiss();
            }
        });
        closePower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                powerOff.dismiss();
            }
        });
    }
    /**
     * Opens that screen directly, without the daily_order check made by activityTentataVendita.
     */
    public void activityDocument(View v) {
        Intent change = new Intent(getApplicationContext(), ActivityTentataVendita.class);
        change.putExtra("codeAgent", codeAgent);
        startActivity(change);
    }
    /**
     * Reads the agent's daily_order flag and, if several rows come back, uses the last one. "0"
     * opens the screen, while any other value, such as "1", shows the already-sent toast instead.
     * With no rows, order_sent stays false and the screen opens.
     */
    public void activityTentataVendita(View v){
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        Cursor c = dbManager.showAgentData(codeAgent);
        boolean order_sent = false;
        while(c.moveToNext()){
            if(c.getString(Utility.agent("daily_order")).equals("0")){
                order_sent = false;
            }else{
                order_sent = true;
            }
        }
        c.close();
        dbManager.closeDB();
        if(order_sent){ //controllo per non permettere di fare riatenfici se gli ordini sono già stati mandati
            Utility.longToast(ActivityEvadere.this,getResources().getString(R.string.ORDER_ALREADY_SENT));
        }else{
            Intent change = new Intent(getApplicationContext(), ActivityTentataVendita.class);
            change.putExtra("codeAgent", codeAgent);
            startActivity(change);
        }
    }
    /**
     * Starts a new copy of this screen, which runs the client check and order fetch again.
     */
    public void activityEvadere(View v) {
        Intent change = new Intent(getApplicationContext(), ActivityEvadere.class);
        change.putExtra("codeAgent", codeAgent);
        startActivity(change);
    }
    public void activityStore(View v){
        Intent change = new Intent(getApplicationContext(), ActivityStore.class);
        change.putExtra("codeAgent", codeAgent);
        startActivity(change);
    }
    public void activityHome(View v){
        Intent change = new Intent(getApplicationContext(), ActivityMain.class);
        change.putExtra("codeAgent", codeAgent);
        startActivity(change);
    }
    public void activityClient(View v){
        Intent change = new Intent(getApplicationContext(), ActivityClient.class);
        change.putExtra("codeAgent", codeAgent);
        startActivity(change);
    }
    public void activityZone(View v){
        Intent change = new Intent(getApplicationContext(), ActivityZone.class);
        change.putExtra("codeAgent", codeAgent);
        startActivity(change);
    }
    /**
     * Back always goes to the home screen with the agent code instead of finishing this activity.
     */
    public void back(View v){
        Intent change = new Intent(getApplicationContext(), ActivityMain.class);
        change.putExtra("codeAgent", codeAgent);
        startActivity(change);
    }
}
