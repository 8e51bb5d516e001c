/*
 * Loads the price-list rows selected by the caller's variable map from the local database and
 * shows them in ActivityListiniClient through an AdapterListini. The map is passed unchanged to
 * showAllListino, and its "codAgent" entry goes to the adapter.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class AsyncGenerateListiniClient extends AsyncTask<Void, Void, Void> {

    Context context;
    int result;
    Map<String, String> variable;
    static AdapterListini adapter;
    ArrayList<ModelListini> modelListini;
    String codeAgent;

    public AsyncGenerateListiniClient (Context context, Map<String, String> variable) {
        this.context = context;
        this.variable = variable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getString(R.string.WAIT), context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DBManager db = new DBManager(context);
        db.openDB();

        Cursor listini = db.showAllListino(variable);

        modelListini = new ArrayList<>();

        while (listini.moveToNext()) {
            // A gruppo stored as the text "null" is shown as " - ". Each price is formatted by
            // Utility.formattingValue and has a euro sign appended.
            ModelListini listinoModel = new ModelListini(
                    listini.getString(Utility.list("key")),
                    listini.getString(Utility.list("articoli")),
                    listini.getString(Utility.list("famiglia")),
                    listini.getString(Utility.list("sottofamiglia")),
                    listini.getString(Utility.list("gruppo")).equals("null") ? " - " : listini.getString(Utility.list("gruppo")),
                    Utility.formattingValue(listini.getString(Utility.list("prezzo"))) + " €");

            modelListini.add(listinoModel);
        }

        listini.close();
        db.closeDB();
        // If the map has no "codAgent" entry, the adapter receives null for the agent code.
        adapter = new AdapterListini(modelListini, context, variable.get("codAgent"));

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // Here the dialog is closed before the list is built, the opposite order to the other list
        // tasks.
        Utility.stopDialog();
        ActivityListiniClient.instanceActivityDetailClient.generateList(adapter);
    }

}
