/*
 * Loads price-list rows into an adapter for the client price-list screen, either the full list
 * selected by the map or a text search on searchArticle. A wait dialog is shown before the query
 * and closed after the adapter is handed to ActivityListiniClient's static instance. The adapter
 * lives in a static field written in doInBackground and read in onPostExecute. The agent code is
 * passed through to the adapter.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class AsyncFilterListini extends AsyncTask<Void, Void, Void> {
    ArrayList<ModelListini> modelListini;
    int result;
    Map<String, String> variable;
    static AdapterListini adapter;
    Context context;
    String codeAgent;
    public AsyncFilterListini(Map<String, String> variable, Context context, String codeAgent){
        this.variable = variable;
        this.context=context;
        this.codeAgent=codeAgent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getString(R.string.WAIT), context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // An empty search uses the whole map for showAllListino. A non-empty search uses only the
        // searchArticle text, so other map values do not narrow it.
        if ((variable.get("searchArticle").isEmpty())) {
            DBManager manager = new DBManager(context);
            manager.openDB();
            Cursor mCursor = manager.showAllListino(variable);
            modelListini = new ArrayList<>();
            while (mCursor.moveToNext()) {
                // A gruppo stored as the text "null" is shown as " - ". The price is formatted by
                // Utility.formattingValue with the euro sign appended.
                modelListini.add(new ModelListini(mCursor.getString(Utility.list("key")), mCursor.getString(Utility.list("articoli")),mCursor.getString(Utility.list("famiglia")), mCursor.getString(Utility.list("sottofamiglia")),
                        mCursor.getString(Utility.list("gruppo")).equals("null") ? " - " : mCursor.getString(Utility.list("gruppo")), Utility.formattingValue(mCursor.getString(Utility.list("prezzo")))+" \u20AC"));
            }
            adapter = new AdapterListini(modelListini, context, codeAgent);
            mCursor.close();
            manager.closeDB();

        } else {

            DBManager manager = new DBManager(context);
            manager.openDB();
            Cursor mCursor = manager.showListinoFilter(variable.get("searchArticle"));
            modelListini = new ArrayList<>();
            while (mCursor.moveToNext()) {
                modelListini.add(new ModelListini(mCursor.getString(Utility.list("key")), mCursor.getString(Utility.list("articoli")),mCursor.getString(Utility.list("famiglia")), mCursor.getString(Utility.list("sottofamiglia")),
                        mCursor.getString(Utility.list("gruppo")).equals("null") ? " - " : mCursor.getString(Utility.list("gruppo")), Utility.formattingValue(mCursor.getString(Utility.list("prezzo")))+" \u20AC"));
            }
            adapter = new AdapterListini(modelListini, context, codeAgent);
            mCursor.close();
            manager.closeDB();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // UI thread. The list always goes to ActivityListiniClient through its static instance
        // field.
        ActivityListiniClient.instanceActivityDetailClient.generateList(adapter);
        Utility.stopDialog();
    }

}
