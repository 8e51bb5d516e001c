/*
 * Lists the ModelSospesi entries of one client, lets the user select some, and submits the
 * selection. onCreate reads the client codes from the Intent, shows the client's name from the
 * local database and, when online, starts AsyncDownloadPagamentiSospesi with this activity.
 * manageSospeso then either installs the adapter or shows the empty view. addItemToSuspededEnd and
 * removeItemToSuspededEnd maintain modelItemSuspended. sent sums the paid amounts into a
 * confirmation dialog, then serialises the selection with Utility.generateSospesiOld and starts
 * AsyncSentSuspendedOld. The other handlers open other screens with the agent code, or log out by
 * deleting the local database.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySospesiClienti extends AppCompatActivity {

    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    static ActivitySospesiClienti instanceActivityDetailClient;

    Toolbar toolbar;

    ListView listaSospesi;

    TextView titlePage;

    /**
     * Entries selected for sending; sent reads them in list order.
     */
    ArrayList<ModelSospesi> modelItemSuspended;

    /**
     * The agent code is stored under "codAgent" here, and the same key is used in the download
     * map, so both readers must look it up by that name.
     */
    Map<String,String> globalClientData;

    String codeAgent, codeClient, codeDest, codeDitta, ragSoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sospesi);

        instanceActivityDetailClient=this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title text is cleared and the logo is shown in its place; the client name goes in
        // titlePage.
        toolbar.setTitle("");
        toolbar.setLogo(R.mipmap.ic_comar);

        listaSospesi=(ListView)findViewById(R.id.listSospesi);
        modelItemSuspended= new ArrayList<ModelSospesi>();

        Intent in = getIntent();
        codeAgent = in.getStringExtra("codeAgent");
        codeClient = in.getStringExtra("codeClient");
        codeDest = in.getStringExtra("codeDest");
        codeDitta = in.getStringExtra("codeDitta");

        globalClientData = new HashMap<String,String>();
        globalClientData.put("codeClient", codeClient);
        globalClientData.put("codAgent", codeAgent);
        globalClientData.put("codeDest", codeDest);
        globalClientData.put("codeDitta", codeDitta);

        titlePage=(TextView)findViewById(R.id.titlePage);

        DBManager dbManager = new DBManager(this);
        dbManager.openDB();

        Cursor clientCursor = dbManager.getDataClient(globalClientData);
        // The title is set on every matching row, so the last row's ragione_sociale is the one
        // shown; with no row the title keeps its layout text.
        while (clientCursor.moveToNext()) {
            ragSoc = clientCursor.getString(Utility.client("ragione_sociale"));
            titlePage.setText(ragSoc);
        }
        clientCursor.close();

        if (Utility.isConnectingToInternet(this)) {
            // The download map carries the client, agent and destination codes but not codeDitta.
            Map<String, String> bundle = new HashMap<String, String>();
            bundle.put("codeClient", codeClient);
            bundle.put("codAgent", codeAgent);
            bundle.put("codeDest", codeDest);

            new AsyncDownloadPagamentiSospesi(bundle, this).execute();
        } else
            Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        dbManager.closeDB();
    }

    /**
     * A type of 1 installs the adapter; any other value ignores the adapter, hides SectionSospesi
     * and shows the empty view.
     */
    public void manageSospeso(AdapterSospesi adapter, int type){
        if(type==1)
            listaSospesi.setAdapter(adapter);
        else
        {
            ((LinearLayout)findViewById(R.id.SectionSospesi)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.empty)).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Appends the entry, then writes its partita, document number, totals and the new list size to
     * standard output.
     */
    public void addItemToSuspededEnd(ModelSospesi model){
        modelItemSuspended.add(model);
        System.out.println("PARTITA => "+model.getPartita());
        System.out.println("NUMERO => "+model.getNDoc());
        System.out.println("IMPORTO TOTALE => "+model.getTotDoc());
        System.out.println("IMPORTO PAGATO => "+model.getImportoPagato());
        System.out.println("LUNGHEZZA => "+modelItemSuspended.size());

    }
    /**
     * Removes the first entry equal to the argument; an absent entry leaves the list unchanged.
     */
    public void removeItemToSuspededEnd(ModelSospesi model){
        modelItemSuspended.remove(model);
        System.out.println("LUNGHEZZA => "+modelItemSuspended.size());
    }

    /**
     * Opens a new ActivityDetailClient with the four codes and "fromClient" set to "fromSconti";
     * this screen is not finished and remains on the back stack.
     */
    public void back(View view) {
        Intent intent = new Intent(ActivitySospesiClienti.this.getApplicationContext(), ActivityDetailClient.class);

        intent.putExtra("codeAgent",codeAgent);
        intent.putExtra("codeClient",codeClient);
        intent.putExtra("codeDest",codeDest);
        intent.putExtra("codeDitta",codeDitta);
        intent.putExtra("fromClient", "fromSconti");
        startActivity(intent);
    }

    /**
     * Confirming deletes the local database, then either opens a cleared login task or shows
     * ERROR_LOGOUT, and the dialog closes in both cases.
     */
    public void logout(View view) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(ActivitySospesiClienti.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        View alertV = getLayoutInflater().inflate(R.layout.alert_layout, null);
        dialog.setView(alertV);
        TextView descConfirm = (TextView)alertV.findViewById(R.id.alert_poweroff);
        descConfirm.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        ImageView confirmBUT = (ImageView)alertV.findViewById(R.id.check);
        ImageView abortBUT = (ImageView)alertV.findViewById(R.id.close);

        confirmBUT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean result = false;

                DBManager manager = new DBManager(ActivitySospesiClienti.this);
                manager.openDB();
                result = ActivitySospesiClienti.this.deleteDatabase("comar_sqlite_database");
                if (result) {

                    Intent intent = new Intent(ActivitySospesiClienti.this.getApplicationContext(), ActivityLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Utility.smallToastDanger(ActivitySospesiClienti.this,
                            ActivitySospesiClienti.this.getResources().getString(R.string.ERROR_LOGOUT));
                }
                manager.closeDB();

                alertDialog.dismiss();
            }
        });

        abortBUT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Only the agent code is passed; the client codes are not forwarded.
     */
    public void activityDocument(View view) {
        Intent intent = new Intent(ActivitySospesiClienti.this.getApplicationContext(), ActivityTentataVendita.class);

        intent.putExtra("codeAgent", codeAgent);

        startActivity(intent);
    }


    public void activityStore(View view) {
        Intent intent = new Intent(ActivitySospesiClienti.this.getApplicationContext(), ActivityStore.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    public void activityHome(View view) {
        Intent intent = new Intent(ActivitySospesiClienti.this.getApplicationContext(), ActivityMain.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    public void activityClient(View view) {
        Intent intent = new Intent(ActivitySospesiClienti.this.getApplicationContext(), ActivityClient.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    public void activityZone(View view) {
        Intent intent = new Intent(ActivitySospesiClienti.this.getApplicationContext(), ActivityZone.class);
        intent.putExtra("codeAgent", codeAgent);
        startActivity(intent);
    }

    /**
     * With nothing selected, only NO_SUSPENDED_SELECTED is shown and no dialog opens.
     */
    public void sent(View view){
        if(modelItemSuspended.size()>0){
            double totalePagato =0;
            String importoTotalePagato;
            for(int i=0;i<modelItemSuspended.size(); i++){
                // Each paid amount is normalised by Utility.formattingStringToDouble before
                // parsing; amounts that normalise to "10.5" and "4.25" give 14.75. Text that
                // Double.parseDouble cannot read throws NumberFormatException out of this handler.
                totalePagato = totalePagato + Double.parseDouble(Utility.formattingStringToDouble(modelItemSuspended.get(i).getImportoPagato()));
            }
            // The sum is formatted by Utility.formattingValue and followed by a space and the euro
            // sign for the dialog text.
            importoTotalePagato = Utility.formattingValue(String.valueOf(totalePagato))+" \u20AC";

            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivitySospesiClienti.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            View alertV = getLayoutInflater().inflate(R.layout.alert_layout, null);
            dialog.setView(alertV);
            TextView descConfirm = (TextView) alertV.findViewById(R.id.alert_poweroff);
            descConfirm.setText(
                    getResources().getString(R.string.TOT_INCASSATO)+" "+importoTotalePagato+getResources().getString(R.string.CONTINUE));
            final AlertDialog alertDialog = dialog.create();
            alertDialog.show();

            ImageView confirmBUT = (ImageView) alertV.findViewById(R.id.check);
            ImageView abortBUT = (ImageView) alertV.findViewById(R.id.close);

            confirmBUT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payload is a JSON object with the single key SOSPESI_INCASSATI holding
                    // the generated selection.
                    JSONObject datiInviare = new JSONObject();
                    try {
                        datiInviare.put("SOSPESI_INCASSATI", Utility.generateSospesiOld(modelItemSuspended, codeAgent));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.smallToastDanger(ActivitySospesiClienti.this, getString(R.string.ERRORE_INVIO_SOSPESI));
                        alertDialog.dismiss();
                        return;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Utility.smallToastDanger(ActivitySospesiClienti.this, getString(R.string.ERRORE_INVIO_SOSPESI));
                        alertDialog.dismiss();
                        return;
                    }

                    // Connectivity is checked only after the payload is built; when offline, a
                    // toast is shown, the dialog closes and the selection is kept.
                    if (Utility.isConnectingToInternet(ActivitySospesiClienti.this)) {
                        // The task gets the serialised JSON text and all four client codes.
                        new AsyncSentSuspendedOld(ActivitySospesiClienti.this,datiInviare.toString(),codeAgent,codeClient, codeDest,codeDitta).execute();
                    } else {
                        Utility.smallToastDanger(ActivitySospesiClienti.this, getString(R.string.NO_COPERTURA));
                    }

                    // The dialog closes whether or not the task was started.
                    alertDialog.dismiss();
                }
            });

            abortBUT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        else{
            Utility.smallToastDanger(ActivitySospesiClienti.this, getResources().getString(R.string.NO_SUSPENDED_SELECTED));
        }
    }
}
