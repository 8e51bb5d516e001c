/*
 * Shows past documents for one client and destination. onCreate reads the client context from the
 * intent and, when online, starts AsyncGetHeadPastOrder to fetch the documents. generateList and
 * generateAlertList receive ready adapters: the first shows the document list, the second shows
 * the rows of one document in a dialog. Confirming that dialog returns modelArticleItemToOrder to
 * the caller with result code 210 and closes the screen. The back arrow instead starts
 * ActivityNewOrder with the same context values.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class ActivityPastOrder extends AppCompatActivity {

    /**
     * Set in onCreate so other classes can reach the current instance.
     */
    static ActivityPastOrder instancePastOrder;
    TextView titlePage;
    Toolbar toolbar;
    ListView lista;
    ListView listaItem;
    ArrayList<ModelArticleSelected> modelArticleItemToOrder;
    String codeAgent, ragSoc, codeDest, codeDitta, codeClient;
    boolean isPrevendita;
    /**
     * Result code sent back with the chosen articles; the caller has to check for 210.
     */
    int RESULT_HISTORY_OK = 210;
    AdapterPastArticle adapretGlobal;
    String FROM = "ActivityPastOrder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_order);

        lista = findViewById(R.id.listPastOrder);
        instancePastOrder = this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        Intent intent = getIntent();
        codeAgent = intent.getStringExtra("codeAgent");
        codeClient = intent.getStringExtra("codeClient");
        codeDest = intent.getStringExtra("codeDest");
        codeDitta = intent.getStringExtra("codeDitta");
        // The flag travels as a string. parseBoolean gives true only for "true" in any letter
        // case, and false for null or any other value; back writes the flag in the same string
        // form.
        isPrevendita = Boolean.parseBoolean(intent.getStringExtra("isPrevendita"));
        ragSoc = intent.getStringExtra("ragSoc");

        titlePage = findViewById(R.id.titlePage);
        titlePage.setText(ragSoc);

        modelArticleItemToOrder = new ArrayList<>();

        // Without a connection nothing is loaded, and the list keeps no adapter.
        if (Utility.isConnectingToInternet(this)) {
            new AsyncGetHeadPastOrder(this, codeAgent, codeClient, codeDest).execute();
        } else {
            Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }

    }

    public void generateList(AdapterPastOrder adapter) {
        lista.setAdapter(adapter);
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
                DBManager dataBaseManager = new DBManager(ActivityPastOrder.this);
                dataBaseManager.openDB();
                // Deletes the database by file name through Context.deleteDatabase, which returns
                // false when nothing was deleted.
                boolean result = deleteDatabase("comar_sqlite_database");
                if (result) {
                    Intent i = new Intent(getApplicationContext(), ActivityLogin.class);
                    // NEW_TASK with CLEAR_TASK empties the task, so back cannot reach screens of
                    // the logged-out user.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    Utility.smallToastDanger(ActivityPastOrder.this, getResources().getString(R.string.ERROR_LOGOUT));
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
     * Shows the rows of one document in a dialog and retitles the page; for example, document 12
     * with date value D gives "Documento numero 12 del D". Only nDoc and docDate feed the title,
     * and closing the dialog does not restore the previous title.
     */
    public void generateAlertList(AdapterPastArticle adapter, String nDoc, String typeDoc, ArrayList<ModelArticleSelected> modelAdapter, String docDate) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, 5);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alert_past_item, null);
        alertDialogBuilder.setView(alertLayout);
        titlePage.setText("Documento numero " + nDoc + " del " + docDate);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        listaItem = alertLayout.findViewById(R.id.listPastOrderItem);

        listaItem.setAdapter(adapter);

        // The adapter is kept in a field so it stays reachable after the dialog is built.
        adapretGlobal = adapter;
        ImageView addList = alertLayout.findViewById(R.id.aggiugni);
        ImageView cancel = alertLayout.findViewById(R.id.chiudi);

        addList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The ArrayList goes in as a Serializable extra, so its elements must be
                // serializable too. It is the list created empty in onCreate.
                intent.putExtra("listToOrder", modelArticleItemToOrder);
                setResult(RESULT_HISTORY_OK, intent);
                // The result is set before finish so the caller receives it, and the dialog is
                // dismissed in the same click.
                finish();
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
     * Starts ActivityNewOrder again with the same client context instead of finishing, and passes
     * isPrevendita back as a string.
     */
    public void back() {
        Intent i = new Intent(getApplicationContext(), ActivityNewOrder.class);
        i.putExtra("codeAgent", codeAgent);
        i.putExtra("codeClient", codeClient);
        i.putExtra("codeDest", codeDest);
        i.putExtra("codeDitta", codeDitta);
        i.putExtra("isPrevendita", Boolean.toString(isPrevendita));
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.navigation_only_logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only logout is handled; other items return false for default handling.
        switch (item.getItemId()) {
            case R.id.logout:
                logout();
                return true;
            default:
                return false;
        }
    }



}
