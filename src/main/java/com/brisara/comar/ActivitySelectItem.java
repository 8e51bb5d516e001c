/*
 * Shows the articles for the client, destination and ditta codes passed in the Intent, and returns
 * the ones the user picks to the calling activity. onCreate fills the list with
 * AsyncOnlyDownloadArticle when the local article table is empty, or with
 * AsyncGenerateDepostitStoreSelected otherwise. Each task is given this activity, and the
 * generateList methods install the resulting adapter, kept in adapretGlobal for refreshList.
 * addItemToOrder and removeItemToOrder maintain modelArticleItemToOrder, which confirm returns as
 * "listToOrder" with result 200, while back returns 404 with no data. A menu item swaps in a
 * search toolbar whose search action starts AsyncFilterDepositStoreSelected.
 */
package com.brisara.comar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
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

public class ActivitySelectItem extends AppCompatActivity {

	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	static ActivitySelectItem instanceActivitySelectItem;

	/**
	 * Last adapter installed by a generate method; refreshList sets it again, and it stays null
	 * until one of them runs.
	 */
	AdapterArticleSelected adapretGlobal;

	ListView listaArticle;

	TextView titlePage;

	Toolbar toolbar, toolbarSearch;

	/**
	 * Articles picked so far; removal uses ArrayList.remove, which drops only the first element
	 * equal to the argument.
	 */
	ArrayList<ModelArticleSelected> modelArticleItemToOrder;

	Map<String, String> globalClientData;

	String codeAgent, codeClient, codeDest, codeDitta, RAGGRUPPAMENTO, depostio;

	boolean isPrevendita;

	/**
	 * These fields hide Activity.RESULT_OK inside this class, so a caller reading the result must
	 * compare against 200 and 404, not the platform constants.
	 */
	int RESULT_OK = 200, RESULT_BACK = 404;

	/**
	 * Passed to AsyncOnlyDownloadArticle as the caller tag.
	 */
	String FROM = "ActivitySelectItem";

