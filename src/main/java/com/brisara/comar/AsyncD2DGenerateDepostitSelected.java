/*
 * Builds the list of articles stocked in one deposit that have a D2D price-list entry, on a
 * background thread, and gives it to the item-selection screen. For each article row,
 * doInBackground derives a price-list key with getKey and looks up the price rows for it. It keeps
 * the article only when a price was found and its description is not empty, computing the
 * available quantity as stock minus quantity sold. The list is sorted by Utility.bubbleD2DSort and
 * wrapped in an AdapterD2DArticleSelected held in a static field. onPostExecute, which runs only
 * after the background step, hands that adapter to ActivityD2DSelectItem.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AsyncD2DGenerateDepostitSelected extends AsyncTask<Void, Void, Void> {
    int result;
    Context context;
    static AdapterD2DArticleSelected adapter;
    ArrayList<ModelD2DArticleSelected> ModelArticleSelected;
    Map<String, String> variable;
    Map<String, String> clientToSave;
    /**
     * Reset to false for each article and set only when its price lookup returns at least one row.
     */
    boolean existPrice = false;
    String codeAgent, deposito, codeClient, codeDitta,codeDest;

    public AsyncD2DGenerateDepostitSelected(Context context, String deposito, String codeAgent, Map<String, String> clientToSave) {
        this.context = context;
        this.deposito = deposito;
        this.codeAgent = codeAgent;
        this.clientToSave = clientToSave;

        this.variable = new HashMap<>();
        variable.put("codeAgent", codeAgent);
        variable.put("deposito", deposito);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getString(R.string.WAIT), context);
    }

    protected Void doInBackground(Void... arg0) {
        DBManager db = new DBManager(context);
        db.openDB();
        Cursor cursorPrezzo;
        String conteggio, lotti = "false";
        Cursor cursor = db.showArticleDepositStore(deposito);

        ModelArticleSelected = new ArrayList<ModelD2DArticleSelected>();
        while (cursor.moveToNext()) {
            String qt_prenotata = cursor.getString(Utility.article("article_sell"));
            // The part of the article key after the first dash is the price-list key, so "ABC-01"
            // looks up "01"; a key without a dash yields null.
            String keyListino = getKey(cursor.getString(Utility.article("key_articolo")));
            cursorPrezzo = db.d2dShowAllListinoCode(keyListino);
            existPrice = false;
            String price = "";
            String displayPrice = "/";
            conteggio = "0";
            lotti = "false";

            // When several price rows match, each one overwrites the last, so the final row's
            // price, count and lots flag are kept. With no rows, the defaults remain: "/" for the
            // display price, "0" for the count and "false" for lots.
            while (cursorPrezzo.moveToNext()) {

                lotti = cursorPrezzo.getString(Utility.d2dList("lotti"));
                price = cursorPrezzo.getString(Utility.d2dList("prezzo"));

                displayPrice = Utility.formattingValue(cursorPrezzo.getString(Utility.d2dList("prezzo"))) + " €";
                conteggio = cursorPrezzo.getString(Utility.d2dList("conteggio"));
                existPrice = true;
            }
            cursorPrezzo.close();

            // Only articles with a price list entry and a description are shown
            if (existPrice && !cursor.getString(Utility.article("desc_articolo")).isEmpty()) {

                String qt_state = Utility.formattingValueIntero(cursor.getString(Utility.article("quantita")));
                // Available quantity is the stock quantity, formatted as an integer string, minus
                // the quantity already sold; 10 in stock and 3 sold gives 7. Both values must
                // parse as integers, or parseInt throws.
                int qt_effettiva = Integer.parseInt(qt_state) - Integer.parseInt(qt_prenotata);

                ModelArticleSelected.add(new ModelD2DArticleSelected(
                        cursor.getString(Utility.article("key_articolo")),
                        cursor.getString(Utility.article("desc_articolo")),
                        String.valueOf(qt_effettiva),
                        displayPrice,
                        "22",
                        cursor.getString(Utility.article("um")),
                        conteggio,
                        lotti,
                        price,
                        ""
                ));
            }
        }
        cursor.close();
        // The adapter wraps the sorted list and is stored in the static field for onPostExecute to
        // read.
        adapter = new AdapterD2DArticleSelected(Utility.bubbleD2DSort(ModelArticleSelected), context, codeClient);

        return null;
    }

    protected void onPostExecute(Void result) {
        ActivityD2DSelectItem.instanceActivityD2DSelectItem.generateListDeposit(adapter);
        Utility.stopDialog();
    }

    // Returns the variant code after the first "-", or null if there is none
    public String getKey(String value) {
        String base = value;
        String[] splits = base.split("-");

        // Only the second element is returned, so "A-B-C" gives "B".
        if (splits.length > 1) {
            return splits[1];
        } else {
            return null;
        }
    }

}
