package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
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

/**
 * General warehouse screen. It lists articles from the local table, downloading them first when
 * the table is empty, and supports filtering, a full re-download and printing.
 */
public class ActivityGeneralStore extends AppCompatActivity {
    static ActivityGeneralStore instanceActivityGeneralStore;
    String codeAgent;
    ListView listaArticle;
    Toolbar toolbar;
    /**
     * Passed as the caller tag to every article download started from this screen.
     */
    String FROM ="generalActivity";
    ArrayList<ModelArticle> modelArticle;
    /**
     * Set only by generateList(). printStore() reads it, so printing before the list is built
     * does nothing.
     */
    AdapterArticle adapterArticle;

    /**
     * If online, an empty article table triggers a download. Otherwise the list is built from the
     * stored rows. Offline with an empty table, the list stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_store);

        //stabilisco la classe instance
        instanceActivityGeneralStore = this;
        //creo la toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Not installed as the action bar, so the title and logo are set directly on the toolbar.
        toolbar.setTitle("");
        toolbar.setLogo(R.mipmap.ic_comar);
        //recupero il dato all'interno dell'intent che sarà associato alla chiave codeAgent
        codeAgent = getIntent().getStringExtra("codeAgent");
        //recupero la listview
        listaArticle = (ListView) findViewById(R.id.listArticle);

        // Apro il database
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        //ottengo il dato interno al database e al campo
        Cursor c = dbManager.showAllArticle();
        //controllo il numero di camp trovati
        if (c.getCount() == 0) {
            //controllo la connessione
            if (Utility.isConnectingToInternet(this)) {
                //scarico gli articoli
                new AsyncOnlyDownloadArticle(codeAgent, this, FROM).execute();
            } else {
                //avviso che non c'è connessione adatta allo scaricamento degli articoli
                Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
            }
        }else{
            //se ci sono articoli nel database tab_articolo occorre procedere e visualizzarli
            new AsyncGenerateGeneralStore(this).execute();
        }
        // The cursor is used only for its count and is closed before the database.
        c.close();
        // Chiudo il database
        dbManager.closeDB();
    }

    /**
     * The dialog closes first. The stored articles are deleted only when online, so an offline
     * confirmation keeps the current list.
     */
    public void sync(View v){
        //preparo l'alert dialog
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this,5);
        final View customLayout = getLayoutInflater().inflate(R.layout.alert_layout, null);
        builder.setView(customLayout);
        //setto il titolo dell'alert dialogo
        TextView tvTitle = (TextView) customLayout.findViewById(R.id.alert_poweroff);
        tvTitle.setText(getResources().getString(R.string.DELET_ALREADY_SELL));
        //creo l'alert dialog
        final android.app.AlertDialog alertDialogPay = builder.create();
        //mostro l'alert
        alertDialogPay.show();