	boolean isVan =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selected_item);

		instanceActivitySelectItem = this;

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarSearch = (Toolbar) findViewById(R.id.toolbarSearch);
		setSupportActionBar(toolbar);

		// The bar's own title is hidden because titlePage shows the "ragSoc" extra instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				back();

			}
		});

		Intent intent = getIntent();
		codeAgent = intent.getStringExtra("codeAgent");
		codeClient = intent.getStringExtra("codeClient");
		codeDest = intent.getStringExtra("codeDest");
		codeDitta = intent.getStringExtra("codeDitta");
		RAGGRUPPAMENTO = intent.getStringExtra("RAGGRUPPAMENTO");
		// parseBoolean yields false for a missing extra or any text other than "true" in any case.
		isPrevendita = Boolean.parseBoolean(intent.getStringExtra("isPrevendita"));

		globalClientData = new HashMap<String, String>();
		globalClientData.put("codeAgent", codeAgent);
		globalClientData.put("codeClient", codeClient);
		globalClientData.put("codeDest", codeDest);
		globalClientData.put("codeDitta", codeDitta);

		listaArticle = (ListView) findViewById(R.id.listArticle);

		titlePage = (TextView) findViewById(R.id.titlePage);
		titlePage.setText(intent.getStringExtra("ragSoc"));

		modelArticleItemToOrder = new ArrayList<ModelArticleSelected>();

		DBManager dbManager = new DBManager(this);
		dbManager.openDB();

		Cursor agentCursor = dbManager.showAgentData(codeAgent);
		// If several rows match, the last row's value is the one kept.
		while (agentCursor.moveToNext()) 
			depostio = agentCursor.getString(Utility.agent("deposito"));
		agentCursor.close();

		// articles are downloaded first when the local table is still empty
		Cursor artCursor = dbManager.showAllArticle();
		// With an empty article table the download runs first; offline, only a toast is shown and
		// the list stays empty.
		if(artCursor.getCount()==0){
			if (Utility.isConnectingToInternet(this)) 
				new AsyncOnlyDownloadArticle(codeAgent, this, FROM).execute();
			else
				Utility.smallToastDanger(this, getString(R.string.NO_COPERTURA));
		}
		else
			new AsyncGenerateDepostitStoreSelected(this, codeAgent, codeAgent, codeClient, codeDest, codeDitta).execute();
		artCursor.close();

		dbManager.closeDB();
	}

	/**
	 * Opens the listino query for globalClientData, closes its cursor, then rebuilds the list with
	 * AsyncGenerateDepostitStoreSelected.
	 */
	public void controllList(){
		DBManager db = new DBManager(ActivitySelectItem.this);
		db.openDB();
		Cursor listinoCursor = db.showAllListino(globalClientData);
		listinoCursor.close();
		db.closeDB();
		new AsyncGenerateDepostitStoreSelected(this, codeAgent, codeAgent, codeClient, codeDest, codeDitta).execute();
	}

	public void hideSearch(View view){
			toolbar.setVisibility(View.VISIBLE);
			toolbarSearch.setVisibility(View.GONE);
	}

	public void callGenerateList(){
	new AsyncGenerateDepostitStoreSelected(this, codeAgent, codeAgent, codeClient, codeDest, codeDitta).execute();
	}
	
	/**
	 * Has the same effect as generateListDeposit and generateListGeneral: it shows the adapter and
	 * keeps it for refreshList.
	 */
	public void generateList(AdapterArticleSelected adapter){
		listaArticle.setAdapter(adapter);
		adapretGlobal =adapter;
	}
	
	public void generateListDeposit(AdapterArticleSelected adapter){
		listaArticle.setAdapter(adapter);
		adapretGlobal =adapter;
	}
	
	public void generateListGeneral(AdapterArticleSelected adapter){
		listaArticle.setAdapter(adapter);
		adapretGlobal =adapter;
	}

	/**
	 * Asks for confirmation; confirming deletes the local database, then either opens a cleared
	 * login task or shows ERROR_LOGOUT, and the dialog closes in both cases.
	 */
	public void logout() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(ActivitySelectItem.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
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
				boolean result;

				DBManager manager = new DBManager(ActivitySelectItem.this);
				manager.openDB();
				// deleteDatabase returns false when nothing was deleted, which leads to the error
				// toast.
				result = deleteDatabase("comar_sqlite_database");
				if (result) {

					Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
					// NEW_TASK together with CLEAR_TASK empties the back stack, so the back key
					// cannot return to screens from the session that was logged out.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					Utility.smallToastDanger(ActivitySelectItem.this,
							ActivitySelectItem.this.getResources().getString(R.string.ERROR_LOGOUT));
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
	 * Hides the soft keyboard of the focused view, if any, before finishing with the 404 code and
	 * an empty Intent.
	 */
	public void back(){
		View ff = this.getCurrentFocus();
		if(ff != null)
		{
			InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(ff.getWindowToken(), 0);   
		}

		Intent intent = new Intent();
		setResult(RESULT_BACK, intent);
		finish();

	}

	public void confirm(){
		View ff = this.getCurrentFocus();
		if(ff != null)
		{
			InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(ff.getWindowToken(), 0); 
		}

		Intent intent = new Intent();
		// putExtra takes the list as a Serializable, so every picked ModelArticleSelected must be
		// serializable when confirm runs.
		intent.putExtra("listToOrder", modelArticleItemToOrder);

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Sends both search fields even when empty, with the client codes; the "deposito" key is
	 * filled with codeAgent.
	 */
	public void search(View view){
		EditText codArt = (EditText) findViewById(R.id.searchCode);
		EditText descrArt = (EditText) findViewById(R.id.searchDesc);

		Map<String, String> bundle = new HashMap<String, String>();
		bundle.put("codeArticle",codArt.getText().toString());
		bundle.put("descArticle",descrArt.getText().toString());
		bundle.put("codeAgent",this.codeAgent);
		bundle.put("codeClient",this.codeClient);
		bundle.put("deposito",this.codeAgent);
		bundle.put("codeDest", this.codeDest);
		bundle.put("codeDitta", this.codeDitta);

		new AsyncFilterDepositStoreSelected(bundle, this).execute();
	}
	
	public void addItemToOrder(ModelArticleSelected model){
		modelArticleItemToOrder.add(model);

	}
	
	public void removeItemToOrder(ModelArticleSelected model){
		modelArticleItemToOrder.remove(model);
	}

	public void refreshList(){
		listaArticle.setAdapter(adapretGlobal);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.navigation_select_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids not handled here return false, so the framework can go on processing the selection.
		switch(item.getItemId()){
		case R.id.logout:                 
			logout();
			return true;
		case R.id.changeToolbar:                 
			toolbar.setVisibility(View.GONE);
			toolbarSearch.setVisibility(View.VISIBLE);
			return true;
		case R.id.confirm:                 
			confirm();
			return true;
		}
		return false;
	}



}
