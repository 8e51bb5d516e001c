package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

/**
 * Class in which build the async task 
 * This class filters the articles according to the filter choice  
 *
 */
public class AsyncFilterArticle extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Filter values keyed "codeArticle" and "descArticle"; both keys must map to non-null strings,
	 * since every branch calls isEmpty() on them. Which of the four queries runs depends only on
	 * which of the two is empty.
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

	public AsyncFilterArticle(Map<String, String> variable, Context context){
		
		this.variable = variable;
		this.context = context;
	}
	
	/*
	 * Method called before starting the task
	 * Display the dialog
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground. The dialog opened here is closed only by
		// Utility.stopDialog() in onPostExecute.
		Utility.startDialog(context.getString(R.string.WAIT), context);
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 * Method called to start the task in background
	 * Access to db and facilitate the filter
	 */
	@Override
	protected Void doInBackground(Void... params) {
		
		
		/*
		 *  if codArticle and descArticle are empty 
		 */
		if(variable.get("codeArticle").isEmpty() && variable.get("descArticle").isEmpty()){
			
			DBManager db = new DBManager(context);							//object db
			db.openDB();													//open db
			Cursor cursor = db.showAllArticle();							//getting all articles
			
			/*
			 * create a model and add datas to it
			 */
			modelArticle = new ArrayList<ModelArticle>();					//object modelArticle
			
			
			// A row is dropped only when its description is empty and its key contains "WB_". For
			// example, key "WB_1" with an empty description is skipped, while key "A1" with an
			// empty description is kept. Both columns must be non-null for the test not to throw.
			while(cursor.moveToNext()){
				
				// skip "WB_" articles without description
				if( !cursor.getString(Utility.article("desc_articolo")).isEmpty() 
						|| !(cursor.getString(Utility.article("key_articolo"))).contains("WB_") ){
									
						modelArticle.add(new ModelArticle(cursor.getString(Utility.article("key_articolo")),
								cursor.getString(Utility.article("desc_articolo")),
								Utility.formattingValueIntero(cursor.getString(Utility.article("somma"))),
								cursor.getString(Utility.article("cod_famiglia")) ) );
					
				}//if
				
			}//while
			
			//create adapter to send to the activity
			adapter = new AdapterArticle(modelArticle, context);
			
			// The list already holds copies of the strings read from the cursor, so the cursor can
			// be closed here. It is closed before the database that produced it.
			cursor.close();													//close cursor
			db.closeDB();													//close db
	
		}
		
		
		/*
		 * if descArticle is empty
		 */
		else if( !(variable.get("codeArticle")).isEmpty() && variable.get("descArticle").isEmpty()){
			
			DBManager db = new DBManager(context);
			db.openDB();
			Cursor cursor = db.showArticleCode( (variable.get("codeArticle")).toString() );
			
			/*
			 * create a model and add datas to it
			 */
			modelArticle = new ArrayList<ModelArticle>();
			
			while(cursor.moveToNext()){
				
				if( !cursor.getString(Utility.article("desc_articolo")).isEmpty() 
						|| !(cursor.getString(Utility.article("key_articolo"))).contains("WB_") ){
					
					modelArticle.add(new ModelArticle(cursor.getString(Utility.article("key_articolo")),
							cursor.getString(Utility.article("desc_articolo")),
							Utility.formattingValueIntero(cursor.getString(Utility.article("somma"))),
							cursor.getString(Utility.article("cod_famiglia")) ) );
					
				}//if
				
			}//while
			
			//create adapter to send to the activity
			adapter = new AdapterArticle(modelArticle, context);
			
			cursor.close();
			db.closeDB();
		}
		
		
		/*
		 * if codeArticle is empty
		 */
		else if( (variable.get("codeArticle")).isEmpty() && !variable.get("descArticle").isEmpty()){

			DBManager db = new DBManager(context);
			db.openDB();
			Cursor cursor = db.showArticleDesc( variable.get("descArticle").toString());
			
			/*
			 * create a model and add datas to it
			 */
			modelArticle = new ArrayList<ModelArticle>();
			
			while(cursor.moveToNext()){
								
				if( !cursor.getString(Utility.article("desc_articolo")).isEmpty() 
						|| !(cursor.getString(Utility.article("key_articolo"))).contains("WB_") ){
					
					modelArticle.add(new ModelArticle(cursor.getString(Utility.article("key_articolo")),
							cursor.getString(Utility.article("desc_articolo")),
							Utility.formattingValueIntero(cursor.getString(Utility.article("somma"))),
							cursor.getString(Utility.article("cod_famiglia")) ) );
					
				}//if
				
			}//while
			
			//create adapter to send to the activity
			adapter = new AdapterArticle(modelArticle, context);
			
			cursor.close();
			db.closeDB();
			
		}
		
		
		/*
		 * if both are not empty
		 */
		else{
			
			DBManager db = new DBManager(context);
			db.openDB();
			Cursor cursor = db.showArticleCodeDesc( variable.get("codeArticle").toString(), 
					variable.get("descArticle").toString() );
			
			/*
			 * create a model and add datas to it
			 */
			modelArticle = new ArrayList<ModelArticle>();
			
			while(cursor.moveToNext()){
				
				if( !cursor.getString(Utility.article("desc_articolo")).isEmpty() 
						|| !(cursor.getString(Utility.article("key_articolo"))).contains("WB_") ){
					
					modelArticle.add(new ModelArticle(cursor.getString(Utility.article("key_articolo")),
							cursor.getString(Utility.article("desc_articolo")),
							Utility.formattingValueIntero(cursor.getString(Utility.article("somma"))),
							cursor.getString(Utility.article("cod_famiglia")) ) );
					
				}//if
				
			}//while
			
			//create adapter to send to the activity
			adapter = new AdapterArticle(modelArticle, context);
			
			cursor.close();
			db.closeDB();		
			
		}
		

		
		return null;
	}
	
	
	
	/*
	 * Method called after the AsyncTask was terminated
	 * Show the list of articles
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread once doInBackground has returned.
		// ActivityStore.instanceActivityStore must already be set. The list is built before the
		// dialog is closed.
		ActivityStore.instanceActivityStore.generateList(adapter);
		
		Utility.stopDialog();
		
	}
	
	
}
