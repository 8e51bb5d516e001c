/*
 * Builds the list of deposit articles a given client can pick. Each deposit row is matched against
 * the client's price list, priced with any discount, reduced by the amount already sold, and kept
 * only if stock remains. The result is sorted by Utility.bubbleSort and handed to
 * ActivitySelectItem.instanceActivitySelectItem.generateListDeposit as an AdapterArticleSelected.
 * The constructor packs the five codes into variable, which getDataClient uses to find the
 * client's iva.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AsyncGenerateDepostitStoreSelected extends AsyncTask<Void, Void, Void> {

    Context context;
    int result;
    Map<String, String> variable;
    static AdapterArticleSelected adapter;
    ArrayList<ModelArticleSelected> ModelArticleSelected;
    String deposito;
    boolean existPrice = false;

    String codeAgent;
    String codeClient;
    String codeDest;
    String codeDitta;

    public AsyncGenerateDepostitStoreSelected(Context context, String deposito, String codeAgent, String codeClient, String codeDest, String codeDitta) {
        this.context = context;
        this.deposito = deposito;
        this.codeAgent = codeAgent;
        this.codeClient = codeClient;
        this.codeDest = codeDest;
        this.codeDitta = codeDitta;

        // This map is the lookup argument given to getDataClient for every article row.
        variable = new HashMap<>();
        variable.put("codeAgent", codeAgent);
        variable.put("codeClient", codeClient);
        variable.put("deposito", deposito);
        variable.put("codeDest", codeDest);
        variable.put("codeDitta", codeDitta);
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

        ModelArticleSelected = new ArrayList<>();
        while (item.moveToNext()) {
            String articleSell = item.getString(Utility.article("article_sell"));

            // Price-list rows are found by the key segment that getKey returns together with the
            // client code.
            Cursor clientPricelist = db.showAllListinoClientCode(getKey(item.getString(Utility.article("key_articolo"))), codeClient);
            // The client query runs again for every article. If it returns several rows, the last
            // row's iva_client is kept; if it returns none, ivaClient stays null.
            Cursor clientSelected = db.getDataClient(variable);
            String ivaClient = null;
            while (clientSelected.moveToNext()) {
                ivaClient = clientSelected.getString(Utility.client("iva_client"));
            }
            clientSelected.close();
            // Reset for each article so that a price found for an earlier row does not carry over.
            existPrice = false;

            if(item.getString(Utility.article("key_articolo")).equals("")) {
                System.out.println("INSERT => " + item.getString(Utility.article("key_articolo")));
            }

            // These defaults apply only when no price-list row matches, and such articles are
            // skipped below.
            String lotti = "false";
            String prezzo = "";
            String prezzoDefault = "/";
            String sconto = "";
            String valorizzato = "false";
            String conteggio = "0";

            // If several price-list rows match, each one overwrites these values, so the last row
            // is the one used.
            while (clientPricelist.moveToNext()) {
                lotti = clientPricelist.getString(Utility.list("lotti"));
                prezzo = clientPricelist.getString(Utility.list("prezzo"));
                prezzoDefault = Utility.formattingValue(clientPricelist.getString(Utility.list("prezzo"))) + " €";
                valorizzato = clientPricelist.getString(Utility.list("valorizzato"));
                conteggio = clientPricelist.getString(Utility.list("conteggio"));

                // sconto is a percentage stored as text, and "null" means no discount. For
                // example, price 10 with sconto 20 gives a discount of 0.2, a value of 2.0, and a
                // displayed price built from 8.0 plus the euro sign. The raw prezzo and sconto
                // strings are kept separately for the model.
                if(!clientPricelist.getString(Utility.list("sconto")).equals("null")) {
                    sconto = clientPricelist.getString(Utility.list("sconto"));
                    double discount = Double.parseDouble(clientPricelist.getString(Utility.list("sconto")));
                    discount /= 100;
                    double value = Double.parseDouble(Utility.formattingStringToDouble(clientPricelist.getString(Utility.list("prezzo")))) * discount;
                    prezzoDefault = Utility.formattingValue(String.valueOf(Double.parseDouble(Utility.formattingStringToDouble(clientPricelist.getString(Utility.list("prezzo")))) - value)) + " €";
                }
                existPrice = true;
            }
            clientPricelist.close();
            if(existPrice) {
                if (!item.getString(Utility.article("desc_articolo")).isEmpty()) {
                    // The available quantity is stock minus article_sell; for example, 12 in stock
                    // with 5 sold gives 7. A result of zero or less leaves the article out of the
                    // list.
                    String quantita = String.valueOf(Integer.parseInt(Utility.formattingValueIntero(item.getString(Utility.article("quantita")))) - Integer.parseInt(articleSell));

                    // The client's iva replaces the article's unless it is the text "null".
                    if(Integer.parseInt(quantita) > 0) {
                        ModelArticleSelected articleSelected = new ModelArticleSelected(
                                item.getString(Utility.article("key_articolo")),
                                item.getString(Utility.article("desc_articolo")),
                                quantita,
                                prezzoDefault,
                                ivaClient.equals("null") ? item.getString(Utility.article("iva_article")) : ivaClient,
                                item.getString(Utility.article("um")),
                                item.getString(Utility.article("comar")),
                                valorizzato,
                                conteggio,
                                lotti,
                                prezzo,
                                sconto
                        );

                        ModelArticleSelected.add(articleSelected);
                    }
                }
            }

        }

        item.close();

        // The list is sorted before it reaches the adapter, which is held in a static field shared
        // by all instances.
        adapter = new AdapterArticleSelected(Utility.bubbleSort(ModelArticleSelected), context, codeClient);

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        ActivitySelectItem.instanceActivitySelectItem.generateListDeposit(adapter);
        Utility.stopDialog();
    }

    /**
     * Returns the segment after the first "-": "AB-123-X" gives "123", while a key with no dash,
     * or one ending in its only dash such as "AB-", gives null.
     */
    public String getKey(String code) {
        String[] arrOfStr = code.split("-");
        return arrOfStr.length > 1 ? arrOfStr[1] : null;
    }
}
