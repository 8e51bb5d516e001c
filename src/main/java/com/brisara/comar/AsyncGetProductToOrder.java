/*
 * Builds the general product list for an agent from the local database and gives it to the current
 * ActivityProductToSell. For each article in the general store, doInBackground checks whether
 * checkProduct finds it and reads the agent's deposit quantity, then wraps both in a ModelProduct.
 * The finished AdapterProduct goes into a static field, and onPostExecute passes it to
 * generateListGeneral and closes the wait dialog.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;

public class AsyncGetProductToOrder extends AsyncTask<Void, Void, Void> {
    Context context;
    ArrayList<ModelProduct> modelProducts;
    /**
     * Static, so the last built adapter stays reachable after the task ends and is replaced by the
     * next run.
     */
    static AdapterProduct adapter;
    int result;
    String codeAgent;

    public AsyncGetProductToOrder(Context context, String codeAgent){
        this.context = context;
        this.codeAgent = codeAgent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getString(R.string.WAIT), context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The database is opened and closed within this method on the background thread. Each
        // per-article cursor is closed before the next article is read.
        DBManager dbManager = new DBManager(context);
        dbManager.openDB();
        Cursor cursor = dbManager.showArticleGeneralStore();
        modelProducts = new ArrayList<>();
        while(cursor.moveToNext()){
            Cursor temp = dbManager.checkProduct(
                    cursor.getString(Utility.article("key_articolo")));
            // checked is true when checkProduct returns at least one row for the article key.
            boolean checked = temp.getCount()>0;
            temp.close();
            Cursor tempQuantita = dbManager.showArticleCodeDeposit(
                    cursor.getString(Utility.article("key_articolo")), codeAgent);
            ModelProduct model;
            String quantita = "";
            // With several deposit rows the loop keeps the last quantity. With no rows the
            // quantity passed is "0". The seventh argument is "0" in both branches.
            if(tempQuantita.getCount()>0){
                while(tempQuantita.moveToNext()){
                    quantita = tempQuantita.getString(Utility.article("quantita"));
                }
                model = new ModelProduct(
                        cursor.getString(Utility.article("key_articolo")),
                        cursor.getString(Utility.article("desc_articolo")),
                        Utility.formattingValueIntero(cursor.getString(Utility.article("quantita"))),
                        cursor.getString(Utility.article("cod_famiglia")),
                        cursor.getString(Utility.article("um")),
                        quantita,
                        "0",
                        Utility.formattingValue(cursor.getString(Utility.article("PREZZO"))));
            } else {
                System.out.println("Prezzo >> "+cursor.getString(Utility.article("PREZZO")));
                model = new ModelProduct(
                        cursor.getString(Utility.article("key_articolo")),
                        cursor.getString(Utility.article("desc_articolo")),
                        Utility.formattingValueIntero(cursor.getString(Utility.article("quantita"))),
                        cursor.getString(Utility.article("cod_famiglia")),
                        cursor.getString(Utility.article("um")),
                        "0",
                        "0",
                        Utility.formattingValue(cursor.getString(Utility.article("PREZZO"))));
            }
            tempQuantita.close();
            model.setChecked(checked);
            modelProducts.add(model);
        }
        // The adapter is built from the completed list before the main cursor and the database are
        // closed.
        adapter = new AdapterProduct(modelProducts, context, codeAgent);
        cursor.close();
        dbManager.closeDB();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The list is handed over before the dialog closes. There is no error path, so a database
        // exception ends the task before onPostExecute runs.
        ActivityProductToSell.instanceActivityProductToSell.generateListGeneral(adapter);
        Utility.stopDialog();
    }
}
