/*
 * Lists the articles of one deposit from the local database in the background and passes them to
 * ActivityDepositStore as an AdapterArticle, while the wait dialog is shown. The deposit code
 * given to the constructor selects which rows the query returns.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class AsyncGenerateDepostitStore extends AsyncTask<Void, Void, Void> {

    Context context;
    int result;
    Map<String, String> variable;
    static AdapterArticle adapter;
    ArrayList<ModelArticle> modelArticle;
    String deposito;
    public AsyncGenerateDepostitStore(Context context, String deposito) {
        this.context = context;
        this.deposito = deposito;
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

        Cursor item = db.showArticleDepositStore(deposito);

        modelArticle = new ArrayList<>();
        while (item.moveToNext()) {
            // Rows with an empty description are dropped, with no exception for key patterns. The
            // quantity shown comes from the quantita column, not from somma.
            if(!item.getString(Utility.article("desc_articolo")).isEmpty()) {
                ModelArticle article = new ModelArticle(
                        item.getString(Utility.article("key_articolo")),
                        item.getString(Utility.article("desc_articolo")),
                        Utility.formattingValueIntero(item.getString(Utility.article("quantita"))),
                        item.getString(Utility.article("cod_famiglia")));

                modelArticle.add(article);
            }
        }

        item.close();
        db.closeDB();
        // Static field: each run overwrites the adapter shared by all instances, and onPostExecute
        // then reads it.
        adapter = new AdapterArticle(modelArticle, context);

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        ActivityDepositStore.instanceActivityDepositStore.generateList(adapter);
        Utility.stopDialog();
    }
}
