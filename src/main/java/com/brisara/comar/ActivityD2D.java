/*
 * Runs the door-to-door delivery screen for one agent, whose code arrives as an intent extra and
 * is forwarded to every task and screen started here. On creation it checks local tables in a
 * fixed order: clients, then cities and provinces, then price lists. It starts a download task for
 * the first empty one, or shows a no-coverage toast when offline. resultDownloadClient and
 * resultDownloadCityProvince repeat the remaining checks, so the chain can resume from each stage.
 * Once all tables hold rows, startDownloadOrder refreshes or generates orders, and generateList
 * puts the resulting adapter on the list. Two toolbars are swapped to show or hide the search bar.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

public class ActivityD2D extends AppCompatActivity {
    ListView listaDelivery;
    Toolbar toolbar, toolbarSearch;
    EditText searchRagSoc, searchAddress;
    TextView titlePage;
    FloatingActionButton fabAdd;
    String codeAgent;
    /**
     * Identifies this screen to the client, price-list and order download tasks, which receive it
     * together with the agent code.
     */
    String FORM = "ActivityD2D";
    /**
     * Set to the newest instance in onCreate and never cleared in this class, so it refers to the
     * most recently created screen.
     */
    static ActivityD2D instanceActivityD2D;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d2d);
        instanceActivityD2D = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarSearch = (Toolbar) findViewById(R.id.toolbarSearch);

        setSupportActionBar(toolbar);
        // The built-in title is hidden because the titlePage text view shows the page title
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityD2D.this.back();
            }
        });
        titlePage = (TextView) findViewById(R.id.titlePage);
        titlePage.setText(getResources().getString(R.string.TITLE_D2D));


        Intent intent = getIntent();
        // May be null if the caller set no extra; it is passed on unchecked to every task and
        // intent below.
        codeAgent = intent.getStringExtra("codeAgent");

        listaDelivery = (ListView) findViewById(R.id.listaDelivery);
        DBManager manager = new DBManager(this);
        manager.openDB();
        // Step one: with no clients stored, only the client download starts here and the later
        // checks are skipped; resultDownloadClient runs them.
        Cursor res = manager.d2dShowAllClient();
        if(res.getCount() == 0) {
            if(Utility.isConnectingToInternet(this)) {
                new AsyncD2DOnlyDownloadClient(this, codeAgent, FORM).execute();
            }else{
                Utility.smallToastDanger(this, this.getString(R.string.NO_COPERTURA));
            }
        }else{
            DBManager managerCity = new DBManager(this);
            managerCity.openDB();
            Cursor resCity = managerCity.d2dShowCity();
            Cursor resProv = managerCity.d2dShowProv();
            // If either table is empty, both are wiped before the download so cities and provinces
            // are always reloaded together.
            if(resCity.getCount() == 0 || resProv.getCount() == 0){
                managerCity.deleteAllCityAndProv();
                if(Utility.isConnectingToInternet(this)){
                    new AsyncD2DDownloadCityAndProvince(this).execute();
                }else{
                    Utility.smallToastDanger(this, this.getString(R.string.NO_COPERTURA));
                }
            }else{
                DBManager managerListini = new DBManager(this);
                managerListini.openDB();
                Cursor resListini = managerListini.d2dShowAllListini();
                // Step three: an empty price-list table is cleared and downloaded; only when it
                // has rows does the order stage start.
                if(resListini.getCount() == 0){
                    managerListini.deleteD2DListini();
                    if(Utility.isConnectingToInternet(this)){
                        new AsyncD2DOnlyDownloadListini(this, FORM, codeAgent).execute();
                    }else{
                        Utility.smallToastDanger(this, this.getString(R.string.NO_COPERTURA));
                    }
                }else{
                    startDownloadOrder();
                }
                resListini.close();
                managerListini.closeDB();
            }
            resCity.close();
            resProv.close();
            managerCity.closeDB();
        }
        // The cursors are closed after the branches; the tasks started above do not receive them.
        res.close();
        manager.closeDB();

        fabAdd = (FloatingActionButton) this.findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newSell();
            }
        });


    }

    /**
     * Online, the local door-to-door clients are deleted before the order download, so the
     * refreshed data replaces the old rows; offline, orders are generated from what is already
     * stored and nothing is deleted.
     */
    public void startDownloadOrder(){
        if(Utility.isConnectingToInternet(this)){
            DBManager manager = new DBManager(this);
            manager.openDB();
            manager.deleteAllClientD2D();
            manager.closeDB();
            new AsyncD2DOnlyDownloadOrder(this, codeAgent, FORM).execute();
        }else{
            new AsyncD2DGenerateOrder(this, codeAgent).execute();
        }
    }

    /**
     * Installs whatever adapter it is given; the list stays empty until this is called.
     */
    public void generateList(AdapterD2DOrder adapter){
        listaDelivery.setAdapter(adapter);
    }

    /**
     * Continues the chain after cities and provinces: it repeats the price-list check from
     * onCreate and reaches startDownloadOrder only when price lists exist.
     */
    public void resultDownloadCityProvince(){
        DBManager manager = new DBManager(this);
        manager.openDB();
        Cursor res = manager.d2dShowAllListini();
        if(res.getCount() == 0) {
            manager.deleteD2DListini();
            if(Utility.isConnectingToInternet(this)){
                new AsyncD2DOnlyDownloadListini(this,FORM, codeAgent).execute();
            }else{
                Utility.smallToastDanger(this, this.getString(R.string.NO_COPERTURA));
            }
        }else{
            startDownloadOrder();
        }
        res.close();
        manager.closeDB();
    }

    /**
     * Continues the chain after a client download, repeating the city, province and price-list
     * checks exactly as onCreate does when clients are already present.
     */
    public void resultDownloadClient(){
        DBManager managerCity = new DBManager(this);
        managerCity.openDB();
        Cursor resCity = managerCity.d2dShowCity();
        Cursor resProv = managerCity.d2dShowProv();
        if(resCity.getCount() == 0 || resProv.getCount() == 0){
            managerCity.deleteAllCityAndProv();
            if(Utility.isConnectingToInternet(this)){
                new AsyncD2DDownloadCityAndProvince(this).execute();
            }else{
                Utility.smallToastDanger(this, this.getString(R.string.NO_COPERTURA));
            }
        }else{
            DBManager managerListini = new DBManager(this);
            managerListini.openDB();
            Cursor resListini = managerListini.d2dShowAllListini();
            if(resListini.getCount() == 0){
                managerListini.deleteD2DListini();
                if(Utility.isConnectingToInternet(this)){
                    new AsyncD2DOnlyDownloadListini(this,FORM,codeAgent).execute();
                }else{
                    Utility.smallToastDanger(this, this.getString(R.string.NO_COPERTURA));
                }
            }else{
                startDownloadOrder();
            }
            resListini.close();
            managerListini.closeDB();
        }
        resCity.close();
        resProv.close();
        managerCity.closeDB();

    }

    /**
     * Once orders have been downloaded, the list is built by the same generate task that the
     * offline path uses.
     */
    public void resultDownloadOrder(){
        new AsyncD2DGenerateOrder(this, codeAgent).execute();
    }

    /**
     * Unlike the startup chain, this uses deleteAllClient and AsyncOnlyDownloadClient. If the
     * delete reports failure, no download is started and an update-error toast is shown. Offline,
     * nothing is deleted.
     */
    public void sync(){
        if(Utility.isConnectingToInternet(this)){
            DBManager manager = new DBManager(this);
            manager.openDB();
            Boolean res = manager.deleteAllClient();
            manager.closeDB();
            if(res){
                new AsyncOnlyDownloadClient(this, codeAgent,FORM).execute();
            }else{
                Utility.smallToastDanger(this, this.getString(R.string.ERROR_UPDATE));
            }
        }else{
            Utility.smallToastDanger(this, this.getString(R.string.NO_COPERTURA));
        }
    }

    public void logout(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,5);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_layout,null);
        builder.setView(dialogView);
        TextView text = (TextView) dialogView.findViewById(R.id.alert_poweroff);
        text.setText(getResources().getString(R.string.CONFIRM_LOGOUT));

        // The dialog is created and shown before the icon listeners are attached. The icons come
        // from the inflated view, so they can be wired after show.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        ImageView check = (ImageView) dialogView.findViewById(R.id.check);
        ImageView close = (ImageView) dialogView.findViewById(R.id.close);

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager manager = new DBManager(ActivityD2D.this);
                manager.openDB();

                // Removes the whole local database file by name. On success the login screen
                // starts with NEW_TASK and CLEAR_TASK, which empties the back stack so Back cannot
                // return to this screen.
                Boolean res = deleteDatabase("comar_sqlite_database");
                if(res){
                    Intent intentNext = new Intent(getApplicationContext(),ActivityLogin.class);
                    intentNext.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentNext);
                }else{
                    Utility.smallToastDanger(ActivityD2D.this, ActivityD2D.this.getResources().getString(R.string.ERROR_LOGOUT));
                }
                // The manager is closed and the dialog dismissed whether or not the delete
                // succeeded.
                manager.closeDB();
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
     * Bound as a view click handler, hence the unused View parameter. The local lookups shadow the
     * fields of the same name, which this class never assigns.
     */
    public void search(View v){

        EditText searchRagSoc = (EditText) findViewById(R.id.searchRagSoc);
        EditText searchAddress = (EditText) findViewById(R.id.searchIndirizzo);

        // Empty fields are sent as empty strings under the keys ragSoc and indirizzo; the filter
        // task decides how to treat them.
        Map<String,String> param = new HashMap<String,String>();
        param.put("ragSoc",searchRagSoc.getText().toString());
        param.put("indirizzo",searchAddress.getText().toString());

        new AsyncD2DFilterOrder(param, this, codeAgent).execute();



    }

    /**
     * Starts ActivityMain again with the agent code instead of finishing this screen, so this
     * screen stays below it in the task.
     */
    public void back(){
        Intent intentNext = new Intent(getApplicationContext(),ActivityMain.class);
        intentNext.putExtra("codeAgent",codeAgent);
        startActivity(intentNext);
    }

    /**
     * Passes the agent code on so the new-sale screen works for the same agent.
     */
    public void newSell(){
        Intent intentNext = new Intent(getApplicationContext(),ActivityD2DNewSell.class);
        intentNext.putExtra("codeAgent",codeAgent);
        startActivity(intentNext);
    }

    /**
     * Reverses the search menu item: the normal toolbar is shown again and the search toolbar
     * removed from layout with GONE.
     */
    public void hideSearch(View v){
        toolbar.setVisibility(View.VISIBLE);
        toolbarSearch.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigarion_d2d, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true marks the item as handled; the default returns false so the framework can
        // process any other item.
        switch (id){
            case R.id.logout:
                this.logout();
                return true;
            case R.id.sync:
                this.sync();
                return true;
            // The delivered item is consumed but has no action yet, as the existing comment says.
            case R.id.delivered:
                //da implementare il menu delivered
                return true;
            case R.id.search:
                // Search is shown by swapping toolbars; hideSearch swaps them back.
                toolbar.setVisibility(View.GONE);
                toolbarSearch.setVisibility(View.VISIBLE);
                return true;
            default:
                return false;
        }
    }
}
