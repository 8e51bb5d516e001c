/*
 * Searches the general store by article code and/or description and passes the matching articles
 * to the general-store screen, with no price or deposit lookup. A wait dialog spans the work.
 * doInBackground picks one of four queries from whether codeArticle and descArticle are empty,
 * builds a ModelArticle per row that has a description, and stores the adapter in a static field.
 * onPostExecute then gives that field to ActivityGeneralStore's static instance. Rows stay in
 * cursor order, since no sort is applied.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class AsyncFilterGeneralStore extends AsyncTask<Void, Void, Void> {
    ArrayList<ModelArticle> modelArticle;
    int result;
    Map<String, String> variable;
    /**
     * Static, so it is shared by all instances. It is set in doInBackground and read in
     * onPostExecute.
     */
    static AdapterArticle adapter;
    Context context;
    public AsyncFilterGeneralStore(Map<String, String> variable, Context context){
        this.variable = variable;
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getString(R.string.WAIT), context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Both filters empty lists every article, code only or description only filters by that
        // field, and the else branch filters by both. Both keys must be present in the map, since
        // get() is dereferenced.
        if (variable.get("codeArticle").isEmpty() && variable.get("descArticle").isEmpty()) {
            DBManager manager = new DBManager(context);
            manager.openDB();
            Cursor mCursor = manager.showArticleGeneralStore();
            modelArticle = new ArrayList<>();
            while (mCursor.moveToNext()) {
                // Rows with an empty description are skipped in every branch.
                if(!(mCursor.getString(Utility.article("desc_articolo")).isEmpty())){
                    // Stock is normalized with formattingValueIntero before it is stored. The
                    // family code goes in as the fourth value.
                    modelArticle.add(new ModelArticle(mCursor.getString(Utility.article("key_articolo")), mCursor.getString(Utility.article("desc_articolo")), Utility.formattingValueIntero(mCursor.getString(Utility.article("quantita"))), mCursor.getString(Utility.article("cod_famiglia"))));
                }}
            adapter = new AdapterArticle(modelArticle, context);
            mCursor.close();
            manager.closeDB();

        } else if (!variable.get("codeArticle").isEmpty() && variable.get("descArticle").isEmpty()) {

            DBManager manager = new DBManager(context);
            manager.openDB();
            Cursor mCursor = manager.showArticleCodeGeneral(variable.get("codeArticle").toString());
            modelArticle = new ArrayList<>();
            while (mCursor.moveToNext()) {
                if(!(mCursor.getString(Utility.article("desc_articolo")).isEmpty())){
                    modelArticle.add(new ModelArticle(mCursor.getString(Utility.article("key_articolo")), mCursor.getString(Utility.article("desc_articolo")), Utility.formattingValueIntero(mCursor.getString(Utility.article("quantita"))), mCursor.getString(Utility.article("cod_famiglia"))));
                }
            }
            adapter = new AdapterArticle(modelArticle, context);
            mCursor.close();
            manager.closeDB();

        } else if (variable.get("codeArticle").isEmpty() && !variable.get("descArticle").isEmpty()) {
            DBManager manager = new DBManager(context);
            manager.openDB();
            Cursor mCursor = manager.showArticleDescGeneral(variable.get("descArticle").toString());
            modelArticle = new ArrayList<>();
            while (mCursor.moveToNext()) {
                if(!(mCursor.getString(Utility.article("desc_articolo")).isEmpty())){
                    modelArticle.add(new ModelArticle(mCursor.getString(Utility.article("key_articolo")), mCursor.getString(Utility.article("desc_articolo")), Utility.formattingValueIntero(mCursor.getString(Utility.article("quantita"))), mCursor.getString(Utility.article("cod_famiglia"))));
                } }
            adapter = new AdapterArticle(modelArticle, context);
            mCursor.close();
            manager.closeDB();

        } else {
            DBManager manager = new DBManager(context);
            manager.openDB();
            Cursor mCursor = manager.showArticleCodeDescGeneral(variable.get("codeArticle").toString(), variable.get("descArticle").toString());
            modelArticle = new ArrayList<>();
            while (mCursor.moveToNext()) {
                if(!(mCursor.getString(Utility.article("desc_articolo")).isEmpty())){
                    modelArticle.add(new ModelArticle(mCursor.getString(Utility.article("key_articolo")), mCursor.getString(Utility.article("desc_articolo")), Utility.formattingValueIntero(mCursor.getString(Utility.article("quantita"))), mCursor.getString(Utility.article("cod_famiglia"))));
                } }
            adapter = new AdapterArticle(modelArticle, context);
            mCursor.close();
            manager.closeDB();

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread and needs ActivityGeneralStore's static instance to be set. The
        // dialog is closed only after the list is handed over.
        ActivityGeneralStore.instanceActivityGeneralStore.generateList(adapter);
        Utility.stopDialog();
    }
}
