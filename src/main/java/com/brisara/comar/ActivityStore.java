/*
 * Shows the agent's article list from the local database in a ListView, and lets the user refresh,
 * filter and print it. onCreate checks the stored article table: if it is empty the articles are
 * downloaded when a connection exists, otherwise an adapter is built from the stored rows.
 * generateList installs the adapter and keeps it, and printStore later reads the printed rows from
 * that adapter. The codeAgent extra received at start is passed on to the download task, to the
 * agent lookup and to every screen opened from here.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityStore extends AppCompatActivity {
    /**
     * Set to the latest created instance in onCreate, so other code can reach this screen
     * statically.
     */
    static ActivityStore instanceActivityStore;
    Toolbar toolbar;
    ListView listaArticle;
    /**
     * FROM is passed to the download task so it knows which screen started it.
     */
    String codeAgent, FROM="storeActivity";
    ArrayList<ModelArticle> modelArticle;
    /**
     * Stays null until generateList runs; printStore returns early while it is null.
     */
    AdapterArticle adapterArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        instanceActivityStore=this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setLogo(R.mipmap.ic_comar);
        codeAgent=getIntent().getStringExtra("codeAgent");
        listaArticle=(ListView)findViewById(R.id.listArticle);
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        Cursor cursor = dbManager.showAllArticle();
        // An empty article table means there is nothing local to show, so a download is needed;
        // with one or more rows the list is built straight from the database.
        if (cursor.getCount() == 0) {
            if(Utility.isConnectingToInternet(this))
                new AsyncOnlyDownloadArticle(codeAgent, this,FROM).execute();
            else
                Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }else{
            new AsyncGenerateArticle(this).execute();
        }
        // Only the row count was needed, so the cursor is closed here on both paths.
        cursor.close();
        dbManager.closeDB();
    }
    public void sync(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_layout, null);
        builder.setView(dialogView);
        TextView messageAlert = (TextView) dialogView.findViewById(R.id.alert_poweroff);
        messageAlert.setText(getResources().getString(R.string.DELET_ALREADY_SELL));
        final AlertDialog alertDialogPay = builder.create();
        alertDialogPay.show();
        ImageView buttonCheck = (ImageView) dialogView.findViewById(R.id.check);
        ImageView buttonClose = (ImageView) dialogView.findViewById(R.id.close);
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before any work, so it is gone whether the refresh starts
                // or fails.
                alertDialogPay.dismiss();
                if (Utility.isConnectingToInternet(ActivityStore.this)) {
                    DBManager dbManager = new DBManager(ActivityStore.this);
                    dbManager.openDB();
                    // All stored articles are removed first, so the download fills an empty table;
                    // if the delete fails, nothing is downloaded and an error is shown.
                    if (dbManager.deleteAllArticle()) {
                        new AsyncOnlyDownloadArticle(codeAgent, ActivityStore.this, FROM).execute();
                    }
                    else
                        Utility.smallToastDanger(ActivityStore.this, getString(R.string.ERROR_UPDATE));
                    dbManager.closeDB();
                } else
                    Utility.smallToastDanger(ActivityStore.this, getString(R.string.NO_COPERTURA));
            }
        });
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogPay.dismiss();
            }
        });
    }
    public void search(View v){
        EditText searchCode=(EditText)findViewById(R.id.searchCode);
        EditText searchDesc=(EditText)findViewById(R.id.searchDesc);
        Map<String,String> searchData=new HashMap<>();
        // Both filters are always sent; an empty field gives an empty string, never null.
        searchData.put("codeArticle",searchCode.getText().toString());
        searchData.put("descArticle",searchDesc.getText().toString());
        new AsyncFilterArticle(searchData,this).execute();
    }
    public void resultDownload(){
        // Rebuilds the list from the current database contents, the same step onCreate takes when
        // articles already exist.
        new AsyncGenerateArticle(ActivityStore.this).execute();
    }
    public void generateList(AdapterArticle adapterArticle){
        // Kept so printStore can print the rows that are currently shown.
        this.adapterArticle=adapterArticle;
        listaArticle.setAdapter(adapterArticle);
    }
    public void logout(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_layout, null);
        builder.setView(dialogView);
        TextView messageAlert = (TextView) dialogView.findViewById(R.id.alert_poweroff);
        messageAlert.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        ImageView buttonCheck = (ImageView) dialogView.findViewById(R.id.check);
        ImageView buttonClose = (ImageView) dialogView.findViewById(R.id.close);
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager dbManager=new DBManager(ActivityStore.this);
                dbManager.openDB();
                // Deletes the whole local database file; only a true result leads to the login
                // screen, otherwise the user stays here with an error.
                if(deleteDatabase("comar_sqlite_database")) {
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    // Clearing the task means Back cannot return to this screen or other screens
                    // left from before the logout.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else
                    Utility.smallToastDanger(ActivityStore.this, getResources().getString(R.string.ERROR_LOGOUT));
                dbManager.closeDB();
                alertDialog.dismiss();
            }
        });
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    public void printStore(View view) {
        //get articolo
        if (adapterArticle == null)
            return;
        // The rows to print come from the adapter, so the printout matches the list on screen
        // rather than a fresh database read.
        modelArticle=adapterArticle.getModel();
        //get agent
        Map<String, String> dataAgent = new HashMap<>();
        //get device
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        Cursor cursor = dbManager.showDevice();
        String macAddress=null;
        // Without a stored device there is nowhere to print, so the method shows a warning,
        // releases the database and stops.
        if(cursor.getCount() == 0){
            Utility.smallToastDanger(this, getResources().getString(R.string.NONE_PRINTER));
            cursor.close();
            dbManager.closeDB();
        }else{
           // Every device row is read, so with several rows the address of the last one is used.
           while (cursor.moveToNext())
                macAddress=cursor.getString(Utility.device("address"));
            cursor.close();
            Cursor cursor0=dbManager.showAgentData(codeAgent);
            while (cursor0.moveToNext()) {
                dataAgent.put("codeAgent", codeAgent);
                // With no agent row the map stays empty; with several rows the last name read
                // wins.
                dataAgent.put("name", cursor0.getString(Utility.agent("name")));
            }
            cursor0.close();
            dbManager.closeDB();
            // The dialog is opened on the UI thread before the print thread starts.
            Utility.startDialog(getResources().getString(R.string.PRINT_STORE), this);
            // macAddress is reassigned above, so it is not effectively final and cannot be
            // captured by the Runnable; this final copy can.
            final String finalMacAddress = macAddress;
            new Thread(new Runnable() {
                public void run() {
                    // The new thread has no Looper of its own, so one is prepared here for the
                    // print code; loop() then blocks this thread until that Looper is quit.
                    Looper.prepare();
                    ClassPrintStore classPrintStore=new ClassPrintStore(finalMacAddress,ActivityStore.this,dataAgent,modelArticle,"magazzino totale");
                    classPrintStore.doConnectionTest();
                    Looper.loop();
                    Looper.myLooper().quit();
                }
            }).start();
        }
    }
    public void activityVan(View view){
        Intent intent = new Intent(getApplicationContext(),ActivityDepositStore.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }
    public void activityGeneralStore(View view){
        Intent intent = new Intent(getApplicationContext(),ActivityGeneralStore.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }
    /**
     * Starts a new instance of this same screen on top of the current one, carrying the same agent
     * code.
     */
    public void activityTotal(View view){
        Intent intent = new Intent(getApplicationContext(),ActivityStore.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }
    public void activityDocument(View view){
        Intent intent = new Intent(getApplicationContext(),ActivityTentataVendita.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }
    /**
     * Does the same as activityTotal: another instance of this screen with the same agent code.
     */
    public void activityStore(View view){
        Intent intent = new Intent(getApplicationContext(),ActivityStore.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }
    public void activityHome(View view){
        Intent intent = new Intent(getApplicationContext(),ActivityMain.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }
    public void activityClient(View view){
        Intent intent = new Intent(getApplicationContext(),ActivityClient.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }
    public void activityZone(View view){
        Intent intent = new Intent(getApplicationContext(),ActivityZone.class);
        intent.putExtra("codeAgent",codeAgent);
        startActivity(intent);
    }
}
