/*
 * Loads every article row from the local database on a background thread, turns the kept rows into
 * ModelArticle items, and hands them to the store screen as an AdapterArticle. A wait dialog opens
 * in onPreExecute and closes in onPostExecute, after
 * ActivityStore.instanceActivityStore.generateList has received the adapter, so that instance must
 * be set before the task finishes.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class AsyncGenerateArticle extends AsyncTask<Void, Void, Void> {


    Context context;
    int result;
    Map<String, String> variable;
    static AdapterArticle adapter;
    ArrayList<ModelArticle> modelArticle;
    public AsyncGenerateArticle (Context context) {
        this.context = context;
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

        Cursor item = db.showAllArticle();

        modelArticle = new ArrayList<>();
        // A row is kept when it has a description or its key lacks "WB_". For example, key "WB_12"
        // with an empty description is dropped, while "A-12" with an empty description is kept.
        while (item.moveToNext()) {
            // Skip "WB_" articles that have no description
            if(!item.getString(Utility.article("desc_articolo")).isEmpty() || !item.getString(Utility.article("key_articolo")).contains("WB_")) {
                ModelArticle article = new ModelArticle(
                        item.getString(Utility.article("key_articolo")),
                        item.getString(Utility.article("desc_articolo")),
                        Utility.formattingValueIntero(item.getString(Utility.article("somma"))),
                        item.getString(Utility.article("cod_famiglia")));

                modelArticle.add(article);
            }
        }

        item.close();
        db.closeDB();
        // The adapter is held in a static field, so every instance of this task shares it and the
        // last run to finish sets it.
        adapter = new AdapterArticle(modelArticle, context);

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        ActivityStore.instanceActivityStore.generateList(adapter);
        Utility.stopDialog();
    }
}