        //recupero il button
        ImageView chek = (ImageView) customLayout.findViewById(R.id.check);
        ImageView close = (ImageView) customLayout.findViewById(R.id.close);
        chek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //chiudo l'alert
                alertDialogPay.dismiss();
                //controllo la connessione
                if (Utility.isConnectingToInternet(ActivityGeneralStore.this)) {
                    //cancella articoli in store statistiche generali
                    DBManager dbManager = new DBManager(ActivityGeneralStore.this);
                    dbManager.openDB();

                    // The download starts only after a successful delete. If the delete fails, the
                    // old rows stay and a toast is shown.
                    if (dbManager.deleteAllArticle()) {
                        //procedo a scaricare di nuovo gli articoli
                        new AsyncOnlyDownloadArticle(codeAgent, ActivityGeneralStore.this, FROM).execute();
                    }else{
                       Utility.smallToastDanger(ActivityGeneralStore.this,getString(R.string.ERROR_UPDATE));
                    }
                    // Chiudo il database
                    dbManager.closeDB();
                } else {
                    //avviso che non c'è connessione adatta allo scaricamento degli articoli
                    Utility.smallToastDanger(ActivityGeneralStore.this, getString(R.string.NO_COPERTURA));
                }


            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //chid->distruggo
                alertDialogPay.dismiss();
            }
        });
    }

    /**
     * Both fields are passed as typed, possibly empty. How empty filters behave is up to
     * AsyncFilterGeneralStore.
     */
    public void search(View v){
        //recupero il code inserito nell'editText
        EditText editText = findViewById(R.id.searchCode);
        EditText editText1 = findViewById(R.id.searchDesc);
        //preparo i filtri di ricerca
        Map<String,String> dataMap = new HashMap<>();
        dataMap.put("codeArticle", editText.getText().toString());
        dataMap.put("descArticle", editText1.getText().toString());

        new AsyncFilterGeneralStore( dataMap, ActivityGeneralStore.this).execute();
    }


    /**
     * Keeps the adapter because printStore() later reads the displayed articles from it.
     */
    public void generateList(AdapterArticle adapterArticle){
        //imposto l'adapter
        this.adapterArticle = adapterArticle;
        //impostto all'arraylist i dati da visualizzare
        listaArticle.setAdapter(adapterArticle);
    }



    /**
     * Rebuilds the list from the database after a download has been stored.
     */
    public void resultDownload(){
        //genero l'arraylist di articoli dal databse scaricati generaArticleListStore
        new AsyncGenerateGeneralStore(this).execute();
    }

    /**
     * Same confirmation and database deletion as the other screens' logout.
     */
    public void logout(View v){
        //preparo l'alert dialog
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this,5);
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
                DBManager dbManager = new DBManager(ActivityGeneralStore.this);
                dbManager.openDB();
                if(deleteDatabase("comar_sqlite_database")){
                    //avvio l'activity di login
                    Intent i = new Intent(getApplicationContext(), ActivityLogin.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }else{
                    //uso un toast
                    Utility.smallToastDanger(ActivityGeneralStore.this,getResources().getString(R.string.ERROR_LOGOUT));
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

    /**
     * Prints the articles currently shown by the adapter. If no printer is stored, only a toast is
     * shown and nothing prints.
     */
    public void printStore(View v){
        //recupero la lista nell'adapter
        if (adapterArticle == null) {
            return;
        }
        modelArticle = adapterArticle.getModel();
        // Raw Map with keys "codeAgent" and "name". It stays empty when no agent row matches.
        Map dataAgent = new HashMap();
        String macAddress=null;

        //APRO LA CONNESSIONE
        DBManager dbManager = new DBManager(this);
        dbManager.openDB();
        //ottengo il dato interno al database e al campo
        Cursor d = dbManager.showDevice();
        //controllo se il dato c'è è validdo
        if(d.getCount()==0){
            //stampo un messaggielo con tooast smallToastDanger
            Utility.smallToastDanger(this,getResources().getString(R.string.NONE_PRINTER));
            d.close();
            // Chiudo il database
            dbManager.closeDB();
        }else {
            // If several devices are stored, the last row's address wins.
            while (d.moveToNext()) {
                //valorizzo il mac address
                macAddress = d.getString(Utility.device("address"));
            }
            d.close();

            //preparo l'oggetto da passare
            Cursor c = dbManager.showAgentData(codeAgent);
            while (c.moveToNext()) {
                //inserisco nella mappa
                dataAgent.put("codeAgent", codeAgent);
                dataAgent.put("name", c.getString(Utility.agent("name")));
            }
            // The database is closed before the thread starts. The thread gets only values that
            // were already read.
            c.close();

            // Chiudo il database
            dbManager.closeDB();

            //preparo il progress dialog che si innsica
            Utility.startDialog(getResources().getString(R.string.PRINT_STORE), this);
            //per la stampa avvio un thread perchè possa permettere all'utente di continuare a usare l'app
            String finalMacAddress = macAddress;
            // finalMacAddress exists because macAddress is reassigned in the loop, so the
            // anonymous Runnable cannot capture it. The Looper calls follow the same pattern as
            // the invoice print.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //mi preparo a gestire il messaggio
                    Looper.prepare();

                    //creo l'istanza di ClassPrintStore per stampare
                    new ClassPrintStore( finalMacAddress,//mac address del device
                            ActivityGeneralStore.this,
                            dataAgent,
                            modelArticle,
                            "sede" ).doConnectionTest();
                    //esegui
                    Looper.loop();
                    //chiudi quando è tutto concluso
                    Looper.myLooper().quit();
                }
            }).start();
        }
    }

    public void activityVan(View v){
        //avvio l'activity magazzino del furgone
        Intent i = new Intent(getApplicationContext(), ActivityDepositStore.class);
        i.putExtra("codeAgent",codeAgent);
        startActivity(i);
    }

    /**
     * Starts a new instance of this same screen on top of the current one.
     */
    public void activityGeneralStore(View v){
        //avvio l'activity magazzino generale
        Intent i = new Intent(getApplicationContext(), ActivityGeneralStore.class);
        i.putExtra("codeAgent",codeAgent);
        startActivity(i);
    }

    /**
     * Opens the same ActivityStore as activityStore().
     */
    public void activityTotal(View v){
        //avvio l'activity store
        Intent i = new Intent(getApplicationContext(), ActivityStore.class);
        i.putExtra("codeAgent",codeAgent);
        startActivity(i);
    }


    //gestisco il click sulla tenratavendita
    public void activityDocument(View v){
        //avvio l'activity tentativo di vendita
        Intent i = new Intent(getApplicationContext(), ActivityTentataVendita.class);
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
        Intent i = new Intent(getApplicationContext(),ActivityClient.class);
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
}
