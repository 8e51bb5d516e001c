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
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe per la gestione dei sospesi del singolo cliente. Questa classe contiene la logica
 * del saldaconto attraverso una selezione di sospesi.
 */

public class ActivityCurrentSuspended extends AppCompatActivity {

    //Dichiaro tutte le variabili dell'activity.
    Toolbar toolbar;
    ListView listaSospesi;
    TextView totDoc, titlePage;
    String codeAgent, ragSoc, codeClient, codeDest, codeDitta;
    Map<String, String> globalClientData;
    /**
     * Shown as the document total in manageSospeso.
     */
    double totalPrice = 0;

    /**
     * modelItemSuspended holds the rows the user selected for payment. sent() splits them by ditta
     * into the Comar and Rent lists. modelCurrentSospesiGlobal holds the full list shown in the
     * ListView.
     */
    ArrayList<ModelCurrentSospesi> modelItemSuspended, modelItemSuspendedComar, modelItemSuspendedRent, modelCurrentSospesiGlobal;
    int counter;

    //Variabile statica di tipo ActivityCurrentSuspended.
    static ActivityCurrentSuspended instanceActivityDetailClient;

    /**
     * Con questa prima sequenza di comandi inizializzo la pagina con tutte le sue componenti
     * grafiche.
     * @param savedInstanceState info del bundle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_suspended);
        // Holds the most recently created instance; every onCreate overwrites it.
        instanceActivityDetailClient = this;

        //Imposto toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        //inizializzo il totale.
        totDoc = findViewById(R.id.totOrd);

        //Imposto listview.
        listaSospesi = (ListView) findViewById(R.id.listSospesi);

        //Inizializzo array list.
        modelItemSuspended = new ArrayList<ModelCurrentSospesi>();
        modelItemSuspendedComar = new ArrayList<ModelCurrentSospesi>();
        modelItemSuspendedRent = new ArrayList<ModelCurrentSospesi>();
        modelCurrentSospesiGlobal = new ArrayList<ModelCurrentSospesi>();

        Intent intent = getIntent(); // riceviamo nella variabile intent
        codeAgent = intent.getStringExtra("codeAgent");
        codeClient = intent.getStringExtra("codeClient"); //Recupero il codice dell'agente, del cliente e dell'indirizzo.
        codeDest = intent.getStringExtra("codeDest");
        codeDitta = intent.getStringExtra("codeDitta");

        //Imposto la mappa che contiene le informazioni di backgraund del cliente.
        globalClientData = new HashMap<>();
        globalClientData.put("codeClient", codeClient);
        // The key here is "codAgent", not the extra name "codeAgent". The same spelling is used
        // again in the map sent to the background task.
        globalClientData.put("codAgent", codeAgent);
        globalClientData.put("codeDest", codeDest);
        globalClientData.put("codeDitta", codeDitta);

        titlePage = findViewById(R.id.titlePage);

        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        Cursor client = dbManager.getDataClient(globalClientData);
        // The title is set for each row, so with several rows the last one wins. With no rows the
        // title is unchanged and ragSoc stays null.
        while (client.moveToNext()) {
            ragSoc = client.getString(Utility.client("ragione_sociale"));
            titlePage.setText("DDT "+ragSoc);
        }
        client.close();

        if(Utility.isConnectingToInternet(this)) {
            // Unlike globalClientData, this map carries no codeDitta.
            Map<String, String> global = new HashMap<>();
            global.put("codeClient", codeClient);
            global.put("codAgent", codeAgent);
            global.put("codeDest", codeDest);
            new AsyncGetCurrentSuspended(global, this).execute();
        }else{
            Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }

        dbManager.closeDB();


    }

    /**
     * Procedura che contiene la generazione della lista dei sospesi.
     * @param counter totale dei ddt
     * @param modelCurrentSospesiGlobalT lista totale dei ddt
     * @param resultResta lista delle rate
     */

