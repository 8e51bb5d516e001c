package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

/**
 * Class in which build the async task 
 * This class filters the clients according to the filter choice  
 *
 */
public class AsyncFilterClient extends AsyncTask<Void, Void, Void> {
	
	/*
	 * String which contains code agent
	 */
	String codeAgent;
	
	/*
	 * Object which contains the filter values
	 */
	Map<String, String> variable;
	
	/*
	 * System context
	 */	
	Context context;
	
	/*
	 * Model list
	 */
	ArrayList<ModelClient> modelClient;
	
	/**
	 * Not read anywhere in this class.
	 */
	int result;
	
	/*
	 * object for adapter
	 */
	static AdapterClient adapter;
	
	/**
	 * The filter map must hold non-null strings for "ragSoc" and "indirizzo". codeAgent is passed
	 * unchanged to every AdapterClient this task builds.
	 */
	public AsyncFilterClient(Map<String, String> variable, Context context, String codeAgent){
		
		this.variable = variable;
		this.context = context;
		this.codeAgent = codeAgent;
	}
	
	/*
	 * Method called before starting the task
	 * Display the dialog
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before the background query. The dialog is closed only in
		// onPostExecute.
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
		 *  if ragSoc and indirizzo are empty 
		 */
		if(variable.get("ragSoc").isEmpty() && variable.get("indirizzo").isEmpty()){
									
			DBManager db = new DBManager(context);							//object db
			db.openDB();													//open db
			Cursor cursor = db.showAllClient();								//getting all clients
			
			/*
			 * create a model and add datas to it
			 */
			modelClient = new ArrayList<ModelClient>();						//object modelClient
			
			// Unlike the article filters, no client row is skipped: every row returned by the
			// query becomes one ModelClient.
			while(cursor.moveToNext()){
				
				
				// tel if set, otherwise cel, otherwise a placeholder text
				String phone;
				
				
				// Phone choice: tel if present, else cel, else the text "Nessun numero". A value
				// counts as absent when it is null, empty, or exactly "NULL" or "null"; other
				// casings such as "Null" are kept as a number. For example, tel "NULL" with cel ""
				// gives "Nessun numero".
				if(cursor.getString(Utility.client("tel")) == null 
						|| cursor.getString(Utility.client("tel")).isEmpty()
						|| "NULL".equals(cursor.getString(Utility.client("tel"))) 
						|| "null".equals(cursor.getString(Utility.client("tel")))){
					
					if(cursor.getString(Utility.client("cel")) == null || cursor.getString(Utility.client("cel")).isEmpty() 
							|| "NULL".equals(cursor.getString(Utility.client("cel"))) 
							|| "null".equals(cursor.getString(Utility.client("cel")))){
						
						phone = "Nessun numero";
					}
					else
						phone = cursor.getString(Utility.client("cel"));
				}
				else
					phone = cursor.getString(Utility.client("tel"));
				
				
				// The last argument is the phone chosen above, never the raw tel column. The other
				// fields are passed as read and may be null.
				modelClient.add(new ModelClient(cursor.getString(Utility.client("client_code")),
						cursor.getString(Utility.client("ragione_sociale")),
						cursor.getString(Utility.client("indirizzo_completo")),
						cursor.getString(Utility.client("ditta")),
						cursor.getString(Utility.client("cod_dest")),
						cursor.getString(Utility.client("listino")),
						cursor.getString(Utility.client("piva")),
						phone) ); 
			}
			
			adapter = new AdapterClient(modelClient, context, codeAgent);
			
			// Every field has already been copied into the list, so the cursor is closed before
			// the database.
			cursor.close();													//close cursor
			db.closeDB();													//close db
	
		}
		
		
		/*
		 * if indirizzo is empty
		 */
		else if( !(variable.get("ragSoc")).isEmpty() && variable.get("indirizzo").isEmpty()){
			
			DBManager db = new DBManager(context);							//object db
			db.openDB();													//open db
			Cursor cursor = db.showClientRagSoc( variable.get("ragSoc") );	//getting only client with input ragSoc
			
			/*
			 * create a model and add datas to it
			 */
			modelClient = new ArrayList<ModelClient>();						//object modelClient
			
			while(cursor.moveToNext()){
				
				
				String phone;
				
				
				if(cursor.getString(Utility.client("tel")) == null 
						|| cursor.getString(Utility.client("tel")).isEmpty() 
						|| "NULL".equals(cursor.getString(Utility.client("tel"))) 
						|| "null".equals(cursor.getString(Utility.client("tel")))){
					
					if(cursor.getString(Utility.client("cel")) == null || cursor.getString(Utility.client("cel")).isEmpty() 
							|| "NULL".equals(cursor.getString(Utility.client("cel"))) 
							|| "null".equals(cursor.getString(Utility.client("cel")))){
						
						phone = "Nessun numero";
					}
					else
						phone = cursor.getString(Utility.client("cel"));
				}
				else
					phone = cursor.getString(Utility.client("tel"));
				
				
				modelClient.add(new ModelClient(cursor.getString(Utility.client("client_code")),
						cursor.getString(Utility.client("ragione_sociale")),
						cursor.getString(Utility.client("indirizzo_completo")),
						cursor.getString(Utility.client("ditta")),
						cursor.getString(Utility.client("cod_dest")),
						cursor.getString(Utility.client("listino")),
						cursor.getString(Utility.client("piva")),
						phone) ); 
			}
			
			adapter = new AdapterClient(modelClient, context, codeAgent);
			
			cursor.close();
			db.closeDB();
		}
		
		
		/*
		 * if ragSoc is empty
		 */
		else if( (variable.get("ragSoc")).isEmpty() && !variable.get("indirizzo").isEmpty()){
			
			DBManager db = new DBManager(context);							//object db
			db.openDB();													//open db
			// Same row handling as the other branches; only the query differs, matching on
			// indirizzo alone.
			Cursor cursor = db.showShowClientInd( variable.get("indirizzo") );			//getting clients with input indirizzo
			
			/*
			 * create a model and add datas to it
			 */
			modelClient = new ArrayList<ModelClient>();						//object modelClient
			
			while(cursor.moveToNext()){
				
				
				String phone;
				
				
				if(cursor.getString(Utility.client("tel")) == null 
						|| cursor.getString(Utility.client("tel")).isEmpty() 
						|| "NULL".equals(cursor.getString(Utility.client("tel"))) 
						|| "null".equals(cursor.getString(Utility.client("tel")))){
					
					if(cursor.getString(Utility.client("cel")) == null || cursor.getString(Utility.client("cel")).isEmpty() 
							|| "NULL".equals(cursor.getString(Utility.client("cel"))) 
							|| "null".equals(cursor.getString(Utility.client("cel")))){
						
						phone = "Nessun numero";
					}
					else
						phone = cursor.getString(Utility.client("cel"));
				}
				else
					phone = cursor.getString(Utility.client("tel"));
				
				
				modelClient.add(new ModelClient(cursor.getString(Utility.client("client_code")),
						cursor.getString(Utility.client("ragione_sociale")),
						cursor.getString(Utility.client("indirizzo_completo")),
						cursor.getString(Utility.client("ditta")),
						cursor.getString(Utility.client("cod_dest")),
						cursor.getString(Utility.client("listino")),
						cursor.getString(Utility.client("piva")),
						phone) ); 
			}
			
			adapter = new AdapterClient(modelClient, context, codeAgent);
			
			cursor.close();
			db.closeDB();
			
		}
		
		
		/*
		 * if both are not empty
		 */
		else{
			
			DBManager db = new DBManager(context);							//object db
			db.openDB();													//open db
			Cursor cursor = db.showClientRagSocInd( variable.get("ragSoc"), variable.get("indirizzo") );	//getting clients with input ragSoc and indirizzo
			
			/*
			 * create a model and add datas to it
			 */
			modelClient = new ArrayList<ModelClient>();							//object modelClient
			
			while(cursor.moveToNext()){
				
				
				String phone;
				
				
				if(cursor.getString(Utility.client("tel")) == null 
						|| cursor.getString(Utility.client("tel")).isEmpty() 
						|| "NULL".equals(cursor.getString(Utility.client("tel"))) 
						|| "null".equals(cursor.getString(Utility.client("tel")))){
					
					if(cursor.getString(Utility.client("cel")) == null || cursor.getString(Utility.client("cel")).isEmpty() 
							|| "NULL".equals(cursor.getString(Utility.client("cel"))) 
							|| "null".equals(cursor.getString(Utility.client("cel")))){
						
						phone = "Nessun numero";
					}
					else
						phone = cursor.getString(Utility.client("cel"));
				}
				else
					phone = cursor.getString(Utility.client("tel"));
				
				
				modelClient.add(new ModelClient(cursor.getString(Utility.client("client_code")),
						cursor.getString(Utility.client("ragione_sociale")),
						cursor.getString(Utility.client("indirizzo_completo")),
						cursor.getString(Utility.client("ditta")),
						cursor.getString(Utility.client("cod_dest")),
						cursor.getString(Utility.client("listino")),
						cursor.getString(Utility.client("piva")),
						phone) ); 
			}
			
			adapter = new AdapterClient(modelClient, context, codeAgent);
			
			cursor.close();
			db.closeDB();
			
		}
		

		
		return null;
	}
	
	
	
	/*
	 * Method called after the AsyncTask was terminated
	 * Show the list of clients
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after doInBackground. ActivityClient.instanceActivityClient must
		// be set. The dialog is stopped only after the list has been generated.
		ActivityClient.instanceActivityClient.generateList(adapter);
		
		Utility.stopDialog();
		
	}
	
	
}
