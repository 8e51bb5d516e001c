/*
 * Drives a load screen where an agent builds a list of products to order, checks each quantity
 * against stock figures, and sends the list as a JSON order. onCreate clears the local article
 * table and, when online, starts a background download; when matchGiacenze is called with stock
 * entries, it keeps them in articleToSaveGlobal. matchGiacenze, onActivityResult,
 * removeItemToOrder and refreshList all run the same two passes over the local product-to-order
 * table. The first pass rewrites each row's to_change flag from its stock; the second reads the
 * rows back into modelProducts, shows the total and sets a new adapter. sent reads those flags and
 * will not send while any product is flagged.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list built from the local order table in modelProducts and the stock entries in
 * articleToSaveGlobal; every refresh path rebuilds both the list and its adapter rather than
 * updating them in place.
 */
public class ActivityTentataVendita extends AppCompatActivity {
    /**
     * Set to the most recently created instance in onCreate and not cleared in this class, so with
     * several instances open it refers to the last one created.
     */
    static ActivityTentataVendita instanceTentataVendita;
    Toolbar toolbar;
    /**
     * codeAgent comes from the launching intent and is forwarded to every activity started from
     * here and to every order sent; FROM is fixed to this class name and passed to the download
     * task.
     */
    String codeAgent, FROM;
    FloatingActionButton fabAdd;
    BottomNavigationView bottomNav;
    AdapterProductToOrder adapter;
    ListView listToOrder;
    /**
     * Stays null until the first refresh pass fills it; sent treats null the same as an empty
     * list.
     */
    ArrayList<ModelProduct> modelProducts;
    /**
     * RESULT_OK is used as the request code in add and is matched against requestCode, not
     * resultCode, in onActivityResult; RESULT_BACK is not read anywhere in this class.
     */
    int RESULT_OK = 200, RESULT_BACK = 404; // codici per realizzare gli intent
    TextView totColli, titlePage;
    /**
     * Stock entries, each a map read through its key_articolo and quantita keys; while it is still
     * empty, every refresh pass finds no stock for any product and flags them all 1.
     */
    ArrayList<Map<String, String>> articleToSaveGlobal;