    public void manageSospeso(int counter, ArrayList<ModelCurrentSospesi> modelCurrentSospesiGlobalT, int resultResta){
        // The list passed in replaces the field and is handed to the adapter directly. The counter
        // and resultResta arguments are not read here.
        modelCurrentSospesiGlobal = modelCurrentSospesiGlobalT;
        AdapterCurrentSospesi adapterCurrentSospesi = new AdapterCurrentSospesi(modelCurrentSospesiGlobal, this, codeAgent);
        listaSospesi.setAdapter(adapterCurrentSospesi);

        totDoc.setText(Utility.formattingValue(Utility.formattingStringToDouble(String.valueOf(totalPrice)))+" €");

    }

    /**
     * Procedura per l'aggiunta di un elemento alla lista dei sospesi di pagamento.
     * @param modelCurrentSospesi modello dei ddt
     */

    public void addItemToSuspededEnd(ModelCurrentSospesi modelCurrentSospesi){

        // The same row can be added more than once, because nothing here checks for duplicates.
        modelItemSuspended.add(modelCurrentSospesi);
        System.out.println("NUMERO => "+modelCurrentSospesi.getNDoc());
        System.out.println("IMPORTO TOTALE => "+modelCurrentSospesi.getTotDoc());
        System.out.println("IMPORTO PAGATO => "+modelCurrentSospesi.getImportoPagato());
        System.out.println("LUNGHEZZA => "+modelItemSuspended.size());
    }

    /**
     * Procedura per l'eliminazione di un elemento di pagamento.
     * @param modelCurrentSospesi lista dei sospesi presenti nella lista del cliente
     */

    public void removeItemToSuspededEnd(ModelCurrentSospesi modelCurrentSospesi){
        // ArrayList.remove drops only the first entry that matches by equals. If a row was added
        // twice, one copy remains.
        modelItemSuspended.remove(modelCurrentSospesi);
        System.out.println("LUNGHEZZA => "+modelItemSuspended.size());
    }

    /**
     * Procedura per il tasto indietro.
     */

    public void back(){
        Intent intent = new Intent(getApplicationContext(), ActivityDetailClient.class);
        intent.putExtra("codeAgent", codeAgent);
        intent.putExtra("codeClient", codeClient);
        intent.putExtra("codeDest", codeDest);
        intent.putExtra("codeDitta", codeDitta);
        // ActivityDetailClient receives "fromSconti" as the fromClient marker.
        intent.putExtra("fromClient", "fromSconti");
        startActivity(intent);
    }

    /**
     * Funzione di logout
     */

