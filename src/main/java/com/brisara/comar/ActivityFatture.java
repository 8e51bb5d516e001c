package com.brisara.comar;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing one client's invoices: the agent selects the ones being collected, sends them to
 * the server or prints them over Bluetooth. The static fields are read by print() but never
 * assigned in this class, so they must be filled before print() runs.
 */
public class ActivityFatture extends AppCompatActivity {
    /**
     * Holds the most recently created instance. Every onCreate overwrites it.
     */
    static ActivityFatture instanceActivityFatture;
    /**
     * print() calls get("COMAR") and get("RENT") and uses the results directly, so both keys must
     * be present with non-null lists.
     */
    static Map<String,ArrayList<String>> fatture;
    static String totFattComar;
    static String totFattRent;
    Toolbar toolbar;
    ListView listaSospesi;
    /**
     * Invoices selected for collection. Items are added and removed one at a time by
     * addItemToSuspededEnd and removeItemToSuspededEnd, and sent() reads the whole list.
     */
    ArrayList<ModelFatture> modelItemSuspended;
    /**
     * sent() appends invoices whose ditta is exactly "1" here and all others to the Rent list.
     * Neither list is cleared in this class, so repeated calls keep appending.
     */
    ArrayList<ModelFatture> modelItemSuspendedComar;
    ArrayList<ModelFatture> modelItemSuspendedRent;
    ArrayList<ModelFatture> modelCurrentSospesiGlobal;
    TextView totDoc,titlePage;
    /**
     * manageSospeso() shows this value in totDoc, rounded to two decimals.
     */
    double totalPrice = 0;
    //Dichiaro la stringa per il codice cliente in modo globale
    String codeClient , codeAgent, codeDest, codeDitta, ragSoc;
    int counter;
    /**
     * The agent key is spelled "codAgent", not "codeAgent" like the intent extra. Lookups on this
     * map must use that spelling.
     */
    Map<String, String> globalClientData;
    //dichiaro il bluetooth adapter
    BluetoothAdapter bluetoothAdapter;
    /**
     * Filled by print() and read by the printing thread when it builds the printer object.
     */
    String macAddress,fullName,targa;

    /**
     * Reads the four codes from the intent, shows the client's business name in the title and, if
     * online, downloads the client's invoices. Offline it only shows a toast, and the list stays
     * empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fatture);

        //STABILISCO LA CLASSE INSTANCE
        instanceActivityFatture = this;

        //creo la toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() is non-null only because setSupportActionBar ran first. The
        // built-in title is hidden because titlePage shows the client name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        //recupero l'oggetto
        totDoc = findViewById(R.id.totOrd);

        //recupero la listview
        listaSospesi = findViewById(R.id.listSospesi);

        //inizializzo l'arraylist degli articoli sospesi
        modelItemSuspended = new ArrayList<>();

        //inizializzo entrambe le liste
        modelItemSuspendedComar = new ArrayList<>();
        modelItemSuspendedRent = new ArrayList<>();

        // inizializzo l'arraylist generale
        modelCurrentSospesiGlobal = new ArrayList<>();

        // getStringExtra returns null for a missing extra. Nulls then go into the maps below,
        // which HashMap accepts.
        Intent i = getIntent();
        //recupero il dato all'interno dell'intent che sarà associato alla chiave codeAgent
        codeAgent = i.getStringExtra("codeAgent");

        //secondo elemento passato
        codeClient = i.getStringExtra("codeClient");
        //terzo elemento passato
        codeDest = i.getStringExtra("codeDest");
        //quarto elemento passato
        codeDitta = i.getStringExtra("codeDitta");


        //inserisco i dati nella mappa
        globalClientData = new HashMap<>();
        globalClientData.put("codeClient", codeClient);
        globalClientData.put("codAgent", codeAgent);
        globalClientData.put("codeDest", codeDest);
        globalClientData.put("codeDitta", codeDitta);

        //recupero l'oggetto titlePage
        titlePage = findViewById(R.id.titlePage);

        //apro la connessione con il database per recuperare il nominativo del cliente
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        //chiamo il metodo getDataClient
        Cursor c = dbManager.getDataClient(globalClientData);
        // If several rows match, the last one sets ragSoc and the title. If none match, ragSoc
        // stays null and the title keeps its layout text.
        while (c.moveToNext()){
            //recupero la ragione sociale del cliente
            ragSoc = c.getString(Utility.client("ragione_sociale"));
            //setto all'interno del tag
            titlePage.setText("Fatture "+ragSoc);
        }
        c.close();



        //controllo la connessione
        if (Utility.isConnectingToInternet(this)) {
            //procedo allo scaricamento delle fatture del cliente

            Map<String, String> dataMap = new HashMap<>();
            // Same keys and spelling as globalClientData, without codeDitta.
            dataMap.put("codeClient", codeClient);
            dataMap.put("codAgent", codeAgent);
            dataMap.put("codeDest", codeDest);

            // The task runs asynchronously, so the invoices arrive after onCreate has returned.
            new AsyncGetFatture(dataMap, this).execute();



        }else {
            //avviso che non c'è connessione adatta allo scaricamento delle fatture
            Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }
        // Chiudo il database
        dbManager.closeDB();
    }

    /**
     * Shows the given list. The list is kept by reference, not copied, so later changes to it are
     * seen through modelCurrentSospesiGlobal. A new adapter is built on every call, and totDoc is
     * refreshed from totalPrice.
     */
    public void manageSospeso(int position, ArrayList<ModelFatture> modelCurrentSospesi, int decision){

        //lista arrayList di appoggio se serve
        ArrayList<ModelFatture> tempModel = new ArrayList<>();

        //recupero l'arraylist passato
        modelCurrentSospesiGlobal = modelCurrentSospesi;

        //imposto l'adapter
        AdapterFatture adapterFatture = new AdapterFatture(modelCurrentSospesiGlobal, this, codeAgent);
        //impostto all'arraylist i dati da visualizzare
        listaSospesi.setAdapter(adapterFatture);

        //setto il totalPrice alla view arrotondato a due cifre decimale
        totDoc.setText(Utility.formattingValue(Utility.formattingStringToDouble(String.valueOf(totalPrice)))+" €");    }

