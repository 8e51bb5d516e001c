/*
 * Loads the items of one past order from the server and keeps only those that can be ordered again
 * from local data, then passes them to the past-order screen as an alert list. onPreExecute shows
 * a wait dialog and builds the multipart body. For each returned item, doInBackground looks the
 * article up in the local DBManager tables, reads the client's price-list rows and the client's
 * IVA, applies any discount and compares the ordered quantity with the locally stored one. An item
 * is listed only when its article exists, a price-list row exists and the quantity fits.
 * onPostExecute closes the dialog and shows the list or a toast chosen by the result code.
 */
package com.brisara.comar;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetItemPastOrder extends AsyncTask<Void, Void, Void> {

    Context context;
    Response response;
    String bodyRequest;

    String codeAgent;
    String codeDitta;
    String numeroDoc;
    String codeClient;
    String codeDest;
    String searchIsComar;
    String searchIva;
    String searchQta;
    String searchUM;
    String searchQtaToSell;
    String dateDoc;

    /**
     * Set to true once any price-list row is read for the current item; it is reset before each
     * lookup so one article's price never carries over to the next.
     */
    boolean existPrice = false;

    ArrayList<ModelArticleSelected> ModelArticleSelected;
    /**
     * Static, so it is shared by every instance of this task; doInBackground replaces it for each
     * item whose article is found locally.
     */
    static AdapterPastArticle adapter;

    JSONObject jsonResponse;
    /**
     * Stays at its default 0 when the server reports an error and also when no item's article is
     * found locally, including an empty item array; 1 once any item's article is found; -1 on
     * IOException or JSONException.
     */
    int result;


    public AsyncGetItemPastOrder(Context context, String codeAgent, String codeDitta, String numeroDoc, String codeClient, String codeDest, String dateDoc) {
        this.context = context;
        this.codeAgent = codeAgent;
        this.codeClient = codeClient;
        this.codeDest = codeDest;
        this.codeDitta = codeDitta;
        this.numeroDoc = numeroDoc;
        this.dateDoc = dateDoc;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startDialog(context.getResources().getString(R.string.WAIT), context);

        // The form field named ditta carries codeDitta; dateDoc is not sent and is only passed on
        // to the screen at the end.
        bodyRequest = "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n";
        bodyRequest += "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeAgent\"" + "\r\n\r\n";
        bodyRequest += codeAgent + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n";
        bodyRequest += "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeClient\"" + "\r\n\r\n";
        bodyRequest += codeClient + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n";
        bodyRequest += "Content-Disposition: form-data; ";
        bodyRequest += "name=\"codeDest\"" + "\r\n\r\n";
        bodyRequest += codeDest + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n";
        bodyRequest += "Content-Disposition: form-data; ";
        bodyRequest += "name=\"ditta\"" + "\r\n\r\n";
        bodyRequest += codeDitta + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW\r\n";
        bodyRequest += "Content-Disposition: form-data; ";
        bodyRequest += "name=\"numeroDoc\"" + "\r\n\r\n";
        bodyRequest += numeroDoc + "\r\n";

        bodyRequest += "------WebKitFormBoundary7MA4YWxkTrZu0gW--";
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // The boundary must match the delimiter lines from onPreExecute minus their two
            // leading hyphens.
            MediaType mediaType = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
            RequestBody body = RequestBody.create(mediaType, bodyRequest);

            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/api/getPastOrderItem.php")
                    .post(body)
                    .addHeader("content-type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .addHeader("cache-control", "no-cache")
                    .build();

            response = client.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());
            System.out.println("RISPOSTA PAST ORDER => " + jsonResponse);

            JSONObject js;
            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                // One database connection serves the whole item loop and is closed after it.
                DBManager dbManager = new DBManager(context);
                dbManager.openDB();
                ModelArticleSelected = new ArrayList<>();

                for (int i = 0; i <= jsonResponse.getJSONArray("PAST_ORDER_ITEM").length() - 1; i++) {

                    js = jsonResponse.getJSONArray("PAST_ORDER_ITEM").getJSONObject(i);

                    //Recupero i dati necessari dell'articolo, in caso non esiste restituisce 0
                    Cursor cursor = dbManager.showArticleCodePast(js.getString("_KEYARTICOLO").trim());
                    // Zero rows means the article is missing from the local table.
                    System.out.println("LENGHT => " + cursor.getCount());
                    if (cursor.getCount() <= 0) {
                        // an article no longer in the local table is left out; the others stay
                        cursor.close();
                    } else {
                        // If several rows match, the values from the last row win; the search
                        // fields keep their values between items but are read only after this
                        // branch has run for the current item.
                        while (cursor.moveToNext()) {
                            searchIsComar = cursor.getString(Utility.article("comar"));
                            searchIva = cursor.getString(Utility.article("iva_article"));
                            searchQta = cursor.getString(Utility.article("quantita"));
                            searchUM = cursor.getString(Utility.article("um"));
                            searchQtaToSell = cursor.getString(Utility.article("article_sell"));

                            System.out.println("CODE => " + cursor.getString(Utility.article("key_articolo")));
                            System.out.println("IS COMAR => " + searchIsComar);
                            System.out.println("IVA => " + searchIva);
                            System.out.println("QTA => " + searchQta);
                            System.out.println("UM => " + searchUM);
                            System.out.println("--------------------------");
                        }
                        cursor.close();

                        // Parsing to int and back gives a plain integer string, so "007" becomes 7
                        // and then "7".
                        String quantity = js.getString("NO01_QUANTITA");
                        quantity = Utility.formattingValueIntero(quantity);
                        Integer intQta = Integer.parseInt(quantity);
                        quantity = String.valueOf(intQta);
                        // The price-list lookup uses NO01_COD_ART, while the local article lookup
                        // above used _KEYARTICOLO; both are trimmed.
                        String articleCode = js.getString("NO01_COD_ART").trim();

                        Cursor cursorList = dbManager.showAllListinoClientCode(articleCode, codeClient);

                        Map<String, String> valuesData = new HashMap<>();
                        valuesData.put("codeClient", codeClient);
                        valuesData.put("codeDest", codeDest);
                        valuesData.put("codeDitta", codeDitta);

                        // The client row is found by client, destination and ditta code together.
                        Cursor cursorDataClient = dbManager.getDataClient(valuesData);
                        String lotti = "false";
                        String priceDiscounted = "", discount = "";
                        String przStdConvert = "/", prezzo = "false", conteggio = "false";
                        String ivaClient = null;


                        //Recupero l'iva del cliente per prendere i dati nel caso sia presente altrimenti quella dell'articolo
                        while (cursorDataClient.moveToNext()) {
                            // The last matching row's IVA is kept; with no row, ivaClient stays
                            // null and the article's IVA is used instead.
                            ivaClient = cursorDataClient.getString(Utility.client("iva_client"));
                        }
                        cursorDataClient.close();

                        existPrice = false;
                        while (cursorList.moveToNext()) {
                            lotti = cursorList.getString(Utility.list("lotti"));
                            // Without a discount the shown price is the formatted list price
                            // followed by the euro sign.
                            przStdConvert = Utility.formattingValue(cursorList.getString(Utility.list("prezzo"))) + " \u20ac";
                            prezzo = cursorList.getString(Utility.list("valorizzato"));
                            conteggio = cursorList.getString(Utility.list("conteggio"));

                            //Controllo se il valore dello sconto è nullo
                            if (!cursorList.getString(Utility.list("sconto")).equals("null")) {
                                System.out.println("ART => " + articleCode);
                                System.out.println("PREZZO => " + cursorList.getString(Utility.list("prezzo")));
                                System.out.println("SCONTO => " + cursorList.getString(Utility.list("sconto")));

                                // priceDiscounted keeps the raw list price before the discount and
                                // discount the raw percentage; both go into the model together
                                // with the computed display price.
                                priceDiscounted = cursorList.getString(Utility.list("prezzo"));
                                discount = cursorList.getString(Utility.list("sconto"));

                                // Worked case: a discount of "20" and a price of 10 give
                                // valueDiscount 0.2, subtract 2.0, result 8.0, and the displayed
                                // price becomes the formatted 8.0 with a euro sign. The local
                                // double named result hides the int field of the same name, so the
                                // outcome code is not touched here.
                                double valueDiscount = (Double.parseDouble(cursorList.getString(Utility.list("sconto"))) / 100);
                                double priceToDiscount = Double.parseDouble(Utility.formattingStringToDouble(cursorList.getString(Utility.list("prezzo"))));

                                double subtract = priceToDiscount * valueDiscount;
                                double result = priceToDiscount - subtract;

                                System.out.println("SCONTO CALCOLO => " + valueDiscount);
                                System.out.println("PREZZO SOTTRARRE => " + subtract);
                                System.out.println("RISULTATO => " + result);

                                przStdConvert = Utility.formattingValue(String.valueOf(result)) + " \u20ac";
                            }
                            // Any price-list row counts as a price, with or without a discount.
                            existPrice = true;
                        }
                        cursorList.close();


                        //Controllo se il cprezzo esiste, in caso non lo inserisco nella lista
                        if (existPrice) {

                            //Formattazione della quantita senza decimali
                            String qtaArticle = Utility.formattingValueIntero(searchQta);

                            //Controllo che la quantita ordinata sia disponibile
                            if (Integer.parseInt(quantity) <= Integer.parseInt(qtaArticle)) {
                                //Se l'iva cliente e nulla prendo quella dell'articolo
                                ModelArticleSelected.add(new ModelArticleSelected(js.getString("_KEYARTICOLO").trim(),
                                        js.getString("Descrizione Articolo").trim(),
                                        qtaArticle, przStdConvert, ivaClient == null || ivaClient.equals("null") ? searchIva : ivaClient,
                                        searchUM, searchIsComar, prezzo, conteggio, lotti, priceDiscounted, discount));
                            }


                        }

                        // Only items with a price-list row and an ordered quantity not above the
                        // local qtaArticle were added. Their IVA falls back to the article's when
                        // the client value is null or the text "null", and the model receives
                        // qtaArticle rather than the ordered quantity. The adapter is rebuilt here
                        // for every item whose article is found locally, even when the item itself
                        // was filtered out.
                        adapter = new AdapterPastArticle(ModelArticleSelected, context);
                        // Set even when the filters above added nothing, so the alert list can be
                        // empty while the result is still 1.
                        result = 1;
                    }
                }
                dbManager.closeDB();
            } else
                result = 0;
        } catch (IOException e) {
            e.printStackTrace();
            // Both network and JSON failures share code -1 and the SERVER_ERROR toast.
            result = -1;
        } catch (JSONException e) {
            e.printStackTrace();
            result = -1;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (result == 1) {
            Utility.stopDialog();
            // The screen receives the adapter together with the order number, ditta code, the
            // model list and the date passed to the constructor.
            ActivityPastOrder.instancePastOrder.generateAlertList(adapter, numeroDoc, codeDitta, ModelArticleSelected, dateDoc);
        } else if (result == -1) {
            Utility.stopDialog();
            Utility.smallToastDanger(context, context.getString(R.string.SERVER_ERROR));
        } else {
            Utility.stopDialog();
            // Shown both when the server reports an error and when none of the order's articles
            // exist locally.
            Utility.smallToastDanger(context, context.getResources().getString(R.string.NO_PRDUCT_ORDER));
        }
    }
}
