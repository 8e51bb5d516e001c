/*
 * Builds a sales order for one client. Items come back from ActivityD2DSelectItem through
 * onActivityResult, are appended to modelArticleToOrder, are shown through
 * AdapterD2DArticleToOrder and are totalled as net plus VAT into totaleOrdine and importoTotale.
 * removeItemToOrder and updatePriceTotal rerun the same totalling whenever the list changes. The
 * send menu item runs confirmOrder, which asks for a payment method and starts
 * AsyncD2DDownloadLastDocForType. sentOrderToPrint takes a document number and reads importoTotale
 * and paymentMethodSelected, so it depends on both having been set. It then reads the printer
 * address and agent data through DBManager, captures a signature and prints on a background thread
 * through ClassD2DPrintOrder.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Holds the order state for one client across activity results; every total is recomputed from
 * modelArticleToOrder rather than kept as a running sum.
 */
public class ActivityD2DNewOrder extends AppCompatActivity {

    //**************************************************************************
    //Costanti utilizzate per il recall di ActivityForResult(),
    //E RELATIVI STATI A CUI CORRISPONDONO[COSTANTE>>>ACTY CHIAMATE]
    //**************************************************************************
    int RESULT_OK = 200; //ADD
    int RESULT_BACK = 404;
    /**
     * Matched by case 210 in onActivityResult, which handles that result exactly like case 200.
     */
    int RESULT_HISTORY_OK = 210;
    //**************************************************************************

    static ActivityD2DNewOrder instanceActivityD2DNewOrder;

    /**
     * Raw items returned by the picker; replaced on every result and only used to build new
     * entries for modelArticleToOrder.
     */
    ArrayList<ModelD2DArticleSelected>modelArticleSelectResult;
    /**
     * The order itself: results are appended to it and never cleared, so picking an article that
     * is already present adds another row; the adapter and every total are derived from this list.
     */
    ArrayList<ModelD2DArticleToOrder> modelArticleToOrder;
    AdapterD2DArticleToOrder adapter;
    TextView totaleOrdine;
    TextView ragSoc, typePay, accontoEdit;

    ListView listToOrder;
    /**
     * Client record read from the mapClient extra; onCreate dereferences it immediately, so the
     * caller must supply it.
     */
    Map<String,String> clientToSave;

    /**
     * ARRIVED holds the FROM extra naming the calling screen, which back() uses to choose where to
     * go; codeAgent is forwarded to every screen this activity starts.
     */
    String codeAgent, ARRIVED;

    FloatingActionButton fabAdd;

    /**
     * Formatted net-plus-VAT total from the last recalculation; shown in the payment dialog hint
     * and sent to the printer as importo.
     */
    String importoTotale;

    Toolbar toolbar;

    /**
     * Text typed or chosen in the payment dialog; set only after confirmOrder's check button
     * accepts a non-empty value.
     */
    String paymentMethodSelected;

    BluetoothAdapter bluetoothAdapter;
    /**
     * Wires the toolbar and the add button and reads the intent extras; the article list starts
     * empty and nothing is totalled until the first picker result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d2d_new_order);

        ragSoc = (TextView)  findViewById(R.id.titlePage);
        instanceActivityD2DNewOrder = this;
        //**************************************************************************
        //SETTAGGI NECESSARI PER EFFETTUARE OVERRIDE SUL TOOLBAR
        //**************************************************************************
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The default title is hidden because the client's ragione_sociale is shown in titlePage
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));


        // The toolbar back arrow goes through back(), which routes by the FROM extra.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { back(); }
        });
        //**************************************************************************

        //**************************************************************************
        //GESTIONE INTENT E RECUPERO PARAMETRI ARRIVATI DA ACTYVITY PRECEDENTE
        //**************************************************************************
        Intent intent = getIntent();
        ARRIVED = intent.getStringExtra("FROM");
        codeAgent = intent.getStringExtra("codeAgent");
        clientToSave = (Map<String, String>) getIntent().getSerializableExtra("mapClient");
        // Throws NullPointerException when mapClient was not supplied, because clientToSave is
        // used here without a null check.
        System.out.println("COIDE CLIENTE >> "+ clientToSave.get("client_code"));
        //**************************************************************************

        // Setting ragioneSociale Client
        ragSoc.setText(clientToSave.get("ragione_sociale"));

        listToOrder = findViewById(R.id.listToOrder);
        // Starts empty; only onActivityResult adds rows.
        modelArticleToOrder = new ArrayList<>();

        totaleOrdine = findViewById(R.id.totOrd);
        typePay = findViewById(R.id.pagamento);
        accontoEdit = findViewById(R.id.acconto);


        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    add();
            }
        });
    }


    /**
     * Starts the screen named by ARRIVED again, passing only codeAgent. A FROM value that matches
     * neither case does nothing, and a missing one makes the String switch throw
     * NullPointerException. This activity is not finished here.
     */
    public void back() {
        switch (ARRIVED) {
            case "ActivityD2DCreateClient":
                Intent createClinet = new Intent(getApplicationContext(), ActivityD2DCreateClient.class);
                createClinet.putExtra("codeAgent", codeAgent);
                startActivity(createClinet);
                break;
            case "ActivityD2DNewSell":
                Intent createSell = new Intent(getApplicationContext(), ActivityD2DNewSell.class);
                createSell.putExtra("codeAgent", codeAgent);
                startActivity(createSell);
                break;
        }
    }



