/*
 * Shows the lines of one client order and lets the agent confirm a delivery by printing it on a
 * Bluetooth printer. onCreate reads the order and client codes from the launching intent and
 * builds globalClientData for later client lookups. When online, it starts AsyncGetOrderFromCode
 * for the order, and generateList installs the resulting adapter. Items accumulate in
 * modelDataOrders through addItemToOrder and removeItemToOrder. confirmDelivery requires at least
 * one item, then sentOrderToPrint asks for the colli count, gathers destination, main client and
 * agent data from the local database, and hands everything to ClassPrintDelivery on a worker
 * thread.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityBodyEvadere extends AppCompatActivity {

    String FROM = "activityBodyEvadere";
    String indCli;
    String numDoc;
    String ragSocCli;
    String codeAgent;
    String codeOrder;
    String codeDestDelivery;
    String codeClientDelivery;
    String codeDittaDelivery;

    Toolbar toolbar;
    ListView lista;
    TextView label;
    /**
     * Trimmed codes under the keys codeClient, codAgent, codeDest and codeDitta, passed as the
     * lookup filter to getDataClient and getDataMainClient when printing.
     */
    Map<String, String> globalClientData;
    BluetoothAdapter bluetoothAdapter;

    /**
     * Set to this instance in every onCreate, so it refers to the most recently created activity
     * of this class.
     */
    static ActivityBodyEvadere instanceActivityBodyEvadere;
    /**
     * Items chosen for delivery; confirmDelivery refuses to print while this list is empty, and
     * the print thread receives this same list object.
     */
    ArrayList<ModelDataOrder> modelDataOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_evadere);
        modelDataOrders = new ArrayList<>();

        instanceActivityBodyEvadere = this;
        lista = findViewById(R.id.bodyOrder);

        //Setting Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setLogo(R.mipmap.ic_comar);

        // Get Data By Bundle
        Intent intent = getIntent();
        codeAgent  = intent.getStringExtra("codeAgent");
        codeOrder  = intent.getStringExtra("codeOrder");
        ragSocCli = intent.getStringExtra("ragSocCli");
        indCli = intent.getStringExtra("indCli");
        numDoc = intent.getStringExtra("numDoc");
        codeClientDelivery = intent.getStringExtra("codeClientDelivery");
        codeDestDelivery = intent.getStringExtra("codeDestDelivery");
        codeDittaDelivery = intent.getStringExtra("codeDittaDelivery");

        globalClientData = new HashMap<>();
        // Every one of these four extras must be present, since calling trim() on a missing extra
        // (null) throws a NullPointerException and onCreate fails here.
        globalClientData.put("codeClient", codeClientDelivery.trim());
        globalClientData.put("codAgent", codeAgent.trim());
        globalClientData.put("codeDest", codeDestDelivery.trim());
        globalClientData.put("codeDitta", codeDittaDelivery.trim());

        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        // The cursor returned by showAllClient is closed at once, so no client rows are read at
        // this point.
        dbManager.showAllClient().close();
        dbManager.closeDB();

        label = findViewById(R.id.label);
        label.setText("Ordine per " + ragSocCli);

        //Call Async
        if(Utility.isConnectingToInternet(this)){
            new AsyncGetOrderFromCode(this, codeAgent, codeOrder, ragSocCli, indCli).execute();
        }else{
            Utility.smallToastDanger(this, getResources().getString(R.string.NO_COPERTURA));
        }
    }

    /**
     * Replaces whatever adapter the list had; no other method of this activity sets one.
     */
    public void generateList(AdapterBodyOrder clientAdapter){

        lista.setAdapter(clientAdapter);
    }

    /**
     * No duplicate check is made, so adding the same item twice stores it twice.
     */
    public void addItemToOrder(ModelDataOrder selected){

        modelDataOrders.add(selected);
    }

    /**
     * ArrayList.remove(Object) drops only the first element equal to selected and leaves the list
     * unchanged if none matches.
     */
    public void removeItemToOrder(ModelDataOrder selected){

        modelDataOrders.remove(selected);
    }

    /**
     * Asks for confirmation in a custom dialog. On confirm, it deletes the local database and,
     * only if the deletion succeeded, opens ActivityLogin with NEW_TASK and CLEAR_TASK so no
     * earlier screen remains reachable. The close icon only dismisses the dialog.
     */
    public void logout(final View view){

        final AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        View mView = getLayoutInflater().inflate(R.layout.alert_layout, null);
        alert.setView(mView);

        final TextView alert_poweroff = (TextView) mView.findViewById(R.id.alert_poweroff);
        alert_poweroff.setText(getResources().getString(R.string.CONFIRM_LOGOUT));

        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        //Button
        final ImageView check = (ImageView) mView.findViewById(R.id.check);
        final ImageView close = (ImageView) mView.findViewById(R.id.close);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DBManager dbManager = new DBManager(ActivityBodyEvadere.this);
                dbManager.openDB();

                //Cancelliamo il Db per ricrearlo
                boolean delete = deleteDatabase("comar_sqlite_database");
                if (delete){

                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else{
                    Utility.smallToastDanger(ActivityBodyEvadere.this, getResources().getString(R.string.ERROR_LOGOUT));
                }
                dbManager.closeDB();
                alertDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });
    }

    /**
     * Chooses the next screen from the agent's daily_order column. A value other than "0" in the
     * last row opens ActivityEvadere. A value of "0", or no agent row at all (orderItem keeps its
     * initial false), opens ActivityTentataVendita.
     */
    public void activityDocument(View view){

        DBManager dbManager = new DBManager(ActivityBodyEvadere.this);
        dbManager.openDB();
        boolean orderItem = false;

        // The last agent row decides
        Cursor cursor = dbManager.showAgentData(codeAgent);
        while (cursor.moveToNext()) {

            // The value must not be null here, because equals is called on the column value
            // itself.
            if (cursor.getString(Utility.agent("daily_order")).equals("0")) {
                orderItem = false;
            } else {
                orderItem = true;
            }
        }
        cursor.close();
        dbManager.closeDB();

        if(orderItem){

            Intent intent = new Intent(getApplicationContext(), ActivityEvadere.class);
            intent.putExtra("codeAgent", codeAgent);
            startActivity(intent);
        }else{

            Intent intent = new Intent(getApplicationContext(), ActivityTentataVendita.class);
            intent.putExtra("codeAgent", codeAgent);
            startActivity(intent);
        }
    }

    /**
     * Uses the same daily_order check as activityDocument. When the flag is set, it only shows
     * ORDER_ALREADY_SENT and stays on this screen. Otherwise, including when the agent has no row,
     * it opens ActivityTentataVendita.
     */
    public void activityTentataVendita(View view){

        DBManager dbManager = new DBManager(ActivityBodyEvadere.this);
        dbManager.openDB();
        boolean orderItem = false;

        // The last agent row decides
        Cursor cursor = dbManager.showAgentData(codeAgent);
        while (cursor.moveToNext()) {

            if (cursor.getString(Utility.agent("daily_order")).equals("0")) {
                orderItem = false;
            } else {
                orderItem = true;
            }
        }
        cursor.close();
        dbManager.closeDB();

        if(orderItem){

            Utility.longToast(this, getResources().getString(R.string.ORDER_ALREADY_SENT));
        }else{

            Intent intent = new Intent(getApplicationContext(), ActivityTentataVendita.class);
            intent.putExtra("codeAgent", codeAgent);
            startActivity(intent);
        }
    }

    /**
     * Guards sentOrderToPrint, so the colli dialog never opens for an order with no items.
     */
    public void confirmDelivery(View view){

        //Verifichiamo che ci sia almeno un elemento nell'ordine
        if(modelDataOrders.size() == 0){

            Utility.smallToastDanger(this, getResources().getString(R.string.NO_ITEM_DELIVERY));
        }
        else{

            sentOrderToPrint();
        }
    }

    /**
     * Fills dataOrder in stages inside the confirm handler: first colli, docNumber and codeDitta,
     * then DEST_ keys from getDataClient, MAIN_ keys plus payment method and IVA from
     * getDataMainClient, and finally the agent name. Printing starts only when a device is stored
     * and Bluetooth is enabled. In both refusal branches, the two client cursors and the database
     * are closed before leaving.
     */
    public void sentOrderToPrint(){

        final Map<String, String> dataOrder = new HashMap<>();
        final AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        final View mView = getLayoutInflater().inflate(R.layout.alert_colli, null);
        alert.setView(mView);

        final EditText colli = (EditText) mView.findViewById(R.id.colli);

        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        //Button
        final ImageView check = (ImageView) mView.findViewById(R.id.check);
        final ImageView close = (ImageView) mView.findViewById(R.id.close);

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only empty input is rejected; the text is stored as typed, with no numeric
                // check.
                if(colli.getText() == null || colli.getText().toString().equals("")){

                    Utility.smallToastDanger(ActivityBodyEvadere.this, getResources().getString(R.string.CONTROL_ACCONTO));
                }else{

                    dataOrder.put("colli", colli.getText().toString());
                    dataOrder.put("docNumber", numDoc);
                    dataOrder.put("codeDitta", codeDittaDelivery);

                    // The dialog is dismissed and the keyboard hidden before any database work, so
                    // a refusal toast appears over the order screen.
                    alertDialog.dismiss();
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                    Utility.hideSoftKeyboard(ActivityBodyEvadere.this);

                    String macAddress = null;
                    final DBManager dbManager = new DBManager(ActivityBodyEvadere.this);
                    dbManager.openDB();
                    Cursor cursor = dbManager.getDataClient(globalClientData);
                    final Cursor cursor1 = dbManager.getDataMainClient(globalClientData);

                    // Stays true only in the branch where a device exists and Bluetooth is on, and
                    // decides whether the print thread starts.
                    boolean printer = true;
                    Cursor cDevice =  dbManager.showDevice();
                    if(cDevice.getCount() == 0){

                        Utility.smallToastDanger(ActivityBodyEvadere.this, getResources().getString(R.string.NONE_PRINTER));
                        printer = false;
                        cursor.close();
                        cursor1.close();
                        dbManager.closeDB();
                    }
                    else{

                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if(bluetoothAdapter.isEnabled()){

                            // Each row overwrites macAddress, so with several stored devices the
                            // last one is used.
                            while(cDevice.moveToNext()){
                                macAddress = cDevice.getString(Utility.device("address"));
                            }
                            // If several rows match, later rows overwrite the same keys. With no
                            // row, no DEST_ keys are set.
                            while (cursor.moveToNext()) {

                                dataOrder.put("DEST_codeClient", codeClientDelivery);
                                dataOrder.put("DEST_ragSoc", cursor.getString(Utility.client("ragione_sociale")));
                                dataOrder.put("DEST_indirizzo", cursor.getString(Utility.client("indirizzo")));
                                dataOrder.put("DEST_citta", cursor.getString(Utility.client("citta")));
                                dataOrder.put("DEST_cap", cursor.getString(Utility.client("cap")));
                                dataOrder.put("DEST_provincia", cursor.getString(Utility.client("provincia")));
                                // The tax field falls back to cf when piva is null or empty. For
                                // example, a piva of "" with a cf of "X" stores DEST_piva_cf as
                                // "X".
                                if((cursor.getString(Utility.client("piva"))) != null && !cursor.getString(Utility.client("piva")).isEmpty()){

                                    dataOrder.put("DEST_piva_cf", cursor.getString(Utility.client("piva")));
                                }else{

                                    dataOrder.put("DEST_piva_cf", cursor.getString(Utility.client("cf")));
                                }
                            }
                            cursor.close();

                            while (cursor1.moveToNext()) {

                                dataOrder.put("MAIN_codeClient", codeClientDelivery);
                                dataOrder.put("MAIN_ragSoc", cursor1.getString(Utility.client("ragione_sociale")));
                                dataOrder.put("MAIN_indirizzo", cursor1.getString(Utility.client("indirizzo")));
                                dataOrder.put("MAIN_citta", cursor1.getString(Utility.client("citta")));
                                dataOrder.put("MAIN_cap", cursor1.getString(Utility.client("cap")));
                                dataOrder.put("MAIN_provincia", cursor1.getString(Utility.client("provincia")));
                                if((cursor1.getString(Utility.client("piva"))) != null && !cursor1.getString(Utility.client("piva")).isEmpty()){

                                    dataOrder.put("MAIN_piva_cf", cursor1.getString(Utility.client("piva")));
                                }else{

                                    dataOrder.put("MAIN_piva_cf", cursor1.getString(Utility.client("cf")));
                                }

                                // The payment method and IVA come only from the main client, not
                                // from the destination row.
                                dataOrder.put("method", cursor1.getString(Utility.client("pagamento")));
                                dataOrder.put("IVA", cursor1.getString(Utility.client("iva_client")));
                            }
                            cursor1.close();

                            // codeAgent and name are added only when the agent has at least one
                            // row.
                            Cursor cAgent =  dbManager.showAgentData(codeAgent);
                            while(cAgent.moveToNext()){

                                dataOrder.put("codeAgent", codeAgent);
                                dataOrder.put("name", cAgent.getString(Utility.agent("name")));
                            }
                            cAgent.close();
                            dbManager.closeDB();
                        }
                        else{

                            //Richiediamo l'attivazione del Bluetooth
                            Intent activeBlueTooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // Printing is abandoned for this attempt; after enabling Bluetooth,
                            // the user has to confirm the colli dialog again.
                            startActivityForResult(activeBlueTooth,1000);
                            printer = false;
                            cursor.close();
                            cursor1.close();
                            dbManager.closeDB();
                        }
                    }
                    // Closed here so that both the no-device branch and the device branch release
                    // this cursor.
                    cDevice.close();

                    if(printer){

                        // The progress dialog is opened on the UI thread before the worker starts.
                        Utility.startDialog(getResources().getString(R.string.PRINT_LABEL), ActivityBodyEvadere.this);
                        //FUNCTION FOR THREAD
                        final String finalMacAddress = macAddress;
                        new Thread(new Runnable() {
                            public void run() {
                                // prepare gives this worker thread its own message queue for
                                // ClassPrintDelivery to use; loop() then blocks the thread until
                                // that looper is quit.
                                Looper.prepare();

                                // Receives the same dataOrder map and modelDataOrders list objects
                                // this activity holds, not separate ones built for the thread.
                                ClassPrintDelivery printDelivery = new ClassPrintDelivery(finalMacAddress, ActivityBodyEvadere.this, dataOrder, modelDataOrders);
                                printDelivery.doConnectionTest();

                                Looper.loop();
                                Looper.myLooper().quit();
                            }
                        }).start();
                    }
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancelling stores nothing in dataOrder and only hides the dialog and the
                // keyboard.
                alertDialog.dismiss();
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                Utility.hideSoftKeyboard(ActivityBodyEvadere.this);
            }
        });
    }

    /**
     * Each navigation handler starts its target activity with codeAgent as the only extra and does
     * not finish this activity.
     */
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

    /**
     * Starts a new ActivityEvadere instead of finishing this one, so this screen stays on the back
     * stack.
     */
    public void back(View view){

        Intent intent = new Intent(getApplicationContext(), ActivityEvadere.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }
}