    public void logout(){
        //Creo finestra di conferma.
        AlertDialog.Builder alertPopup = new AlertDialog.Builder(ActivityCurrentSuspended.this,5);
        View alertCustomDialog = getLayoutInflater().inflate(R.layout.alert_layout, null);
        alertPopup.setView(alertCustomDialog);
        TextView text = alertCustomDialog.findViewById(R.id.alert_poweroff);
        text.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        final AlertDialog alert = alertPopup.create();
        alert.show();

        ImageView check = alertCustomDialog.findViewById(R.id.check);
        ImageView close = alertCustomDialog.findViewById(R.id.close);

        //Gestione della pressione dei tasti.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Elimino il database e torno al login.
                DBManager dbManager = new DBManager(ActivityCurrentSuspended.this);
                dbManager.openDB();

                // deleteDatabase returns true only if the database file was actually removed, and
                // only then does the login screen open. The dialog is dismissed whether it
                // succeeds or fails.
                if(deleteDatabase("comar_sqlite_database")){
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else{
                    Utility.smallToastDanger(ActivityCurrentSuspended.this, getResources().getString(R.string.ERROR_LOGOUT));
                }
                dbManager.closeDB();
                alert.dismiss();
            }
        });

        //Pressione del tasto no.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

    }

    /**
     * Con questo Listener apro la pagina per la gestione dell'ordine.
     * @param view componenti della activity
     */

    public void activityDocument(View view){
        Intent intent = new Intent(getApplicationContext(), ActivityTentataVendita.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    /**
     * Con questo Listener apro la pagina dei listini.
     * @param view componenti della activity
     */

    public void activityStore(View view){
        Intent intent = new Intent(getApplicationContext(), ActivityStore.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    /**
     * Questo Listener riporta alla home dell'applicazione.
     * @param view componenti della activity
     */

    public void activityHome(View view){
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    /**
     * Questa primitiva consente di visualizzare l'elenco dei clienti.
     * @param view componenti della activity
     */

    public void activityClient(View view){
        Intent intent = new Intent(getApplicationContext(), ActivityClient.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    /**
     * Procedura di visualizzazione della mappa.
     * @param view componenti della activity
     */

    public void activityZone(View view){
        Intent intent = new Intent(getApplicationContext(), ActivityZone.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    /**
     * Procedura di invio del pagamento dei sospesi attraverso I'utilizzo dei servizi di backgraund.
     */

    public void sent(){
        // With an empty selection nothing is built or sent; only a toast is shown.
        if (modelItemSuspended.size()>0){
            double totalIncass = 0;
            // Each paid amount is normalised before parsing and then summed. For example, amounts
            // of 10.50 and 4.50 give a total of 15.0 before formatting.
            for (int i = 0; i < modelItemSuspended.size(); i++) {
                ModelCurrentSospesi modelCurrentSospesi = modelItemSuspended.get(i);
                String impPagato = Utility.formattingStringToDouble(modelCurrentSospesi.getImportoPagato());
                totalIncass = totalIncass+Double.parseDouble(impPagato);
                // A ditta of exactly "1" goes to the Comar list; any other value goes to the Rent
                // list.
                if(modelCurrentSospesi.getDitta().equals("1")){
                    modelItemSuspendedComar.add(modelCurrentSospesi);
                }else{
                    modelItemSuspendedRent.add(modelCurrentSospesi);
                }
            }
            String totIncassato = Utility.formattingValue(String.valueOf(totalIncass))+" €";

            //Creo finestra di conferma.
            AlertDialog.Builder alertPopup = new AlertDialog.Builder(ActivityCurrentSuspended.this,5);
            View alertCustomDialog = getLayoutInflater().inflate(R.layout.alert_layout, null);
            alertPopup.setView(alertCustomDialog);
            TextView text = alertCustomDialog.findViewById(R.id.alert_poweroff);
            // The CONTINUE text is appended directly after the amount, with no separator added.
            text.setText(getResources().getString(R.string.TOT_INCASSATO) + " " + totIncassato+
                    getResources().getString(R.string.CONTINUE));
            final AlertDialog alert = alertPopup.create();
            alert.show();

            ImageView check = alertCustomDialog.findViewById(R.id.check);
            ImageView close = alertCustomDialog.findViewById(R.id.close);

            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject ordersToJson = new JSONObject();
                    // If either exception occurs, the stack trace is printed, an error toast is shown
                    // and the dialog closes without sending anything.
                    try {
                        // The payload is built from the whole selection, not from the per-ditta
                        // lists.
                        ordersToJson.put("SOSPESI_INCASSATI", Utility.generateHeaderSospesi(modelItemSuspended, codeAgent));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.smallToastDanger(ActivityCurrentSuspended.this, getString(R.string.ERRORE_INVIO_SOSPESI));
                        alert.dismiss();
                        return;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Utility.smallToastDanger(ActivityCurrentSuspended.this, getString(R.string.ERRORE_INVIO_SOSPESI));
                        alert.dismiss();
                        return;
                    }

                    // Connectivity is checked when the user confirms, not when the dialog was
                    // opened.
                    if(Utility.isConnectingToInternet(ActivityCurrentSuspended.this)){
                        new AsyncSentSuspendedIncassed(ActivityCurrentSuspended.this, String.valueOf(ordersToJson), codeAgent,  codeClient, codeDest, codeDitta).execute();
                    }else{
                        Utility.smallToastDanger(ActivityCurrentSuspended.this, getString(R.string.NO_COPERTURA));
                    }



                    // The dialog closes in every case, including offline; the selection is kept.
                    alert.dismiss();
                }
            });

            //Pressione del tasto no.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });
        }else{
            Utility.smallToastDanger(this, getResources().getString(R.string.NO_SUSPENDED_SELECTED));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.navigation_current_suspended, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send:{
                sent();
                return true;
            }
            case R.id.logout:{
                logout();
                return true;
            }
        }
        // Unhandled menu items are reported as not consumed.
        return false;
    }

}
