/*
 * Loads the articles of one deposit that still have stock left to sell, priced from one client's
 * price list, and hands them to the item-selection screen. onPreExecute shows a wait dialog.
 * doInBackground picks one of four article queries from whether the code and description filters
 * are empty. It joins each article row with its price-list rows and the client's iva, and stores a
 * sorted adapter in a static field. onPostExecute passes that adapter to ActivitySelectItem's
 * static instance and closes the dialog. The map is read for codeArticle, descArticle, deposito
 * and codeClient, and the first three are dereferenced, so they must be present.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

public class AsyncFilterDepositStoreSelected extends AsyncTask<Void, Void, Void> {
    /**
     * Rebuilt from an empty list by whichever branch of doInBackground runs, so a second execute
     * on the same object would not carry rows over.
     */
    ArrayList<ModelArticleSelected> modelArticleSelected;
    int result;
    /**
     * Reset to false for every article and set true once at least one price-list row is read; an
     * article with no price row is never listed.
     */
    boolean existPrice =false;
    Map<String, String> variable;
    /**
     * Written in doInBackground and read in onPostExecute. Because it is static, every instance of
     * this class shares it, so onPostExecute shows whatever adapter was stored last.
     */
    static AdapterArticleSelected adapter;
    Context context;
    /**
     * The context is used for the wait-dialog text, the database manager and the adapter, so it
     * must stay valid until onPostExecute has run.
     */
    public AsyncFilterDepositStoreSelected(Map<String, String> variable, Context context){
        this.variable = variable;
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog opened here is closed only in onPostExecute, after the list has been handed
        // to the screen.
        Utility.startDialog(context.getString(R.string.WAIT), context);

    }

    @Override
    protected Void doInBackground(Void... voids) {
         // Chooses the query from the two filters. Both empty lists the whole deposit, code only
         // filters by code, description only filters by description, and the final else applies
         // both. Every branch then runs the same per-article steps.
         if (variable.get("codeArticle").isEmpty() && variable.get("descArticle").isEmpty()) {
            DBManager manager = new DBManager(context);
            manager.openDB();
            Cursor cursorListino;
            Cursor infoClient;
            // Unfiltered case: every article stored in the deposit given by the deposito value.
            Cursor mCursor = manager.showArticleDepositStore(variable.get("deposito").toString());
            modelArticleSelected = new ArrayList<>();
            // Declared outside the article loop and not reset per article. It is only used for
            // articles whose price loop ran, which always sets it first, so an added row never
            // carries another article's price.
            String EURO="";
            while (mCursor.moveToNext()) {
                // Read as text and parsed with Integer.parseInt below, then subtracted from the
                // article's stock to get what is still available.
                String quantitaSelectedes=mCursor.getString(Utility.article("article_sell"));
                // The price list is looked up by the part of the article key after the first dash,
                // as returned by getKey, together with the client code. A key without a dash
                // passes null.
                cursorListino=manager.showAllListinoClientCode(getKey(mCursor.getString(Utility.article("key_articolo"))), variable.get("codeClient"));

                // GET INFO CLIENT
                infoClient= manager.getDataClient(variable);
                // If the client query returns several rows, the last one's iva is kept. If it
                // returns none, clientIva stays null.
                String clientIva=null;
                while (infoClient.moveToNext()) {
                    clientIva=infoClient.getString(Utility.client("iva_client"));
                }
                infoClient.close();

                // Must be reset here because the field keeps its value from the previous article;
                // without it, an article with no price rows would inherit the previous article's
                // true.
                existPrice =false;
                String valorizzato="false", scopriStore="false", prezzoStore = "", scontoStore = "";
                String conteggioStore="0";
                // Each price-list row overwrites the values from the one before, so when several
                // rows match, the last row's lotti, prezzo, valorizzato, conteggio and sconto are
                // the ones used.
                while (cursorListino.moveToNext()) {
                    scopriStore=cursorListino.getString(Utility.list("lotti"));
                    prezzoStore=cursorListino.getString(Utility.list("prezzo"));
                    // Undiscounted display price. It is replaced below when the row carries a
                    // discount.
                    EURO=  Utility.formattingValue(cursorListino.getString(Utility.list("prezzo")))+" \u20AC";
                    valorizzato=cursorListino.getString(Utility.list("valorizzato"));
                    conteggioStore=cursorListino.getString(Utility.list("conteggio"));
                    // The discount column holds the text "null" when there is no discount. Only a
                    // real value triggers the recomputed price.
                    if(!(cursorListino.getString(Utility.list("sconto")).equals("null"))){
                        scontoStore=cursorListino.getString(Utility.list("sconto"));
                        // Worked example: prezzo 10.00 and sconto "20" give perc 0.2, reduceStore
                        // 2.0 and finalPrice 8.0. That value is formatted by
                        // Utility.formattingValue and suffixed with the euro sign. prezzoStore
                        // keeps the undiscounted price and scontoStore keeps the percentage.
                        double  perc = Double.parseDouble(cursorListino.getString(Utility.list("sconto")))/100;
                        double  reduceStore = Double.parseDouble(Utility.formattingStringToDouble(cursorListino.getString(Utility.list("prezzo"))))*perc;
                        double  finalPrice = Double.parseDouble(Utility.formattingStringToDouble(cursorListino.getString(Utility.list("prezzo"))))- reduceStore;
                        EURO= Utility.formattingValue(String.valueOf(finalPrice))+" \u20AC";
                    }
                    existPrice =true;

                }
                cursorListino.close();
                // An article is listed only when it has a price and a non-empty description.
                if(existPrice&&!(mCursor.getString(Utility.article("desc_articolo")).isEmpty())){
                    // Remaining stock is quantita (normalized to an integer string by
                    // formattingValueIntero) minus article_sell. For example, 12 and 5 give 7, and
                    // the row is kept; 12 and 12 give 0, and the row is dropped by the check
                    // below.
                    String quantitaStore =    String.valueOf(Integer.parseInt( Utility.formattingValueIntero(mCursor.getString(Utility.article("quantita"))))-Integer.parseInt(quantitaSelectedes));
                    // When the client's iva is the text "null", the article's own iva is shown.
                    // Otherwise the client's iva replaces it. Either way only articles with a
                    // positive remainder are kept.
                    if(Integer.parseInt(quantitaStore)>0){
                        modelArticleSelected.add(new ModelArticleSelected(mCursor.getString(Utility.article("key_articolo")), mCursor.getString(Utility.article("desc_articolo")), quantitaStore, EURO, clientIva.equals("null") ? mCursor.getString(Utility.article("iva_article")) : clientIva, mCursor.getString(Utility.article("um")), mCursor.getString(Utility.article("comar")),valorizzato, conteggioStore, scopriStore, prezzoStore,scontoStore));
                    }
                }
            }
                // The collected rows are ordered by Utility.bubbleSort before the adapter is
                // built, and the client code is passed through to the adapter.
                adapter = new AdapterArticleSelected((Utility.bubbleSort(modelArticleSelected)), context, variable.get("codeClient"));
                mCursor.close();
                // Both cursors are closed before the database, after all reads are finished.
                manager.closeDB();

            } else if (!variable.get("codeArticle").isEmpty() && variable.get("descArticle").isEmpty()) {

                // Code-only case: the same per-article steps, with articles of the deposit
                // filtered by article code.
                DBManager manager = new DBManager(context);
                manager.openDB();
                Cursor cursorListino;
                Cursor infoClient;

                Cursor mCursor = manager.showArticleCodeDeposit(variable.get("codeArticle").toString(), variable.get("deposito").toString());
                modelArticleSelected = new ArrayList<>();
                String EURO="";
                while (mCursor.moveToNext()) {
                    String quantitaSelectedex=mCursor.getString(Utility.article("article_sell"));
                    cursorListino=manager.showAllListinoClientCode(getKey(mCursor.getString(Utility.article("key_articolo"))), variable.get("codeClient"));

                    // GET INFO CLIENT
                    infoClient= manager.getDataClient(variable);
                    String clientIva=null;
                    while (infoClient.moveToNext()) {
                        clientIva=infoClient.getString(Utility.client("iva_client"));
                    }
                    infoClient.close();

                    existPrice =false;
                    String valorizzato="false", scopriStore="false", prezzoStore = "", scontoStore = "";
                    String conteggioStore="0";
                    while (cursorListino.moveToNext()) {
                        prezzoStore=cursorListino.getString(Utility.list("prezzo"));
                        scopriStore=cursorListino.getString(Utility.list("lotti"));
                        valorizzato=cursorListino.getString(Utility.list("valorizzato"));
                        conteggioStore=cursorListino.getString(Utility.list("conteggio"));
                        EURO=  Utility.formattingValue(cursorListino.getString(Utility.list("prezzo")))+" \u20AC";
                        if(!(cursorListino.getString(Utility.list("sconto")).equals("null"))){
                            scontoStore=cursorListino.getString(Utility.list("sconto"));
                            double  perc = Double.parseDouble(cursorListino.getString(Utility.list("sconto")))/100;
                            double  reduceStore = Double.parseDouble(Utility.formattingStringToDouble(cursorListino.getString(Utility.list("prezzo"))))*perc;
                            double  finalPrice = Double.parseDouble(Utility.formattingStringToDouble(cursorListino.getString(Utility.list("prezzo"))))- reduceStore;
                            EURO= Utility.formattingValue(String.valueOf(finalPrice))+" \u20AC";
                        }
                        existPrice =true;

                    }
                    // Same price and stock filter as the first branch. Here the price cursor is
                    // closed after this check rather than before it, which does not change the
                    // rows produced.
                    if(existPrice&&!(mCursor.getString(Utility.article("desc_articolo")).isEmpty())){
                        String quantitaStore =    String.valueOf(Integer.parseInt( Utility.formattingValueIntero(mCursor.getString(Utility.article("quantita"))))-Integer.parseInt(quantitaSelectedex));
                        if(Integer.parseInt(quantitaStore)>0){
                            modelArticleSelected.add(new ModelArticleSelected(mCursor.getString(Utility.article("key_articolo")), mCursor.getString(Utility.article("desc_articolo")), quantitaStore, EURO, clientIva.equals("null") ? mCursor.getString(Utility.article("iva_article")) : clientIva, mCursor.getString(Utility.article("um")), mCursor.getString(Utility.article("comar")),valorizzato, conteggioStore, scopriStore, prezzoStore,scontoStore));
                        }
                    }
                    cursorListino.close();
                }
                adapter = new AdapterArticleSelected((Utility.bubbleSort(modelArticleSelected)), context, variable.get("codeClient"));
                mCursor.close();
                manager.closeDB();

            } else if (variable.get("codeArticle").isEmpty() && !variable.get("descArticle").isEmpty()) {

                // Description-only case: articles of the deposit filtered by description text.
                DBManager manager = new DBManager(context);
                manager.openDB();
                Cursor cursorListino;
                Cursor infoClient;

                Cursor mCursor = manager.showArticleDescDeposit(variable.get("descArticle").toString(), variable.get("deposito").toString());
                modelArticleSelected = new ArrayList<>();
                String EURO="";
                while (mCursor.moveToNext()) {
                    String quantitaSelectedex=mCursor.getString(Utility.article("article_sell"));
                    cursorListino=manager.showAllListinoClientCode(getKey(mCursor.getString(Utility.article("key_articolo"))), variable.get("codeClient"));

                    // GET INFO CLIENT
                    infoClient= manager.getDataClient(variable);
                    String clientIva=null;
                    while (infoClient.moveToNext()) {
                        clientIva=infoClient.getString(Utility.client("iva_client"));
                    }
                    infoClient.close();

                    existPrice =false;
                    String valorizzato="false", scopriStore="false", prezzoStore = "", scontoStore = "";
                    String conteggioStore="0";
                    while (cursorListino.moveToNext()) {
                        prezzoStore=cursorListino.getString(Utility.list("prezzo"));
                        scopriStore=cursorListino.getString(Utility.list("lotti"));
                        valorizzato=cursorListino.getString(Utility.list("valorizzato"));
                        conteggioStore=cursorListino.getString(Utility.list("conteggio"));
                        EURO=  Utility.formattingValue(cursorListino.getString(Utility.list("prezzo")))+" \u20AC";
                        if(!(cursorListino.getString(Utility.list("sconto")).equals("null"))){
                            scontoStore=cursorListino.getString(Utility.list("sconto"));
                            double  perc = Double.parseDouble(cursorListino.getString(Utility.list("sconto")))/100;
                            double  reduceStore = Double.parseDouble(Utility.formattingStringToDouble(cursorListino.getString(Utility.list("prezzo"))))*perc;
                            double  finalPrice = Double.parseDouble(Utility.formattingStringToDouble(cursorListino.getString(Utility.list("prezzo"))))- reduceStore;
                            EURO= Utility.formattingValue(String.valueOf(finalPrice))+" \u20AC";
                        }
                        existPrice =true;

                    }
                    if(existPrice&&!(mCursor.getString(Utility.article("desc_articolo")).isEmpty())){
                        String quantitaStore =    String.valueOf(Integer.parseInt( Utility.formattingValueIntero(mCursor.getString(Utility.article("quantita"))))-Integer.parseInt(quantitaSelectedex));
                        if(Integer.parseInt(quantitaStore)>0){
                            modelArticleSelected.add(new ModelArticleSelected(mCursor.getString(Utility.article("key_articolo")), mCursor.getString(Utility.article("desc_articolo")), quantitaStore, EURO, clientIva.equals("null") ? mCursor.getString(Utility.article("iva_article")) : clientIva, mCursor.getString(Utility.article("um")), mCursor.getString(Utility.article("comar")),valorizzato, conteggioStore, scopriStore, prezzoStore,scontoStore));
                        }
                    }
                    cursorListino.close();
                }
                adapter = new AdapterArticleSelected((Utility.bubbleSort(modelArticleSelected)), context, variable.get("codeClient"));
                mCursor.close();
                manager.closeDB();

            } else {

                // Both filters set: articles of the deposit filtered by code and description
                // together.
                DBManager manager = new DBManager(context);
                manager.openDB();
                Cursor cursorListino;
                Cursor infoClient;

                Cursor mCursor = manager.showArticleCodeDescDeposit(variable.get("codeArticle").toString(), variable.get("descArticle").toString(), variable.get("deposito").toString());
                modelArticleSelected = new ArrayList<>();
                String EURO="";
                while (mCursor.moveToNext()) {
                    String quantitaSelectedex=mCursor.getString(Utility.article("article_sell"));

                    cursorListino=manager.showAllListinoClientCode(getKey(mCursor.getString(Utility.article("key_articolo"))), variable.get("codeClient"));

                    // GET INFO CLIENT
                    infoClient= manager.getDataClient(variable);
                    String clientIva=null;
                    while (infoClient.moveToNext()) {
                        clientIva=infoClient.getString(Utility.client("iva_client"));
                    }
                    infoClient.close();

                    existPrice =false;
                    String valorizzato="false", scopriStore="false", prezzoStore = "", scontoStore = "";
                    String conteggioStore="0";
                    while (cursorListino.moveToNext()) {
                        prezzoStore=cursorListino.getString(Utility.list("prezzo"));
                        scopriStore=cursorListino.getString(Utility.list("lotti"));
                        valorizzato=cursorListino.getString(Utility.list("valorizzato"));
                        conteggioStore=cursorListino.getString(Utility.list("conteggio"));

                        EURO=  Utility.formattingValue(cursorListino.getString(Utility.list("prezzo")))+" \u20AC";

                        if(!(cursorListino.getString(Utility.list("sconto")).equals("null"))){
                            scontoStore=cursorListino.getString(Utility.list("sconto"));
                            double  perc = Double.parseDouble(cursorListino.getString(Utility.list("sconto")))/100;
                            double  reduceStore = Double.parseDouble(Utility.formattingStringToDouble(cursorListino.getString(Utility.list("prezzo"))))*perc;
                            double  finalPrice = Double.parseDouble(Utility.formattingStringToDouble(cursorListino.getString(Utility.list("prezzo"))))- reduceStore;
                            EURO= Utility.formattingValue(String.valueOf(finalPrice))+" \u20AC";
                        }
                        existPrice =true;
                    }
                    cursorListino.close();
                    if(existPrice&&!(mCursor.getString(Utility.article("desc_articolo")).isEmpty())){
                        String quantitaStore =    String.valueOf(Integer.parseInt( Utility.formattingValueIntero(mCursor.getString(Utility.article("quantita"))))-Integer.parseInt(quantitaSelectedex));
                        if(Integer.parseInt(quantitaStore)>0){
                            modelArticleSelected.add(new ModelArticleSelected(mCursor.getString(Utility.article("key_articolo")), mCursor.getString(Utility.article("desc_articolo")), quantitaStore, EURO, clientIva.equals("null") ? mCursor.getString(Utility.article("iva_article")) : clientIva, mCursor.getString(Utility.article("um")), mCursor.getString(Utility.article("comar")),valorizzato, conteggioStore, scopriStore, prezzoStore,scontoStore));
                        }
                    }
                }
                adapter = new AdapterArticleSelected((Utility.bubbleSort(modelArticleSelected)), context, variable.get("codeClient"));
                mCursor.close();
                manager.closeDB();

            }
        // The result is passed through the static adapter field, not the return value.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread. ActivitySelectItem's static instance must already be set, or this
        // call fails before the dialog is closed.
        ActivitySelectItem.instanceActivitySelectItem.generateListDeposit(adapter);
        Utility.stopDialog();
    }
    /**
     * Returns the segment after the first dash. For example, "A-17" gives "17" and "A-17-B" gives
     * "17". "A17" gives null, and so does "A17-", since split drops trailing empty strings.
     */
    public  String getKey(String key) {
        String[]  div=key.split("-");
        if(div.length>1){
            return div[1];
        }else{return null;}
    }
}
