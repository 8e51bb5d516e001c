/*
 * Shows one client's detail screen and sends the user on to that client's price lists, discounts,
 * outstanding items, history and new orders. onCreate reads the agent, client, destination and
 * company codes from the launching intent and looks up the client row to show its business name.
 * It also decides from that row whether the new-order entry is visible. When opened with
 * fromClient set to "fromClient" and a connection is available, it clears the stored price lists
 * and starts a background download for this client. Each button handler forwards the same codes as
 * intent extras, and logout deletes the local database after the user confirms.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Map;

public class ActivityDetailClient extends AppCompatActivity {
    /**
     * Value of the client's "destini" column; onCreate compares it with "0" to decide whether a
     * destination must be chosen before ordering.
     */
    String destini;
    String ragSoc;
    /**
     * Starts as an empty string but is replaced in onCreate by the "fromClient" intent extra.
     */
    String fromClient = "";
    String codeAgent;
    String codeClient;
    String codeDest;
    String codeDitta;
    String codeListino;
    Toolbar toolbar;
    TextView titlePage;
    /**
     * Sent as the string "true" or "false" by newOrder and orderHistory; orderHistory resets it to
     * false.
     */
    boolean isPrevendita;
    boolean isComar;
    BottomNavigationView bottomNav;
    boolean orderVisible = false;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Query keys passed to DBManager lookups (getDataClient, showAllListino); the agent code is
     * stored under "codAgent", not the intent key "codeAgent".
     */
    Map<String,String> globalClientData;
    LinearLayout newOrder;
    /**
     * Set in onCreate, so it holds the most recently created instance of this screen.
     */
    static ActivityDetailClient instanceActivityDetailClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_client);
        newOrder = findViewById(R.id.newOrder);
        // Kept so onActivityResult can check whether Bluetooth is on after the enable request.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        instanceActivityDetailClient = this;
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the titlePage TextView shows the client's business
        // name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //back button
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        bottomNav = findViewById(R.id.bottom_nav);

        // The current item is selected before the listener is attached, so this call does not
        // trigger any navigation.
        bottomNav.setSelectedItemId(R.id.action_client);

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Returning true keeps the tapped item highlighted; unknown ids return false and
                // leave the selection unchanged. The client item does nothing because this screen
                // is already showing.
                switch (menuItem.getItemId()){
                    case R.id.action_client:
                        break;
                    case R.id.action_home:
                        activityHome();
                        break;
                    case R.id.action_carico:
                        activityDocument();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        Intent myIntent = getIntent();
        codeAgent = myIntent.getStringExtra("codeAgent");
        codeClient = myIntent.getStringExtra("codeClient");
        codeDest = myIntent.getStringExtra("codeDest");
        codeDitta = myIntent.getStringExtra("codeDitta");
        fromClient = myIntent.getStringExtra("fromClient");

        // The same four codes identify the client row and, later, the price lists checked in
        // listini().
        globalClientData = new HashMap<>();
        globalClientData.put("codeClient",codeClient);
        globalClientData.put("codAgent",codeAgent);
        globalClientData.put("codeDest",codeDest);
        globalClientData.put("codeDitta",codeDitta);
        titlePage = findViewById(R.id.titlePage);
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        Cursor c = dbManager.getDataClient(globalClientData);
        // If the query returns several rows, the last one read sets destini and the title.
        while(c.moveToNext()){
            destini = c.getString(Utility.client("destini"));
            ragSoc = c.getString(Utility.client("ragione_sociale"));
            titlePage.setText(ragSoc);
        }
        // The destination code arrives as the literal string "null" when none was chosen. For
        // example, codeDest "null" with destini "3" hides the new-order entry, codeDest "12" shows
        // it, and codeDest "null" with destini "0" shows it because the client has no
        // destinations.
        if(codeDest.equals("null") && !destini.equals("0")){
            orderVisible = false;
        }
        else{
            orderVisible = true;
        }
        if(orderVisible){
            newOrder.setVisibility(View.VISIBLE);
        }
        else{
            newOrder.setVisibility(View.GONE);
        }
        c.close();

        // Only runs when the previous screen passed the "fromClient" flag; otherwise the price
        // lists already stored are kept.
        if(fromClient.equals("fromClient")){
            if(Utility.isConnectingToInternet(ActivityDetailClient.this)){
                codeListino = myIntent.getStringExtra("codeListino");
                Map<String,String> clientData = new HashMap<>();
                clientData.put("codeClient",codeClient);
                clientData.put("codAgent",codeAgent);
                clientData.put("codeDest",codeDest);
                // Every stored price list is removed first, and then the task downloads this
                // client's lists. The task also receives the caller tag "ActivityDetailClient"
                // together with the price list and destination codes.
                dbManager.deleteAllListini();
                new AsyncOnlyDownloadListiniClient(codeClient, ActivityDetailClient.this, "ActivityDetailClient", codeDitta, codeAgent, codeListino, codeDest).execute();
            }else{
                Utility.smallToastDanger(ActivityDetailClient.this, getString(R.string.NO_COPERTURA));
            }

        }

        dbManager.closeDB();
    }
    /**
     * Asks for confirmation in a custom dialog; the confirm icon wipes local data and the close
     * icon just dismisses.
     */
    public void logout(){
        AlertDialog.Builder myAlertBuilder2 = new AlertDialog.Builder(ActivityDetailClient.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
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
                DBManager dbManager = new DBManager(ActivityDetailClient.this);
                dbManager.openDB();
                // deleteDatabase returns false if the file could not be removed. In that case an
                // error toast is shown and the user stays on this screen.
                if (ActivityDetailClient.this.deleteDatabase("comar_sqlite_database")) {
                    Intent change = new Intent(getApplicationContext(), ActivityLogin.class);
                    // These flags start login in a fresh task, so Back cannot return to screens
                    // from the logged-out session.
                    change.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(change);
                }else{
                    Utility.smallToastDanger(ActivityDetailClient.this,getResources().getString(R.string.ERROR_LOGOUT));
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
     * Opens the price list screen only when at least one list is stored for this client. With zero
     * rows it shows a toast, so the next screen never opens empty.
     */
    public void listini(View v){
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        Cursor c = dbManager.showAllListino(globalClientData);
        if(c.getCount()==0){
            Utility.longToast(ActivityDetailClient.this,getResources().getString(R.string.CANT_GO_NO_LIST));
        }else {
            Intent change = new Intent(getApplicationContext(), ActivityListiniClient.class);
            change.putExtra("codeAgent", codeAgent);
            change.putExtra("codeClient", codeClient);
            change.putExtra("codeDest", codeDest);
            change.putExtra("codeDitta",codeDitta);
            startActivity(change);
        }
        c.close();
        dbManager.closeDB();
    }
    /**
     * Opens the discounts screen for this client; unlike listini(), it runs no database check
     * first.
     */
    public void sconti(View v){
        Intent change = new Intent(getApplicationContext(), ActivityScontiCliente.class);
        change.putExtra("codeAgent", codeAgent);
        change.putExtra("codeClient", codeClient);
        change.putExtra("codeDest", codeDest);
        change.putExtra("codeDitta",codeDitta);
        startActivity(change);
    }
    /**
     * Shows a chooser with three cards. Each card opens a different screen (current outstanding
     * items, invoices, older outstanding items) with the same four codes.
     */
    public void sospesi(View v){
        AlertDialog.Builder myAlertBuilder2 = new AlertDialog.Builder(ActivityDetailClient.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        View alertPower = getLayoutInflater().inflate(R.layout.alert_select,null);
        myAlertBuilder2.setView(alertPower);
        TextView alertpower = alertPower.findViewById(R.id.alert_poweroff);
        alertpower.setText(getResources().getString(R.string.SELECT_SOSPESI));
        final AlertDialog powerOff = myAlertBuilder2.create();
        powerOff.show();
        CardView after = alertPower.findViewById(R.id.after);
        CardView fatture = alertPower.findViewById(R.id.fatture);
        CardView vecchi = alertPower.findViewById(R.id.vecchi);
        after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent change = new Intent(getApplicationContext(), ActivityCurrentSuspended.class);
                change.putExtra("codeAgent", codeAgent);
                change.putExtra("codeClient", codeClient);
                change.putExtra("codeDest", codeDest);
                change.putExtra("codeDitta",codeDitta);
                startActivity(change);
            }
        });
        fatture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent change = new Intent(getApplicationContext(), ActivityFatture.class);
                change.putExtra("codeAgent", codeAgent);
                change.putExtra("codeClient", codeClient);
                change.putExtra("codeDest", codeDest);
                change.putExtra("codeDitta",codeDitta);
                startActivity(change);
            }
        });
        vecchi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent change = new Intent(getApplicationContext(), ActivitySospesiClienti.class);
                change.putExtra("codeAgent", codeAgent);
                change.putExtra("codeClient", codeClient);
                change.putExtra("codeDest", codeDest);
                change.putExtra("codeDitta",codeDitta);
                startActivity(change);
            }
        });
    }
    /**
     * Reached from the bottom-nav "carico" item; only the agent code is passed.
     */
    public void activityDocument() {
        Intent change = new Intent(getApplicationContext(), ActivityTentataVendita.class);
        change.putExtra("codeAgent", codeAgent);
        startActivity(change);
    }
    public void activityStore(View v){
        Intent change = new Intent(getApplicationContext(), ActivityStore.class);
        change.putExtra("codeAgent", codeAgent);
        startActivity(change);
    }
    public void activityHome(){
        Intent change = new Intent(getApplicationContext(), ActivityMain.class);
        change.putExtra("codeAgent", codeAgent);
        startActivity(change);
    }
    /**
     * The business name is added so the history screen receives it without another lookup.
     */
    public void history(View v){
        Intent change = new Intent(getApplicationContext(), ActivityHistory.class);
        change.putExtra("codeAgent", codeAgent);
        change.putExtra("codeClient", codeClient);
        change.putExtra("codeDest", codeDest);
        change.putExtra("codeDitta",codeDitta);
        change.putExtra("ragSoc",ragSoc);
        startActivity(change);
    }
    public void activityClient(){
        Intent change = new Intent(getApplicationContext(), ActivityClient.class);
        change.putExtra("codeAgent", codeAgent);
        startActivity(change);
    }
    /**
     * The isPrevendita flag is sent as a string, so the receiving screen gets "true" or "false"
     * rather than a boolean extra.
     */
    public void newOrder(View v){
        Intent change = new Intent(getApplicationContext(), ActivityNewOrder.class);
        change.putExtra("codeAgent", codeAgent);
        change.putExtra("codeClient", codeClient);
        change.putExtra("codeDest", codeDest);
        change.putExtra("codeDitta",codeDitta);
        change.putExtra("isPrevendita",Boolean.toString(isPrevendita));
        startActivity(change);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the Bluetooth enable request. If the user accepted but the adapter
        // is still off, the request is issued again with the same code. Declining leaves it closed.
        if (requestCode == 1000) {
            // The adapter state is checked before resultCode, so an adapter that is already on
            // opens the device list whatever the dialog returned.
            if (bluetoothAdapter.isEnabled()) {
                // Bluetooth abilitato, apre la lista dei dispositivi
                Intent myIntent = new Intent(ActivityDetailClient.this, ActivityBluetoothDevice.class);
                myIntent.putExtra("codeAgent", codeAgent);
                startActivity(myIntent);

            } else if (resultCode == RESULT_OK) {
                // Bluetooth non abilitato, richiede di nuovo l'attivazione
                Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBT, 1000);
            }
        }
    }
    /**
     * Called from the toolbar navigation icon; it starts the client list with the agent code
     * rather than finishing this activity.
     */
    public void back(){
        Intent change = new Intent(getApplicationContext(), ActivityClient.class);
        change.putExtra("codeAgent", codeAgent);
        startActivity(change);
    }
    public void orderHistory(View v){
        // Cleared before it is sent; since the field is shared, a later newOrder call also sends
        // "false".
        isPrevendita = false;
        Intent change = new Intent(getApplicationContext(), ActivityPastOrder.class);
        change.putExtra("codeAgent", codeAgent);
        change.putExtra("codeClient", codeClient);
        change.putExtra("codeDest", codeDest);
        change.putExtra("codeDitta",codeDitta);
        change.putExtra("isPrevendita",Boolean.toString(isPrevendita));
        change.putExtra("ragSoc",ragSoc);
        startActivity(change);
    }
    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_detlail_client, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only logout is handled here; other ids return false so default handling still applies.
        switch (item.getItemId()){
            case R.id.logout:
                logout();
                return true;
            default:
                return false;
        }
    }
}
