/*
 * Shows the discounts of one client. onCreate reads the agent, client, destination and ditta codes
 * from the intent and sets the page title from the client's ragione_sociale in the local database.
 * When online, it also starts AsyncDownloadScontiClient. manageSconti then either binds the
 * adapter it receives or replaces the list section with an empty-state message. The other methods
 * open further screens with the agent code, return to the client detail screen with all four
 * codes, or log out by deleting the local database.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Map;

public class ActivityScontiCliente extends AppCompatActivity {

    Toolbar toolbar;
    Map<String, String> globalClientData;
    String codeAgent, codeClient, codeDest, codeDitta, ragSoc;
    /**
     * Holds the most recent instance of this screen and is reassigned in each onCreate.
     */
    static ActivityScontiCliente instanceActivityDetailClient;
    ListView listaSconti;
    TextView titlePage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sconti);
        instanceActivityDetailClient = this;

        //TOOLBAR SETTINGS
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));

        // Handle navigation icon press
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        listaSconti = (ListView) findViewById(R.id.listSconti);

        Intent intent = getIntent();
        codeAgent = intent.getStringExtra("codeAgent");
        codeClient = intent.getStringExtra("codeClient");
        codeDest = intent.getStringExtra("codeDest");
        codeDitta = intent.getStringExtra("codeDitta");
        globalClientData = new HashMap<String, String>();
        globalClientData.put("codeClient",codeClient);
        // The agent code is stored under the key codAgent, while the intent extra uses codeAgent.
        globalClientData.put("codAgent",codeAgent);
        globalClientData.put("codeDest",codeDest);
        globalClientData.put("codeDitta",codeDitta);

        titlePage = findViewById(R.id.titlePage);
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        // If several rows match, the title ends up with the last row's name. If no row matches,
        // the title keeps its text from the layout.
        Cursor cursor = dbManager.getDataClient(globalClientData);
        while(cursor.moveToNext()){
            ragSoc = cursor.getString(Utility.client("ragione_sociale"));
            titlePage.setText("Sconti " + ragSoc);
        }
        cursor.close();

        // The download map carries only the client, agent and destination codes, without
        // codeDitta. Without a connection, only a warning toast is shown and no discounts load.
        if(Utility.isConnectingToInternet(this)){
            Map<String, String> rawData = new HashMap<String, String>();
            rawData.put("codeClient",codeClient);
            rawData.put("codAgent",codeAgent);
            rawData.put("codeDest",codeDest);
            new AsyncDownloadScontiClient(rawData, this).execute();
        }
        else{
            Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }
        dbManager.closeDB();

    }

    /**
     * An s of 1 binds the adapter. Any other value hides sectionSconti and shows the empty view,
     * and the adapter is then not used.
     */
    public void manageSconti(AdapterSconti adapterSconti, int s){
        if(s == 1)
            listaSconti.setAdapter(adapterSconti);
        else{
            LinearLayout sectionSconti = findViewById(R.id.sectionSconti);
            sectionSconti.setVisibility(View.GONE);
            TextView empty = findViewById(R.id.empty);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the client detail screen with all four codes plus fromClient set to "fromSconti";
     * finish() is not called here.
     */
    public void back(){
        Intent intent = new Intent(getApplicationContext(), ActivityDetailClient.class);
        intent.putExtra("codeAgent", codeAgent);
        intent.putExtra("codeClient", codeClient);
        intent.putExtra("codeDest", codeDest);
        intent.putExtra("codeDitta", codeDitta);
        intent.putExtra("fromClient", "fromSconti");
        startActivity(intent);
    }

    public void logout(){
        // The dialog's check image triggers the logout below and its close image only dismisses
        // the dialog.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, 5);
        View alertForm = getLayoutInflater().inflate(R.layout.alert_layout, null);
        mBuilder.setView(alertForm);
        TextView text = (TextView) alertForm.findViewById(R.id.alert_poweroff);
        text.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        final AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
        ImageView btnYes = (ImageView) alertForm.findViewById(R.id.check);
        ImageView btnNo = (ImageView) alertForm.findViewById(R.id.close);

        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vObj) {
                DBManager dbManager = new DBManager(ActivityScontiCliente.this);
                dbManager.openDB();
                // A successful delete leads to the login screen with the task cleared. A failed
                // delete shows an error toast and keeps the user here.
                if(deleteDatabase("comar_sqlite_database")){
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else{
                    Utility.smallToastDanger(ActivityScontiCliente.this, getResources().getString(R.string.ERROR_LOGOUT));
                }
                dbManager.closeDB();
                alertDialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vObj) {
                alertDialog.dismiss();
            }
        });
    }
    /*
        FUNZIONE:
            gestisce il binding tra bottoni e attività
     */
    public void activityDocument(View view){
        // Each of these navigation methods forwards only codeAgent to the screen it opens.
        Intent intent = new Intent(getApplicationContext(), ActivityTentataVendita.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }
    public void activityStore(View view){
        Intent intent = new Intent(getApplicationContext(), ActivityStore.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }
    public void activityHome(View view){
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }
    public void activityClient(View view){
        Intent intent = new Intent(getApplicationContext(), ActivityClient.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }
    public void activityZone(View view){
        Intent intent = new Intent(getApplicationContext(), ActivityZone.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    //MENU FUNCTION
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.navigation_only_logout, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only logout is handled; other items return false so the framework can process them.
        switch(item.getItemId()){
            case R.id.logout:
                logout();
                return true;
            default:
                return false;
        }
    }

}