    /**
     * Opens the item picker with the agent code and client map; the picked list comes back to
     * onActivityResult case 200 because RESULT_OK is the request code.
     */
    public void add() {
        Intent in = new Intent(getApplicationContext(), ActivityD2DSelectItem.class);

        in.putExtra("codeAgent", codeAgent);
        in.putExtra("mapClient", (Serializable) clientToSave);

        startActivityForResult(in, RESULT_OK);



    }


    /**
     * Asks for confirmation in a custom dialog. On confirm it deletes the local database
     * comar_sqlite_database and, only if the deletion succeeds, restarts at ActivityLogin;
     * otherwise it shows an error toast. Undo just closes the dialog.
     */
    public void logout() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_layout, null);
        dialogBuilder.setView(dialogView);


        TextView alertMSG = (TextView) dialogView.findViewById(R.id.alert_poweroff);
        alertMSG.setText(getResources().getString(R.string.CONFIRM_LOGOUT));

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        ImageView btnCheck = (ImageView) dialogView.findViewById(R.id.check);
        ImageView btnUndo = (ImageView) dialogView.findViewById(R.id.close);

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancella il database locale e torna al login
                DBManager dbManager = new DBManager(ActivityD2DNewOrder.this);
                // Opened before deleteDatabase and closed after it in both branches, so the
                // DBManager connection is always released before the dialog goes away.
                dbManager.openDB();

                if (deleteDatabase("comar_sqlite_database")) {
                    Intent in = new Intent(getApplicationContext(), ActivityLogin.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity of the task, this
                    // one included, so back cannot return to the order screen.
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                }
                else {
                    Utility.smallToastDanger(ActivityD2DNewOrder.this, getResources().getString(R.string.ERROR_LOGOUT));
                }
                dbManager.closeDB();

                alertDialog.dismiss();
            }
        });
        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }



    /**
     * Handles picker results under request codes 200 and 210 with identical steps; any other code,
     * including 1000 from the Bluetooth enable request, falls through the switch and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 200:
                // A return without data leaves the order and the total untouched.
                if (data == null)
                    break;
                Utility.hideSoftKeyboard(ActivityD2DNewOrder.this);
                modelArticleSelectResult = new ArrayList<>();
                // This assignment replaces the list created just above; a missing listToOrder
                // extra yields null and skips the whole update.
                modelArticleSelectResult = (ArrayList<ModelD2DArticleSelected>) data.getSerializableExtra("listToOrder");
                if (modelArticleSelectResult != null) {
                    for (int k = 0; k < modelArticleSelectResult.size(); k++) {
                        ModelD2DArticleSelected at = modelArticleSelectResult.get(k);

                        // Each pick becomes an order row with the picked quantity in both quantity
                        // arguments and fixed 0 and 0.0 for the two arguments after IVA.
                        ModelD2DArticleToOrder article = new ModelD2DArticleToOrder(
                                at.getCodeArticle(), at.getDescriptionArticle(),
                                at.getQtaToOrder(), at.getQtaToOrder(), at.getPrezzo(),
                                at.getIva(), 0, 0.0, at.getUm(), at.getLotto(), at.getPREZZO_REALE(), at.getSCONTO());

                        modelArticleToOrder.add(article);

                    }
                    // Net and VAT are recomputed over the whole list, not only the new rows, so
                    // the total stays correct after appending.
                    double res = 0;
                    double ivaTot = 0;
                    for (int i = 0; i < modelArticleToOrder.size(); i++) {
                        ModelD2DArticleToOrder a = modelArticleToOrder.get(i);
                        String coldUaltity = a.getCodeQuantita();
                        // The quantity must be an integer string: a value such as 1.5 throws
                        // NumberFormatException here and aborts the whole recalculation.
                        int qtaCold = Integer.parseInt(coldUaltity);
                        // A price of / marks a row with no price; such a row adds nothing to
                        // either total.
                        if (!a.getPrezzo().equals("/")) {
                            // Omaggio 0 adds price times quantity to the net and that amount times
                            // the IVA percentage to the VAT; 1 adds no net but still adds the full
                            // VAT; 2 adds nothing. Example: price € 10,50, quantity 2 and IVA 22
                            // give 21.00 net and 4.62 VAT for case 0, but only 4.62 for case 1.
                            switch (a.getOmaggio()) {
                                case 0:
                                    // The euro sign is removed, spaces are trimmed and the decimal
                                    // comma becomes a dot, so € 10,50 parses as 10.50; a price
                                    // with both a thousands dot and a comma, like 1.234,50,
                                    // becomes 1.234.50 and fails to parse.
                                    res = res + (Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", ".")) * Double.parseDouble(a.getCodeQuantita()));
                                    ivaTot = ivaTot + ((Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", ".")) * Double.parseDouble(a.getCodeQuantita())) * (Double.parseDouble(a.getIva()) / 100));
                                    break;
                                case 1:
                                    res = res + (Double.parseDouble("0"));
                                    ivaTot = ivaTot + (Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", ".")) * (Double.parseDouble(a.getCodeQuantita())) * (Double.parseDouble(a.getIva()) / 100));
                                    break;
                                case 2:
                                    res = res + ((Double.parseDouble("0") * Double.parseDouble(a.getCodeQuantita())));
                                    ivaTot = ivaTot + (((Double.parseDouble("0")) * (Double.parseDouble(a.getCodeQuantita()))) * (Double.parseDouble("0") / 100));
                                    break;
                            }
                            switch (a.getOmaggio()) {
                                case 0:
                                    Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", "."));
                                    Double.parseDouble(a.getCodeQuantita());
                                    Double.parseDouble(a.getIva());

                                    break;
                                case 1:
                                    Double.parseDouble("0");
                                    Double.parseDouble(a.getCodeQuantita());
                                    Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", "."));
                                    Double.parseDouble(a.getIva());

                                    break;
                                case 2:
                                    Double.parseDouble("0");
                                    Double.parseDouble(a.getCodeQuantita());

                                    break;
                            }
                        }
                    }

                    // Rounds to two decimals through cents: a sum of 4.6199 becomes 461.99, which
                    // Math.round makes 462, which becomes 4.62 before Utility.formattingValue
                    // formats it and the euro sign is appended.
                    totaleOrdine.setText(Utility.formattingValue(String.valueOf(Math.round((res + ivaTot) * 100) / 100.0)) + " €");

                    // The same rounded value is stored without the euro suffix, so confirmOrder
                    // and sentOrderToPrint can reuse it.
                    importoTotale = Utility.formattingValue(String.valueOf(Math.round((res + ivaTot) * 100) / 100.0));

                    // A new adapter is set after each result instead of notifying the old one, so
                    // the list view always shows the whole current list.
                    adapter = new AdapterD2DArticleToOrder(modelArticleToOrder, this);
                    listToOrder.setAdapter(adapter);
                }
                break;
            // Runs the same steps as case 200 for results returned under request code 210,
            // appending to the same order list.
            case 210:
                if (data == null)
                    break;
                Utility.hideSoftKeyboard(ActivityD2DNewOrder.this);
                modelArticleSelectResult = new ArrayList<>();
                modelArticleSelectResult = (ArrayList<ModelD2DArticleSelected>) data.getSerializableExtra("listToOrder");
                if (modelArticleSelectResult != null) {
                    for (int k = 0; k < modelArticleSelectResult.size(); k++) {
                        ModelD2DArticleSelected at = modelArticleSelectResult.get(k);

                        ModelD2DArticleToOrder article = new ModelD2DArticleToOrder(
                                at.getCodeArticle(), at.getDescriptionArticle(),
                                at.getQtaToOrder(), at.getQtaToOrder(), at.getPrezzo(),
                                at.getIva(), 0, 0.0, at.getUm(), at.getLotto(), at.getPREZZO_REALE(), at.getSCONTO());

                        modelArticleToOrder.add(article);

                    }
                    double res = 0;
                    double ivaTot = 0;
                    for (int i = 0; i < modelArticleToOrder.size(); i++) {
                        ModelD2DArticleToOrder a = modelArticleToOrder.get(i);
                        String coldUaltity = a.getCodeQuantita();
                        // As in case 200, a non-integer quantity throws here and stops the update.
                        int qtaCold = Integer.parseInt(coldUaltity);
                        // Rows priced / are skipped by the totals.
                        if (!a.getPrezzo().equals("/")) {
                            switch (a.getOmaggio()) {
                                case 0:
                                    res = res + (Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", ".")) * Double.parseDouble(a.getCodeQuantita()));
                                    ivaTot = ivaTot + ((Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", ".")) * Double.parseDouble(a.getCodeQuantita())) * (Double.parseDouble(a.getIva()) / 100));
                                    break;
                                case 1:
                                    res = res + (Double.parseDouble("0"));
                                    ivaTot = ivaTot + (Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", ".")) * (Double.parseDouble(a.getCodeQuantita())) * (Double.parseDouble(a.getIva()) / 100));
                                    break;
                                case 2:
                                    res = res + ((Double.parseDouble("0") * Double.parseDouble(a.getCodeQuantita())));
                                    ivaTot = ivaTot + (((Double.parseDouble("0")) * (Double.parseDouble(a.getCodeQuantita()))) * (Double.parseDouble("0") / 100));
                                    break;
                            }
                            switch (a.getOmaggio()) {
                                case 0:
                                    Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", "."));
                                    Double.parseDouble(a.getCodeQuantita());
                                    Double.parseDouble(a.getIva());

                                    break;
                                case 1:
                                    Double.parseDouble("0");
                                    Double.parseDouble(a.getCodeQuantita());
                                    Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", "."));
                                    Double.parseDouble(a.getIva());

                                    break;
                                case 2:
                                    Double.parseDouble("0");
                                    Double.parseDouble(a.getCodeQuantita());

                                    break;
                            }
                        }
                    }

                    // Rounded to cents and shown with a euro suffix, exactly as in case 200.
                    totaleOrdine.setText(Utility.formattingValue(String.valueOf(Math.round((res + ivaTot) * 100) / 100.0)) + " €");

                    importoTotale = Utility.formattingValue(String.valueOf(Math.round((res + ivaTot) * 100) / 100.0));

                    // The list view is rebound to a fresh adapter over the updated list.
                    adapter = new AdapterD2DArticleToOrder(modelArticleToOrder, this);
                    listToOrder.setAdapter(adapter);
                }
                break;
        }
    }



    /**
     * Removes the first element equal to at, rebinds the list view to a new adapter and recomputes
     * the totals from 0. Once the last row is removed, the total is computed from 0.0.
     */
    public void removeItemToOrder(ModelD2DArticleToOrder at){
        // If at is not in the list, nothing is removed, but the adapter and the total are still
        // rebuilt.
        modelArticleToOrder.remove(at);
        //Chiamo di nuovo l'adapter passandogli la lista aggiornata
        adapter = new AdapterD2DArticleToOrder(modelArticleToOrder, this);
        listToOrder.setAdapter(adapter);

        double res = 0;
        double ivaTot = 0;
        for(int i = 0; i < modelArticleToOrder.size(); i++){
            ModelD2DArticleToOrder a = modelArticleToOrder.get(i);
            String coldUaltity = a.getCodeQuantita();
            // A non-integer quantity throws NumberFormatException here, leaving the displayed
            // total as it was.
            int qtaCold = Integer.parseInt(coldUaltity);
            if(!a.getPrezzo().equals("/")){
                switch (a.getOmaggio()){
                    case 0:
                        Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",","."));
                        Double.parseDouble(a.getCodeQuantita());
                        Double.parseDouble(a.getIva());

                        break;
                    case 1:
                        Double.parseDouble("0");
                        Double.parseDouble(a.getCodeQuantita());
                        Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",","."));
                        Double.parseDouble(a.getIva());

                        break;
                    case 2:
                        Double.parseDouble("0");
                        Double.parseDouble(a.getCodeQuantita());

                        break;
                }
                // Totalling rules match onActivityResult: full net and VAT for omaggio 0, VAT only
                // for 1, nothing for 2.
                switch (a.getOmaggio()){
                    case 0:
                        res = res + (Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", ".")) * Double.parseDouble(a.getCodeQuantita()));
                        ivaTot = ivaTot + ((Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", ".")) * Double.parseDouble(a.getCodeQuantita())) * (Double.parseDouble(a.getIva()) / 100));
                        break;
                    case 1:
                        res = res + (Double.parseDouble("0"));
                        ivaTot = ivaTot + (Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", ".")) * (Double.parseDouble(a.getCodeQuantita())) * (Double.parseDouble(a.getIva()) / 100));
                        break;

                    case 2:
                        res = res + ((Double.parseDouble("0") * Double.parseDouble(a.getCodeQuantita())));
                        ivaTot = ivaTot + (((Double.parseDouble("0")) * (Double.parseDouble(a.getCodeQuantita()))) * (Double.parseDouble("0") / 100));
                        break;
                }

            }
        }

        // Displayed and stored totals are refreshed together, so importoTotale always matches what
        // the screen shows after a removal.
        totaleOrdine.setText(Utility.formattingValue(String.valueOf(Math.round((res + ivaTot) * 100) / 100.0)) + " €");

        importoTotale = Utility.formattingValue(String.valueOf(Math.round((res + ivaTot) * 100) / 100.0));

    }


    /**
     * Recomputes the totals over the current list without touching the adapter; public so that
     * code editing rows in place can refresh the displayed and stored total. Unlike the other
     * totalling loops, it does not parse the quantity as an integer first.
     */
    public void updatePriceTotal(){
        double res = 0;
        double ivaTot = 0;
        for(int i = 0; i < modelArticleToOrder.size(); i++){
            ModelD2DArticleToOrder a = modelArticleToOrder.get(i);

            if(!a.getPrezzo().equals("/")){
                switch (a.getOmaggio()){
                    case 0:
                        Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",","."));
                        Double.parseDouble(a.getCodeQuantita());
                        Double.parseDouble(a.getIva());

                        break;
                    case 1:
                        Double.parseDouble("0");
                        Double.parseDouble(a.getCodeQuantita());
                        Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",","."));
                        Double.parseDouble(a.getIva());

                        break;
                    case 2:
                        Double.parseDouble("0");
                        Double.parseDouble(a.getCodeQuantita());

                        break;
                }
                // Same omaggio rules as the other loops: 0 counts net and VAT, 1 counts VAT only,
                // 2 counts nothing.
                switch (a.getOmaggio()){
                    case 0:
                        res = res + (Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", ".")) * Double.parseDouble(a.getCodeQuantita()));
                        ivaTot = ivaTot + ((Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", ".")) * Double.parseDouble(a.getCodeQuantita())) * (Double.parseDouble(a.getIva()) / 100));
                        break;
                    case 1:
                        res = res + (Double.parseDouble("0"));
                        ivaTot = ivaTot + (Double.parseDouble(a.getPrezzo().replace("€", "").trim().replace(",", ".")) * (Double.parseDouble(a.getCodeQuantita())) * (Double.parseDouble(a.getIva()) / 100));
                        break;

                    case 2:
                        res = res + ((Double.parseDouble("0") * Double.parseDouble(a.getCodeQuantita())));
                        ivaTot = ivaTot + (((Double.parseDouble("0")) * (Double.parseDouble(a.getCodeQuantita()))) * (Double.parseDouble("0") / 100));
                        break;
                }

            }
        }

        // Rounded to cents the same way as elsewhere, so every path produces the same string for
        // the same list.
        totaleOrdine.setText(Utility.formattingValue(String.valueOf(Math.round((res + ivaTot) * 100) / 100.0)) + " €");

        importoTotale = Utility.formattingValue(String.valueOf(Math.round((res + ivaTot) * 100) / 100.0));

    }

    public void pastOrder(){}

    /**
     * Refuses an empty order with a toast. Otherwise it replaces modelArticleToOrder with the list
     * returned by Utility.d2dSplitLotti and then asks for the payment method. The replaced list is
     * kept even if the dialog is later cancelled.
     */
    public void confirmOrder() throws JSONException {
        if(modelArticleToOrder.size() == 0){
            Utility.smallToastDanger(ActivityD2DNewOrder.this, getResources().getString(R.string.NO_ITEMO_ORDER));
        }
        else{
            modelArticleToOrder = Utility.d2dSplitLotti(modelArticleToOrder);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.alert_d2d_acconto, null);
            dialogBuilder.setView(dialogView);

            final TextInputLayout importo = (TextInputLayout) dialogView.findViewById(R.id.importo);


            // The CONTANTI and SUMUP strings are only suggestions for the AutoCompleteTextView;
            // any typed text is still accepted.
            ArrayList<String> arr = new ArrayList<>();
            arr.add(getResources().getString(R.string.CONTANTI));
            arr.add(getResources().getString(R.string.SUMUP));


            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.autocomplete_list_item, arr);

            // The hint appends importoTotale and a euro sign to the IMPORTO label, so the user
            // sees the amount being confirmed.
            importo.setHint(getResources().getString(R.string.IMPORTO) +" "+importoTotale+ " €");
            ((AutoCompleteTextView) importo.getEditText()).setAdapter(adapter);


            final AlertDialog alertDialog = dialogBuilder.create();
            // The dialog cannot be cancelled, so it closes only through its two buttons.
            alertDialog.setCancelable(false);
            alertDialog.show();

            ImageView btnCheck = (ImageView) dialogView.findViewById(R.id.check);
            ImageView btnUndo = (ImageView) dialogView.findViewById(R.id.close);

            btnCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any non-empty text is stored as the payment method before the dialog closes;
                    // empty input keeps the dialog open and shows a toast.
                    if(importo.getEditText().getText() != null && !importo.getEditText().getText().toString().equals("")){
                        paymentMethodSelected = importo.getEditText().getText().toString();
                        alertDialog.dismiss();

                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        Utility.hideSoftKeyboard(ActivityD2DNewOrder.this);

                        // Starts AsyncD2DDownloadLastDocForType with the agent code and the
                        // argument "1", only after paymentMethodSelected has been stored, since
                        // sentOrderToPrint reads that field.
                        new AsyncD2DDownloadLastDocForType(ActivityD2DNewOrder.this, codeAgent, "1").execute();
                    }
                    else{
                        Utility.smallToastDanger(ActivityD2DNewOrder.this, getResources().getString(R.string.INSERT_IMPORT_TO_CONTINUED));
                    }
                }
            });
            btnUndo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }

    }



    /**
     * Collects the order header, client data and agent data into dataOrder and checks for a stored
     * printer and enabled Bluetooth. It then shows a signature dialog. Printing starts only when
     * the signature is saved, the pad has been drawn on and the device has connectivity.
     */
    public void sentOrderToPrint(String docNumber){

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);

        Map<String, String> dataOrder = new HashMap<>();
        String typeDoc="";

        c= Calendar.getInstance();
        // The pattern ends with a space, and that space is kept in today.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy ");
        String today = sdf.format(c.getTime());
        // Hour and minute are not zero-padded: 9:05 gives "9 : 5".
        String ora = (c.get(Calendar.HOUR_OF_DAY) + " : " + (c.get(Calendar.MINUTE)));
        // Taken from the last recalculation; it stays null if no totalling has run yet.
        String importo = importoTotale;

        // The same document type is used for every order printed from here.
        typeDoc = "CLI-FATWEB";

        dataOrder.put("typeDoc", typeDoc);
        dataOrder.put("importo", importo);
        dataOrder.put("paymentMethodSelected", paymentMethodSelected );
        dataOrder.put("today", today);
        dataOrder.put("ora", ora);
        dataOrder.put("docNumber", docNumber);
        dataOrder.put("year", String.valueOf(year));


        View viewS = getCurrentFocus();
        if (viewS != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewS.getWindowToken(), 0);
        }
        Utility.hideSoftKeyboard(ActivityD2DNewOrder.this);

        // Riprendo dal database i dati dell'Agente (o del preposto) che stà effettuando
        // l'Ordine
        DBManager dbManager = new DBManager(ActivityD2DNewOrder.this);
        dbManager.openDB();

        // Query sulla tabella Printer per recuperare l'indirizzo MAC
        Cursor cursorAddress = dbManager.showDevice();
        String AddressMac;

        //Controllo preliminare per la Stampante Thermal connessa
        if (cursorAddress.getCount() == 0){
            Utility.smallToastDanger(ActivityD2DNewOrder.this, getResources().getString(R.string.NONE_PRINTER));
            cursorAddress.close();
            dbManager.closeDB();
        }else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.isEnabled()) {
                AddressMac = null;

                // If several printer rows exist, the address from the last row read is used.
                while (cursorAddress.moveToNext()) {
                    AddressMac = cursorAddress.getString(Utility.device("address"));
                }
                cursorAddress.close();
                // Dati del cliente su cui si sta effettuando l'ordine
                dataOrder.put("client_code", clientToSave.get("client_code"));
                dataOrder.put("nome", clientToSave.get("nome"));
                dataOrder.put("cognome", clientToSave.get("cognome"));
                dataOrder.put("ragione_sociale", clientToSave.get("ragione_sociale"));
                dataOrder.put("email", clientToSave.get("email"));
                dataOrder.put("tel", clientToSave.get("tel"));
                dataOrder.put("cf", clientToSave.get("cf"));
                dataOrder.put("indirizzo", clientToSave.get("indirizzo"));
                dataOrder.put("citta", clientToSave.get("citta"));
                dataOrder.put("provincia", clientToSave.get("provincia"));
                dataOrder.put("cap", clientToSave.get("cap"));
                dataOrder.put("sex", clientToSave.get("sex"));
                // Stored under ID_ANAG although it is read from the client key id_anag.
                dataOrder.put("ID_ANAG", clientToSave.get("id_anag"));

                // query alla tabella Agente (o preposto) per recuperare dati relativi al suo Nome
                // e alla loro targa
                Cursor cursor = dbManager.showAgentData(codeAgent);
                while(cursor.moveToNext()){
                    dataOrder.put("codeAgent", codeAgent);
                    dataOrder.put("name", cursor.getString(Utility.agent("name")));
                    dataOrder.put("targa", cursor.getString(Utility.agent("targa")));
                }
                cursor.close();


                // The database is closed before the dialog opens, since nothing after this point
                // reads it.
                dbManager.closeDB();


                Double importoReSettingString = Double.parseDouble(Utility.formattingStringToDouble(importo));
                Double toPayReSetting = Double.parseDouble(Utility.formattingStringToDouble(importo));





                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.firma_serigrafica, null);
                dialogBuilder.setView(dialogView);

                ///////////////////////////////////////// CreateSignature (PERSONALIZZE) ////////////////////////////////
                final SimpleDrawingView sign = (SimpleDrawingView) dialogView.findViewById(R.id.simpleDrawingView1);

                final AlertDialog alertDialogFirma = dialogBuilder.create();
                alertDialogFirma.show();

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                ImageView btnSalva = (ImageView) dialogView.findViewById(R.id.button);
                ImageView btnAnnulla = (ImageView) dialogView.findViewById(R.id.button2);


                // Copied into a final local so the click listener can capture it.
                final String finalAddressMac = AddressMac;
                btnSalva.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before validation, so an unsigned attempt ends
                        // this print and the method must be called again.
                        alertDialogFirma.dismiss();

                        // The bitmap matches the drawing view's size; the view's background, or
                        // plain white when there is none, is drawn first so the strokes sit on an
                        // opaque base.
                        Bitmap b=Bitmap.createBitmap(sign.getWidth(),sign.getHeight(), Bitmap.Config.ARGB_4444);
                        Canvas canvas = new Canvas(b);

                        Drawable d=sign.getBackground();
                        if (d!=null) {

                            d.draw(canvas);

                        } else
                            canvas.drawColor(Color.WHITE);

                        sign.draw(canvas);
                        // disegnato equal to 0 is treated as no signature drawn.
                        if(sign.disegnato == 0){
                            Utility.smallToastDanger(ActivityD2DNewOrder.this,"Per proseguire è necessario apporre una firma!");
                        }
                        else{
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                            // Compressing to JPEG at quality 50 and decoding it back yields the
                            // bitmap that is scaled next.
                            b.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                            byte[] byteArray = bytes.toByteArray();

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            Bitmap signatureBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

                            // Scaled to width 200 while keeping the aspect ratio: an 800 × 400 pad
                            // gives ratio 2.0 and height 100.
                            final int requiredWidth = 200;
                            float ratio = (float) signatureBitmap.getWidth() / (float) signatureBitmap.getHeight();
                            int newHeight = Math.round(requiredWidth / ratio);

                            Bitmap shot = Bitmap.createScaledBitmap(signatureBitmap, requiredWidth,newHeight, false);
                            // Utility.getZplCode turns the scaled bitmap into a string, which is
                            // stored under firma for the printer.
                            String signature = Utility.getZplCode(shot, false);

                            dataOrder.put("firma", signature);

                            // Without connectivity, nothing is printed and only a toast is shown,
                            // although the signature has already been added to dataOrder.
                            if (Utility.isConnectingToInternet(ActivityD2DNewOrder.this)) {
                                String title = getResources().getString(R.string.PRINT_LABEL);
                                Utility.startDialog(title, ActivityD2DNewOrder.this);
                                int colli = 0;

                                // colli is the sum of the integer quantities of all rows:
                                // quantities 2 and 3 give 5.
                                for(int i = 0; i < modelArticleToOrder.size(); i++){
                                    ModelD2DArticleToOrder p = modelArticleToOrder.get(i);
                                    colli = colli + Integer.parseInt(p.getCodeQuantita());
                                }
                                dataOrder.put("colli", String.valueOf(colli));

                                // Printing runs off the main thread. Looper.prepare gives this
                                // thread a message queue so code run from ClassD2DPrintOrder can
                                // use handler-based APIs, and Looper.loop keeps the thread alive
                                // until that looper is quit.
                                Thread t = new Thread(new Runnable() {
                                    public void run()
                                    {
                                        Looper.prepare();

                                        ClassD2DPrintOrder classD2DPrintOrder = new ClassD2DPrintOrder(finalAddressMac, ActivityD2DNewOrder.this, dataOrder, modelArticleToOrder);

                                        classD2DPrintOrder.doConnectionTest();



                                        Looper.loop();
                                        Looper.myLooper().quit();

                                    }
                                });
                                t.start();
                            } else {
                                Utility.smallToastDanger(ActivityD2DNewOrder.this, getResources().getString(R.string.NO_COPERTURA));
                            }
                        }

                    }
                });

                btnAnnulla.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogFirma.dismiss();
                    }
                });
                ///////////////////////////////////////// CreateSignature (PERSONALIZZE) ////////////////////////////////
            } else {
                // Bluetooth is off: resources are released and the system enable request is
                // started with code 1000. onActivityResult has no case for that code, so nothing
                // resumes the print automatically.
                cursorAddress.close();
                dbManager.closeDB();
                Intent enableAdapter = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableAdapter, 1000);
            }
        }

    }

    /**
     * Asks the window to keep the soft keyboard hidden each time the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu supplies the logout and sendOrder items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.navigation_d2d_new_order, menu);
        return true;
    }

    // Menu Action
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // logout and sendOrder are handled here and reported as consumed; any other item returns
        // false so default handling applies. A JSONException from confirmOrder is only printed,
        // and the order stays on screen.
        switch(item.getItemId()) {
            case R.id.logout:
                logout();
                return true;

            case R.id.sendOrder:
                    try {
                        confirmOrder();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                return true;

            default:
                return false;
        }
    }


}
