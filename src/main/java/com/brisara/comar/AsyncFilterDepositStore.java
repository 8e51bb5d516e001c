package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class AsyncFilterDepositStore extends AsyncTask<Void, Void, Void> {

	/**
	 * Filter values keyed "codeArticle", "descArticle" and "deposito". All three must map to
	 * non-null strings: the first two choose the branch, and "deposito" restricts the query in
	 * every branch.
	 */
	Map<String, String> variable;

	/*
	 * System context
	 */
	Context context;

	/*
	 * list model
	 */
	ArrayList<ModelArticle> modelArticle;

	int result;

	/*
	 * object for adapter
	 */
	static AdapterArticle adapter;

	public AsyncFilterDepositStore(Map<String, String> variable, Context context) {

		this.variable = variable;
		this.context = context;
	}

	/*
	 * Method called before starting the task Display the dialog
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before the query. The dialog is closed only in onPostExecute.
		Utility.startDialog(context.getString(R.string.WAIT), context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[]) Method called to start
	 * the task in background Access to db and facilitate the filter
	 */
	@Override
	protected Void doInBackground(Void... params) {

		/*
		 * if codeArticle and descArticle are empty 
		 */
		if (variable.get("codeArticle").isEmpty() && variable.get("descArticle").isEmpty()) {


			DBManager db = new DBManager(context); // object db
			db.openDB(); // open db
			Cursor cursor = db.showArticleDepositStore(variable.get("deposito").toString());

			/*
			 * create a model and add datas to it
			 */
			modelArticle = new ArrayList<ModelArticle>();

			while (cursor.moveToNext()) {

				// Only rows with an empty description are dropped, whatever the key. Unlike
				// AsyncFilterArticle, there is no "WB_" exception here. The description column
				// must be non-null.
				if (!cursor.getString(Utility.article("desc_articolo")).isEmpty()) {

					// The numeric field comes from the "quantita" column, not "somma" as in
					// AsyncFilterArticle.
					modelArticle.add(new ModelArticle(cursor
							.getString(Utility.article("key_articolo")), cursor
							.getString(Utility.article("desc_articolo")),
							Utility.formattingValueIntero(cursor.getString(Utility.article("quantita"))),
							cursor.getString(Utility.article("cod_famiglia"))));

				}// if

			}// while

			// create adapter to send to the activity
			adapter = new AdapterArticle(modelArticle, context);

			// The rows have been copied into the list, so the cursor is closed first, then the
			// database.
			cursor.close(); // close cursor
			db.closeDB(); // close db

		}
		
		/*
		 * if descArticle is empty
		 */
		else if (!variable.get("codeArticle").isEmpty() && variable.get("descArticle").isEmpty()) {

			DBManager db = new DBManager(context);
			db.openDB();
			Cursor cursor = db.showArticleCodeDeposit(variable.get("codeArticle")
					.toString(), variable.get("deposito").toString());

			/*
			 * create a model and add datas to it
			 */
			modelArticle = new ArrayList<ModelArticle>();

			while (cursor.moveToNext()) {

				if (!cursor.getString(Utility.article("desc_articolo")).isEmpty()) {

					modelArticle.add(new ModelArticle(cursor
							.getString(Utility.article("key_articolo")), cursor
							.getString(Utility.article("desc_articolo")),
							Utility.formattingValueIntero(cursor.getString(Utility.article("quantita"))),
							cursor.getString(Utility.article("cod_famiglia"))));

				}// if	

			}// while

			// create adapter to send to the activity
			adapter = new AdapterArticle(modelArticle, context);

			cursor.close();
			db.closeDB();
		}

		/*
		 * if codeArticle is empty
		 */
		else if (variable.get("codeArticle").isEmpty() && !variable.get("descArticle").isEmpty()) {

			DBManager db = new DBManager(context);
			db.openDB();
			Cursor cursor = db.showArticleDescDeposit(variable.get("descArticle")
					.toString(), variable.get("deposito").toString());

			/*
			 * create a model and add datas to it
			 */
			modelArticle = new ArrayList<ModelArticle>();

			while (cursor.moveToNext()) {

				if (!cursor.getString(Utility.article("desc_articolo")).isEmpty()) {

					modelArticle.add(new ModelArticle(cursor
							.getString(Utility.article("key_articolo")), cursor
							.getString(Utility.article("desc_articolo")),
							Utility.formattingValueIntero(cursor.getString(Utility.article("quantita"))),
							cursor.getString(Utility.article("cod_famiglia"))));
				}// if

			}// while

			// create adapter to send to the activity
			adapter = new AdapterArticle(modelArticle, context);

			cursor.close();
			db.closeDB();

		}

		/*
		 * if codeArticle and descArticle are not empty
		 */
		else {

			DBManager db = new DBManager(context);
			db.openDB();
			Cursor cursor = db.showArticleCodeDescDeposit(variable.get(
					"codeArticle").toString(), variable.get("descArticle")
					.toString(), variable.get("deposito").toString());

			/*
			 * create a model and add datas to it
			 */
			modelArticle = new ArrayList<ModelArticle>();

			while (cursor.moveToNext()) {

				if (!cursor.getString(Utility.article("desc_articolo")).isEmpty()) {

					modelArticle.add(new ModelArticle(cursor
							.getString(Utility.article("key_articolo")), cursor
							.getString(Utility.article("desc_articolo")),
							Utility.formattingValueIntero(cursor.getString(Utility.article("quantita"))),
							cursor.getString(Utility.article("cod_famiglia"))));
					
				}// if

			}// while

			// create adapter to send to the activity
			adapter = new AdapterArticle(modelArticle, context);

			cursor.close();
			db.closeDB();

		}

		return null;
	}

	/*
	 * Method called after the AsyncTask was terminated Show the list of articles
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after doInBackground.
		// ActivityDepositStore.instanceActivityDepositStore must be set. The list is generated
		// before the dialog is stopped.
		ActivityDepositStore.instanceActivityDepositStore.generateList(adapter);

		Utility.stopDialog();

	}

}
