package com.brisara.comar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Metodi di utilità usati da tutta l'app: indici delle colonne del DB locale, formattazione di
 * importi e quantità, dialog e toast, documenti JSON inviati al backend, lotti, firma in ZPL e
 * hash della password. Tutto è statico; la classe non si istanzia.
 *
 * Documenti JSON (chiavi lette dal backend; importi come numeri con il punto decimale, null
 * quando mancano o il prezzo è "/"):
 *
 * headerOrder / d2dHeaderOrder (orderFromAgent.php, campo "order" = {"head":..,"body":..}):
 *   {"tipoDoc","codeAgent","name","deposito","clifor","coddest","targa",
 *    "data":"dd/MM/yyyy","ora":"HH:mm"}
 * bodyOrder (righe del carrello senza "WB_" nel codice) / d2dBodyOrder (quelle con "WB_") /
 * bodyOrderClient (tutte): array di
 *   {"code_article","famiglia","descrizione","quantity":"3","um","price":12.5}
 * headerOrderClient (orderFromClient.php):
 *   {"tipoDoc","identificativo","codeAgent","data":"dd/MM/yyyy","ora":"HH:mm"}
 * headerSellPreorder (sellFromAgentReview.php, campo "sell"):
 *   {"typeDoc","codeDitta","numero","anno","data":"dd-MM-yyyy","ora","codeAgent","targa",
 *    "codeClient","codeDest","ID_ANAG","raggruppamento","pagamento","acconto",
 *    "paymentSuspended","isPrevendita","valorizzato":true|false,"colli",
 *    "tot_imponibile","tot_iva","tot_doc","residuo"}
 *   (numero, acconto e colli sono quelli della ditta e del passaggio in stampa)
 * bodySellPreorder: array di
 *   {"code_article","key","descrizione","quantity":"5","qtaOmaggio":"2","omaggio":1,"um",
 *    "iva","price","prezzo_reale","sconto","importo","isComar","valorizzato","lotto":"L2301"}
 *   (importo = imponibile della riga come lo stampa ClassPrintOrder; lotto = codice del lotto)
 * d2dHeaderSellPreorder (d2dSell.php, campo "sell"):
 *   {"typeDoc","numero","anno","data","ora","codeAgent","targa","codeClient","cf","ID_ANAG",
 *    "nome","cognome","ragione_sociale","email","tel","indirizzo","citta","provincia","cap",
 *    "sex","pagamento","importo","colli","tot_imponibile","tot_iva","tot_doc","residuo"}
 * d2dBodySellPreorder: array di
 *   {"code_article","key","descrizione","quantity","omaggio","um","iva","price",
 *    "prezzo_reale","sconto","importo","lotto"}
 * generateHeaderSospesi ({"SOSPESI_INCASSATI":[..]} a manageCurrentSuspended.php): array di
 *   {"SAP_ID","NO01_DITTA","COD_AGENTE","COD_CLIENT","COD_DEST","NDOC","DATADOC":"yyyy-MM-dd",
 *    "SOSPESO","SALDATO","IMPORTO","RIMANENTE","importoPagato":10.5,"codeAgent",
 *    "dataIncasso":"yyyy-MM-dd HH:mm:ss"}
 * generateSospesiOld ({"SOSPESI_INCASSATI":[..]} a manageOldSuspended.php): array di
 *   {"id","ditta","codeAgent","codeClient","partita","nDoc","dataDoc":"yyyy-MM-dd","scadenza",
 *    "rimanente","importoPagato","dataIncasso"}
 *   (codeAgent è l'agente che incassa; i sospesi sono scaricati per lo stesso agente)
 * generateHeaderFatture ({"FATTURE_INCASSATE":[..]} a manageFatture.php): array di
 *   {"EF01_NUMREG_CO99","EF01_DITTA_CG18","codeClient","codeDest","MG17_AGENTE","EF01_NUMDOC",
 *    "EF01_DATADOC":"yyyy-MM-dd","Residuo","importoPagato","codeAgent","dataIncasso"}
 * Le date DATADOC, dataDoc ed EF01_DATADOC arrivano dal server come "dd/MM/yyyy".
 *
 * Lotti (LOTTI del listino): "false" (o "null", "", null) = nessun lotto, altrimenti
 * [{"lotto":"L2301","qta":"5"},..]. Dopo splitLotti ogni riga tiene un solo {"lotto","qta"}.
 *
 * encryptString: MD5 dei byte UTF-8, 32 caratteri esadecimali minuscoli (come md5() di PHP).
 */
public class Utility {

    private Utility() {
    }

    /*------------------------------------------------------------------------------------------*/
    /*---------------------------------- INDICI COLONNE ----------------------------------------*/
    /*------------------------------------------------------------------------------------------*/

    // Colonne nell'ordine di CREATE TABLE (DBHelper), che è l'ordine di un SELECT *.
    private static final String[] AGENT_COLUMNS = {"id", "code", "name", "username", "email",
            "pwd_change", "banned", "deposito", "day_access", "daily_order", "clifor", "coddest",
            "max_num_comar", "max_num_rent", "max_num_d2d", "targa"};
    // "somma" (SUM(quantita)) esiste solo nelle query di DBManager con l'elenco delle colonne.
    private static final String[] ARTICLE_COLUMNS = {"id", "cod_ditta", "key_articolo",
            "key_deposito", "cod_famiglia", "desc_articolo", "scorta_minima", "scorta_massima",
            "esaurito", "inesaurimento", "deposito", "quantita", "iva_article", "um", "tipocf",
            "clifor", "comar", "PREZZO", "article_sell", "somma"};
    private static final String[] CLIENT_COLUMNS = {"id", "ditta", "tipo", "guid", "piva", "cf",
            "ragione_sociale", "indirizzo", "cap", "citta", "provincia", "stato", "tel", "cel",
            "cod_pag", "data_creazione", "data_dismesso", "indirizzo_completo", "client_code",
            "iva_client", "cod_dest", "blocked", "raggruppamento", "pagamento", "listino",
            "id_anag", "sospeso_rent", "sospeso_comar", "destini"};
    // Nei listini la chiave primaria id è l'ultima colonna.
    private static final String[] LISTINI_COLUMNS = {"key", "articoli", "famiglia",
            "sottofamiglia", "gruppo", "prezzo", "client_code", "ditta", "sconto", "valorizzato",
            "lotti", "conteggio", "id"};
    private static final String[] D2D_LISTINI_COLUMNS = {"key", "articoli", "famiglia",
            "sottofamiglia", "gruppo", "prezzo", "lotti", "conteggio", "id"};
    private static final String[] PRODUCT_ORDER_COLUMNS = {"id", "code_article", "famiglia",
            "desctiprion_article", "quantity", "um", "to_change", "price"};
    private static final String[] D2D_CLIENT_COLUMNS = {"id", "guid", "cf", "ragione_sociale",
            "indirizzo", "cap", "citta", "provincia", "stato", "tel", "cel", "email", "nome",
            "cognome", "born_date", "born_city", "indirizzo_completo", "client_code", "listino",
            "payment_code", "payment_desc", "id_anag", "sex"};
    // Device, città e province non hanno una colonna id.
    private static final String[] DEVICE_COLUMNS = {"name", "address"};
    private static final String[] D2D_CITY_COLUMNS = {"id_city", "name", "province_id"};
    private static final String[] D2D_PROVINCE_COLUMNS = {"id_province", "name", "code"};

    /**
     * Posizione della colonna, senza distinzione tra maiuscole e minuscole; -1 se non c'è.
     */
    private static int indexOf(String[] columns, String name) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public static int agent(String column) {
        return indexOf(AGENT_COLUMNS, column);
    }

    public static int article(String column) {
        return indexOf(ARTICLE_COLUMNS, column);
    }

    public static int client(String column) {
        return indexOf(CLIENT_COLUMNS, column);
    }

    public static int list(String column) {
        return indexOf(LISTINI_COLUMNS, column);
    }

    public static int d2dList(String column) {
        return indexOf(D2D_LISTINI_COLUMNS, column);
    }

    public static int productToOrder(String column) {
        return indexOf(PRODUCT_ORDER_COLUMNS, column);
    }

    public static int d2dClient(String column) {
        return indexOf(D2D_CLIENT_COLUMNS, column);
    }

    public static int device(String column) {
        return indexOf(DEVICE_COLUMNS, column);
    }

    public static int d2dCity(String column) {
        return indexOf(D2D_CITY_COLUMNS, column);
    }

    public static int d2dProvince(String column) {
        return indexOf(D2D_PROVINCE_COLUMNS, column);
    }

    /*------------------------------------------------------------------------------------------*/
    /*---------------------------------- FORMATTAZIONE -----------------------------------------*/
    /*------------------------------------------------------------------------------------------*/

    /**
     * Importo da mostrare: due decimali, virgola decimale, nessun separatore delle migliaia e
     * nessun simbolo. "12.5" e "12,5" danno "12,50"; null, "" e "null" danno "0,00". Un testo
     * che non è un numero torna com'è.
     */
    public static String formattingValue(String number) {
        try {
            return String.format(Locale.ITALY, "%.2f", Double.parseDouble(formattingStringToDouble(number)));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * Testo che Double.parseDouble accetta: toglie € e spazi; con la virgola decimale i punti
     * sono separatori delle migliaia ("1.234,50" dà "1234.50"), senza virgola il testo resta
     * com'è. null, "" e "null" danno "0".
     */
    public static String formattingStringToDouble(String number) {
        if (number == null) {
            return "0";
        }
        String value = number.replace("€", "").replace(" ", "").replace("\u00A0", "").trim();
        if (value.isEmpty() || value.equals("null")) {
            return "0";
        }
        if (value.contains(",")) {
            value = value.replace(".", "").replace(",", ".");
        }
        return value;
    }

    /**
     * Quantità intera per Integer.parseInt: "12.000" dà "12", "24.0" dà "24", ".000" dà "0";
     * null o un testo che non è un numero danno "0". I decimali sono troncati.
     */
    public static String formattingValueIntero(String number) {
        try {
            return String.valueOf((long) Double.parseDouble(formattingStringToDouble(number)));
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    /**
     * Arrotonda ai centesimi, metà per eccesso: 2.345 dà 2.35.
     */
    public static double mathRound(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /**
     * Importo con separatore delle migliaia, solo da mostrare: 1234.5 dà "1.234,50".
     */
    public static String formatPrice(double value) {
        return new DecimalFormat("###,###,##0.00", new DecimalFormatSymbols(Locale.ITALY)).format(value);
    }

    /**
     * La data di oggi, "dd/MM/yyyy": cambia una volta al giorno (agent.day_access).
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(new Date());
    }

    private static final String[] MONTHS = {"Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio",
            "Giugno", "Luglio", "Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre"};

    /**
     * Nome del mese, 1 = Gennaio; "" fuori da 1-12.
     */
    public static String monthName(int month) {
        return month >= 1 && month <= 12 ? MONTHS[month - 1] : "";
    }

    /*------------------------------------------------------------------------------------------*/
    /*---------------------------------- DIALOG E TOAST ----------------------------------------*/
    /*------------------------------------------------------------------------------------------*/

    // Un solo dialog di attesa e una sola barra di avanzamento alla volta: possono essere
    // aperti da una classe e chiusi da un'altra.
    private static ProgressDialog dialog;
    private static ProgressDialog progress;

    /**
     * Esegue sul thread principale: subito se ci si trova già, altrimenti lo accoda. Dialog e
     * toast sono chiamati anche da doInBackground e dai thread di stampa.
     */
    private static void onMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * Chiude il dialog; l'Activity che lo possedeva può essere già chiusa.
     */
    private static void dismiss(ProgressDialog current) {
        try {
            if (current != null && current.isShowing()) {
                current.dismiss();
            }
        } catch (WindowManager.BadTokenException | IllegalArgumentException e) {
            // finestra già rimossa
        }
    }

    private static ProgressDialog show(Context ctx, String message, int style) {
        try {
            ProgressDialog created = new ProgressDialog(ctx);
            created.setProgressStyle(style);
            created.setMessage(message);
            created.setCancelable(false);
            if (style == ProgressDialog.STYLE_HORIZONTAL) {
                created.setMax(100);
                created.setProgress(0);
            } else {
                created.setIndeterminate(true);
            }
            created.show();
            return created;
        } catch (WindowManager.BadTokenException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Dialog di attesa modale; chiude quello aperto prima.
     */
    public static void startDialog(final String message, final Context ctx) {
        if (ctx == null) {
            return;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss(dialog);
                dialog = show(ctx, message, ProgressDialog.STYLE_SPINNER);
            }
        });
    }

    public static void stopDialog() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss(dialog);
                dialog = null;
            }
        });
    }

    /**
     * Barra di avanzamento orizzontale da 0 a 100, separata dal dialog di attesa.
     */
    public static void startProgressBar(final String message, final Context ctx) {
        if (ctx == null) {
            return;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss(progress);
                progress = show(ctx, message, ProgressDialog.STYLE_HORIZONTAL);
            }
        });
    }

    /**
     * Aggiunge amount all'avanzamento, che si ferma a 100.
     */
    public static void incrementProgress(final int amount) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.incrementProgressBy(amount);
                }
            }
        });
    }

    public static void stopProgress() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss(progress);
                progress = null;
            }
        });
    }

    /**
     * Toast; con un colore diverso da 0 il testo è bianco su quel colore.
     */
    private static void toast(final Context ctx, final String message, final int duration, final int color) {
        if (ctx == null) {
            return;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
                    if (color == 0) {
                        Toast.makeText(app, message, duration).show();
                        return;
                    }
                    TextView text = new TextView(app);
                    text.setText(message);
                    text.setTextColor(Color.WHITE);
                    text.setBackgroundColor(color);
                    text.setPadding(32, 16, 32, 16);
                    Toast styled = new Toast(app);
                    styled.setDuration(duration);
                    styled.setView(text);
                    styled.show();
                } catch (WindowManager.BadTokenException | IllegalArgumentException e) {
                    // nessuna finestra per il toast
                }
            }
        });
    }

    /**
     * Toast breve di errore, rosso.
     */
    public static void smallToastDanger(Context ctx, String message) {
        toast(ctx, message, Toast.LENGTH_SHORT, Color.rgb(198, 40, 40));
    }

    public static void longToast(Context ctx, String message) {
        toast(ctx, message, Toast.LENGTH_LONG, 0);
    }

    /**
     * Toast lungo di conferma, verde.
     */
    public static void longToastSuccess(Context ctx, String message) {
        toast(ctx, message, Toast.LENGTH_LONG, Color.rgb(46, 125, 50));
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * true quando la rete attiva è connessa.
     */
    public static boolean isConnectingToInternet(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static ArrayAdapter<String> generateSpinnerAdapter(ArrayList<String> items, Context ctx) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /*------------------------------------------------------------------------------------------*/
    /*---------------------------------- DOCUMENTI JSON ----------------------------------------*/
    /*------------------------------------------------------------------------------------------*/

    /**
     * Numero con il punto decimale, o null quando il testo manca o non è un numero ("/").
     */
    private static Double number(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(formattingStringToDouble(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object json(Double value) {
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * Importo arrotondato ai centesimi, o null.
     */
    private static Object cents(String value) {
        Double parsed = number(value);
        return parsed == null ? JSONObject.NULL : mathRound(parsed);
    }

    /**
     * Imponibile di una riga come lo calcola la stampa: prezzo reale meno lo sconto quando ci
     * sono entrambi, altrimenti prezzo; per le sole unità pagate. Senza prezzo ("/") è 0.
     */
    private static double lineAmount(String prezzo, String prezzoReale, String sconto, double paid) {
        Double price = number(prezzo), real = number(prezzoReale), discount = number(sconto);
        if (price == null) {
            return 0;
        }
        if (real != null && discount != null) {
            return mathRound(real * paid - discount / 100.0 * real * paid);
        }
        return mathRound(price * paid);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ITALY).format(new Date());
    }

    /**
     * Data del server "dd/MM/yyyy" riscritta come "yyyy-MM-dd".
     */
    private static String serverDate(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY)
                .format(new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).parse(date));
    }

    public static JSONObject headerOrder(Context ctx, String codeAgent, String tipoDoc) throws JSONException {
        JSONObject head = new JSONObject();
        head.put("tipoDoc", tipoDoc);
        head.put("codeAgent", codeAgent);
        DBManager dbManager = new DBManager(ctx);
        dbManager.openDB();
        Cursor cursor = dbManager.showAgentData(codeAgent);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                for (String column : new String[]{"name", "deposito", "clifor", "coddest", "targa"}) {
                    head.put(column, cursor.getString(agent(column)));
                }
            }
            cursor.close();
        }
        dbManager.closeDB();
        head.put("data", now("dd/MM/yyyy"));
        head.put("ora", now("HH:mm"));
        return head;
    }

    /**
     * Stessa testata di headerOrder, per il documento delle righe "WB_".
     */
    public static JSONObject d2dHeaderOrder(Context ctx, String codeAgent, String tipoDoc) throws JSONException {
        return headerOrder(ctx, codeAgent, tipoDoc);
    }

    /**
     * Righe del carrello (product_to_order): 1 = solo quelle con "WB_" nel codice, -1 = solo
     * quelle senza, 0 = tutte.
     */
    private static JSONArray cartRows(Context ctx, int wb) throws JSONException {
        JSONArray body = new JSONArray();
        DBManager dbManager = new DBManager(ctx);
        dbManager.openDB();
        Cursor cursor = dbManager.showProductToOrder();
        while (cursor != null && cursor.moveToNext()) {
            String code = cursor.getString(productToOrder("code_article"));
            boolean isWb = code != null && code.contains("WB_");
            if (wb != 0 && isWb != (wb > 0)) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("code_article", code);
            row.put("famiglia", cursor.getString(productToOrder("famiglia")));
            row.put("descrizione", cursor.getString(productToOrder("desctiprion_article")));
            row.put("quantity", cursor.getString(productToOrder("quantity")));
            row.put("um", cursor.getString(productToOrder("um")));
            row.put("price", json(number(cursor.getString(productToOrder("price")))));
            body.put(row);
        }
        if (cursor != null) {
            cursor.close();
        }
        dbManager.closeDB();
        return body;
    }

    public static JSONArray bodyOrder(Context ctx, String codeAgent, String tipoDoc) throws JSONException {
        return cartRows(ctx, -1);
    }

    public static JSONArray d2dBodyOrder(Context ctx, String codeAgent, String tipoDoc) throws JSONException {
        return cartRows(ctx, 1);
    }

    public static JSONObject headerOrderClient(Context ctx, String identificativo, String tipoDoc, String codeAgent) throws JSONException {
        JSONObject head = new JSONObject();
        head.put("tipoDoc", tipoDoc);
        head.put("identificativo", identificativo);
        head.put("codeAgent", codeAgent);
        head.put("data", now("dd/MM/yyyy"));
        head.put("ora", now("HH:mm"));
        return head;
    }

    public static JSONArray bodyOrderClient(Context ctx, String identificativo, String tipoDoc, String codeAgent) throws JSONException {
        return cartRows(ctx, 0);
    }

    /**
     * Testata del documento del passaggio in stampa (ditta codeDitta, merce valorizzata o no).
     */
    public static JSONObject headerSellPreorder(Context ctx, Map<String, String> dataOrder) throws JSONException {
        boolean comar = "1".equals(dataOrder.get("codeDitta"));
        boolean valorizzato = "YES".equals(dataOrder.get(comar ? "COMAR_VALUE" : "RENT_VALUE"));
        JSONObject head = new JSONObject();
        head.put("typeDoc", dataOrder.get("typeDoc"));
        head.put("codeDitta", dataOrder.get("codeDitta"));
        head.put("numero", dataOrder.get(comar ? "docNumberComar" : "docNumberRent"));
        head.put("anno", dataOrder.get("year"));
        head.put("data", dataOrder.get("today") != null ? dataOrder.get("today").trim() : null);
        head.put("ora", dataOrder.get("ora"));
        head.put("codeAgent", dataOrder.get("codeAgent"));
        head.put("targa", dataOrder.get("targa"));
        head.put("codeClient", dataOrder.get("clientSave"));
        head.put("codeDest", dataOrder.get("destSave"));
        head.put("ID_ANAG", dataOrder.get("ID_ANAG"));
        head.put("raggruppamento", dataOrder.get("MAIN_raggruppamento"));
        head.put("pagamento", dataOrder.get("method"));
        head.put("acconto", cents(dataOrder.get(comar ? "accontoComar" : "accontoRent")));
        head.put("paymentSuspended", dataOrder.get("paymentSuspended"));
        head.put("isPrevendita", dataOrder.get("isPrevendita"));
        head.put("valorizzato", valorizzato);
        head.put("colli", dataOrder.get(comar ? (valorizzato ? "colliComarValue" : "colliComar")
                : (valorizzato ? "colliRentValue" : "colliRent")));
        for (String total : new String[]{"tot_imponibile", "tot_iva", "tot_doc", "residuo"}) {
            head.put(total, cents(dataOrder.get(total)));
        }
        return head;
    }

    public static JSONArray bodySellPreorder(Context ctx, Map<String, String> dataOrder, ArrayList<ModelArticleToOrder> rows) throws JSONException {
        JSONArray body = new JSONArray();
        for (ModelArticleToOrder article : rows) {
            int quantity = Integer.parseInt(formattingValueIntero(article.getCodeQuantita()));
            int gift = Integer.parseInt(formattingValueIntero(article.getQtaOmaggio()));
            // omaggio 0: tutto pagato; 1: pagate quantità meno qtaOmaggio; altro: niente
            double paid = article.getOmaggio() == 0 ? quantity : article.getOmaggio() == 1 ? quantity - gift : 0;
            JSONObject row = new JSONObject();
            row.put("code_article", article.getCodeArticle());
            row.put("key", getKey(article.getCodeArticle()));
            row.put("descrizione", article.getDescriptionArticle());
            row.put("quantity", article.getCodeQuantita());
            row.put("qtaOmaggio", article.getQtaOmaggio());
            row.put("omaggio", article.getOmaggio());
            row.put("um", article.getUm());
            row.put("iva", article.getIva());
            row.put("price", json(number(article.getPrezzo())));
            row.put("prezzo_reale", json(number(article.getPREZZO_REALE())));
            row.put("sconto", json(number(article.getSCONTO())));
            row.put("importo", lineAmount(article.getPrezzo(), article.getPREZZO_REALE(), article.getSCONTO(), paid));
            row.put("isComar", article.getIsComar());
            row.put("valorizzato", article.getValorizzato());
            row.put("lotto", getLotti(article.getLotto()));
            body.put(row);
        }
        return body;
    }

    public static JSONObject d2dHeaderSellPreorder(Context ctx, Map<String, String> dataOrder) throws JSONException {
        JSONObject head = new JSONObject();
        head.put("typeDoc", dataOrder.get("typeDoc"));
        head.put("numero", dataOrder.get("docNumber"));
        head.put("anno", dataOrder.get("year"));
        head.put("data", dataOrder.get("today") != null ? dataOrder.get("today").trim() : null);
        head.put("ora", dataOrder.get("ora"));
        head.put("codeAgent", dataOrder.get("codeAgent"));
        head.put("targa", dataOrder.get("targa"));
        head.put("codeClient", dataOrder.get("client_code"));
        for (String key : new String[]{"cf", "ID_ANAG", "nome", "cognome", "ragione_sociale", "email",
                "tel", "indirizzo", "citta", "provincia", "cap", "sex", "colli"}) {
            head.put(key, dataOrder.get(key));
        }
        head.put("pagamento", dataOrder.get("paymentMethodSelected"));
        // importo, residuo e tot_doc hanno la virgola decimale, tot_iva e tot_imponibile il punto
        for (String total : new String[]{"importo", "tot_imponibile", "tot_iva", "tot_doc", "residuo"}) {
            head.put(total, cents(dataOrder.get(total)));
        }
        return head;
    }

    public static JSONArray d2dBodySellPreorder(Context ctx, Map<String, String> dataOrder, ArrayList<ModelD2DArticleToOrder> rows) throws JSONException {
        JSONArray body = new JSONArray();
        for (ModelD2DArticleToOrder article : rows) {
            // come ClassD2DPrintOrder: solo omaggio 0 ha un imponibile, senza sconto
            double paid = article.getOmaggio() == 0 ? Integer.parseInt(formattingValueIntero(article.getCodeQuantita())) : 0;
            JSONObject row = new JSONObject();
            row.put("code_article", article.getCodeArticle());
            row.put("key", getKey(article.getCodeArticle()));
            row.put("descrizione", article.getDescriptionArticle());
            row.put("quantity", article.getCodeQuantita());
            row.put("omaggio", article.getOmaggio());
            row.put("um", article.getUm());
            row.put("iva", article.getIva());
            row.put("price", json(number(article.getPrezzo())));
            row.put("prezzo_reale", json(number(article.getPREZZO_REALE())));
            row.put("sconto", json(number(article.getSCONTO())));
            row.put("importo", lineAmount(article.getPrezzo(), null, null, paid));
            row.put("lotto", getLotti(article.getLotto()));
            body.put(row);
        }
        return body;
    }

    /**
     * Sospesi correnti incassati dall'agente codeAgent.
     */
    public static JSONArray generateHeaderSospesi(ArrayList<ModelCurrentSospesi> items, String codeAgent) throws JSONException, ParseException {
        JSONArray rows = new JSONArray();
        String incasso = now("yyyy-MM-dd HH:mm:ss");
        for (ModelCurrentSospesi item : items) {
            JSONObject row = new JSONObject();
            row.put("SAP_ID", item.getID());
            row.put("NO01_DITTA", item.getDitta());
            row.put("COD_AGENTE", item.getCodAgent());
            row.put("COD_CLIENT", item.getCodeClient());
            row.put("COD_DEST", item.getCodeDest());
            row.put("NDOC", item.getNDoc());
            row.put("DATADOC", serverDate(item.getDataDoc()));
            row.put("SOSPESO", item.getTotDoc());
            row.put("SALDATO", item.getSaldato());
            row.put("IMPORTO", item.getImporto());
            row.put("RIMANENTE", item.getRimanente());
            row.put("importoPagato", cents(item.getImportoPagato()));
            row.put("codeAgent", codeAgent);
            row.put("dataIncasso", incasso);
            rows.put(row);
        }
        return rows;
    }

    /**
     * Sospesi vecchi incassati; codeAgent è anche l'agente per cui sono stati scaricati.
     */
    public static JSONArray generateSospesiOld(ArrayList<ModelSospesi> items, String codeAgent) throws JSONException, ParseException {
        JSONArray rows = new JSONArray();
        String incasso = now("yyyy-MM-dd HH:mm:ss");
        for (ModelSospesi item : items) {
            JSONObject row = new JSONObject();
            row.put("id", item.getID());
            row.put("ditta", item.getDitta());
            row.put("codeAgent", codeAgent);
            row.put("codeClient", item.getCodeClient());
            row.put("partita", item.getPartita());
            row.put("nDoc", item.getNDoc());
            row.put("dataDoc", serverDate(item.getDataDoc()));
            row.put("scadenza", item.getScad());
            row.put("rimanente", item.getTotDoc());
            row.put("importoPagato", cents(item.getImportoPagato()));
            row.put("dataIncasso", incasso);
            rows.put(row);
        }
        return rows;
    }

    public static JSONArray generateHeaderFatture(ArrayList<ModelFatture> items, String codeAgent) throws JSONException, ParseException {
        JSONArray rows = new JSONArray();
        String incasso = now("yyyy-MM-dd HH:mm:ss");
        for (ModelFatture item : items) {
            JSONObject row = new JSONObject();
            row.put("EF01_NUMREG_CO99", item.getID());
            row.put("EF01_DITTA_CG18", item.getDitta());
            row.put("codeClient", item.getCodeClient());
            row.put("codeDest", item.getCodeDest());
            row.put("MG17_AGENTE", item.getAgentFatt());
            row.put("EF01_NUMDOC", item.getNumFatt());
            row.put("EF01_DATADOC", serverDate(item.getDataFatt()));
            row.put("Residuo", item.getResiduo());
            row.put("importoPagato", mathRound(item.getImportoPagato()));
            row.put("codeAgent", codeAgent);
            row.put("dataIncasso", incasso);
            rows.put(row);
        }
        return rows;
    }

    /*------------------------------------------------------------------------------------------*/
    /*---------------------------------- LOTTI, CHIAVI, ORDINAMENTO ----------------------------*/
    /*------------------------------------------------------------------------------------------*/

    /**
     * Codice breve dell'articolo, la parte dopo il primo "-": "A-123" dà "123". Senza "-" torna
     * il codice intero.
     */
    public static String getKey(String code) {
        if (code == null || !code.contains("-")) {
            return code;
        }
        return code.substring(code.indexOf("-") + 1);
    }

    private static boolean noLots(String lotto) {
        return lotto == null || lotto.trim().isEmpty() || lotto.trim().equals("false") || lotto.trim().equals("null");
    }

    /**
     * Codice del lotto da stampare: quello di {"lotto":..} o quelli di [{"lotto":..},..] separati
     * da ", "; "" senza lotti.
     */
    public static String getLotti(String lotto) throws JSONException {
        if (noLots(lotto)) {
            return "";
        }
        Object value = new JSONTokener(lotto.trim()).nextValue();
        if (value instanceof JSONObject) {
            return ((JSONObject) value).optString("lotto");
        }
        if (!(value instanceof JSONArray)) {
            return "";
        }
        JSONArray lots = (JSONArray) value;
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < lots.length(); i++) {
            if (codes.length() > 0) {
                codes.append(", ");
            }
            codes.append(lots.getJSONObject(i).optString("lotto"));
        }
        return codes.toString();
    }

    /**
     * Lotti fra cui dividere una riga; null quando non ne ha o ne ha già uno solo ({"lotto":..}).
     */
    private static JSONArray lotsToSplit(String lotto) throws JSONException {
        if (noLots(lotto)) {
            return null;
        }
        Object value = new JSONTokener(lotto.trim()).nextValue();
        return value instanceof JSONArray && ((JSONArray) value).length() > 0 ? (JSONArray) value : null;
    }

    /**
     * Quantità per lotto: ognuno prende fino alla sua qta, l'ultimo tutto il resto, così la
     * somma resta quella della riga. 0 = lotto non usato.
     */
    private static int[] quantitiesPerLot(int quantity, JSONArray lots) throws JSONException {
        int[] parts = new int[lots.length()];
        int remaining = quantity;
        for (int i = 0; i < parts.length && remaining > 0; i++) {
            int available = Integer.parseInt(formattingValueIntero(lots.getJSONObject(i).optString("qta")));
            parts[i] = i == parts.length - 1 ? remaining : Math.min(remaining, Math.max(available, 0));
            remaining -= parts[i];
        }
        if (quantity <= 0) {
            parts[0] = quantity;
        }
        return parts;
    }

    /**
     * Una parte da 0 diventa una riga solo quando la riga intera è da 0 (sul primo lotto).
     */
    private static boolean usedPart(int[] parts, int index, int quantity) {
        return parts[index] != 0 || (index == 0 && quantity <= 0);
    }

    private static String singleLot(JSONArray lots, int index, int quantity) throws JSONException {
        return new JSONObject().put("lotto", lots.getJSONObject(index).optString("lotto"))
                .put("qta", String.valueOf(quantity)).toString();
    }

    /**
     * Divide ogni riga con più lotti in una riga per lotto. Le quantità omaggio vanno ai primi
     * lotti, mai più della quantità della parte; la somma delle quantità e degli omaggi resta
     * quella della riga. Una parte senza omaggi non è più "omaggio con IVA". Le righe senza lotti
     * o con un lotto solo restano com'erano, quindi si può richiamare sulla lista già divisa.
     */
    public static ArrayList<ModelArticleToOrder> splitLotti(ArrayList<ModelArticleToOrder> rows) throws JSONException {
        ArrayList<ModelArticleToOrder> result = new ArrayList<>();
        for (ModelArticleToOrder row : rows) {
            JSONArray lots = lotsToSplit(row.getLotto());
            if (lots == null) {
                result.add(row);
                continue;
            }
            int quantity = Integer.parseInt(formattingValueIntero(row.getCodeQuantita()));
            int[] parts = quantitiesPerLot(quantity, lots);
            int gift = Integer.parseInt(formattingValueIntero(row.getQtaOmaggio()));
            int left = quantity;
            for (int i = 0; i < parts.length; i++) {
                if (!usedPart(parts, i, quantity)) {
                    continue;
                }
                left -= parts[i];
                // l'ultima parte prende gli omaggi rimasti
                int partGift = left <= 0 ? gift : Math.min(gift, parts[i]);
                gift -= partGift;
                int omaggio = row.getOmaggio() == 1 && partGift == 0 ? 0 : row.getOmaggio();
                result.add(new ModelArticleToOrder(row.getCodeArticle(), row.getDescriptionArticle(),
                        String.valueOf(parts[i]), String.valueOf(parts[i]), row.getPrezzo(), row.getIva(),
                        omaggio, row.getSubTotal(), row.getUm(), row.getIsComar(), row.getValorizzato(),
                        singleLot(lots, i, parts[i]), row.getPREZZO_REALE(), row.getSCONTO(),
                        String.valueOf(partGift), row.getTotOmaggio()));
            }
        }
        return result;
    }

    /**
     * Come splitLotti, per le righe porta a porta (che non hanno quantità omaggio).
     */
    public static ArrayList<ModelD2DArticleToOrder> d2dSplitLotti(ArrayList<ModelD2DArticleToOrder> rows) throws JSONException {
        ArrayList<ModelD2DArticleToOrder> result = new ArrayList<>();
        for (ModelD2DArticleToOrder row : rows) {
            JSONArray lots = lotsToSplit(row.getLotto());
            if (lots == null) {
                result.add(row);
                continue;
            }
            int quantity = Integer.parseInt(formattingValueIntero(row.getCodeQuantita()));
            int[] parts = quantitiesPerLot(quantity, lots);
            for (int i = 0; i < parts.length; i++) {
                if (!usedPart(parts, i, quantity)) {
                    continue;
                }
                result.add(new ModelD2DArticleToOrder(row.getCodeArticle(), row.getDescriptionArticle(),
                        String.valueOf(parts[i]), String.valueOf(parts[i]), row.getPrezzo(), row.getIva(),
                        row.getOmaggio(), row.getSubTotal(), row.getUm(), singleLot(lots, i, parts[i]),
                        row.getPREZZO_REALE(), row.getSCONTO()));
            }
        }
        return result;
    }

    /**
     * conteggio come numero; 0 quando non lo è.
     */
    private static double conteggio(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Articoli comprati più spesso prima (conteggio decrescente); a parità resta l'ordine dato.
     */
    public static ArrayList<ModelArticleSelected> bubbleSort(ArrayList<ModelArticleSelected> list) {
        Collections.sort(list, new Comparator<ModelArticleSelected>() {
            @Override
            public int compare(ModelArticleSelected a, ModelArticleSelected b) {
                return Double.compare(conteggio(b.getConteggio()), conteggio(a.getConteggio()));
            }
        });
        return list;
    }

    public static ArrayList<ModelD2DArticleSelected> bubbleD2DSort(ArrayList<ModelD2DArticleSelected> list) {
        Collections.sort(list, new Comparator<ModelD2DArticleSelected>() {
            @Override
            public int compare(ModelD2DArticleSelected a, ModelD2DArticleSelected b) {
                return Double.compare(conteggio(b.getConteggio()), conteggio(a.getConteggio()));
            }
        });
        return list;
    }

    /*------------------------------------------------------------------------------------------*/
    /*---------------------------------- FIRMA E PASSWORD --------------------------------------*/
    /*------------------------------------------------------------------------------------------*/

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Immagine come campo grafico ZPL "^GFA,totale,totale,byte per riga,HEX": un bit a 1 per
     * ogni pixel scuro, righe completate a byte interi. Con addHeaderFooter il campo diventa
     * un'etichetta a sé (^XA^FO0,0 .. ^FS^XZ).
     */
    public static String getZplCode(Bitmap bitmap, boolean addHeaderFooter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        int total = bytesPerRow * height;
        StringBuilder hex = new StringBuilder(total * 2);
        int[] pixels = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int b = 0; b < bytesPerRow; b++) {
                int value = 0;
                for (int bit = 0; bit < 8 && b * 8 + bit < width; bit++) {
                    int pixel = pixels[b * 8 + bit];
                    if ((Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3 < 128) {
                        value |= 0x80 >> bit;
                    }
                }
                hex.append(HEX[value >> 4]).append(HEX[value & 0x0F]);
            }
        }
        String field = "^GFA," + total + "," + total + "," + bytesPerRow + "," + hex;
        return addHeaderFooter ? "^XA^FO0,0" + field + "^FS^XZ" : field;
    }

    /**
     * MD5 dei byte UTF-8 in esadecimale minuscolo, come md5() di PHP sul server.
     */
    public static String encryptString(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
            }
            return hex.toString().toLowerCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
