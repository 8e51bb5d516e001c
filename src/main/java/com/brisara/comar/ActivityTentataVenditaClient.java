/*
 * Shows the products a client is ordering, read from a local table through
 * DBManager.showProductToOrder. The user can add products, remove them, send the order or log out.
 * Each refresh path (matchGiacenze, onActivityResult, removeItemToOrder, refreshList) runs the
 * same two passes over that table. First it sets each row's to_change flag by comparing its
 * quantity with the stock figure in articleToSaveGlobal. Then it re-reads the rows into
 * modelProducts, totals the quantities into totColli and binds a new adapter. sent() wraps a head
 * and body from Utility in one JSON object and passes it to AsyncSentOrderFromClient.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class ActivityTentataVenditaClient extends AppCompatActivity {

    TextView titlePage,totColli;
    Toolbar toolbar;
    FloatingActionButton fabAdd;
    ListView listToOrder;
    /**
     * Points to the most recently created instance; onCreate assigns it, and it stays set after
     * the activity is gone.
     */
    static ActivityTentataVenditaClient instanceTentataVendita;
    SharedPreferences memorizza;
    ArrayList<ModelProduct> modelProducts;
    AdapterProductToOrderClient adapter;
    /**
     * Hides the inherited Activity.RESULT_OK constant within this class; here it is the request
     * code 200 that add() sends and onActivityResult checks.
     */
    int RESULT_OK = 200;
    int RESULT_BACK = 404;

    BottomNavigationView bottomNav;
    String identificativo,codeAgent;
    /**
     * Stock rows, each a map with "key_articolo" and "quantita". The list starts empty, so before
     * matchGiacenze runs every product is checked against a limit of "0".
     */
    ArrayList<Map<String, String>> articleToSaveGlobal;
    String FROM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        listToOrder=(ListView)findViewById(R.id.listToOrder);
        totColli=(TextView)findViewById(R.id.totColli);

        titlePage=(TextView)findViewById(R.id.titlePage);
        titlePage.setText(getResources().getString(R.string.CARICO));

        instanceTentataVendita=this;

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        bottomNav=(BottomNavigationView)findViewById(R.id.bottom_nav);
        bottomNav.getMenu().clear();
        bottomNav.inflateMenu(R.menu.bottom_navigation_client);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.action_home:
                        activityHome();
                        return true;
                }
                return false;
            }
        });

        fabAdd=(FloatingActionButton)findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add();
            }
        });

        // identificativo comes from the launching intent; codeAgent comes from the "CLIENTE"
        // preferences and is "" if never stored.
        identificativo=getIntent().getStringExtra("identificativo");
        memorizza = getSharedPreferences("CLIENTE", MODE_PRIVATE);
        codeAgent=memorizza.getString("codeAgent","");

        FROM="ActivityTentataVenditaClient";

        articleToSaveGlobal = new ArrayList<>();

        // When online, the stored articles are deleted before the download task starts, and the
        // database is closed right after the task is launched. When offline, nothing is loaded and
        // a warning toast is shown.
        if (Utility.isConnectingToInternet(ActivityTentataVenditaClient.this)) {
            DBManager dbManager = new DBManager(ActivityTentataVenditaClient.this);
            dbManager.openDB();
            dbManager.deleteAllArticle();
            AsyncOnlyDownloadArticle a=new AsyncOnlyDownloadArticle("00",ActivityTentataVenditaClient.this,FROM);
            a.execute();
            dbManager.closeDB();

        } else {

            Utility.smallToastDanger(ActivityTentataVenditaClient.this, ActivityTentataVenditaClient.this.getString(R.string.NO_COPERTURA));
        }





    }

    public void activityHome(){
        Intent intent = new Intent(getApplicationContext(), ActivityMainClient.class);
        startActivity(intent);
    }

    /**
     * Stores the given stock list for all later refreshes, then flags and rebuilds the list from
     * the order table.
     */
    public void matchGiacenze(ArrayList<Map<String, String>> articleToSave){

        articleToSaveGlobal=articleToSave;
        //DERENODARE TO CHANGE
        DBManager dbManager0 = new DBManager(ActivityTentataVenditaClient.this);
        dbManager0.openDB();
        Cursor cur0=dbManager0.showProductToOrder();

        System.out.println("COUNT =>"+cur0.getCount());
        while (cur0.moveToNext()){
            String maxQta="0";
            // If several stock rows have the same code, the last one wins. Both codes are trimmed,
            // so padding does not stop a match.
            for(int i = 0; i<articleToSaveGlobal.size(); i++){
                if(cur0.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())){
                    maxQta=Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                }
            }
            // Example: quantity "5" against stock "3" gives 5 > 3, so to_change becomes "1".
            // Quantity "3" gives "0". A product with no stock row is compared with "0". Either
            // value failing to parse as an integer throws NumberFormatException.
            if(Integer.parseInt(cur0.getString(Utility.productToOrder("quantity")))>Integer.parseInt(maxQta)){
                dbManager0.updateProductToChande("1",cur0.getString(Utility.productToOrder("code_article")));
            }else{
                dbManager0.updateProductNotChande("0",cur0.getString(Utility.productToOrder("code_article")));
            }
        }

        cur0.close();

        // Re-queried after the updates so each model gets the to_change value just written.
        Cursor cur1 = dbManager0.showProductToOrder();
        modelProducts = new ArrayList<>();
        int totQuantity=0;
        while (cur1.moveToNext()){

            // Unlike the first pass, an unmatched product gets an empty max here rather than "0".
            String maxQta="";
            for(int i = 0; i<articleToSaveGlobal.size(); i++){
                if(cur1.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())){
                    maxQta=Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                }
            }


            // Sums the raw quantities into the collo total shown in totColli; an empty table gives
            // 0.
            totQuantity+=Integer.parseInt(cur1.getString(Utility.productToOrder("quantity")));
            ModelProduct m=new ModelProduct(cur1.getString(Utility.productToOrder("code_article")),
                    cur1.getString(Utility.productToOrder("desctiprion_article")),
                    cur1.getString(Utility.productToOrder("quantity")),
                    cur1.getString(Utility.productToOrder("famiglia")),
                    cur1.getString(Utility.productToOrder("um")),
                    "0",
                    cur1.getString(Utility.productToOrder("to_change")),
                    cur1.getString(Utility.productToOrder("price")));

            m.setMaxQta(maxQta);
            modelProducts.add(m);
        }

        totColli.setText(""+totQuantity);
        // A new adapter is built from the rebuilt list on every refresh, replacing the previous
        // one.
        adapter=new AdapterProductToOrderClient(modelProducts,ActivityTentataVenditaClient.this);
        listToOrder.setAdapter(adapter);
        cur1.close();

        dbManager0.closeDB();

    }

    /**
     * Asks for confirmation with the shared alert layout. On yes it deletes the whole
     * "comar_sqlite_database" file. Success clears the task and opens the login screen; failure
     * shows an error toast. The dialog is dismissed in both cases.
     */
    public void logout(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_layout, null);
        builder.setView(dialogLayout);
        final TextView title_txt=(TextView)dialogLayout.findViewById(R.id.alert_poweroff);
        title_txt.setText(getResources().getString(R.string.CONFIRM_LOGOUT));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        ImageView yes= (ImageView)dialogLayout.findViewById(R.id.check);
        ImageView no =(ImageView)dialogLayout.findViewById(R.id.close);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DBManager dbManager = new DBManager(ActivityTentataVenditaClient.this);
                dbManager.openDB();

                boolean connect=deleteDatabase("comar_sqlite_database");
                if(connect){
                    Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                    // NEW_TASK together with CLEAR_TASK makes login the only activity in the task,
                    // so Back cannot return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else{
                    Utility.smallToastDanger(ActivityTentataVenditaClient.this,getResources().getString(R.string.ERROR_LOGOUT));
                }
                dbManager.closeDB();
                alertDialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is tested and resultCode is ignored, so the list refreshes however
        // the product screen closed.
        if(requestCode==RESULT_OK){

            Utility.hideSoftKeyboard(ActivityTentataVenditaClient.this);
            DBManager dbManager0 = new DBManager(ActivityTentataVenditaClient.this);
            dbManager0.openDB();
            Cursor cur0=dbManager0.showProductToOrder();
            while (cur0.moveToNext()){
                String maxQta="0";
                for(int i = 0; i<articleToSaveGlobal.size(); i++){
                    if(cur0.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())){
                        maxQta=Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                    }
                }
                if(Integer.parseInt(cur0.getString(Utility.productToOrder("quantity")))>Integer.parseInt(maxQta)){
                    dbManager0.updateProductToChande("1",cur0.getString(Utility.productToOrder("code_article")));
                }else{
                    dbManager0.updateProductNotChande("0",cur0.getString(Utility.productToOrder("code_article")));
                }
            }

            cur0.close();

            Cursor cur = dbManager0.showProductToOrder();
            modelProducts = new ArrayList<>();

            int totQuantity=0;

            while (cur.moveToNext()){
                String maxQta="";
                for(int i = 0; i<articleToSaveGlobal.size(); i++){
                    if(cur.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())){
                        maxQta=Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                    }
                }

                totQuantity+=Integer.parseInt(cur.getString(Utility.productToOrder("quantity")));
                ModelProduct m=new ModelProduct(cur.getString(Utility.productToOrder("code_article")),
                        cur.getString(Utility.productToOrder("desctiprion_article")),
                        cur.getString(Utility.productToOrder("quantity")),
                        cur.getString(Utility.productToOrder("famiglia")),
                        cur.getString(Utility.productToOrder("um")),
                        "0",
                        cur.getString(Utility.productToOrder("to_change")),
                        cur.getString(Utility.productToOrder("price")));
                m.setMaxQta(maxQta);
                modelProducts.add(m);
            }

            totColli.setText(""+totQuantity);
            adapter=new AdapterProductToOrderClient(modelProducts,ActivityTentataVenditaClient.this);
            listToOrder.setAdapter(adapter);
            cur.close();

            dbManager0.closeDB();
        }

    }

    /**
     * Deletes one product by its code. Only when the delete reports success are the flags and the
     * list rebuilt. Otherwise a toast is shown and the displayed list is left as it was. The
     * database is closed on both paths.
     */
    public void removeItemToOrder(ModelProduct m){
        DBManager dbManager0 = new DBManager(ActivityTentataVenditaClient.this);
        dbManager0.openDB();
        boolean controlloDelete=dbManager0.deleteProductToOrder(m.getCodeArticle());
        if(controlloDelete){
            //DERENODARE TO CHANGE
            Cursor cur0=dbManager0.showProductToOrder();
            while (cur0.moveToNext()){
                String maxQta="0";
                for(int i = 0; i<articleToSaveGlobal.size(); i++){
                    if(cur0.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())){
                        maxQta=Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                    }
                }
                if(Integer.parseInt(cur0.getString(Utility.productToOrder("quantity")))>Integer.parseInt(maxQta)){
                    dbManager0.updateProductToChande("1",cur0.getString(Utility.productToOrder("code_article")));
                }else{
                    dbManager0.updateProductNotChande("0",cur0.getString(Utility.productToOrder("code_article")));
                }
            }
            cur0.close();

            Cursor cur = dbManager0.showProductToOrder();
            modelProducts = new ArrayList<>();

            int totQuantity=0;

            while (cur.moveToNext()){
                String maxQta="";
                for(int i = 0; i<articleToSaveGlobal.size(); i++){
                    if(cur.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())){
                        maxQta=Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                    }
                }
                totQuantity+=Integer.parseInt(cur.getString(Utility.productToOrder("quantity")));
                ModelProduct item=new ModelProduct(cur.getString(Utility.productToOrder("code_article")),
                        cur.getString(Utility.productToOrder("desctiprion_article")),
                        cur.getString(Utility.productToOrder("quantity")),
                        cur.getString(Utility.productToOrder("famiglia")),
                            cur.getString(Utility.productToOrder("um")),
                        "0",
                        cur.getString(Utility.productToOrder("to_change")),
                        cur.getString(Utility.productToOrder("price")));
                item.setMaxQta(maxQta);
                modelProducts.add(item);
            }

            totColli.setText(""+totQuantity);
            adapter=new AdapterProductToOrderClient(modelProducts,ActivityTentataVenditaClient.this);
            listToOrder.setAdapter(adapter);
            cur.close();
        }else{
            Utility.smallToastDanger(ActivityTentataVenditaClient.this,getResources().getString(R.string.DELETE_ERROR));
        }
        dbManager0.closeDB();

    }

    public void add(){
        Intent intent = new Intent(getApplicationContext(), ActivityProductToSellClient.class);
        intent.putExtra("identificativo",identificativo);
        // Request code 200 makes the product screen's return trigger the refresh in
        // onActivityResult.
        startActivityForResult(intent, RESULT_OK);
    }

    public void sent() throws JSONException {
        // A null or empty list stops here with a toast, and nothing is sent.
        if(modelProducts==null || modelProducts.size()==0){
            Utility.longToast(ActivityTentataVenditaClient.this,getResources().getString(R.string.EMPTY_ORDER));
        }else{

            for(int i =0; i<modelProducts.size(); i++){
                ModelProduct n = modelProducts.get(i);
                System.out.println("PRODUCT TO CHANGE => "+n.getToChange());
                // Any to_change value that is not an integer throws NumberFormatException here,
                // before the order is built.
                Integer.parseInt(n.getToChange());
            }

            DBManager dbManager0 = new DBManager(ActivityTentataVenditaClient.this);
            dbManager0.openDB();
            Cursor cur0=dbManager0.showProductToOrder();
            cur0.close();
            dbManager0.closeDB();

            // Head and body are both built by Utility from the same identificativo, document type
            // and agent code. They are serialized into one JSON string for the send task.
            JSONObject j = new JSONObject();
            j.put("head", Utility.headerOrderClient(ActivityTentataVenditaClient.this,identificativo,"CLI-ORDAGE",codeAgent));
            j.put("body", Utility.bodyOrderClient(ActivityTentataVenditaClient.this,identificativo,"CLI-ORDAGE",codeAgent));
            AsyncSentOrderFromClient a = new AsyncSentOrderFromClient(ActivityTentataVenditaClient.this, identificativo, j.toString(), false);
            a.execute();

        }
    }

    /**
     * Same flag-and-rebuild sequence as matchGiacenze, but it keeps the current
     * articleToSaveGlobal instead of replacing it.
     */
    public void refreshList(){

        DBManager dbManager0 = new DBManager(ActivityTentataVenditaClient.this);
        dbManager0.openDB();
        //DERENODARE TO CHANGE
        Cursor cur0=dbManager0.showProductToOrder();

        while (cur0.moveToNext()){
            String maxQta="0";
            for(int i = 0; i<articleToSaveGlobal.size(); i++){
                if(cur0.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())){
                    maxQta=Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                }
            }
            System.out.println(maxQta);
            System.out.println(cur0.getString(Utility.productToOrder("quantity")));
            // Same rule as elsewhere: a quantity above the matched stock sets to_change to "1",
            // and any other quantity sets it to "0".
            if(Integer.parseInt(cur0.getString(Utility.productToOrder("quantity")))>Integer.parseInt(maxQta)){
                dbManager0.updateProductToChande("1",cur0.getString(Utility.productToOrder("code_article")));
            }else{
                dbManager0.updateProductNotChande("0",cur0.getString(Utility.productToOrder("code_article")));
            }
        }
        cur0.close();

        Cursor cur = dbManager0.showProductToOrder();
        modelProducts = new ArrayList<>();
        int totQuantity=0;
        while (cur.moveToNext()){

            String maxQta="";
            for(int i = 0; i<articleToSaveGlobal.size(); i++){
                if(cur.getString(Utility.productToOrder("code_article")).trim().equals(articleToSaveGlobal.get(i).get("key_articolo").trim())){
                    maxQta=Utility.formattingValueIntero(articleToSaveGlobal.get(i).get("quantita"));
                }
            }


            totQuantity+=Integer.parseInt(cur.getString(Utility.productToOrder("quantity")));
            ModelProduct m=new ModelProduct(cur.getString(Utility.productToOrder("code_article")),
                    cur.getString(Utility.productToOrder("desctiprion_article")),
                    cur.getString(Utility.productToOrder("quantity")),
                    cur.getString(Utility.productToOrder("famiglia")),
                    cur.getString(Utility.productToOrder("um")),
                    "0",
                    cur.getString(Utility.productToOrder("to_change")),
                    cur.getString(Utility.productToOrder("price")));

            m.setMaxQta(maxQta);
            modelProducts.add(m);
        }

        totColli.setText(""+totQuantity);
        adapter=new AdapterProductToOrderClient(modelProducts,ActivityTentataVenditaClient.this);
        listToOrder.setAdapter(adapter);
        cur.close();

        dbManager0.closeDB();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation_carico, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // For sendOrder, a JSONException is only printed and the item still counts as handled. Any
        // other item returns false.
        switch (item.getItemId()){
            case R.id.sendOrder:
                try {
                    sent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                  return  true;
            case R.id.logout:
                logout();
                return  true;
            default:
                return false;
        }
    }
}
