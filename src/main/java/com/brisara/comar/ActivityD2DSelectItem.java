/*
 * Lets the user pick articles for one client and returns the picks to the calling screen. The
 * client arrives as a serialized map in the "mapClient" extra, and its "ragione_sociale" value
 * becomes the page title. On start it downloads articles when the local table is empty and a
 * connection exists; otherwise it builds a selectable adapter in the background, which
 * generateListDeposit shows and remembers. addItemToOrder and removeItemToOrder keep the list of
 * picks. confirm returns that list under "listToOrder" with result code 200, and back returns code
 * 404 with no data. search narrows the shown rows by code and description.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Map;

public class ActivityD2DSelectItem extends AppCompatActivity {

    String codeAgent;
    ListView listaArticle;
    Toolbar toolbar, toolbarSearch;
    TextView titlePage;
    /**
     * These fields hide Activity.RESULT_OK inside this class, so the caller receives 200 on
     * confirm and 404 on back and must compare against those numbers.
     */
    int RESULT_OK = 200, RESULT_BACK = 404;
    /**
     * Client row from the intent; its "ragione_sociale" entry sets the title, and the map is
     * handed to the list-building task.
     */
    Map<String, String> clientToSave;
    Map<String, String> globalClientData;
    /**
     * Picked articles in the order they were added. The whole ArrayList is put into the result
     * intent by confirm.
     */
    ArrayList<ModelD2DArticleSelected> modelArticleItemToOrder;
    /**
     * Last adapter passed to generateListDeposit; after a search this is the filtered adapter, and
     * refreshList reattaches that one.
     */
    AdapterD2DArticleSelected adapretGlobal;
    String FROM = "ActivityD2DSelectItem";
    /**
     * Static reference to the most recently created instance, reassigned on every onCreate.
     */
    static ActivityD2DSelectItem instanceActivityD2DSelectItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_item);

        instanceActivityD2DSelectItem = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarSearch = (Toolbar) findViewById(R.id.toolbarSearch);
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
        // The caller must supply "mapClient", because the title lines below read from it right
        // away.
        clientToSave = (Map<String, String>) getIntent().getSerializableExtra("mapClient");
        listaArticle = (ListView) findViewById(R.id.listArticle);

        titlePage = (TextView) findViewById(R.id.titlePage);
        titlePage.setText(clientToSave.get("ragione_sociale"));

        modelArticleItemToOrder = new ArrayList<>();
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        Cursor mCursor = dbManager.showAllArticle();
        // Empty table and online: download. Empty table and offline: toast only, so no list
        // appears. Rows present: build the selectable list from local articles.
        if (mCursor.getCount() == 0) {
            if (Utility.isConnectingToInternet(this)) {
                new AsyncOnlyDownloadArticle(codeAgent, this, FROM).execute();
            } else {
                Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
            }
        } else {
            new AsyncD2DGenerateDepostitSelected(this, codeAgent, codeAgent, clientToSave).execute();
        }
        mCursor.close();
        dbManager.closeDB();
    }

    /**
     * Hides the soft keyboard of the focused view, if any view has focus, before finishing.
     * getCurrentFocus returns null when nothing is focused, hence the guard.
     */
    public void back() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        Intent resReturn = new Intent();
        // Sends RESULT_BACK (404) with an empty intent, so the caller gets no picks.
        setResult(RESULT_BACK, resReturn);
        finish();
    }

    public void generateListDeposit(AdapterD2DArticleSelected adapterArticleModel) {

        listaArticle.setAdapter(adapterArticleModel);
        adapretGlobal = adapterArticleModel;
    }

    /**
     * ArrayList.add does not check for duplicates, so adding the same model twice stores it twice.
     */
    public void addItemToOrder(ModelD2DArticleSelected modelArticle) {

        modelArticleItemToOrder.add(modelArticle);

    }

    /**
     * Setting the same adapter again makes the ListView rebuild all its rows from the adapter's
     * current data.
     */
    public void refreshList() {
        listaArticle.setAdapter(adapretGlobal);

    }

    public void removeItemToOrder(ModelD2DArticleSelected modelArticle) {
        // ArrayList.remove deletes only the first element equal to the argument and does nothing
        // if none matches.
        modelArticleItemToOrder.remove(modelArticle);
    }

    public void hideSearch(View view) {
        toolbar.setVisibility(View.VISIBLE);
        toolbarSearch.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation_select_item, menu);
        return true;
    }

    /**
     * Returns the picks with RESULT_OK (200); if nothing was picked, the extra holds an empty
     * list.
     */
    public void confirm() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        }
        Intent resConfirm = new Intent();
        resConfirm.putExtra("listToOrder", modelArticleItemToOrder);
        setResult(RESULT_OK, resConfirm);
        finish();

    }

    public void search(View v) {
        // Both queries and the compared fields are upper-cased, so matching ignores case. For
        // example, typed "ab" becomes "AB" and matches code "XAB1". An empty field matches every
        // row, because contains("") is always true.
        String code = ((EditText) findViewById(R.id.searchCode)).getText().toString().toUpperCase();
        String desc = ((EditText) findViewById(R.id.searchDesc)).getText().toString().toUpperCase();
        // Filters the whole list of the last AsyncD2DGenerateDepostitSelected, keeping the picks.
        // Before any list is built there is nothing to filter.
        if (AsyncD2DGenerateDepostitSelected.adapter == null)
            return;
        ArrayList<ModelD2DArticleSelected> found = new ArrayList<>();
        for (int i = 0; i < AsyncD2DGenerateDepostitSelected.adapter.getCount(); i++) {
            ModelD2DArticleSelected model = AsyncD2DGenerateDepostitSelected.adapter.getItem(i);
            if (model.getCodeArticle().toUpperCase().contains(code) && model.getDescriptionArticle().toUpperCase().contains(desc)) {
                found.add(model);
            }
        }
        // Going through generateListDeposit also makes the filtered adapter the one refreshList
        // will reattach.
        generateListDeposit(new AdapterD2DArticleSelected(found, this, null));
    }

    /**
     * Same confirmation flow as the other screens: the check icon deletes the database file and
     * restarts login in a cleared task, and the close icon only dismisses the dialog.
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
                DBManager dbManager = new DBManager(ActivityD2DSelectItem.this);
                dbManager.openDB();

                boolean logout = deleteDatabase("comar_sqlite_database");

                if (logout) {
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Utility.smallToastDanger(ActivityD2DSelectItem.this, ActivityD2DSelectItem.this.getResources().getString(R.string.ERROR_LOGOUT));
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
     * changeToolbar swaps in the search toolbar, and confirm returns the picks; unknown ids return
     * false so the framework can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.logout:
                logout();
                return true;
            case R.id.changeToolbar:
                toolbar.setVisibility(View.GONE);
                toolbarSearch.setVisibility(View.VISIBLE);
                return true;
            case R.id.confirm:
                confirm();
                return true;
            default:
                return false;
        }
    }
}
