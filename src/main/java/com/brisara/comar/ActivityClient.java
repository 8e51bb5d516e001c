/*
 * Shows the agent's customer list, filling it from the local database or, when the client table is
 * empty, downloading it first. onCreate reads codeAgent from the launching intent and checks the
 * client table. If the table is empty it starts AsyncOnlyDownloadClient, whose completion path is
 * resultDownload; otherwise it starts AsyncGenerateClient. The finished adapter is handed in
 * through generateList. sync empties the table and reruns the same download path, while search,
 * logout and the navigation methods pass codeAgent on to the next task or screen.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Map;

/**
 * Questa classe rappresenta l'interfaccia grafica del menu cliente che include tutta la logica
 * ad esso relativo.
 */

public class ActivityClient extends AppCompatActivity {

    /**
     * The search menu item hides toolbar and shows toolbarSearch; hideSearch swaps them back, so
     * exactly one of the two is visible after either call.
     */
    Toolbar toolbar, toolbarSearch;
    EditText searchRagSoc, searchAddress;
    /**
     * Read from the "codeAgent" intent extra in onCreate and forwarded unchanged to every task and
     * activity started here; it is null if the launcher did not set that extra.
     */
    String codeAgent;
    BottomNavigationView bottomNav;
    ListView listaClient;

    //Variabile statica di tipo ActivityClient.
    static ActivityClient instanceActivityClient;

    //Estremo identificativo.
    String FORM = "activityClient";

    /**
     * Con questa primitiva recuperiamo i parametri in ingresso e com'è tipico, altre componenti.
     * @param savedInstanceState stato dell'istanza
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        // Overwritten on every onCreate, so the static field refers to the most recently created
        // ActivityClient.
        instanceActivityClient = this;

        //Imposto toolbar.
        toolbar = findViewById(R.id.toolbar);
        toolbarSearch = findViewById(R.id.toolbarSearch);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just been called, so getSupportActionBar returns this toolbar's
        // action bar here.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setLogo(R.mipmap.ic_comar);

        bottomNav = findViewById(R.id.bottom_nav);
        // The client tab is selected before the listener below is attached, so this initial
        // selection does not trigger any navigation.
        bottomNav.setSelectedItemId(R.id.action_client);

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Picking the client tab again does nothing but returns true. Any id not listed
                // returns false, which tells the bottom bar not to show that item as selected.
                switch (item.getItemId()) {
                    case R.id.action_client:{return true;}
                    case R.id.action_carico: {activityDocument(); return true;}
                    case R.id.action_home: {activityHome(); return true;}
                }
                return false;
            }
        });

        //Recupero il parametro in ingresso.
        Intent intent = getIntent();
        codeAgent = intent.getStringExtra("codeAgent");

        //Imposto listview.
        listaClient = (ListView)findViewById(R.id.listClient);

        DBManager dbManager = new DBManager(this);
        dbManager.openDB();

        // A count of zero is treated as the first run: the data is downloaded when online, and
        // resultDownload later builds the list. When offline, only a toast is shown and the list
        // stays empty.
        Cursor client = dbManager.showAllClient(); //Verifico presenza o meno dell'anagrafica.
        if (client.getCount() == 0) {
            if(Utility.isConnectingToInternet(this)) {
                Map<String, String> global = new HashMap<>();
                global.put("codeAgent", codeAgent);
                new AsyncOnlyDownloadClient(ActivityClient.this, codeAgent, FORM).execute();
            }else{
                Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
            }
        }else{
            new AsyncGenerateClient(this, codeAgent).execute();
        }

        // Only the row count is needed, so the cursor and the connection are closed as soon as the
        // right task has been started.
        client.close();
        dbManager.closeDB();

    }

    /**
     * Generazione della lista dei clienti.
     * @param adapterClient lista dei clienti
     */

    public void generateList(AdapterClient adapterClient){
        // Replaces whatever adapter the list showed before, so each call redraws the whole list.
        listaClient.setAdapter(adapterClient);
    }

    /**
     * In caso di prima installazione chiamo il backgraund per l'inserimento dei dati.
     */

    public void resultDownload(){
        // Second half of the first-run and sync paths: after the download finishes, the list is
        // generated from the rows just stored.
        new AsyncGenerateClient(ActivityClient.this, codeAgent).execute();
    }

