/*
 * Loads every D2D client row from the local database on a background thread, turns each row into a
 * ModelD2DClient, and hands a new AdapterD2DClient to the new-sale screen. onPreExecute shows a
 * wait dialog, and doInBackground reads the cursor and stores the adapter in the static field.
 * onPostExecute, which AsyncTask runs on the UI thread only after doInBackground has returned,
 * passes that adapter to ActivityD2DNewSell and closes the dialog.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;

public class AsyncD2DGenerateClient extends AsyncTask<Void, Void, Void> {
    int result;
    Context context;
    /**
     * Written in doInBackground and read in onPostExecute; being static, it is shared by all
     * instances, so the last task to finish its background step decides what is shown.
     */
    static AdapterD2DClient adapter;
    ArrayList<ModelD2DClient> modelClient;
    /**
     * Neither value is used here except to be passed unchanged to the adapter.
     */
    String codeAgent, FROM;

    public AsyncD2DGenerateClient(Context context, String codeAgent, String FROM) {
        this.context = context;
        this.codeAgent = codeAgent;
        this.FROM = FROM;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getString(R.string.WAIT), context);
    }

    protected Void doInBackground(Void... arg0) {
        DBManager db = new DBManager(context);
        db.openDB();

        Cursor cursor = db.d2dShowAllClient();

        modelClient = new ArrayList<ModelD2DClient>();
        while (cursor.moveToNext()) {
            // Prefer the landline number, fall back to the mobile number
            String phone = "Nessun numero";
            // A number counts as missing when it is null, empty, or the literal text NULL or null.
            // For example, tel "NULL" with cel "12345" yields "12345", and when both are missing
            // the placeholder set above stays.
            if (cursor.getString(Utility.d2dClient("tel")) != null && !cursor.getString(Utility.d2dClient("tel")).isEmpty() && !"NULL".equals(cursor.getString(Utility.d2dClient("tel"))) && !"null".equals(cursor.getString(Utility.d2dClient("tel")))) {
                phone = cursor.getString(Utility.d2dClient("tel"));
            } else if (cursor.getString(Utility.d2dClient("cel")) != null && !cursor.getString(Utility.d2dClient("cel")).isEmpty() && !"NULL".equals(cursor.getString(Utility.d2dClient("cel"))) && !"null".equals(cursor.getString(Utility.d2dClient("cel")))) {
                phone = cursor.getString(Utility.d2dClient("cel"));
            }
            // Prints each client code to standard output as a trace of the rows being read.
            System.out.println("CLIFOR >> "+cursor.getString(Utility.d2dClient("client_code")));
            modelClient.add(new ModelD2DClient(
                    cursor.getString(Utility.d2dClient("client_code")),
                    cursor.getString(Utility.d2dClient("ragione_sociale")),
                    cursor.getString(Utility.d2dClient("indirizzo_completo")),
                    cursor.getString(Utility.d2dClient("indirizzo")),
                    cursor.getString(Utility.d2dClient("citta")),
                    cursor.getString(Utility.d2dClient("provincia")),
                    cursor.getString(Utility.d2dClient("cap")),
                    cursor.getString(Utility.d2dClient("listino")),
                    cursor.getString(Utility.d2dClient("cf")),
                    phone,
                    cursor.getString(Utility.d2dClient("email")),
                    cursor.getString(Utility.d2dClient("nome")),
                    cursor.getString(Utility.d2dClient("cognome")),
                    cursor.getString(Utility.d2dClient("id_anag")),
                    cursor.getString(Utility.d2dClient("sex"))
            ));
        }
        // Cursor and database are closed before the adapter is built, so the model list holds only
        // the strings already copied out of the cursor.
        cursor.close();
        db.closeDB();
        adapter = new AdapterD2DClient(modelClient, context, codeAgent, FROM);

        return null;
    }

    protected void onPostExecute(Void result) {
        // Reaches the screen through the activity's static instance reference; the dialog is
        // closed only after the list is handed over.
        ActivityD2DNewSell.instanceActivityD2DNewSell.generateList(adapter);
        Utility.stopDialog();
    }

}