    //metodo che consente di aggiungere il documento da associare al cliente
    public void addItemToSuspededEnd(ModelFatture modelFatture){
        // ArrayList accepts duplicates. An invoice added twice is counted twice in the total
        // computed by sent().
        modelItemSuspended.add(modelFatture);
        System.out.println("NUMERO => "+modelFatture.getNumFatt());
        System.out.println("IMPORTO TOTALE => "+modelFatture.getResiduo());
        System.out.println("IMPORTO PAGATO => "+modelFatture.getImportoPagato());
        System.out.println("LUNGHEZZA => "+modelItemSuspended.size());
    }

    //metodo che consente di eliminare il documento da associare al cliente
    public void removeItemToSuspededEnd(ModelFatture modelFatture){
        // Removes only the first element equal to the argument. Without an equals override in
        // ModelFatture, only the same instance matches. Removing an absent invoice leaves the list
        // unchanged.
        modelItemSuspended.remove(modelFatture);
        System.out.println("LUNGHEZZA => "+modelItemSuspended.size());
    }



    /**
     * Returns to the client detail with the same four codes. This activity is not finished, so it
     * stays on the back stack.
     */
    public void back(){
        //torno al dettaglio del cliente
        Intent i = new Intent(getApplicationContext(), ActivityDetailClient.class);
        i.putExtra("codeAgent",codeAgent);
        i.putExtra("codeClient",codeClient);
        i.putExtra("codeDest",codeDest);
        i.putExtra("codeDitta",codeDitta);
        i.putExtra("fromClient","fromSconti");
        startActivity(i);
    }