    /**
     * Sets up the views and listeners, then either resets the article table and starts the
     * download or shows a no-coverage toast; the order list itself is filled only by a later
     * refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_document);
        listToOrder = (ListView) findViewById(R.id.listToOrder);
        totColli = (TextView) findViewById(R.id.totColli);
        titlePage = (TextView) findViewById(R.id.titlePage);
        titlePage.setText(getResources().getString(R.string.CARICO));

        instanceTentataVendita = this;
        /* toolbar */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_nav);
        // The current tab is selected before the listener is attached, so this selection does not
        // trigger any navigation.
        bottomNav.setSelectedItemId(R.id.action_carico);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The client case has no return of its own and continues into the carico case, so
                // it also returns true; selecting carico itself only keeps the tab selected.
                switch (item.getItemId()) {
                    case R.id.action_client:
                        activityClient();
                    case R.id.action_carico:
                        return true;
                    case R.id.action_home:
                        activityHome();
                        return true;
                }
                return false;

            }
        });
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });
        // Read after the listeners are attached; they use codeAgent only when clicked, by which
        // point it has been set.
        codeAgent = getIntent().getStringExtra("codeAgent");
        FROM = "ActivityTentataVendita";


        // Reset before the connectivity check so the refresh methods always find a non-null list,
        // even when offline.
        articleToSaveGlobal = new ArrayList<>();
        if (Utility.isConnectingToInternet(this)) {
            DBManager dbManager = new DBManager(this);
            dbManager.openDB();
            // Local articles are wiped before the download task is started, and the DB is closed
            // as soon as execute returns.
            dbManager.deleteAllArticle();
            new AsyncOnlyDownloadArticle(codeAgent, this, FROM).execute();
            dbManager.closeDB();
        } else {
            Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }
    }

    /**
     * Stores the received stock list for all later refreshes, then runs the two-pass rebuild: the
     * first cursor updates to_change in the table, and the second re-queries so each ModelProduct
     * is built from the updated flag.
     */
    public void matchGiacenze(ArrayList<Map<String, String>> articleToSaveGlobal) {

        this.articleToSaveGlobal = articleToSaveGlobal;

        DBManager dbManager = new DBManager(this);
        dbManager.openDB();

        /* assegno a ciascun prodotto di TentataVendita il suo eventuale valore di giacenza */
        Cursor data = dbManager.showProductToOrder();
        while (data.moveToNext()) {
            String giacenza = "";
            // Scans every stock entry without stopping, so with duplicate key_articolo values the
            // last match decides; the article codes are compared after trimming both sides.
            for (int i = 0; i < articleToSaveGlobal.size(); i++) {

                if (data.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())) {
                    giacenza = Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                }
            }

            // Example: quantity 5 against stock 3 gives 5 > 3, so the row is flagged 1; quantity 3
            // against stock 3 is flagged 0; an article with no stock entry is flagged 1. Both
            // values must parse as integers, or parseInt throws and the refresh stops partway.
            if (giacenza.isEmpty() || Integer.parseInt(data.getString(Utility.productToOrder("quantity"))) > Integer.parseInt(giacenza)) {
                dbManager.updateProductToChande("1", data.getString(Utility.productToOrder("code_article")));
            } else {
                dbManager.updateProductNotChande("0", data.getString(Utility.productToOrder("code_article")));
            }
        }
        // Closed before the second query, so only one cursor over the table is open at a time.
        data.close();



        // A second query is needed because the first cursor was read before its rows were updated;
        // the flag that is shown, and later checked by sent, comes from this one.
        Cursor cursor = dbManager.showProductToOrder();
        modelProducts = new ArrayList<>();
        int totale = 0;

        while (cursor.moveToNext()) {

            String giacenza = "";
            for (int i = 0; i < articleToSaveGlobal.size(); i++) {
                if (cursor.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())) {
                    giacenza = Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                }
            }
            // totale sums the raw quantities of all rows, flagged or not; for example, rows of 4
            // and 6 show 10 in totColli.
            totale += Integer.parseInt(cursor.getString(Utility.productToOrder("quantity")));
            ModelProduct modelProduct = new ModelProduct(cursor.getString(Utility.productToOrder("code_article")),
                    cursor.getString(Utility.productToOrder("desctiprion_article")),
                    cursor.getString(Utility.productToOrder("quantity")),
                    cursor.getString(Utility.productToOrder("famiglia")),
                    cursor.getString(Utility.productToOrder("um")),
                    "0",
                    cursor.getString(Utility.productToOrder("to_change")),
                    "0");
            // The matched stock value, or an empty string when the article has no entry, is passed
            // to the model as its maximum quantity.
            modelProduct.setMaxQta(giacenza);
            modelProducts.add(modelProduct);
        }
        totColli.setText(totale + "");

        // A new adapter is created on each refresh instead of updating the old one with the
        // rebuilt list.
        adapter = new AdapterProductToOrder(modelProducts, this);
        listToOrder.setAdapter(adapter);

        cursor.close();
        dbManager.closeDB();
    }

    /**
     * Asks for confirmation in a custom dialog; only the check icon deletes the local database and
     * returns to login, while the close icon just dismisses the dialog.
     */
    public void logout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        final View mView = getLayoutInflater().inflate(R.layout.alert_layout, null);
        builder.setView(mView);
        TextView tx = (TextView) mView.findViewById(R.id.alert_poweroff);
        tx.setText(getResources().getString(R.string.CONFIRM_LOGOUT));

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        ImageView check = (ImageView) mView.findViewById(R.id.check);
        ImageView close = (ImageView) mView.findViewById(R.id.close);

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager dbManager = new DBManager(ActivityTentataVendita.this);
                dbManager.openDB();
                // The whole SQLite database is deleted by name while the DBManager opened above is
                // still open; that DBManager is closed only after the outcome is handled.
                boolean result = ActivityTentataVendita.this.deleteDatabase("comar_sqlite_database");
                if (result)
                {
                    Intent i = new Intent(getApplicationContext(), ActivityLogin.class);
                    // NEW_TASK together with CLEAR_TASK clears the existing task, so pressing back
                    // on the login screen does not return here.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                else {
                    Utility.smallToastDanger(ActivityTentataVendita.this, ActivityTentataVendita.this.getResources().getString(R.string.ERROR_LOGOUT));
                }
                dbManager.closeDB();
                alertDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Refreshes only when the request code matches the one used by add; the result code is not
     * checked, so any return from the product screen, including back, rebuilds the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_OK) {

            Utility.hideSoftKeyboard(this);

            DBManager dbManager = new DBManager(this);
            dbManager.openDB();

            /* assegno a ciascun prodotto di TentataVendita il suo eventuale valore di giacenza */
            Cursor data1 = dbManager.showProductToOrder();
            while (data1.moveToNext()) {
                String giacenza = "";
                for (int i = 0; i < articleToSaveGlobal.size(); i++) {
                    if (data1.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())) {
                        giacenza = Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                    }
                }

                if (giacenza.isEmpty() || Integer.parseInt(data1.getString(Utility.productToOrder("quantity"))) > Integer.parseInt(giacenza)) {
                    dbManager.updateProductToChande("1", data1.getString(Utility.productToOrder("code_article")));
                } else {
                    dbManager.updateProductNotChande("0", data1.getString(Utility.productToOrder("code_article")));
                }
            }
            data1.close();


            Cursor cursor = dbManager.showProductToOrder();
            modelProducts = new ArrayList<>();
            int totale = 0;
            while (cursor.moveToNext()) {

                String giacenza = "";
                for (int i = 0; i < articleToSaveGlobal.size(); i++) {
                    if (cursor.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())) {
                        giacenza = Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                    }
                }
                totale += Integer.parseInt(cursor.getString(Utility.productToOrder("quantity")));
                ModelProduct modelProduct = new ModelProduct(cursor.getString(Utility.productToOrder("code_article")),
                        cursor.getString(Utility.productToOrder("desctiprion_article")),
                        cursor.getString(Utility.productToOrder("quantity")),
                        cursor.getString(Utility.productToOrder("famiglia")),
                        cursor.getString(Utility.productToOrder("um")),
                        "0",
                        cursor.getString(Utility.productToOrder("to_change")),
                        "0");
                modelProduct.setMaxQta(giacenza);

                modelProducts.add(modelProduct);
            }
            totColli.setText(totale + "");
            adapter = new AdapterProductToOrder(modelProducts, this);
            listToOrder.setAdapter(adapter);
            cursor.close();
            dbManager.closeDB();
        }
    }

    /**
     * Deletes the product's row by article code and, only if the delete succeeds, repeats the same
     * flag update and list rebuild; on failure the list is left unchanged and an error toast is
     * shown.
     */
    public void removeItemToOrder(ModelProduct modelProduct) {
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        if (dbManager.deleteProductToOrder(modelProduct.getCodeArticle())) {

            /* assegno a ciascun prodotto di TentataVendita il suo eventuale valore di giacenza */
            Cursor data1 = dbManager.showProductToOrder();
            while (data1.moveToNext()) {
                String giacenza = "";
                for (int i = 0; i < articleToSaveGlobal.size(); i++) {
                    if (data1.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())) {
                        giacenza = Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                    }
                }

                if (giacenza.isEmpty() || Integer.parseInt(data1.getString(Utility.productToOrder("quantity"))) > Integer.parseInt(giacenza)) {
                    dbManager.updateProductToChande("1", data1.getString(Utility.productToOrder("code_article")));
                } else {
                    dbManager.updateProductNotChande("0", data1.getString(Utility.productToOrder("code_article")));
                }
            }
            data1.close();


            Cursor cursor = dbManager.showProductToOrder();
            modelProducts = new ArrayList<>();
            int totale = 0;
            while (cursor.moveToNext()) {

                String giacenza = "";
                for (int i = 0; i < articleToSaveGlobal.size(); i++) {
                    if (cursor.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())) {
                        giacenza = Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                    }
                }

                totale += Integer.parseInt(cursor.getString(Utility.productToOrder("quantity")));
                ModelProduct modelProduct1 = new ModelProduct(cursor.getString(Utility.productToOrder("code_article")),
                        cursor.getString(Utility.productToOrder("desctiprion_article")),
                        cursor.getString(Utility.productToOrder("quantity")),
                        cursor.getString(Utility.productToOrder("famiglia")),
                        cursor.getString(Utility.productToOrder("um")),
                        "0",
                        cursor.getString(Utility.productToOrder("to_change")),
                        "0");
                modelProduct1.setMaxQta(giacenza);
                modelProducts.add(modelProduct1);
            }
            totColli.setText(totale + "");


            adapter = new AdapterProductToOrder(modelProducts, this);
            listToOrder.setAdapter(adapter);
            cursor.close();
        } else {
            Utility.smallToastDanger(this, getResources().getString(R.string.DELETE_ERROR));
        }
        // The DB is closed on both paths, while the second cursor exists and is closed only in the
        // success branch.
        dbManager.closeDB();
    }

    /**
     * Opens the product picker for the current agent; its return is handled in onActivityResult
     * under request code RESULT_OK, which is 200.
     */
    public void add() {
        Intent i = new Intent(getApplicationContext(), ActivityProductToSell.class);
        i.putExtra("codeAgent", codeAgent);
        startActivityForResult(i, RESULT_OK);
    }

    /**
     * Sends the current order only when the list is non-empty and no product is flagged; the flags
     * are read from modelProducts rather than the database, so they reflect the last refresh.
     */
    public void sent() throws JSONException {

        if (modelProducts == null || modelProducts.size() == 0) {
            Utility.longToast(this, getResources().getString(R.string.EMPTY_ORDER));
        } else {
            boolean isChange = false;

            // Checks every product rather than stopping at the first flagged one; to_change must
            // hold an integer string, and the refresh passes write 1 or 0.
            for (int i = 0; i < modelProducts.size(); i++) {
                ModelProduct modelProduct = modelProducts.get(i);
                System.out.println("PRODUCT TO CHANGE => " + modelProduct.getToChange());
                if (Integer.parseInt(modelProduct.getToChange()) == 1) {
                    isChange = true;
                }
            }


            // When any product is flagged, only the stock-change dialog is shown and nothing is
            // sent until a later call finds no flags.
            if (isChange) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
                final View mView = getLayoutInflater().inflate(R.layout.alert_text, null);
                builder.setView(mView);

                TextView tx = (TextView) mView.findViewById(R.id.alert_poweroff);
                tx.setText(getResources().getString(R.string.STOCK_CHANGE));

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                Button close = (Button) mView.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            } else {

                // Scans the database rows, not modelProducts, for an article code containing WB_
                // to decide the value of isD2DOrder.
                DBManager dbManager = new DBManager(this);
                dbManager.openDB();
                boolean isD2DOrder = false;

                Cursor cursor = dbManager.showProductToOrder();
                while (cursor.moveToNext()) {
                    if (cursor.getString(Utility.productToOrder("code_article")).contains("WB_")) {
                        isD2DOrder = true;
                    }
                }
                cursor.close();
                dbManager.closeDB();
                // Both branches build the same head and body with CLI-ORDAGE; the only difference
                // is the isD2DOrder value passed to AsyncSentOrderFromAgent.
                if (!isD2DOrder) {

                    JSONObject parentObjDocument = new JSONObject();
                    parentObjDocument.put("head", Utility.headerOrder(this, codeAgent, "CLI-ORDAGE"));
                    parentObjDocument.put("body", Utility.bodyOrder(this, codeAgent, "CLI-ORDAGE"));

                    new AsyncSentOrderFromAgent(this, codeAgent, parentObjDocument.toString(), isD2DOrder).execute();
                } else {
                    JSONObject parentObjDocument = new JSONObject();
                    parentObjDocument.put("head", Utility.headerOrder(this, codeAgent, "CLI-ORDAGE"));
                    parentObjDocument.put("body", Utility.bodyOrder(this, codeAgent, "CLI-ORDAGE"));

                    new AsyncSentOrderFromAgent(this, codeAgent, parentObjDocument.toString(), isD2DOrder).execute();

                }
            }
        }
    }

    /**
     * Builds the order with the d2d header and body helpers and CLI-ORDWEB, and passes false as
     * the last argument of the send task.
     */
    public void generateJSOND2D() throws JSONException {
        JSONObject parentObjDocument = new JSONObject();
        parentObjDocument.put("head", Utility.d2dHeaderOrder(this, codeAgent, "CLI-ORDWEB"));
        parentObjDocument.put("body", Utility.d2dBodyOrder(this, codeAgent, "CLI-ORDWEB"));

        new AsyncSentOrderFromAgent(this, codeAgent, parentObjDocument.toString(), false).execute();
    }

    /**
     * Repeats the two-pass rebuild of matchGiacenze using the stock list already stored, so it can
     * run after the order table changes without fetching new stock data.
     */
    public void refreshList() {
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();

        /* assegno a ciascun prodotto di TentataVendita il suo eventuale valore di giacenza */
        Cursor data1 = dbManager.showProductToOrder();
        while (data1.moveToNext()) {
            String giacenza = "";
            for (int i = 0; i < articleToSaveGlobal.size(); i++) {
                if (data1.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())) {
                    giacenza = Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                }
            }

            // Strict comparison: only a quantity above stock, or a product with no stock, is flagged "1".
            if (giacenza.isEmpty() || Integer.parseInt(data1.getString(Utility.productToOrder("quantity"))) > Integer.parseInt(giacenza)) {
                dbManager.updateProductToChande("1", data1.getString(Utility.productToOrder("code_article")));
            } else {
                dbManager.updateProductNotChande("0", data1.getString(Utility.productToOrder("code_article")));
            }
        }
        data1.close();


        Cursor cursor = dbManager.showProductToOrder();
        modelProducts = new ArrayList<>();
        int totale = 0;

        while (cursor.moveToNext()) {

            String giacenza = "";
            for (int i = 0; i < articleToSaveGlobal.size(); i++) {
                if (cursor.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())) {
                    giacenza = Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                }
            }
            totale += Integer.parseInt(cursor.getString(Utility.productToOrder("quantity")));
            ModelProduct modelProduct = new ModelProduct(cursor.getString(Utility.productToOrder("code_article")),
                    cursor.getString(Utility.productToOrder("desctiprion_article")),
                    cursor.getString(Utility.productToOrder("quantity")),
                    cursor.getString(Utility.productToOrder("famiglia")),
                    cursor.getString(Utility.productToOrder("um")),
                    "0",
                    cursor.getString(Utility.productToOrder("to_change")),
                    "0");
            modelProduct.setMaxQta(giacenza);
            modelProducts.add(modelProduct);
        }
        totColli.setText(totale + "");

        adapter = new AdapterProductToOrder(modelProducts, this);
        listToOrder.setAdapter(adapter);

        cursor.close();
        dbManager.closeDB();
    }

    /**
     * Starts a new instance of this same activity, as activityTentataVendita also does; the new
     * instance runs onCreate again, which replaces instanceTentataVendita and, when online, clears
     * the local articles and starts a new download.
     */
    public void activityDocument(View view) {
        Intent i = new Intent(getApplicationContext(), ActivityTentataVendita.class);
        i.putExtra("codeAgent", codeAgent);
        this.startActivity(i);
    }

    public void activityTentataVendita(View view) {
        Intent i = new Intent(getApplicationContext(), ActivityTentataVendita.class);
        i.putExtra("codeAgent", codeAgent);
        this.startActivity(i);
    }

    /**
     * Each navigation method forwards codeAgent as an extra and starts the target without
     * finishing this activity.
     */
    public void activityEvadere(View view) {
        Intent i = new Intent(getApplicationContext(), ActivityEvadere.class);
        i.putExtra("codeAgent", codeAgent);
        this.startActivity(i);
    }

    public void activityStore(View view) {
        Intent i = new Intent(getApplicationContext(), ActivityStore.class);
        i.putExtra("codeAgent", codeAgent);
        this.startActivity(i);

    }

    public void activityHome() {
        Intent i = new Intent(getApplicationContext(), ActivityMain.class);
        i.putExtra("codeAgent", codeAgent);
        this.startActivity(i);

    }

    public void activityClient() {
        Intent i = new Intent(getApplicationContext(), ActivityClient.class);
        i.putExtra("codeAgent", codeAgent);
        this.startActivity(i);

    }

    public void activityZone(View view) {
        Intent i = new Intent(getApplicationContext(), ActivityZone.class);
        i.putExtra("codeAgent", codeAgent);
        this.startActivity(i);

    }

    /**
     * Inflates the carico menu, whose logout and sendOrder items are handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_carico, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.logout:
                logout();
                return true;
            case R.id.sendOrder:
                // A JSONException raised while building the order is only printed, and the item is
                // still reported as handled.
                try {
                    sent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
        }

        // Any other item id returns false without calling the superclass.
        return false;
    }
}
