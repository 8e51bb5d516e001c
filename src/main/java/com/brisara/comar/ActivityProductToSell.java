/*
 * Lets an agent pick articles from the local catalogue and writes the picks into the order table
 * before returning to the caller. onCreate looks up the agent's deposito. It then either downloads
 * the catalogue, when the article table is empty, or starts AsyncGetProductToOrder to fill the
 * list. Selections build up in modelArticleItemToOrder through addItemToOrder and
 * removeItemToOrder. confirm saves them and finishes with result 200, while back finishes with 404
 * and saves nothing. search hands the three filter fields to AsyncFilterTentata, and the menu and
 * hideSearch switch between the main toolbar and the search bar.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.util.HashMap;
import java.util.Map;

public class ActivityProductToSell extends AppCompatActivity {

    Toolbar toolbar, toolbarSearch;
    /**
     * Reassigned to the newest instance on every onCreate, so it refers to the last screen
     * created, even after that screen has finished.
     */
    static ActivityProductToSell instanceActivityProductToSell;
    TextView titlePage;
    ListView listaArticle;
    /**
     * Adapter last passed to generateListGeneral; refreshList reattaches this same object.
     */
    AdapterProduct adapretGlobal;
    Map<String, String> globalClientData;
    /**
     * Articles the user has picked, kept in insertion order; confirm writes each one as a separate
     * order row.
     */
    ArrayList<ModelProduct> modelArticleItemToOrder;
    String depostio, codeAgent;
    /**
     * These fields hide the inherited Activity.RESULT_OK (-1) inside this class, so the caller
     * receives 200 after confirm and 404 after back.
     */
    int RESULT_OK=200;
    int RESULT_BACK=404;
    /**
     * Passed to AsyncOnlyDownloadArticle so the download knows which screen started it.
     */
    String FROM = "ActivityProductToSell";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_order);
        instanceActivityProductToSell = this;

        //TOOLBAR SETTINGS
        toolbar = findViewById(R.id.toolbar);
        toolbarSearch = findViewById(R.id.toolbarSearch);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));

        // Handle navigation icon press
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        Intent intent = getIntent();
        codeAgent = intent.getStringExtra("codeAgent");

        //MANAGE VIEW OBJECT
        listaArticle = findViewById(R.id.listArticle);
        titlePage = findViewById(R.id.titlePage);
        titlePage.setText(getResources().getString(R.string.SEL_ARCT));

        globalClientData = new HashMap<String, String>();
        globalClientData.put("codeAgent",codeAgent);

        modelArticleItemToOrder = new ArrayList<>();

        DBManager dbManager = new DBManager(this);
        dbManager.openDB();

        // If several agent rows match, the loop keeps the deposito of the last one. If none match,
        // depostio stays null and is passed as null to the download below.
        Cursor cursorAgent = dbManager.showAgentData(codeAgent);
        while(cursorAgent.moveToNext()){
            depostio = cursorAgent.getString(Utility.agent("deposito"));
        }
        cursorAgent.close();

        // An empty article table means no catalogue is stored locally. In that case the catalogue
        // is downloaded when a connection exists; without one, only a warning toast appears and
        // the list stays empty.
        Cursor cursor = dbManager.showAllArticle();
        if(cursor.getCount() == 0){
            if(Utility.isConnectingToInternet(this))
                new AsyncOnlyDownloadArticle(depostio,this, FROM).execute();
            else
                Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
        }
        else{
            // The catalogue is already stored, so the list is built from local data for this
            // agent.
            new AsyncGetProductToOrder(this, codeAgent).execute();
        }
        // The cursor is needed only for its row count, so it can be closed as soon as the branch
        // has chosen which task to start.
        cursor.close();
        dbManager.closeDB();
    }

    public void logout(){
        // Builds the confirmation dialog from alert_layout: the check image confirms the logout
        // and the close image only dismisses the dialog.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, 5);
        View alertForm = getLayoutInflater().inflate(R.layout.alert_layout, null);
        mBuilder.setView(alertForm);
        TextView text = (TextView) alertForm.findViewById(R.id.alert_poweroff);
        text.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        final AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
        ImageView btnYes = (ImageView) alertForm.findViewById(R.id.check);
        ImageView btnNo = (ImageView) alertForm.findViewById(R.id.close);

        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vObj) {
                DBManager dbManager = new DBManager(ActivityProductToSell.this);
                dbManager.openDB();
                // Deleting the database file removes all local data. On success the login screen
                // opens, and the two flags clear the whole task so that no earlier screen can be
                // returned to. On failure an error toast appears and the user stays here.
                if(deleteDatabase("comar_sqlite_database")){
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else{
                    Utility.smallToastDanger(ActivityProductToSell.this, getResources().getString(R.string.ERROR_LOGOUT));
                }
                dbManager.closeDB();
                alertDialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vObj) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Rebuilds the list by starting a new AsyncGetProductToOrder for the same agent code.
     */
    public void controllList(){
        new AsyncGetProductToOrder(this, codeAgent).execute();
    }

    /**
     * Hides the soft keyboard if a view has focus, then finishes with RESULT_BACK (404) without
     * writing any selection.
     */
    public void back(){
        View view = this.getCurrentFocus();
        if(view != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Intent returnIntent = new Intent();
        setResult(RESULT_BACK,returnIntent);
        finish();
    }

    public void confirm(){
        View view = this.getCurrentFocus();
        if(view != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // A DBManager is opened and closed for each article. A failed insert shows a toast but the
        // loop goes on, and the screen still finishes with 200. With an empty selection nothing is
        // written and the result is still 200.
        for(int i = 0; i < modelArticleItemToOrder.size(); i++){
            ModelProduct current = modelArticleItemToOrder.get(i);
            Map<String, String> data = new HashMap<String, String>();
            data.put("code_article", current.getCodeArticle());
            data.put("famiglia", current.getFamiglia());
            data.put("desctiprion_article", current.getDescriptionArticle());
            data.put("quantity", current.getQtaToOrder());
            data.put("um", current.getUm());
            // Every row written from this screen starts with to_change set to "0".
            data.put("to_change", "0");
            data.put("price", current.getPrice());
            DBManager dbManager = new DBManager(this);
            dbManager.openDB();
            if(!dbManager.insertProductToOrder(data)){
                Utility.smallToastDanger(this, getResources().getString(R.string.ERROR_SAVE_DB));
            }
            dbManager.closeDB();
        }
        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    public void addItemToOrder(ModelProduct modelProduct){
        this.modelArticleItemToOrder.add(modelProduct);
    }
    public void removeItemToOrder(ModelProduct modelProduct){
        // ArrayList.remove(Object) drops only the first element that equals() the argument and
        // does nothing if no element matches.
        this.modelArticleItemToOrder.remove(modelProduct);
    }

    public void generateListGeneral(AdapterProduct adapterStore){
        this.listaArticle.setAdapter(adapterStore);
        adapretGlobal = adapterStore;
    }
    public void refreshList(){
        // Setting the same adapter again makes the ListView rebuild its rows. If
        // generateListGeneral has not run yet, the adapter is null and the list is cleared.
        this.listaArticle.setAdapter(adapretGlobal);
    }
    /**
     * Empty fields are sent as empty strings. AsyncFilterTentata receives all three filters
     * together with the agent code.
     */
    public void search(View view){
        EditText codeArticle = (EditText) findViewById(R.id.searchCode);
        EditText descArticle = (EditText) findViewById(R.id.searchDesc);
        EditText descFam = (EditText) findViewById(R.id.searchFam);
        Map<String, String> data = new HashMap<String, String>();
        data.put("codeArticle", codeArticle.getText().toString());
        data.put("descArticle", descArticle.getText().toString());
        data.put("descFam", descFam.getText().toString());
        new AsyncFilterTentata(data, this, codeAgent).execute();
    }
    /**
     * Reverses the changeToolbar menu action by showing the main toolbar again and hiding the
     * search bar.
     */
    public void hideSearch(View view){
        toolbar.setVisibility(View.VISIBLE);
        toolbarSearch.setVisibility(View.GONE);
    }

    //MENU FUNCTION
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.navigation_select_item, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not handled here return false, so the framework goes on processing them.
        switch(item.getItemId()){
            case R.id.logout:
                logout();
                return true;
            case R.id.confirm:
                confirm();
                return true;
            case R.id.changeToolbar:
                toolbar.setVisibility(View.GONE);
                toolbarSearch.setVisibility(View.VISIBLE);
                return true;
            default:
                return false;
        }
    }
}
