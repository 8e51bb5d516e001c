/*
 * Lists the agent's clients for a new sale, for the agent given in the "codeAgent" extra. On start
 * it counts the local client rows. If there are none and a connection exists, it downloads them in
 * the background; if rows exist, it builds the list adapter in the background instead.
 * generateList receives the finished adapter, and resultDownload reruns the build step. sync wipes
 * the local clients and downloads them again, and search hands both search fields to a background
 * filter. Logout deletes the whole local SQLite database and restarts the login screen in a fresh
 * task.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brisara.comar.fiscalCode.database.AndroidCFDB;

import java.util.HashMap;
import java.util.Map;

public class ActivityD2DNewSell extends AppCompatActivity {

    private AndroidCFDB database;
    EditText searchAddress, searchRagSoc;
    FloatingActionButton fabAdd;
    /**
     * Agent code read from the intent in onCreate, then forwarded unchanged to every async task
     * and every screen this one starts.
     */
    String codeAgent;
    ListView listaClienti;
    Toolbar toolbar, toolbarSearch;
    TextView titlePage;
    /**
     * Caller name passed as the last argument to each async task this screen starts.
     */
    String FROM =  "ActivityD2DNewSell";
    /**
     * Static reference to the most recently created instance, reassigned on every onCreate.
     */
    static ActivityD2DNewSell instanceActivityD2DNewSell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d2d_new_sell);

        instanceActivityD2DNewSell = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarSearch = (Toolbar) findViewById(R.id.toolbarSearch);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the page title is shown in the titlePage TextView
        // set just below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        titlePage = (TextView) findViewById(R.id.titlePage);
        titlePage.setText(getResources().getString(R.string.TITLE_D2D_NEW_SEL));


        codeAgent = getIntent().getStringExtra("codeAgent");
        listaClienti = (ListView) findViewById(R.id.listaClienti);

        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        // The cursor is used only for its row count and is closed before the database, at the end
        // of this block.
        Cursor mCursor = dbManager.d2dShowAllClient();
        // Empty table and online: download first. Empty table and offline: only a toast, and the
        // list stays empty. Any rows: build the list from local data without a network check.
        if (mCursor.getCount() == 0) {
            if (Utility.isConnectingToInternet(this)) {
                new AsyncD2DOnlyDownloadClient(this, codeAgent, FROM).execute();
            } else {
                Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
            }
        } else {
            new AsyncD2DGenerateClient(this, codeAgent, FROM).execute();
        }
        mCursor.close();
        dbManager.closeDB();

        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewClient();
            }
        });


    }

    /**
     * Attaching a new adapter replaces whatever list was shown, including a filtered one.
     */
    public void generateList(AdapterD2DClient adapterClient) {
        listaClienti.setAdapter(adapterClient);
    }

    /**
     * Starts the same background list build that onCreate uses when clients exist locally; it is
     * public, so code outside this class can trigger it once a download has stored new rows.
     */
    public void resultDownload() {
        new AsyncD2DGenerateClient(this, codeAgent, FROM).execute();
    }

    /**
     * The connection is checked before anything is deleted, so going offline leaves the local
     * clients intact. The table is emptied before the download starts, so the download refills an
     * empty table.
     */
    public void sync() {

        if (Utility.isConnectingToInternet(this)) {
            DBManager dbManager = new DBManager(this);
            dbManager.openDB();
            dbManager.deleteAllClientD2D();
            dbManager.closeDB();
            new AsyncD2DOnlyDownloadClient(this, codeAgent,FROM).execute();
        } else {
            Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }
    }

    /**
     * Asks for confirmation in a dialog built from alert_layout. The check icon deletes the
     * database file and the close icon only dismisses the dialog.
     */
    public void logout() {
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
                DBManager dbManager = new DBManager(ActivityD2DNewSell.this);
                dbManager.openDB();

                // deleteDatabase returns false when the file could not be deleted; in that case
                // the user stays here and sees an error toast.
                boolean logout = deleteDatabase("comar_sqlite_database");

                if (logout) {
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    // NEW_TASK together with CLEAR_TASK removes every screen of the old task, so
                    // back cannot return to screens that read the deleted database.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Utility.smallToastDanger(ActivityD2DNewSell.this, ActivityD2DNewSell.this.getResources().getString(R.string.ERROR_LOGOUT));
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
     * Empty fields are passed as empty strings, never as null, under the keys "ragSoc" and
     * "indirizzo", which the filter task receives as its map.
     */
    public void search(View v) {
        EditText searchRagSoc = (EditText) findViewById(R.id.searchRagSoc);
        EditText searchIndirizzo = (EditText) findViewById(R.id.searchIndirizzo);

        Map<String, String> filterData = new HashMap<>();
        filterData.put("ragSoc", searchRagSoc.getText().toString());
        filterData.put("indirizzo", searchIndirizzo.getText().toString());
        new AsyncD2DFilterClient(filterData, this, codeAgent, FROM).execute();
    }


    /**
     * Starts a new ActivityD2D with the agent code instead of finishing, so this screen stays in
     * the back stack.
     */
    public void back(){
        Intent intent = new Intent(getApplicationContext(), ActivityD2D.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    public void createNewClient() {
        Intent intent = new Intent(getApplicationContext(), ActivityD2DCreateClient.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    /**
     * Undoes the search menu action by showing the main toolbar again.
     */
    public void hideSearch(View view) {
        toolbar.setVisibility(View.VISIBLE);
        toolbarSearch.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation_client_d2d, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; unknown ids return false so the framework can
        // handle them.
        switch (item.getItemId()) {
            case R.id.logout:
                logout();
                return true;
            case R.id.sync:
                sync();
                return true;
            case R.id.search:
                toolbar.setVisibility(View.GONE);
                toolbarSearch.setVisibility(View.VISIBLE);
                return true;
            case R.id.delivered:

                return true;
            default:
                return false;
        }
    }


}