    /**
     * Asks for confirmation, then deletes the whole local database and opens the login screen.
     * Cancelling only closes the dialog.
     */
    public void logout(){
        //preparo l'alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this,5);
        final View customLayout = getLayoutInflater().inflate(R.layout.alert_layout, null);
        builder.setView(customLayout);
        //setto il titolo dell'alert dialogo
        TextView tvTitle = (TextView) customLayout.findViewById(R.id.alert_poweroff);
        tvTitle.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        //creo l'alert dialog
        final android.app.AlertDialog alertDialog = builder.create();
        //mostro l'alert
        alertDialog.show();

        //recupero il button
        ImageView chek = (ImageView) customLayout.findViewById(R.id.check);
        ImageView close = (ImageView) customLayout.findViewById(R.id.close);

        chek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //apro la connessione con il database e lo elimino
                DBManager dbManager = new DBManager(ActivityFatture.this);
                dbManager.openDB();
                // deleteDatabase returns false when the file could not be deleted. In that case
                // the user stays here and only sees an error toast.
                if(deleteDatabase("comar_sqlite_database")){
                    //avvio l'activity di login
                    Intent i = new Intent(getApplicationContext(), ActivityLogin.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }else{
                    //uso un toast
                    Utility.smallToastDanger(ActivityFatture.this,getResources().getString(R.string.ERROR_LOGOUT));
                }
                // Chiudo il database
                dbManager.closeDB();
                //chid->distruggo
                alertDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //chid->distruggo
                alertDialog.dismiss();
            }
        });
    }


    //gestisco il click sulla tenratavendita
    public void activityDocument(View v){
        //avvio l'activity tentativo di vendita
        Intent i = new Intent(getApplicationContext(), ActivityTentataVendita.class);
        // Like the other navigation handlers below, only the agent code is forwarded. The client
        // codes of this screen are not passed on.
        i.putExtra("codeAgent",codeAgent);
        startActivity(i);
    }

    //gestisco il click sullo store
    public void activityStore(View v){
        //avvio l'activity store
        Intent i = new Intent(getApplicationContext(), ActivityStore.class);
        i.putExtra("codeAgent",codeAgent);
        startActivity(i);
    }

    //gestisco il click sulla home
    public void activityHome(View v){
        //avvio l'activity home
        Intent i = new Intent(getApplicationContext(), ActivityMain.class);
        i.putExtra("codeAgent",codeAgent);
        startActivity(i);
    }

    //gestisco il click sul cliente
    public void activityClient(View v){
        //avvio l'activity client
        Intent i = new Intent(getApplicationContext(), ActivityClient.class);
        i.putExtra("codeAgent",codeAgent);
        startActivity(i);
    }

    //gestisco il click sulla zona
    public void activityZone(View v){
        //avvio l'activity zona
        Intent i = new Intent(getApplicationContext(), ActivityZone.class);
        i.putExtra("codeAgent",codeAgent);
        startActivity(i);
    }

    /**
     * Prints if either company has at least one invoice. fatture must already hold both keys, or
     * get(...).size() throws.
     */
    public void print(){
        //controllo se ci sono fatture sospese da stampare
        if (fatture.get("COMAR").size()>0 || fatture.get("RENT").size()>0) {
            //apro la connessione
            DBManager dbManager = new DBManager(this);
            dbManager.openDB();
            //ottengo il dato interno al database e al campo
            Cursor c = dbManager.showAgentData(codeAgent);
            // With no device row the toast is shown, and with Bluetooth off no address is read:
            // either way macAddress stays null and nothing is printed.
            Cursor d = dbManager.showDevice();
            macAddress = null;
            //controllo se il dato c'è è validdo
            if(d.getCount()==0){
                //stampo un messaggielo con tooast smallToastDanger
                Utility.smallToastDanger(this,getResources().getString(R.string.NONE_PRINTER));
            }else {
                //recupero l'adapter di default
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                //controllo che il bluetooth sia attivo
                if (bluetoothAdapter.isEnabled()) {
                    //scorro il cursore
                    while (d.moveToNext()) {
                        //valorizzo il mac address
                        macAddress = d.getString(Utility.device("address"));
                    }
                    // If several devices are stored, the last row's address is used. The address
                    // is read only when Bluetooth is enabled.
                    d.close();
                }
            }
            d.close();

            //recupero il nome dell'agente
            while (c.moveToNext()) {
                //recupero il nome completo
                fullName = c.getString(Utility.agent("name"));
                //recupero la targa
                targa = c.getString(Utility.agent("targa"));
            }
            c.close();
            dbManager.closeDB();
            if (macAddress == null) {
                return;
            }

            //recupero la data corrente
            Calendar calendar = Calendar.getInstance();
            // The day and month are padded to two digits, and the trailing space in the pattern
            // becomes part of dateNow.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy ");
            // dateNow is a local that is never reassigned, so the anonymous Runnable below can
            // capture it.
            String dateNow = simpleDateFormat.format(calendar.getTime());


            //preparo il progress dialog che si innsica
            Utility.startDialog(getResources().getString(R.string.PRINT_SOSPESI), this);

            //per la stampa avvio un thread perchè possa permettere all'utente di continuare a usare l'app
            new Thread(new Runnable() {
                // Looper.prepare gives this background thread a message queue, which Handlers and
                // toasts created on it require. Looper.loop() then blocks here until that looper
                // is quit.
                @Override
                public void run() {
                    //mi preparo a gestire il messaggio
                    Looper.prepare();
                    //creo l'istanzad di classPrintFatture per stampare
                    new ClassPrintFatture(macAddress,//mac address del device
                            ActivityFatture.this,
                            fullName,//nome intero dell'agente
                            targa,//targa dell'agente
                            dateNow,
                            fatture,
                            ragSoc,
                            totFattComar,
                            totFattRent).doConnectionTest();
                    //esegui
                    Looper.loop();
                    //chiudi quando è tutto concluso
                    Looper.myLooper().quit();
                }
            }).start();

        }else{
            Utility.smallToastDanger(this,"Nessuna fattura sospesa!");
        }
    }

    /**
     * Sums the paid amounts of the selected invoices, asks for confirmation with the total, and on
     * confirm sends them as JSON. Nothing is sent when no invoice is selected.
     */
    public void sent(){
        //controllo se sono state selezionate fatture da incassare
        if (modelItemSuspended.size()>0){

            //dichiaro una variabile d'appoggio per il parziale double
            double parziali = 0.00;

            //scorro le fatture selezionate
            for (int x=0; x<modelItemSuspended.size(); x++){
                ModelFatture mSuspendend = modelItemSuspended.get(x);
                // The total is a double sum. For example 10.50 + 4.25 gives 14.75, but 0.1 + 0.2
                // gives 0.30000000000000004, which is why it is formatted before display.
                parziali += mSuspendend.getImportoPagato();

                //verifico a quale ditta appartiene la fattura gestita
                if(mSuspendend.getDitta().equals("1")){
                    //ditta con codice 1
                    modelItemSuspendedComar.add(mSuspendend);
                }else{
                    //altra ditta
                    modelItemSuspendedRent.add(mSuspendend);
                }

            }

            //formatto il totale
            String totale = Utility.formattingValue(String.valueOf(parziali))+" €";


            //stampo il messaggio di avviso con l'alert dialog
            //preparo l'alert dialog
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this,5);
            final View customLayout = getLayoutInflater().inflate(R.layout.alert_layout, null);
            builder.setView(customLayout);
            //setto il titolo dell'alert dialogo
            TextView tvTitle = (TextView) customLayout.findViewById(R.id.alert_poweroff);
            // Nothing separates the total from the CONTINUE text, so any spacing must come from
            // that string resource.
            String string = getResources().getString(R.string.TOT_INCASSATO)+ " "+ totale + getResources().getString(R.string.CONTINUE);
            tvTitle.setText(string);

            //creo l'alert dialog
            final android.app.AlertDialog alertDialog = builder.create();
            //mostro l'alert
            alertDialog.show();

            //recupero il button
            ImageView chek = (ImageView) customLayout.findViewById(R.id.check);
            ImageView close = (ImageView) customLayout.findViewById(R.id.close);
            chek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If building the header throws, an error toast is shown and nothing is sent.
                    JSONObject jObject = new JSONObject();

                    try {
                        //impacchetto tutti i dati e li inserisco
                        jObject.put("FATTURE_INCASSATE", Utility.generateHeaderFatture(modelItemSuspended, codeAgent));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.smallToastDanger(ActivityFatture.this, getString(R.string.ERRORE_INVIO_SOSPESI));
                        alertDialog.dismiss();
                        return;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Utility.smallToastDanger(ActivityFatture.this, getString(R.string.ERRORE_INVIO_SOSPESI));
                        alertDialog.dismiss();
                        return;
                    }
                    //effettuo il controllo per verificare se ho una conessione adatta
                    if (Utility.isConnectingToInternet(ActivityFatture.this)){
                        //effettuo la chiamata al webv service via json
                        new AsyncFattIncassed(ActivityFatture.this, jObject.toString(), codeAgent, codeClient, codeDest, codeDitta).execute();
                    }else{
                        Utility.smallToastDanger(ActivityFatture.this,getString(R.string.NO_COPERTURA));
                    }
                    //chiudo l'alert
                    alertDialog.dismiss();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //chid->distruggo
                    alertDialog.dismiss();
                }
            });
        }else{
            //Mostro un messaggio che avvisi l'utente di selezionare almeno una fattura
            Utility.smallToastDanger(this,getResources().getString(R.string.NO_SUSPENDED_SELECTED));
        }
    }

    //creo il menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_current_suspended, menu);
        return true;
    }

    //gestisco il click alle icone nel menù
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the menu items. The back arrow is handled by the toolbar navigation
        // listener.
        int itemId = item.getItemId();
        if ( itemId == R.id.print) {
            //avvio la stampa
            print();

            return true;
        } else if ( itemId == R.id.send) {
            //avvio l'invio delle fatture incassate
            sent();

            return true;
        } else if ( itemId == R.id.logout) {
            //avvio il procedimento fi logout
            logout();
            return true;
        }
        // Returning false lets the system handle any other item.
        return false;
    }

}
