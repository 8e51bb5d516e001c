/*
 * Reads every D2D client from the local database in the background and builds an AdapterD2DOrder
 * over ModelD2DOrder entries for the main D2D screen. A wait dialog opens in onPreExecute. It
 * closes in onPostExecute after ActivityD2D receives the adapter, which the background step stores
 * in a static field shared by all instances.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;

public class AsyncD2DGenerateOrder extends AsyncTask<Void, Void, Void> {
    int result;
    Context context;
    static AdapterD2DOrder adapter;
    ArrayList<ModelD2DOrder> modelClient;
    String codeAgent;

    public AsyncD2DGenerateOrder(Context context, String codeAgent) {
        this.context = context;
        this.codeAgent = codeAgent;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getString(R.string.WAIT), context);
    }

    protected Void doInBackground(Void... arg0) {
        DBManager db = new DBManager(context);
        db.openDB();

        Cursor cursor = db.d2dShowAllClient();

        modelClient = new ArrayList<ModelD2DOrder>();
        while (cursor.moveToNext()) {
            // Prefer the landline number, fall back to the mobile number
            String phone = "Nessun numero";
            // Uses the same phone rule as the client list: tel is used unless it is null, empty,
            // NULL or null; then cel is tried under the same test; otherwise the placeholder
            // stays.
            if (cursor.getString(Utility.d2dClient("tel")) != null && !cursor.getString(Utility.d2dClient("tel")).isEmpty() && !"NULL".equals(cursor.getString(Utility.d2dClient("tel"))) && !"null".equals(cursor.getString(Utility.d2dClient("tel")))) {
                phone = cursor.getString(Utility.d2dClient("tel"));
            } else if (cursor.getString(Utility.d2dClient("cel")) != null && !cursor.getString(Utility.d2dClient("cel")).isEmpty() && !"NULL".equals(cursor.getString(Utility.d2dClient("cel"))) && !"null".equals(cursor.getString(Utility.d2dClient("cel")))) {
                phone = cursor.getString(Utility.d2dClient("cel"));
            }
            modelClient.add(new ModelD2DOrder(
                    cursor.getString(Utility.d2dClient("client_code")),
                    cursor.getString(Utility.d2dClient("ragione_sociale")),
                    cursor.getString(Utility.d2dClient("indirizzo_completo")),
                    cursor.getString(Utility.d2dClient("listino")),
                    cursor.getString(Utility.d2dClient("cf")),
                    phone
            ));
        }
        cursor.close();
        // The database is closed once all rows have been copied into models, before the adapter is
        // created.
        db.closeDB();
        adapter = new AdapterD2DOrder(modelClient, context, codeAgent);

        return null;
    }

    protected void onPostExecute(Void result) {
        // Reaches the screen through ActivityD2D's static instance reference.
        ActivityD2D.instanceActivityD2D.generateList(adapter);
        Utility.stopDialog();
    }

}
