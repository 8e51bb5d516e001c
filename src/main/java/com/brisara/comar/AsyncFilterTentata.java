/*
 * A wait dialog is shown, then doInBackground runs one filtered general-store query with code,
 * description and family filters. For each row, it looks up the article under the agent code in
 * the deposit table. The adapter is stored in a static field, and onPostExecute chooses the client
 * or agent picking screen by the type of the context.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

/**
 * For each general-store article with a description, reads that article's quantity in the agent's
 * deposit and builds ModelProduct rows for the picking screen that started it.
 */
public class AsyncFilterTentata extends AsyncTask<Void, Void, Void> {
    ArrayList<ModelProduct> modelProducts;
    int result;
    Map<String, String> variable;
    static AdapterProduct adapter;
    Context context;
    String codeAgent;
    public AsyncFilterTentata(Map<String, String> variable, Context context, String codeAgent){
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

        DBManager manager = new DBManager(context);
        manager.openDB();
        // Each of the three filters is passed as its text, and an empty filter is passed as an
        // empty string. All three keys must be in the map, since get() is dereferenced.
        Cursor mCursor = manager.showArticleGeneralStoreFilter(variable.get("codeArticle").isEmpty()?"":  variable.get("codeArticle").toString(),variable.get("descArticle").isEmpty()?"": variable.get("descArticle").toString(), variable.get("descFam").isEmpty()? "" : variable.get("descFam").toString() );
        modelProducts = new ArrayList<>();
        while (mCursor.moveToNext()) {
            if (!(mCursor.getString(Utility.article("desc_articolo")).isEmpty())) {
                // The full article key is used here with codeAgent in the deposit slot, so the
                // deposit quantity is the agent's own stock of that article.
                Cursor infoStore = manager.showArticleCodeDeposit(mCursor.getString(Utility.article("key_articolo")), codeAgent);
               ModelProduct mod;
                // When the deposit has rows for the article, the last row's quantita is taken. For
                // example, rows 3 then 5 give "5".
                if(infoStore.getCount()>0) {
                    String getLastQuantity = "";
                    while (infoStore.moveToNext()) {
                        getLastQuantity = infoStore.getString(Utility.article("quantita"));
                    }
                    mod = new ModelProduct(mCursor.getString(Utility.article("key_articolo")), mCursor.getString(Utility.article("desc_articolo")), Utility.formattingValueIntero(mCursor.getString(Utility.article("quantita"))), mCursor.getString(Utility.article("cod_famiglia")),
                            mCursor.getString(Utility.article("um")), getLastQuantity, "0", Utility.formattingValue(mCursor.getString(Utility.article("PREZZO"))));

                }else{
                     // Articles absent from the deposit get "0" as their deposit quantity, so
                     // every described article still appears in the list.
                     mod = new ModelProduct(mCursor.getString(Utility.article("key_articolo")), mCursor.getString(Utility.article("desc_articolo")),
                             Utility.formattingValueIntero(mCursor.getString(Utility.article("quantita"))), mCursor.getString(Utility.article("cod_famiglia")), mCursor.getString(Utility.article("um")),
                             "0", "0",  Utility.formattingValue(mCursor.getString(Utility.article("PREZZO"))));
                }
                // Each per-article cursor is closed inside the loop, so only the outer cursor
                // stays open across iterations.
                infoStore.close();
                modelProducts.add(mod);
                }
            }
            adapter = new AdapterProduct(modelProducts, context, codeAgent);
            mCursor.close();
            manager.closeDB();

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread and hands the list to the picking screen that started the search
        // (agent or client). It closes the dialog opened in onPreExecute.
        if (context instanceof ActivityProductToSellClient) {
            // The client screen gets a fresh AdapterProductClient over the same rows; the static
            // adapter built in doInBackground is used only for the agent screen.
            ActivityProductToSellClient.instanceActivityProductToSellClient.generateListGeneral(new AdapterProductClient(modelProducts, context, codeAgent));
        } else {
            ActivityProductToSell.instanceActivityProductToSell.generateListGeneral(adapter);
        }
        Utility.stopDialog();
    }

}
