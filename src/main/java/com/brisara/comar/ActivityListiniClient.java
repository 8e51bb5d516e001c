/*
 * Shows the price list for one client, with a search mode that filters it by article text.
 * onCreate takes the agent, client, destination and company codes from the intent and looks up the
 * client's business name in the local database for the title. It then starts
 * AsyncGenerateListiniClient to build the list, which generateList installs as the list adapter. A
 * search menu item swaps the main toolbar for a search toolbar. The search button starts
 * AsyncFilterListini with the typed text, and hideSearch swaps the toolbars back. Logout and
 * navigation match the app's other client screens.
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

import java.util.HashMap;
import java.util.Map;

public class ActivityListiniClient extends AppCompatActivity {

    /**
     * Despite its name, this holds the latest instance of this price-list activity, assigned in
     * onCreate.
     */
    static ActivityListiniClient instanceActivityDetailClient;
    ListView listaListini;
    TextView titlePage;

    /**
     * Only one of the two is visible at a time. The search menu item and hideSearch toggle them.
     */
    Toolbar toolbar,toolbarSearch;

    String ragSoc,codeClient,codeAgent,codeDest, codeDitta;

    /**
     * Key map for DBManager.getDataClient. The agent key is spelled "codAgent" here, while the
     * intent extra is "codeAgent".
     */
    Map<String,String> globalClientData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listini);
        instanceActivityDetailClient = this;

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

        listaListini = (ListView) findViewById(R.id.listListino);

        Intent intent = getIntent();
        codeAgent = intent.getStringExtra("codeAgent");
        codeClient = intent.getStringExtra("codeClient");
        titlePage = (TextView) findViewById(R.id.titlePage);

        codeDest = intent.getStringExtra("codeDest");
        codeDitta = intent.getStringExtra("codeDitta");

        globalClientData = new HashMap<String,String>();
        globalClientData.put("codeClient",codeClient);
        globalClientData.put("codAgent",codeAgent);
        globalClientData.put("codeDest", codeDest);
        globalClientData.put("codeDitta",codeDitta);

        DBManager mng = new DBManager(this);
        mng.openDB();

        // The cursor is read row by row. Each row overwrites ragSoc and the title, so with several
        // rows the last one wins. With no rows the title keeps its layout text and ragSoc stays
        // null.
        Cursor client = mng.getDataClient(globalClientData);
        while (client.moveToNext()){
            // The column index comes from Utility.client, given the column name "ragione_sociale".
            ragSoc = client.getString(Utility.client("ragione_sociale"));
            titlePage.setText("Listino " + ragSoc);
        }
        client.close();

        // A separate map for the list task. It carries the client, agent and company codes but not
        // codeDest.
        Map<String,String> parameters = new HashMap<String, String>();
        parameters.put("codeClient",codeClient);
        parameters.put("codAgent",codeAgent);
        parameters.put("codeDitta",codeDitta);
        new AsyncGenerateListiniClient(this,parameters).execute();

        // The database is closed here, right after the list task has been started.
        mng.closeDB();
    }

    public void generateList(AdapterListini adapter){
        listaListini.setAdapter(adapter);
    }

    /**
     * The article field is looked up on each call. Only the typed text and the client code go into
     * the filter map, and the agent code is passed to the task separately.
     */
    public void search(View v){
        EditText searchArticle = (EditText) findViewById(R.id.searchArticle);
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("searchArticle",searchArticle.getText().toString());
        parameter.put("codeClient",codeClient);
        new AsyncFilterListini(parameter,ActivityListiniClient.this,codeAgent).execute();
    }

    /**
     * Returns to the client detail screen with the four codes, marked "fromListini" under
     * "fromClient".
     */
    public void back(){
        Intent intent = new Intent(getApplicationContext(),ActivityDetailClient.class);
        intent.putExtra("codeAgent",codeAgent);
        intent.putExtra("codeClient",codeClient);
        intent.putExtra("codeDest",codeDest);
        intent.putExtra("codeDitta",codeDitta);
        intent.putExtra("fromClient","fromListini");
        ActivityListiniClient.this.startActivity(intent);
    }

    /**
     * Same confirmation flow as the other screens. The check icon deletes "comar_sqlite_database"
     * and, if that succeeds, restarts at login in a cleared task. Otherwise it shows an error
     * toast, and the dialog is dismissed in both cases.
     */
    public void logout(){
        AlertDialog.Builder onBock = new AlertDialog.Builder(this,5);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.alert_layout,null);
        onBock.setView(alertLayout);

        TextView text = (TextView)alertLayout.findViewById(R.id.alert_poweroff);
        text.setText(getResources().getString(R.string.CONFIRM_LOGOUT));

        final AlertDialog alert = onBock.create();
        alert.show();

        ImageView checkBox = (ImageView)alertLayout.findViewById(R.id.check);
        ImageView close = (ImageView)alertLayout.findViewById(R.id.close);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager manager = new DBManager(ActivityListiniClient.this);
                manager.openDB();

                boolean result = deleteDatabase("comar_sqlite_database");
                if(result){
                    Intent mainIntent = new Intent(getApplicationContext(),ActivityLogin.class);
                    // The combined flags clear the whole task, so Back from login cannot reach
                    // this screen again.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivityListiniClient.this.startActivity(mainIntent);
                } else {
                    Utility.smallToastDanger(ActivityListiniClient.this,getResources().getString(R.string.ERROR_LOGOUT));
                }

                manager.closeDB();
                alert.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    /**
     * Every bottom-bar target receives only the agent code.
     */
    public void activityDocument(View v){
        Intent intent = new Intent(getApplicationContext(),ActivityTentataVendita.class);
        intent.putExtra("codeAgent", codeAgent);
        ActivityListiniClient.this.startActivity(intent);
    }

    public void activityStore(View v){
        Intent intent = new Intent(getApplicationContext(), ActivityStore.class);
        intent.putExtra("codeAgent", codeAgent);
        ActivityListiniClient.this.startActivity(intent);
    }

    public void activityHome(View v){
        Intent intent = new Intent(getApplicationContext(),ActivityMain.class);
        intent.putExtra("codeAgent", codeAgent);
        ActivityListiniClient.this.startActivity(intent);
    }

    public void activityClient(View v){
        Intent intent = new Intent(getApplicationContext(),ActivityClient.class);
        intent.putExtra("codeAgent", codeAgent);
        ActivityListiniClient.this.startActivity(intent);
    }
    public void activityZone(View v){
        Intent intent = new Intent(getApplicationContext(),ActivityZone.class);
        intent.putExtra("codeAgent", codeAgent);
        ActivityListiniClient.this.startActivity(intent);
    }

    /**
     * Undoes the search menu item: the main toolbar comes back and the search toolbar is removed
     * from layout with GONE.
     */
    public void hideSearch(View v){
        toolbar.setVisibility(View.VISIBLE);
        toolbarSearch.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_client, menu);
        // This screen reuses the client menu but hides its sync item.
        menu.findItem(R.id.sync).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.logout){
            logout();
            return true;
        } else if(id == R.id.search){
            toolbar.setVisibility(View.GONE);
            toolbarSearch.setVisibility(View.VISIBLE);
            return true;
        }

        // Other items, including the hidden sync, fall through to the default handling.
        return false;
    }
}