    /**
     * Procedura di sincronizzazione dei dati.
     */

    public void sync(){
        // Connectivity is checked before anything is deleted, so an offline sync leaves the stored
        // clients in place. If deleteAllClient reports failure, no download is started and an
        // error toast is shown instead.
        if(Utility.isConnectingToInternet(this)) {
            DBManager dbManager = new DBManager(this);
            dbManager.openDB();
            boolean cancelClient = dbManager.deleteAllClient();
            dbManager.closeDB();
            if(cancelClient){
                new AsyncOnlyDownloadClient(ActivityClient.this, codeAgent, FORM).execute();
            }else{
                Utility.smallToastDanger(this, getString(R.string.ERROR_UPDATE));
            }
        }else{
            Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }
    }

    /**
     * Procedura di logout.
     */

    public void logout(){
        //Creo finestra di conferma.
        AlertDialog.Builder alertPopup = new AlertDialog.Builder(ActivityClient.this,5);
        View alertCustomDialog = getLayoutInflater().inflate(R.layout.alert_layout, null);
        alertPopup.setView(alertCustomDialog);
        TextView text = alertCustomDialog.findViewById(R.id.alert_poweroff);
        text.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        final AlertDialog alert = alertPopup.create();
        alert.show();

        ImageView check = alertCustomDialog.findViewById(R.id.check);
        ImageView close = alertCustomDialog.findViewById(R.id.close);

        //Gestione della pressione dei tasti.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Elimino il database e torno al login.
                DBManager dbManager = new DBManager(ActivityClient.this);
                dbManager.openDB();

                // On success the login screen is started with NEW_TASK|CLEAR_TASK, which clears
                // every activity of the task, so Back cannot return to this list. On failure the
                // user stays here, sees an error toast, and the dialog is still dismissed.
                if(deleteDatabase("comar_sqlite_database")){
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else{
                    Utility.smallToastDanger(ActivityClient.this, getResources().getString(R.string.ERROR_LOGOUT));
                }
                dbManager.closeDB();
                alert.dismiss();
            }
        });

        //Pressione del tasto no.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

    }

    /**
     * Ricerca del cliente con pattern di filtraggio come la ragione sociale o l'indirizzo.
     * @param view componenti della activity
     */

    public void search(View view){
        // Empty fields yield empty strings rather than null. Both values go to AsyncFilterClient
        // under the keys "ragSoc" and "indirizzo".
        EditText ragSoc = findViewById(R.id.searchRagSoc);
        EditText indirizzo = findViewById(R.id.searchIndirizzo);
        Map<String, String> search = new HashMap<>();
        search.put("ragSoc", ragSoc.getText().toString());
        search.put("indirizzo", indirizzo.getText().toString());

        new AsyncFilterClient(search, ActivityClient.this, codeAgent).execute();
    }

    /**
     * Procedura di lancio dell'activity di emissione ordini.
     */

    public void activityDocument(){
        // The activity is not finished, so the sales screen opens on top of this one and Back
        // returns here.
        Intent intent = new Intent(getApplicationContext(), ActivityTentataVendita.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    /**
     * Questa primitiva consente di lanciare l'activity della home.
     */

    public void activityHome(){
        // activityHome and back build the same intent; neither finishes this activity, so each
        // call adds a new ActivityMain on top of it.
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    /**
     * Procedura per tornare alla home.
     */

    public void back(){
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    /**
     * Procedura di chiusura della barra di ricerca clienti.
     * @param view componenti della activity
     */

    public void hideSearch(View view){
        // Undoes the swap made by the search menu item.
        toolbar.setVisibility(View.VISIBLE);
        toolbarSearch.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.navigation_client, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Items other than sync, search and logout fall through to false, which leaves them to the
        // default handling.
        switch (item.getItemId()) {
            case R.id.sync:{
                sync();
                return true;
            }
            case R.id.search:{
                toolbar.setVisibility(View.GONE);
                toolbarSearch.setVisibility(View.VISIBLE);
                return true;
            }
            case R.id.logout:{
                logout();
                return true;
            }
        }
        return false;
    }
}
