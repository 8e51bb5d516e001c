/*
 * Lists the local article table for the agent given in the "codeAgent" extra. On start it
 * downloads the articles when the table is empty and a connection exists; otherwise it builds the
 * list adapter in the background. generateList receives that adapter and keeps it, because
 * printStore reads its models and sends them to the saved printer device on a worker thread. sync,
 * after a confirmation dialog, clears the article table and downloads it again. search passes
 * code, description and agent to a background filter. The activity methods at the end each open
 * another screen and pass along the same agent code.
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

public class ActivityDepositStore extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Filled from the adapter only when printing starts, then handed to the printer object.
     */
    ArrayList<ModelArticle> modelArticle;
    /**
     * Null until generateList runs; printStore does nothing while it is null.
     */
    AdapterArticle adapterArticle;
    ListView listaArticle;
    String codeAgent;
    /**
     * Caller name passed to the article download task.
     */
    String FROM = "depositActivity";
    /**
     * Static reference to the most recently created instance, reassigned on every onCreate.
     */
    static ActivityDepositStore instanceActivityDepositStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_store);

        instanceActivityDepositStore = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An empty title leaves the logo set on the next line as the toolbar's only branding.
        toolbar.setTitle("");
        toolbar.setLogo(R.mipmap.ic_comar);
        codeAgent = getIntent().getStringExtra("codeAgent");
        listaArticle = (ListView) findViewById(R.id.listArticle);

        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        Cursor mCursor = dbManager.showAllArticle();
        // Empty table and online: download. Empty table and offline: toast only. Rows present:
        // build the list from local articles without a network check.
        if (mCursor.getCount() == 0) {
            if (Utility.isConnectingToInternet(this)) {
                new AsyncOnlyDownloadArticle(codeAgent, this, FROM).execute();
            } else {
                Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
            }
        } else {
            new AsyncGenerateDepostitStore(this, codeAgent).execute();
        }
        mCursor.close();
        dbManager.closeDB();

    }

    /**
     * The dialog is dismissed before any work starts. The connection is checked only after the
     * user confirms, so offline the articles are left untouched.
     */
    public void sync(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.alert_layout, null);
        alertDialog.setView(dialogLayout);
        TextView textAlertConfirm = (TextView) dialogLayout.findViewById(R.id.alert_poweroff);
        textAlertConfirm.setText(getResources().getString(R.string.DELET_ALREADY_SELL));
        final AlertDialog alertDialogPay = alertDialog.create();
        alertDialogPay.show();
        ImageView check = (ImageView) dialogLayout.findViewById(R.id.check);
        ImageView close = (ImageView) dialogLayout.findViewById(R.id.close);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogPay.dismiss();

                if (Utility.isConnectingToInternet(ActivityDepositStore.this)) {
                    DBManager dbManager = new DBManager(ActivityDepositStore.this);
                    dbManager.openDB();
                    // The download starts only when the delete reports success; otherwise an
                    // update error toast is shown and the existing rows remain.
                    if (dbManager.deleteAllArticle()) {

                        new AsyncOnlyDownloadArticle(codeAgent, ActivityDepositStore.this, FROM).execute();
                    } else {
                        Utility.smallToastDanger(ActivityDepositStore.this, getString(R.string.ERROR_UPDATE));
                    }
                    dbManager.closeDB();
                } else {
                    Utility.smallToastDanger(ActivityDepositStore.this, getString(R.string.NO_COPERTURA));
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogPay.dismiss();
            }
        });


    }

    /**
     * Field text is sent as typed, with no upper-casing, under the keys "codeArticle",
     * "descArticle" and "deposito". The agent code goes in as "deposito".
     */
    public void search(View v) {
        EditText searchCode = (EditText) findViewById(R.id.searchCode);
        EditText searchDesc = (EditText) findViewById(R.id.searchDesc);

        Map<String, String> filterData = new HashMap<>();
        filterData.put("codeArticle", searchCode.getText().toString());
        filterData.put("descArticle", searchDesc.getText().toString());
        filterData.put("deposito", codeAgent);
        new AsyncFilterDepositStore(filterData, this).execute();
    }


    /**
     * The adapter is kept, not just attached, because printStore prints from it.
     */
    public void generateList(AdapterArticle adapterArticle) {
        this.adapterArticle = adapterArticle;
        listaArticle.setAdapter(adapterArticle);

    }

    /**
     * Rebuilds the list from the local table, the same background step onCreate takes when
     * articles already exist.
     */
    public void resultDownload() {
        new AsyncGenerateDepostitStore(this, codeAgent).execute();
    }

    /**
     * Same confirmation flow as the other screens: deleting the database file leads to the login
     * screen in a cleared task, and a failed delete shows an error toast.
     */
    public void logout(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.alert_layout, null);
        alertDialog.setView(dialogLayout);
        TextView textAlertConfirm = (TextView) dialogLayout.findViewById(R.id.alert_poweroff);
        textAlertConfirm.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        final AlertDialog alertDialogPoweroff = alertDialog.create();
        alertDialogPoweroff.show();
        ImageView check = (ImageView) dialogLayout.findViewById(R.id.check);
        ImageView close = (ImageView) dialogLayout.findViewById(R.id.close);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager dbManager = new DBManager(ActivityDepositStore.this);
                dbManager.openDB();

                boolean logout = deleteDatabase("comar_sqlite_database");

                if (logout) {
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Utility.smallToastDanger(ActivityDepositStore.this, ActivityDepositStore.this.getResources().getString(R.string.ERROR_LOGOUT));
                }
                dbManager.closeDB();

                alertDialogPoweroff.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogPoweroff.dismiss();
            }
        });
    }

    /**
     * Prints the articles currently held by the adapter, which after a search may be a filtered
     * set. It needs a saved device row; without one it shows a toast and opens no connection.
     */
    public void printStore(View v) {

        if (adapterArticle == null) {
            return;
        }
        modelArticle = adapterArticle.getModel();
        Map<String, String> map = new HashMap<>();

        // Stays null until a device row is read below.
        String mac = null;

        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        Cursor mCursor = dbManager.showDevice();
        if (mCursor.getCount() == 0) {
            Utility.smallToastDanger(this, getResources().getString(R.string.NONE_PRINTER));
            mCursor.close();
            dbManager.closeDB();
        } else {
            // Each row overwrites mac, so with several saved devices the last row's address is
            // used.
            while (mCursor.moveToNext()) {

                mac = mCursor.getString(Utility.device("address"));
            }

            Cursor mCursor_1 = dbManager.showAgentData(codeAgent);
            // The map gets "codeAgent" and the last agent row's "name". If there is no agent row,
            // the map stays empty.
            while (mCursor_1.moveToNext()) {
                map.put("codeAgent", codeAgent);
                map.put("name", mCursor_1.getString(Utility.agent("name")));

            }

            mCursor_1.close();
            mCursor.close();
            dbManager.closeDB();
            // The dialog is shown on the UI thread before the worker thread starts the connection.
            Utility.startDialog(getResources().getString(R.string.PRINT_STORE), this);

            // Copied into a final local because the anonymous Runnable below can only capture
            // effectively final variables, and mac is reassigned in the loop.
            final String finalMac = mac;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Looper.prepare gives this worker thread its own message queue, which Android
                    // handlers and toasts created on the thread require.
                    Looper.prepare();
                    // The printer receives the device address, this activity, the agent map, the
                    // article list and the fixed string "furgone".
                    ClassPrintStore printer = new ClassPrintStore(finalMac, ActivityDepositStore.this, map, modelArticle, "furgone");
                    printer.doConnectionTest();
                    // Looper.loop blocks this thread and processes its queued messages until the
                    // looper is quit.
                    Looper.loop();
                    Looper.myLooper().quit();
                }
            }).start();
        }
    }

    /**
     * Starts a new instance of this same activity class with the same agent code.
     */
    public void activityVan(View view) {

        Intent intent = new Intent(getApplicationContext(), ActivityDepositStore.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);

    }

    public void activityGeneralStore(View view) {

        Intent intent = new Intent(getApplicationContext(), ActivityGeneralStore.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);

    }

    /**
     * Opens ActivityStore, the same screen that activityStore opens.
     */
    public void activityTotal(View view) {

        Intent intent = new Intent(getApplicationContext(), ActivityStore.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);

    }

    public void activityDocument(View view) {
        Intent intent = new Intent(getApplicationContext(), ActivityTentataVendita.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    public void activityStore(View view) {
        Intent intent = new Intent(getApplicationContext(), ActivityStore.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    public void activityHome(View view) {
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    public void activityClient(View view) {
        Intent intent = new Intent(getApplicationContext(), ActivityClient.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    public void activityZone(View view) {
        Intent intent = new Intent(getApplicationContext(), ActivityZone.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }


}
