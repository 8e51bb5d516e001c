package com.brisara.comar;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The activity keeps all order state in instance fields, so each dialog listener and callback
 * reads the values left by the steps before it. The static fields outlive any single instance.
 */
public class ActivityNewOrder extends AppCompatActivity {

    FloatingActionButton fabAdd;
    Toolbar toolbar;
    /**
     * Header and footer views. totaleOrdImp shows the net sum, totaleOrd net plus VAT, totComar
     * and totRent the with-VAT total of each group, and colli the summed quantity. confirmOrder
     * reads the totComar and totRent text to decide which down payment fields to enable, and this
     * class only hides and clears accontoEdit.
     */
    TextView typePay, ragSoc, qta, totaleOrd, totaleOrdImp, totComar, totRent, accontoEdit, colli;

    ListView listToOrder;
    /**
     * The working list of order rows. It is the single source for the adapter, the colli count and
     * every totals pass, and confirmOrder replaces it with the list returned by
     * Utility.splitLotti.
     */
    ArrayList<ModelArticleToOrder> modelArticleToOrder;
    AdapterArticleToOrder adapter;

    /**
     * Holds the last list returned by a child activity and is read only inside onActivityResult.
     */
    ArrayList<ModelArticleSelected>  modelArticleSelectResult;

    /**
     * Session values. The four codes come from the launching Intent; ragSocString, ID_ANAG, the
     * two sospeso values and raggruppamento come from the client row read in onCreate.
     * accontoImpostatoComar and accontoImpostatoRent hold the down payments as text and are set by
     * every exit of the confirmOrder dialogs. sentOrderToPrint calls equals on them once a printer
     * is found, so they must not be null by then.
     */
    String codeAgent, codeClient, codeDest, codeDitta, ragSocString, ID_ANAG, sospesoComar, sospesoRent, accontoImpostato, raggruppamento,
            accontoImpostatoComar, accontoImpostatoRent;

    /**
     * These are request codes for startActivityForResult, matched against requestCode in
     * onActivityResult. They are not result codes. Inside this class the name RESULT_OK hides the
     * inherited Activity.RESULT_OK, so here it means 200 and not the platform's result value.
     */
    int RESULT_OK  = 200, RESULT_BACK = 404, RESULT_HISTORY_OK = 210;

    /**
     * importoComar and importoRent keep each group's total with VAT as text from
     * Utility.formattingValue, without the euro sign. Every totals pass overwrites them,
     * confirmOrder shows them in the field hints, and the pay-all button copies them into the
     * fields.
     */
    String acconto, importoComar, importoRent;

    /**
     * This map is static, so it outlives the activity. onCreate replaces it with an empty map only
     * when online, just before starting AsyncGetMainClient. sentOrderToPrint reads TOT_COMAR,
     * TOT_RENT, method and the MAIN_* keys from it, and a key it lacks reaches drawOrder as null.
     */
    static Map<String, String> mainData;

    /**
     * Query keys passed to DBManager.getDataClient, both in onCreate for the header and in
     * sentOrderToPrint for the destination block.
     */
    Map<String, String> globalClientData;

    /**
     * The flag arrives as a string extra and is parsed with Boolean.parseBoolean, so a missing
     * extra or any text other than a case-insensitive "true" gives false. It chooses typeDoc in
     * sentOrderToPrint and is forwarded as a string to both child activities.
     */
    boolean isPrevendita;

    /**
     * confirmOrder fills articleForComar with the rows whose getIsComar() is "1" and
     * articleForRent with all other rows. sentOrderToPrint recreates the two *Value lists and, for
     * the G3 grouping, moves valorizzato rows out of the first two lists into them.
     */
    ArrayList<ModelArticleToOrder> articleForComar, articleForRent, articleForRentValue, articleForComarValue;

    /**
     * Obtained in sentOrderToPrint from BluetoothAdapter.getDefaultAdapter and used only to test
     * whether Bluetooth is on.
     */
    BluetoothAdapter bluetoothAdapter;

    /**
     * A static reference to the most recently created instance, assigned in onCreate. It keeps
     * pointing at that activity until another instance replaces it.
     */
    static ActivityNewOrder instanceActivityNewOrder;

    /**
     * Static map passed unchanged to every ClassPrintOrder. This class never assigns it.
     */
    static Map<String,ArrayList<String>> fatture;

    /**
     * Reads the four codes and isPrevendita from the Intent, fills the header from the local
     * client row, starts the remote client lookup when online and wires the add button. The
     * database read must come before AsyncGetMainClient because ID_ANAG comes from that row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order);


        // TOOLBAR
        ragSoc = (TextView)findViewById(R.id.titlePage);
        // Set early in onCreate, so code that reads instanceActivityNewOrder reaches this activity
        // from this point on.
        ActivityNewOrder.instanceActivityNewOrder = this;
        toolbar= (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation arrow calls back(), which opens the client detail screen instead of
        // finishing this one.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.bs_ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        Intent intent = getIntent();
        codeAgent = intent.getStringExtra("codeAgent");
        codeClient = intent.getStringExtra("codeClient");
        codeDest = intent.getStringExtra("codeDest");
        codeDitta = intent.getStringExtra("codeDitta");

        // Parsed from text, so an absent extra yields false rather than an exception.
        isPrevendita = Boolean.parseBoolean(intent.getStringExtra("isPrevendita"));

        // Query keys for DBManager.getDataClient. The agent code is stored under "codAgent", while
        // the other three keys repeat the Intent extra names; the keys must match what
        // getDataClient reads.
        globalClientData = new HashMap<String, String>();
        globalClientData.put("codeClient", codeClient);
        globalClientData.put("codAgent", codeAgent);
        globalClientData.put("codeDest", codeDest);
        globalClientData.put("codeDitta", codeDitta);


        listToOrder = (ListView)findViewById(R.id.listToOrder);

        // The order starts empty; rows only enter through onActivityResult or addItemToOrder.
        modelArticleToOrder = new ArrayList<>();

        totaleOrd = (TextView)findViewById(R.id.totOrd);
        totaleOrdImp = (TextView)findViewById(R.id.totOrdImp);
        totComar = (TextView)findViewById(R.id.totComar);
        totRent = (TextView)findViewById(R.id.totRent);
        typePay =  (TextView)findViewById(R.id.pagamento);
        accontoEdit = (TextView)findViewById(R.id.acconto);
        colli = (TextView)findViewById(R.id.colli);

        // GENERAZIONE HEADER
        DBManager dbManager = new DBManager(ActivityNewOrder.this);
        // The database is opened only for this header read and closed right after the cursor.
        dbManager.openDB();

        Cursor cursorLogo = dbManager.getDataClient(globalClientData);
        // When several rows match, each pass overwrites the fields, so the last row wins. When no
        // row matches, the header texts stay as laid out, and ID_ANAG, sospesoComar, sospesoRent
        // and raggruppamento stay null.
        while (cursorLogo.moveToNext()) {
            ragSocString = cursorLogo.getString(Utility.client("ragione_sociale"));
            ragSoc.setText(cursorLogo.getString(Utility.client("ragione_sociale")));
            typePay.setText(cursorLogo.getString(Utility.client("pagamento")));
            ID_ANAG = cursorLogo.getString(Utility.client("id_anag"));
            sospesoComar = cursorLogo.getString(Utility.client("sospeso_comar"));
            sospesoRent = cursorLogo.getString(Utility.client("sospeso_rent"));
            raggruppamento = cursorLogo.getString(Utility.client("raggruppamento"));
        }

        cursorLogo.close();
        dbManager.closeDB();

        // Offline, only a toast appears and mainData is not reassigned, so it keeps whatever map
        // an earlier instance left. It stays null if none was ever created.
        if (Utility.isConnectingToInternet(ActivityNewOrder.this)) {
            // JSON CLIENT
            mainData = new HashMap<String, String>();
            // The task receives ID_ANAG from the row read above, plus the client and destination
            // codes from the Intent.
            AsyncGetMainClient asy = new AsyncGetMainClient(ActivityNewOrder.this, ID_ANAG, codeClient, codeDest);
            asy.execute();
        } else {
            Utility.smallToastDanger(ActivityNewOrder.this, getString(R.string.NO_COPERTURA));
        }

        // The floating button opens the article picker through add().
        fabAdd = (FloatingActionButton)findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });

    }

    // ##################### BACK ##############################################
    public void back() {
        // Goes back to ActivityDetailClient with the same four codes and fromClient set to
        // "fromOrder". The order rows are not passed, and this activity is not finished here, so
        // it stays under the new one on the back stack.
        Intent intentBack = new Intent(getApplicationContext(), ActivityDetailClient.class);

        intentBack.putExtra("codeAgent", codeAgent);
        intentBack.putExtra("codeClient", codeClient);
        intentBack.putExtra("codeDest", codeDest);
        intentBack.putExtra("codeDitta", codeDitta);
        intentBack.putExtra("fromClient", "fromOrder");

        startActivity(intentBack);
    }

    // ######################## LOGOUT ################################
    public void logout() {
        // Asks for confirmation in the shared alert_layout dialog. Nothing is deleted until the
        // check icon is tapped.
        AlertDialog.Builder alertailBuilder = new AlertDialog.Builder(ActivityNewOrder.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        LayoutInflater inflaterOffLine = getLayoutInflater();
        View dialogViewOffLine = inflaterOffLine.inflate(R.layout.alert_layout, null);
        alertailBuilder.setView(dialogViewOffLine);

        TextView messPowerOff=(TextView)dialogViewOffLine.findViewById(R.id.alert_poweroff);
        messPowerOff.setText(getResources().getString(R.string.CONFIRM_LOGOUT));

        final AlertDialog alertDialogOffLine = alertailBuilder.create();
        alertDialogOffLine.show();

        ImageView check=(ImageView)dialogViewOffLine.findViewById(R.id.check);
        ImageView close=(ImageView)dialogViewOffLine.findViewById(R.id.close);

        // On confirm, the local database is opened, the whole database file is deleted, and the
        // handle is closed afterwards.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager db = new DBManager(ActivityNewOrder.this);
                db.openDB();

                // deleteDatabase returns true only when the file was removed. In that case
                // ActivityLogin starts with NEW_TASK and CLEAR_TASK, so every activity of the
                // current task, this one included, is removed. On false, only a toast appears and
                // the user stays on this screen.
                if (deleteDatabase("comar_sqlite_database")) {

                    Intent intentBack = new Intent(getApplicationContext(), ActivityLogin.class);
                    intentBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentBack);

                } else {
                    Utility.smallToastDanger(ActivityNewOrder.this, getResources().getString(R.string.ERROR_LOGOUT));
                }

                db.closeDB();
                alertDialogOffLine.dismiss();
            }
        });

        // Closing the dialog leaves the database and the order untouched.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogOffLine.dismiss();
            }
        });
    }

    // ################ ADD ###############################################
    public void add() {
        // Opens ActivitySelectItem under request code 200. The chosen articles come back in the
        // "listToOrder" extra and are handled by the first branch of onActivityResult. ragSoc here
        // is the text shown in the header, while pastOrder sends ragSocString from the database.
        Intent intent = new Intent(getApplicationContext(), ActivitySelectItem.class);

        intent.putExtra("codeAgent", codeAgent);
        intent.putExtra("ragSoc", ragSoc.getText().toString());
        intent.putExtra("codeClient", codeClient);
        intent.putExtra("codeDest", codeDest);
        intent.putExtra("codeDitta", codeDitta);
        intent.putExtra("RAGGRUPPAMENTO", raggruppamento);
        intent.putExtra("isPrevendita", Boolean.toString(isPrevendita));

        // Request code 200 is what routes the reply to the merging branch below.
        startActivityForResult(intent, RESULT_OK);
    }

    public void pastOrder() {
        // Opens ActivityPastOrder under request code 210. Its reply goes to the second branch of
        // onActivityResult, which appends rows without merging.
        Intent intent = new Intent(getApplicationContext(), ActivityPastOrder.class);

        intent.putExtra("codeAgent", codeAgent);
        intent.putExtra("codeClient", codeClient);
        intent.putExtra("codeDest", codeDest);
        intent.putExtra("codeDitta", codeDitta);
        intent.putExtra("isPrevendita", Boolean.toString(isPrevendita));
        intent.putExtra("ragSoc", ragSocString);

        startActivityForResult(intent, RESULT_HISTORY_OK);
    }

    /**
     * Both branches fold the returned list into modelArticleToOrder and then recompute every total
     * from the whole list, not only from the new rows. A branch is chosen by the request code and
     * a non-null data Intent alone; resultCode is never examined. Any other request code, such as
     * 1000 from the Bluetooth prompt, has no effect here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker that returns no Intent skips everything, including the colli refresh.
        if (requestCode == RESULT_OK && data != null) {
            Utility.hideSoftKeyboard(this);

            // CONTROLLO UGUAGLIANZA
            // LIST ARTICLE
            modelArticleSelectResult = new ArrayList<>();
            // The unchecked cast expects an ArrayList of ModelArticleSelected. A missing extra
            // gives null, which skips merging and totals, but in this branch colli is still
            // recomputed afterwards.
            modelArticleSelectResult = (ArrayList<ModelArticleSelected>) data.getSerializableExtra("listToOrder");

            // SE AGGIUNGO ARTICOLI
            if (modelArticleSelectResult != null) {

                // CARICO TUTTO NELLA NUOVA LISTA
                for (int h = 0; h < modelArticleSelectResult.size(); h++) {
                    // For each returned article, every existing row is scanned before deciding
                    // whether to add a new row.
                    ModelArticleSelected newArticle = modelArticleSelectResult.get(h);
                    boolean addNew = true;

                    // Rows are matched by article code alone, so a selection with a different
                    // lotto still merges into the existing row. Every row with that code gets the
                    // added quantity, because the scan does not stop at the first match.
                    for (int g = 0; g < modelArticleToOrder.size(); g++) {
                        ModelArticleToOrder articleOld  = modelArticleToOrder.get(g);
                        if (articleOld.getCodeArticle().equals(newArticle.getCodeArticle())) {
                            // All three quantities must be integer text, or Integer.parseInt
                            // throws NumberFormatException and the rest of the result is lost.
                            int qtaEff = Integer.parseInt(articleOld.getQtaEff());
                            int qtaAdd = Integer.parseInt(newArticle.getQtaToOrder());
                            int qtaColli = Integer.parseInt(articleOld.getCodeQuantita());


                            // Both quantity fields grow by the same amount. Example: a row with
                            // qtaEff "4" and codeQuantita "4" plus a selection of "2" becomes "6"
                            // and "6". Price, VAT and discount stay as they were on the old row.
                            articleOld.setQtaEff(String.valueOf(qtaEff+qtaAdd)); // qta totale aggiornata
                            articleOld.setCodeQuantita(String.valueOf(qtaColli+qtaAdd)); // qta INSERITA

                            addNew = false;
                        }
                    }

                    // Only articles with no matching code become new rows, appended at the end of
                    // the list.
                    if (addNew == true) {
                        // A new row gets the requested quantity in both quantity positions,
                        // followed by fixed starting values of zero and a final "0". Price, VAT,
                        // unit, group flag, valorizzato, lotto, real price and discount are copied
                        // from the selection.
                        modelArticleToOrder.add(new ModelArticleToOrder(
                                        newArticle.getCodeArticle(),
                                        newArticle.getDescriptionArticle(),
                                        newArticle.getQtaToOrder(),
                                        newArticle.getQtaToOrder(),
                                        newArticle.getPrezzo(),
                                        newArticle.getIva(),
                                        0,
                                        0.00,
                                        newArticle.getUm(),
                                        newArticle.getIsComar(),
                                        newArticle.getValorizzato(),
                                        newArticle.getLotto(),
                                        newArticle.getPREZZO_REALE(),
                                        newArticle.getSCONTO(),
                                        "0"

                                )
                        );
                    }
                }

                // Six running sums. nominativo is the net amount, and imponibile gathers the VAT
                // amounts that are added to it for totaleOrd. The Comar and Rent pairs split the
                // same two sums by getIsComar(). The local importoComar and importoRent shadow the
                // fields with the same names inside this block.
                double nominativo = 0, imponibile = 0, nominativoComar = 0, importoComar = 0, nominativoRent = 0, importoRent = 0;

                // Every row is priced again on each pass, so an edited or merged row is always
                // reflected.
                for (int h = 0; h < modelArticleToOrder.size(); h++) {
                    ModelArticleToOrder article = modelArticleToOrder.get(h);

                    // The quantity is parsed for every row before the price test, so a non-integer
                    // codeQuantita throws NumberFormatException even for a row priced "/".
                    int tempQta = Integer.parseInt(article.getCodeQuantita());
                    // Rows whose price text is exactly "/" add nothing to any total. Every other
                    // price must parse as a number once the euro sign is removed and the comma is
                    // turned into a dot.
                    if (!article.getPrezzo().equals("/")) {
                        // Only omaggio values 0 and 1 are priced. Any other value leaves the row
                        // out of the overall sums, although the group switch below still adds it
                        // to its group.
                        switch (article.getOmaggio()) {
                            case 0:
                                double priceDecrement;

                                // Example: "€ 10,50" loses the euro sign, is trimmed to "10,50"
                                // and becomes 10.50. Only a decimal comma is handled. A thousands
                                // separator, as in "1.050,00", turns into "1.050.00", which
                                // Double.parseDouble rejects.
                                double prezzo = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qta = Double.parseDouble(article.getCodeQuantita());

                                // The discounted path needs PREZZO_REALE and SCONTO to be both
                                // non-null and non-empty. With the literal first, a null value
                                // does not throw at the first test, and the null test then sends
                                // it to the plain path.
                                if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                    double totSconto = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qta;
                                    double scontoEff = Double.parseDouble(article.getSCONTO()) / 100;

                                    // Discount example: PREZZO_REALE "12,00", SCONTO "25" and
                                    // quantity 3 give 12 × 3 = 36, minus 0.25 × 36 = 9, which
                                    // leaves 27. getPrezzo() plays no part in this result but must
                                    // still parse on the line above.
                                    priceDecrement = totSconto - (scontoEff * totSconto);
                                } else {
                                    // Plain example: price 10.50 × quantity 3 = 31.50.
                                    priceDecrement = qta * prezzo;
                                }

                                // The line amount goes through Utility.mathRound before it is
                                // added to the net sum and used as the VAT base.
                                double articlePrice = Utility.mathRound(priceDecrement);
                                nominativo = nominativo + articlePrice;
                                // VAT is taken on the amount after Utility.mathRound. Example: 27
                                // at IVA "22" adds 27 × 0.22 = 5.94 to imponibile. getIva() must
                                // be numeric text without a percent sign.
                                imponibile = imponibile + articlePrice * (Double.parseDouble(article.getIva()) / 100);
                                break;
                            // For omaggio rows, VAT and net are computed on different quantities:
                            // VAT on the whole codeQuantita, net only on the units left after
                            // getQtaOmaggio().
                            case 1:
                                double priceDecrement1, ivaDecrement1;

                                double prezzo1 = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qta1 = Double.parseDouble(article.getCodeQuantita());

                                if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                    double totSconto1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qta1;
                                    double scontoEff1 = Double.parseDouble(article.getSCONTO()) / 100;

                                    priceDecrement1 = totSconto1 - (scontoEff1 * totSconto1);
                                } else {
                                    priceDecrement1 = qta1 * prezzo1;
                                }

                                // VAT from the full-quantity amount, without Utility.mathRound on
                                // its base. With the discount example above, 27 × 0.22 = 5.94.
                                ivaDecrement1 = priceDecrement1 * (Double.parseDouble(article.getIva()) / 100);

                                double prezzoTotal1;

                                if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                    // The net charges only paid units. With the discount example
                                    // and qtaOmaggio "1": 12 × (3 − 1) = 24, minus 25% gives 18.
                                    // qtaOmaggio must be integer text, and a value above the
                                    // quantity makes the amount negative.
                                    double totSconto1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qta1 - Integer.parseInt(article.getQtaOmaggio()));
                                    double scontoEff1 = Double.parseDouble(article.getSCONTO()) / 100;
                                    prezzoTotal1 = totSconto1 - (scontoEff1 * totSconto1);
                                } else {
                                    // Without a discount: 10.50 × (3 − 1) = 21.00 goes to the net,
                                    // while VAT is still 31.50 × rate.
                                    prezzoTotal1 = prezzo1 * (qta1 - Integer.parseInt(article.getQtaOmaggio()));
                                }

                                // Here only the net is passed through Utility.mathRound; the VAT
                                // above is added as computed.
                                nominativo = nominativo + Utility.mathRound(prezzoTotal1);
                                imponibile = imponibile + ivaDecrement1;
                                break;
                            default:
                                break;
                        }

                        // A switch on a String throws NullPointerException when getIsComar() is
                        // null. "1" feeds the Comar sums, and every other value, including empty
                        // text, feeds Rent.
                        switch (article.getIsComar()) {
                            case "1":
                                // The same two formulas are repeated so that the Comar pair gets
                                // its own net and VAT sums. A change to the pricing rule must be
                                // copied into every one of these blocks here, in the history
                                // branch, in updatePriceTotal, in addItemToOrder and in
                                // removeItemToOrder, or the group totals will stop matching the
                                // overall total.
                                switch (article.getOmaggio()) {
                                    case 0:
                                        double priceDecrementComar;

                                        double prezzoComar = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                        double qtaComar = Double.parseDouble(article.getCodeQuantita());

                                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                            double totScontoComar = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaComar;
                                            double scontoEffComar = Double.parseDouble(article.getSCONTO()) / 100;

                                            priceDecrementComar = totScontoComar - (scontoEffComar * totScontoComar);
                                        } else {
                                            priceDecrementComar = qtaComar * prezzoComar;
                                        }

                                        // Comar case 0: the same rounded line amount as the
                                        // overall pass, so for the discount example 27 goes to
                                        // nominativoComar and 5.94 to importoComar.
                                        double articlePriceComar = Utility.mathRound(priceDecrementComar);
                                        nominativoComar = nominativoComar + articlePriceComar;
                                        importoComar = importoComar + articlePriceComar * (Double.parseDouble(article.getIva()) / 100);
                                        break;
                                    // Comar omaggio row: as above, VAT is on the whole quantity
                                    // and the net on the paid units.
                                    case 1:
                                        double priceDecrementComar1, ivaDecrementComar1;

                                        double prezzoComar1 = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                        double qtaComar1 = Double.parseDouble(article.getCodeQuantita());

                                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                            double totScontoComar1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaComar1;
                                            double scontoEffComar1 = Double.parseDouble(article.getSCONTO()) / 100;

                                            priceDecrementComar1 = totScontoComar1 - (scontoEffComar1 * totScontoComar1);
                                        } else {
                                            priceDecrementComar1 = qtaComar1 * prezzoComar1;
                                        }

                                        // With the discount example this adds 5.94 to
                                        // importoComar, the same figure as the overall VAT.
                                        ivaDecrementComar1 = priceDecrementComar1 * (Double.parseDouble(article.getIva()) / 100);

                                        double prezzoTotalComar1;

                                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                            double totScontoComar1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qtaComar1 - Integer.parseInt(article.getQtaOmaggio()));
                                            double scontoEffComar1 = Double.parseDouble(article.getSCONTO()) / 100;
                                            prezzoTotalComar1 = totScontoComar1 - (scontoEffComar1 * totScontoComar1);
                                        } else {
                                            prezzoTotalComar1 = prezzoComar1 * (qtaComar1 - Integer.parseInt(article.getQtaOmaggio()));
                                        }

                                        // With qtaOmaggio "1" and the discount example,
                                        // nominativoComar grows by 18.
                                        nominativoComar = nominativoComar + Utility.mathRound(prezzoTotalComar1);
                                        importoComar = importoComar + ivaDecrementComar1;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                // Rent receives every row whose flag is not "1".
                                switch (article.getOmaggio()) {
                                    case 0:
                                        double priceDecrementRent;

                                        double prezzoRent = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                        double qtaRent = Double.parseDouble(article.getCodeQuantita());

                                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                            double totScontoRent = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaRent;
                                            double scontoEffRent = Double.parseDouble(article.getSCONTO()) / 100;

                                            priceDecrementRent = totScontoRent - (scontoEffRent * totScontoRent);
                                        } else {
                                            priceDecrementRent = qtaRent * prezzoRent;
                                        }

                                        // Rent case 0 mirrors the Comar one; for the plain example
                                        // 31.50 goes to nominativoRent.
                                        double articlePriceRent = Utility.mathRound(priceDecrementRent);
                                        nominativoRent = nominativoRent + articlePriceRent;
                                        importoRent = importoRent + articlePriceRent * (Double.parseDouble(article.getIva()) / 100);
                                        break;
                                    // Rent omaggio row: VAT is on the full quantity, and the net
                                    // is on quantity minus qtaOmaggio.
                                    case 1:
                                        double priceDecrementRent1, ivaDecrementRent1;

                                        double prezzoRent1 = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                        double qtaRent1 = Double.parseDouble(article.getCodeQuantita());

                                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                            double totScontoRent1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaRent1;
                                            double scontoEffRent1 = Double.parseDouble(article.getSCONTO()) / 100;

                                            priceDecrementRent1 = totScontoRent1 - (scontoEffRent1 * totScontoRent1);
                                        } else {
                                            priceDecrementRent1 = qtaRent1 * prezzoRent1;
                                        }

                                        ivaDecrementRent1 = priceDecrementRent1 * (Double.parseDouble(article.getIva()) / 100);

                                        double prezzoTotalRent1;

                                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                            double totScontoRent1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qtaRent1 - Integer.parseInt(article.getQtaOmaggio()));
                                            double scontoEffRent1 = Double.parseDouble(article.getSCONTO()) / 100;
                                            prezzoTotalRent1 = totScontoRent1 - (scontoEffRent1 * totScontoRent1);
                                        } else {
                                            prezzoTotalRent1 = prezzoRent1 * (qtaRent1 - Integer.parseInt(article.getQtaOmaggio()));
                                        }

                                        // With the plain example and one free unit, nominativoRent
                                        // grows by 21.00.
                                        nominativoRent = nominativoRent + Utility.mathRound(prezzoTotalRent1);
                                        importoRent = importoRent + ivaDecrementRent1;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                    }
                }

                // The net sum goes to Utility.formattingValue as Double.toString text, for example
                // "58.5", and the euro sign is appended here.
                totaleOrdImp.setText(Utility.formattingValue(String.valueOf(nominativo)) + " €");  // nominativo
                // Grand total = net + VAT. For the discount case 0 example: 27 + 5.94 = 32.94.
                totaleOrd.setText(Utility.formattingValue(String.valueOf(nominativo + imponibile)) + " €"); // totale con iva

                /* QUI LOGICA COMAR */
                double totComarEff = importoComar + nominativoComar;

                // The group total with VAT is the sum of the group's VAT and net. For a Comar-only
                // order it equals the grand total.
                totComar.setText(Utility.formattingValue(String.valueOf(totComarEff)) + " €"); // totale con iva Comar

                // The field has to be reached through this because the local importoComar, which
                // holds only the VAT, shadows it here. The field keeps the formatted total for the
                // down payment dialog.
                this.importoComar = Utility.formattingValue(String.valueOf(totComarEff));

                /* QUI LOGICA RENT */
                double totRentEff = importoRent + nominativoRent;

                // Same for Rent. If only one group has rows, the other field receives the
                // formatted zero total.
                this.importoRent = Utility.formattingValue(String.valueOf(totRentEff));

                totRent.setText(Utility.formattingValue(String.valueOf(totRentEff)) + " €"); // totale con iva Rent

                // AGGIORNO ADAPTER
                adapter = new AdapterArticleToOrder(modelArticleToOrder, ActivityNewOrder.this);
                // A fresh adapter over the same list replaces the old one, so the ListView redraws
                // every row.
                listToOrder.setAdapter(adapter);

            }

            // TOTALE COLLI
            updateColli();
        } else if (requestCode == RESULT_HISTORY_OK && data != null) {
            // Rows from ActivityPastOrder are always appended, never merged by article code, so
            // the same code can end up on several rows. The totals that follow are the same as in
            // the first branch.
            Utility.hideSoftKeyboard(this);

            // LIST ARTICLE
            modelArticleSelectResult = new ArrayList<>();
            // A missing extra gives null here, and in this branch colli is then not refreshed
            // either.
            modelArticleSelectResult = (ArrayList<ModelArticleSelected>) data.getSerializableExtra("listToOrder");

            // SE AGGIUNGO ARTICOLI
            if (modelArticleSelectResult != null) {

                // CARICO TUTTO NELLA NUOVA LISTA
                for (int h = 0; h < modelArticleSelectResult.size(); h++) {
                    // Each past article becomes a new row built exactly as in the first branch.
                    ModelArticleSelected newArticle = modelArticleSelectResult.get(h);

                    // The requested quantity is used twice, and the fixed starting values are the
                    // same as for picker rows.
                    modelArticleToOrder.add(new ModelArticleToOrder(
                                    newArticle.getCodeArticle(),
                                    newArticle.getDescriptionArticle(),
                                    newArticle.getQtaToOrder(),
                                    newArticle.getQtaToOrder(),
                                    newArticle.getPrezzo(),
                                    newArticle.getIva(),
                                    0,
                                    0.00,
                                    newArticle.getUm(),
                                    newArticle.getIsComar(),
                                    newArticle.getValorizzato(),
                                    newArticle.getLotto(),
                                    newArticle.getPREZZO_REALE(),
                                    newArticle.getSCONTO(),
                                    "0"

                            )
                    );
                }

                // The same recomputation as the first branch, run over the whole list, including
                // the rows appended just now.
                double nominativo = 0, imponibile = 0, nominativoComar = 0, importoComar = 0, nominativoRent = 0, importoRent = 0;

                for (int h = 0; h < modelArticleToOrder.size(); h++) {
                    ModelArticleToOrder article = modelArticleToOrder.get(h);

                    // As in the first branch, a non-integer quantity throws here before the price
                    // test.
                    int tempQta = Integer.parseInt(article.getCodeQuantita());

                    // "/" rows are skipped, and the same parsing rules hold for all other prices.
                    if (!article.getPrezzo().equals("/")) {
                        switch (article.getOmaggio()) {
                            case 0:
                                double priceDecrement;

                                double prezzo = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qta = Double.parseDouble(article.getCodeQuantita());

                                if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                    double totSconto = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qta;
                                    double scontoEff = Double.parseDouble(article.getSCONTO()) / 100;

                                    priceDecrement = totSconto - (scontoEff * totSconto);
                                } else {
                                    priceDecrement = qta * prezzo;
                                }

                                double articlePrice = Utility.mathRound(priceDecrement);
                                nominativo = nominativo + articlePrice;
                                imponibile = imponibile + articlePrice * (Double.parseDouble(article.getIva()) / 100);
                                break;
                            case 1:
                                double priceDecrement1, ivaDecrement1;

                                double prezzo1 = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qta1 = Double.parseDouble(article.getCodeQuantita());

                                if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                    double totSconto1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qta1;
                                    double scontoEff1 = Double.parseDouble(article.getSCONTO()) / 100;

                                    priceDecrement1 = totSconto1 - (scontoEff1 * totSconto1);
                                } else {
                                    priceDecrement1 = qta1 * prezzo1;
                                }

                                ivaDecrement1 = priceDecrement1 * (Double.parseDouble(article.getIva()) / 100);

                                double prezzoTotal1;

                                if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                    double totSconto1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qta1 - Integer.parseInt(article.getQtaOmaggio()));
                                    double scontoEff1 = Double.parseDouble(article.getSCONTO()) / 100;
                                    prezzoTotal1 = totSconto1 - (scontoEff1 * totSconto1);
                                } else {
                                    prezzoTotal1 = prezzo1 * (qta1 - Integer.parseInt(article.getQtaOmaggio()));
                                }

                                nominativo = nominativo + Utility.mathRound(prezzoTotal1);
                                imponibile = imponibile + ivaDecrement1;
                                break;
                            default:
                                break;
                        }

                        // The group split follows the same rule: "1" is Comar, anything else is
                        // Rent, and null throws.
                        switch (article.getIsComar()) {
                            case "1":
                                switch (article.getOmaggio()) {
                                    case 0:
                                        double priceDecrementComar;

                                        double prezzoComar = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                        double qtaComar = Double.parseDouble(article.getCodeQuantita());

                                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                            double totScontoComar = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaComar;
                                            double scontoEffComar = Double.parseDouble(article.getSCONTO()) / 100;

                                            priceDecrementComar = totScontoComar - (scontoEffComar * totScontoComar);
                                        } else {
                                            priceDecrementComar = qtaComar * prezzoComar;
                                        }

                                        double articlePriceComar = Utility.mathRound(priceDecrementComar);
                                        nominativoComar = nominativoComar + articlePriceComar;
                                        importoComar = importoComar + articlePriceComar * (Double.parseDouble(article.getIva()) / 100);
                                        break;
                                    case 1:
                                        double priceDecrementComar1, ivaDecrementComar1;

                                        double prezzoComar1 = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                        double qtaComar1 = Double.parseDouble(article.getCodeQuantita());

                                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                            double totScontoComar1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaComar1;
                                            double scontoEffComar1 = Double.parseDouble(article.getSCONTO()) / 100;

                                            priceDecrementComar1 = totScontoComar1 - (scontoEffComar1 * totScontoComar1);
                                        } else {
                                            priceDecrementComar1 = qtaComar1 * prezzoComar1;
                                        }

                                        ivaDecrementComar1 = priceDecrementComar1 * (Double.parseDouble(article.getIva()) / 100);

                                        double prezzoTotalComar1;

                                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                            double totScontoComar1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qtaComar1 - Integer.parseInt(article.getQtaOmaggio()));
                                            double scontoEffComar1 = Double.parseDouble(article.getSCONTO()) / 100;
                                            prezzoTotalComar1 = totScontoComar1 - (scontoEffComar1 * totScontoComar1);
                                        } else {
                                            prezzoTotalComar1 = prezzoComar1 * (qtaComar1 - Integer.parseInt(article.getQtaOmaggio()));
                                        }

                                        nominativoComar = nominativoComar + Utility.mathRound(prezzoTotalComar1);
                                        importoComar = importoComar + ivaDecrementComar1;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Rent branch, same formulas as the first branch.
                            default:
                                switch (article.getOmaggio()) {
                                    case 0:
                                        double priceDecrementRent;

                                        double prezzoRent = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                        double qtaRent = Double.parseDouble(article.getCodeQuantita());

                                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                            double totScontoRent = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaRent;
                                            double scontoEffRent = Double.parseDouble(article.getSCONTO()) / 100;

                                            priceDecrementRent = totScontoRent - (scontoEffRent * totScontoRent);
                                        } else {
                                            priceDecrementRent = qtaRent * prezzoRent;
                                        }

                                        double articlePriceRent = Utility.mathRound(priceDecrementRent);
                                        nominativoRent = nominativoRent + articlePriceRent;
                                        importoRent = importoRent + articlePriceRent * (Double.parseDouble(article.getIva()) / 100);
                                        break;
                                    case 1:
                                        double priceDecrementRent1, ivaDecrementRent1;

                                        double prezzoRent1 = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                        double qtaRent1 = Double.parseDouble(article.getCodeQuantita());

                                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                            double totScontoRent1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaRent1;
                                            double scontoEffRent1 = Double.parseDouble(article.getSCONTO()) / 100;

                                            priceDecrementRent1 = totScontoRent1 - (scontoEffRent1 * totScontoRent1);
                                        } else {
                                            priceDecrementRent1 = qtaRent1 * prezzoRent1;
                                        }

                                        ivaDecrementRent1 = priceDecrementRent1 * (Double.parseDouble(article.getIva()) / 100);

                                        double prezzoTotalRent1;

                                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                            double totScontoRent1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qtaRent1 - Integer.parseInt(article.getQtaOmaggio()));
                                            double scontoEffRent1 = Double.parseDouble(article.getSCONTO()) / 100;
                                            prezzoTotalRent1 = totScontoRent1 - (scontoEffRent1 * totScontoRent1);
                                        } else {
                                            prezzoTotalRent1 = prezzoRent1 * (qtaRent1 - Integer.parseInt(article.getQtaOmaggio()));
                                        }

                                        nominativoRent = nominativoRent + Utility.mathRound(prezzoTotalRent1);
                                        importoRent = importoRent + ivaDecrementRent1;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                    }
                }

                // The footer is written in the same formats as in the first branch.
                totaleOrdImp.setText(Utility.formattingValue(String.valueOf(nominativo)) + " €");  // nominativo
                totaleOrd.setText(Utility.formattingValue(String.valueOf(nominativo + imponibile)) + " €"); // totale con iva

                /* QUI LOGICA COMAR */
                double totComarEff = importoComar + nominativoComar;

                totComar.setText(Utility.formattingValue(String.valueOf(totComarEff)) + " €"); // totale con iva Comar

                // The field is again reached through this, past the local shadowing variable.
                this.importoComar = Utility.formattingValue(String.valueOf(totComarEff));

                /* QUI LOGICA RENT */
                double totRentEff = importoRent + nominativoRent;

                this.importoRent = Utility.formattingValue(String.valueOf(totRentEff));

                totRent.setText(Utility.formattingValue(String.valueOf(totRentEff)) + " €"); // totale con iva Rent

                // AGGIORNO ADAPTER
                adapter = new AdapterArticleToOrder(modelArticleToOrder, ActivityNewOrder.this);
                // Same adapter rebuild as in the first branch.
                listToOrder.setAdapter(adapter);

                // Unlike the first branch, colli is refreshed only when rows actually came back.
                updateColli();
            }
        }
    }

    /**
     * Colli is the sum of getCodeQuantita() over all rows. Example: rows with 3 and 2 give "Colli:
     * 5", and an empty list gives "Colli: 0". Omaggio units are counted in full, and non-integer
     * text throws NumberFormatException.
     */
    private void updateColli() {
        int totColli = 0;
        for (int h = 0; h < modelArticleToOrder.size(); h++) {
            totColli += Integer.parseInt(modelArticleToOrder.get(h).getCodeQuantita());
        }
        colli.setText("Colli: " + totColli);
    }

    /**
     * Recomputes the six sums from the current rows and rewrites the four totals and the two
     * importo fields, without touching the adapter or colli; a caller that changed rows must
     * refresh those itself. The group switch runs before the overall switch, the reverse of
     * onActivityResult, which changes no sum because each pass adds only to its own variables.
     */
    public void updatePriceTotal() {

        // The local importoComar and importoRent shadow the fields until the end of the method,
        // which is why the final assignments use this.
        double nominativo = 0, imponibile = 0, nominativoComar = 0, importoComar = 0, nominativoRent = 0, importoRent = 0;
        for (int h = 0; h < modelArticleToOrder.size(); h++) {
            ModelArticleToOrder article = modelArticleToOrder.get(h);
            // Unlike the other passes, this one does not parse the quantity before the "/" test,
            // so a "/" row with odd quantity text does not throw here.
            if (!article.getPrezzo().equals("/")) {


                   // A null getIsComar() throws NullPointerException at this switch.
                   switch (article.getIsComar()) {
                    case "1":
                        switch (article.getOmaggio()) {
                            case 0:
                                double priceDecrementComar;

                                double prezzoComar = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qtaComar = Double.parseDouble(article.getCodeQuantita());

                                if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                    double totScontoComar = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaComar;
                                    double scontoEffComar = Double.parseDouble(article.getSCONTO()) / 100;

                                    priceDecrementComar = totScontoComar - (scontoEffComar * totScontoComar);
                                } else {
                                    priceDecrementComar = qtaComar * prezzoComar;
                                }

                                double articlePriceComar = Utility.mathRound(priceDecrementComar);
                                nominativoComar = nominativoComar + articlePriceComar;
                                importoComar = importoComar + articlePriceComar * (Double.parseDouble(article.getIva()) / 100);
                                break;
                            case 1:
                                double priceDecrementComar1, ivaDecrementComar1;

                                double prezzoComar1 = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qtaComar1 = Double.parseDouble(article.getCodeQuantita());

                                if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                    double totScontoComar1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaComar1;
                                    double scontoEffComar1 = Double.parseDouble(article.getSCONTO()) / 100;

                                    priceDecrementComar1 = totScontoComar1 - (scontoEffComar1 * totScontoComar1);
                                } else {
                                    priceDecrementComar1 = qtaComar1 * prezzoComar1;
                                }

                                ivaDecrementComar1 = priceDecrementComar1 * (Double.parseDouble(article.getIva()) / 100);

                                double prezzoTotalComar1;

                                if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                    double totScontoComar1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qtaComar1 - Integer.parseInt(article.getQtaOmaggio()));
                                    double scontoEffComar1 = Double.parseDouble(article.getSCONTO()) / 100;
                                    prezzoTotalComar1 = totScontoComar1 - (scontoEffComar1 * totScontoComar1);
                                } else {
                                    prezzoTotalComar1 = prezzoComar1 * (qtaComar1 - Integer.parseInt(article.getQtaOmaggio()));
                                }

                                nominativoComar = nominativoComar + Utility.mathRound(prezzoTotalComar1);
                                importoComar = importoComar + ivaDecrementComar1;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Every value other than "1" is priced into the Rent sums.
                    default:
                        switch (article.getOmaggio()) {
                            case 0:
                                double priceDecrementRent;

                                double prezzoRent = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qtaRent = Double.parseDouble(article.getCodeQuantita());

                                if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                    double totScontoRent = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaRent;
                                    double scontoEffRent = Double.parseDouble(article.getSCONTO()) / 100;

                                    priceDecrementRent = totScontoRent - (scontoEffRent * totScontoRent);
                                } else {
                                    priceDecrementRent = qtaRent * prezzoRent;
                                }

                                double articlePriceRent = Utility.mathRound(priceDecrementRent);
                                nominativoRent = nominativoRent + articlePriceRent;
                                importoRent = importoRent + articlePriceRent * (Double.parseDouble(article.getIva()) / 100);
                                break;
                            case 1:
                                double priceDecrementRent1, ivaDecrementRent1;

                                double prezzoRent1 = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qtaRent1 = Double.parseDouble(article.getCodeQuantita());

                                if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                    double totScontoRent1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaRent1;
                                    double scontoEffRent1 = Double.parseDouble(article.getSCONTO()) / 100;

                                    priceDecrementRent1 = totScontoRent1 - (scontoEffRent1 * totScontoRent1);
                                } else {
                                    priceDecrementRent1 = qtaRent1 * prezzoRent1;
                                }

                                ivaDecrementRent1 = priceDecrementRent1 * (Double.parseDouble(article.getIva()) / 100);

                                double prezzoTotalRent1;

                                if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                                    double totScontoRent1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qtaRent1 - Integer.parseInt(article.getQtaOmaggio()));
                                    double scontoEffRent1 = Double.parseDouble(article.getSCONTO()) / 100;
                                    prezzoTotalRent1 = totScontoRent1 - (scontoEffRent1 * totScontoRent1);
                                } else {
                                    prezzoTotalRent1 = prezzoRent1 * (qtaRent1 - Integer.parseInt(article.getQtaOmaggio()));
                                }

                                nominativoRent = nominativoRent + Utility.mathRound(prezzoTotalRent1);
                                importoRent = importoRent + ivaDecrementRent1;
                                break;
                            default:
                                break;
                        }
                        break;
                }

                // The overall sums use the same rules as onActivityResult: case 0 is rounded, and
                // case 1 takes VAT on the full quantity and the net on the paid units.
                switch (article.getOmaggio()) {
                    case 0:
                        double priceDecrement;

                        double prezzo = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                        double qta = Double.parseDouble(article.getCodeQuantita());

                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                            double totSconto = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qta;
                            double scontoEff = Double.parseDouble(article.getSCONTO()) / 100;

                            priceDecrement = totSconto - (scontoEff * totSconto);
                        } else {
                            priceDecrement = qta * prezzo;
                        }

                        // Here imponibile is updated before nominativo; the order has no effect on
                        // the results.
                        double articlePrice = Utility.mathRound(priceDecrement);
                        imponibile = imponibile + articlePrice * (Double.parseDouble(article.getIva()) / 100);
                        nominativo = nominativo + articlePrice;
                        break;
                    // Omaggio row in the overall pass.
                    case 1:
                        double priceDecrement1, ivaDecrement1;

                        double prezzo1 = Double.parseDouble(article.getPrezzo().replace("€", "").trim().replace(",", "."));
                        double qta1 = Double.parseDouble(article.getCodeQuantita());

                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                            double totSconto1 = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qta1;
                            double scontoEff1 = Double.parseDouble(article.getSCONTO()) / 100;

                            priceDecrement1 = totSconto1 - (scontoEff1 * totSconto1);
                        } else {
                            priceDecrement1 = qta1 * prezzo1;
                        }

                        // VAT on the whole quantity, as in every other pass.
                        ivaDecrement1 = priceDecrement1 * (Double.parseDouble(article.getIva()) / 100);

                        double priceTotal1, prezzoTotal1;

                        // This path splits the same discount formula into named steps and prints
                        // them to the console; the printing does not change the result.
                        if (!"".equals(article.getPREZZO_REALE()) && article.getPREZZO_REALE() != null && !"".equals(article.getSCONTO()) && article.getSCONTO() != null) {
                            double realPrice = Double.parseDouble(article.getPREZZO_REALE().replace("€", "").trim().replace(",", "."));

                            // qtaEff is the number of paid units, for example 3 − 1 = 2.
                            double qtaEff =  qta1-Integer.parseInt(article.getQtaOmaggio());
                            double totSconto6 = realPrice * qtaEff;
                            System.out.println("PREZZO REALE LUCA: " + realPrice);
                            System.out.println("SUB DA SCONTARE LUCA: " + totSconto6);
                            double scontoEff1 = Double.parseDouble(article.getSCONTO()) / 100;
                            System.out.println("SCONTO: " + scontoEff1);
                            double prezzodaSottrarre = scontoEff1 * totSconto6;
                            System.out.println("PREZZO DA SOTTRARRE LUCA: " + prezzodaSottrarre);

                            // With real price 12 and two paid units: 24 − 0.25 × 24 = 18, the same
                            // figure the other passes reach.
                            double prezzoEffSconto1 = totSconto6 - (scontoEff1 * totSconto6);
                            prezzoTotal1 = prezzoEffSconto1;
                            System.out.println("SUBRENT LUCA SUB SCONTO: " + prezzoEffSconto1);

                        } else {
                            // No discount: 10.50 × 2 = 21.00.
                            double qtaEff1 =  qta1-Integer.parseInt(article.getQtaOmaggio());
                            priceTotal1 = prezzo1 * qtaEff1;
                            prezzoTotal1 = priceTotal1;
                            System.out.println("SUBRENT LUCA SUB NON SCONTO: " + priceTotal1);
                        }

                        // The VAT added here comes from the full quantity, while the net comes
                        // from the paid units after Utility.mathRound.
                        imponibile = imponibile + ivaDecrement1;
                        nominativo = nominativo + Utility.mathRound(prezzoTotal1);
                        break;
                    default:
                        break;
                }
            }
        }

        // The same four views and two fields are written in the same formats as in
        // onActivityResult, so either path leaves the screen consistent.
        totaleOrdImp.setText(Utility.formattingValue(String.valueOf(nominativo)) + " €");  // nominativo
        totaleOrd.setText(Utility.formattingValue(String.valueOf(nominativo + imponibile)) + " €"); // totale con iva

                /* QUI LOGICA COMAR */
        double totComarEff = importoComar + nominativoComar;

        totComar.setText(Utility.formattingValue(String.valueOf(totComarEff)) + " €"); // totale con iva Comar
        // The formatted Comar total is stored through this, past the local shadowing variable.
        this.importoComar = Utility.formattingValue(String.valueOf(totComarEff));

                /* QUI LOGICA RENT */
        double totRentEff = importoRent + nominativoRent;

        this.importoRent = Utility.formattingValue(String.valueOf(totRentEff));
        totRent.setText(Utility.formattingValue(String.valueOf(totRentEff)) + " €"); // totale con iva Rent

    }

    /**
     * Appends the given row as it is, with no merge into an existing row with the same code, then
     * refreshes the list and colli before recomputing every total. The pricing rules are the same
     * as in updatePriceTotal.
     */
    public void addItemToOrder(ModelArticleToOrder article) {

        modelArticleToOrder.add(article);

        // The adapter is rebuilt before the totals, so the new row appears even if pricing later
        // throws on bad text.
        adapter = new AdapterArticleToOrder(modelArticleToOrder, ActivityNewOrder.this);
        listToOrder.setAdapter(adapter);
        // Colli is counted before pricing, from the list that already includes the new row.
        updateColli();

        // The local importoComar and importoRent shadow the fields again, as in the other passes.
        double nominativo = 0, imponibile = 0, nominativoComar = 0, importoComar = 0, nominativoRent = 0, importoRent = 0;
        for (int h = 0; h < modelArticleToOrder.size(); h++) {
            ModelArticleToOrder article1 = modelArticleToOrder.get(h);

            int tempQta = Integer.parseInt(article1.getCodeQuantita());

            // The quantity of each row is parsed above before this test, so a malformed quantity
            // throws even for "/" rows.
            if (!article1.getPrezzo().equals("/")) {

                // The Comar/Rent split follows the rule used everywhere else.
                switch (article1.getIsComar()) {
                    case "1":
                        switch (article1.getOmaggio()) {
                            case 0:
                                double priceDecrementComar;

                                double prezzoComar = Double.parseDouble(article1.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qtaComar = Double.parseDouble(article1.getCodeQuantita());

                                if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                                    double totScontoComar = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaComar;
                                    double scontoEffComar = Double.parseDouble(article1.getSCONTO()) / 100;

                                    priceDecrementComar = totScontoComar - (scontoEffComar * totScontoComar);
                                } else {
                                    priceDecrementComar = qtaComar * prezzoComar;
                                }

                                double articlePriceComar = Utility.mathRound(priceDecrementComar);
                                nominativoComar = nominativoComar + articlePriceComar;
                                importoComar = importoComar + articlePriceComar * (Double.parseDouble(article1.getIva()) / 100);
                                break;
                            case 1:
                                double priceDecrementComar1, ivaDecrementComar1;

                                double prezzoComar1 = Double.parseDouble(article1.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qtaComar1 = Double.parseDouble(article1.getCodeQuantita());

                                if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                                    double totScontoComar1 = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaComar1;
                                    double scontoEffComar1 = Double.parseDouble(article1.getSCONTO()) / 100;

                                    priceDecrementComar1 = totScontoComar1 - (scontoEffComar1 * totScontoComar1);
                                } else {
                                    priceDecrementComar1 = qtaComar1 * prezzoComar1;
                                }

                                ivaDecrementComar1 = priceDecrementComar1 * (Double.parseDouble(article1.getIva()) / 100);

                                double prezzoTotalComar1;

                                if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                                    double totScontoComar1 = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qtaComar1 - Integer.parseInt(article1.getQtaOmaggio()));
                                    double scontoEffComar1 = Double.parseDouble(article1.getSCONTO()) / 100;
                                    prezzoTotalComar1 = totScontoComar1 - (scontoEffComar1 * totScontoComar1);
                                } else {
                                    prezzoTotalComar1 = prezzoComar1 * (qtaComar1 - Integer.parseInt(article1.getQtaOmaggio()));
                                }

                                nominativoComar = nominativoComar + Utility.mathRound(prezzoTotalComar1);
                                importoComar = importoComar + ivaDecrementComar1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        switch (article1.getOmaggio()) {
                            case 0:
                                double priceDecrementRent;

                                double prezzoRent = Double.parseDouble(article1.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qtaRent = Double.parseDouble(article1.getCodeQuantita());

                                if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                                    double totScontoRent = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaRent;
                                    double scontoEffRent = Double.parseDouble(article1.getSCONTO()) / 100;

                                    priceDecrementRent = totScontoRent - (scontoEffRent * totScontoRent);
                                } else {
                                    priceDecrementRent = qtaRent * prezzoRent;
                                }

                                double articlePriceRent = Utility.mathRound(priceDecrementRent);
                                nominativoRent = nominativoRent + articlePriceRent;
                                importoRent = importoRent + articlePriceRent * (Double.parseDouble(article1.getIva()) / 100);
                                break;
                            case 1:
                                double priceDecrementRent1, ivaDecrementRent1;

                                double prezzoRent1 = Double.parseDouble(article1.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qtaRent1 = Double.parseDouble(article1.getCodeQuantita());

                                if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                                    double totScontoRent1 = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaRent1;
                                    double scontoEffRent1 = Double.parseDouble(article1.getSCONTO()) / 100;

                                    priceDecrementRent1 = totScontoRent1 - (scontoEffRent1 * totScontoRent1);
                                } else {
                                    priceDecrementRent1 = qtaRent1 * prezzoRent1;
                                }

                                ivaDecrementRent1 = priceDecrementRent1 * (Double.parseDouble(article1.getIva()) / 100);

                                double prezzoTotalRent1;

                                if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                                    double totScontoRent1 = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qtaRent1 - Integer.parseInt(article1.getQtaOmaggio()));
                                    double scontoEffRent1 = Double.parseDouble(article1.getSCONTO()) / 100;
                                    prezzoTotalRent1 = totScontoRent1 - (scontoEffRent1 * totScontoRent1);
                                } else {
                                    prezzoTotalRent1 = prezzoRent1 * (qtaRent1 - Integer.parseInt(article1.getQtaOmaggio()));
                                }

                                nominativoRent = nominativoRent + Utility.mathRound(prezzoTotalRent1);
                                importoRent = importoRent + ivaDecrementRent1;
                                break;
                            default:
                                break;
                        }
                        break;
                }

                // Overall net and VAT, computed as in updatePriceTotal.
                switch (article1.getOmaggio()) {
                    case 0:
                        double priceDecrement;

                        double prezzo = Double.parseDouble(article1.getPrezzo().replace("€", "").trim().replace(",", "."));
                        double qta = Double.parseDouble(article1.getCodeQuantita());

                        if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                            double totSconto = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qta;
                            double scontoEff = Double.parseDouble(article1.getSCONTO()) / 100;

                            priceDecrement = totSconto - (scontoEff * totSconto);
                        } else {
                            priceDecrement = qta * prezzo;
                        }

                        double articlePrice = Utility.mathRound(priceDecrement);
                        imponibile = imponibile + articlePrice * (Double.parseDouble(article1.getIva()) / 100);
                        nominativo = nominativo + articlePrice;
                        break;
                    case 1:

                        double priceDecrement1, ivaDecrement1;

                        double prezzo1 = Double.parseDouble(article1.getPrezzo().replace("€", "").trim().replace(",", "."));
                        double qta1 = Double.parseDouble(article1.getCodeQuantita());

                        if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                            double totSconto1 = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qta1;
                            double scontoEff1 = Double.parseDouble(article1.getSCONTO()) / 100;

                            priceDecrement1 = totSconto1 - (scontoEff1 * totSconto1);
                        } else {
                            priceDecrement1 = qta1 * prezzo1;
                        }

                        ivaDecrement1 = priceDecrement1 * (Double.parseDouble(article1.getIva()) / 100);

                        double priceTotal1, prezzoTotal1;

                        if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                            double totSconto1 = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qta1 - Integer.parseInt(article1.getQtaOmaggio()));
                            double scontoEff1 = Double.parseDouble(article1.getSCONTO()) / 100;
                            double prezzoEffSconto1 = totSconto1 - (scontoEff1 * totSconto1);
                            prezzoTotal1 = prezzoEffSconto1;

                        } else {
                            priceTotal1 = prezzo1 * (qta1 - Integer.parseInt(article1.getQtaOmaggio()));
                            prezzoTotal1 = priceTotal1;
                        }

                        // VAT from the full quantity and net from the paid units, matching every
                        // other pass.
                        imponibile = imponibile + ivaDecrement1;
                        nominativo = nominativo + Utility.mathRound(prezzoTotal1);
                        break;
                    default:
                        break;
                }
            }

        }

        // The footer and the importo fields are written as in the other passes.
        totaleOrdImp.setText(Utility.formattingValue(String.valueOf(nominativo)) + " €");  // nominativo
        totaleOrd.setText(Utility.formattingValue(String.valueOf(nominativo + imponibile)) + " €"); // totale con iva

        /* QUI LOGICA COMAR */
        double totComarEff = importoComar + nominativoComar;

        totComar.setText(Utility.formattingValue(String.valueOf(totComarEff)) + " €"); // totale con iva Comar

        this.importoComar = Utility.formattingValue(String.valueOf(totComarEff));

        /* QUI LOGICA RENT */
        double totRentEff = importoRent + nominativoRent;

        this.importoRent = Utility.formattingValue(String.valueOf(totRentEff));

        totRent.setText(Utility.formattingValue(String.valueOf(totRentEff)) + " €"); // totale con iva Rent

    }

    /**
     * ArrayList.remove(Object) drops only the first element equal to the argument. When nothing
     * matches, the list is unchanged, but the adapter, colli and totals are still rebuilt.
     */
    public void removeItemToOrder(ModelArticleToOrder article) {
        modelArticleToOrder.remove(article);
        adapter = new AdapterArticleToOrder(modelArticleToOrder, ActivityNewOrder.this);
        listToOrder.setAdapter(adapter);
        // Removing the last row leaves colli at 0 and every total at the formatted zero.
        updateColli();

        // The recomputation over the remaining rows is the same as in addItemToOrder.
        double nominativo = 0, imponibile = 0, nominativoComar = 0, importoComar = 0, nominativoRent = 0, importoRent = 0;

        for (int h = 0; h < modelArticleToOrder.size(); h++) {
            ModelArticleToOrder article1 = modelArticleToOrder.get(h);

            int tempQta = Integer.parseInt(article1.getCodeQuantita());

            // "/" rows still contribute nothing after a removal.
            if (!article1.getPrezzo().equals("/")) {

                switch (article1.getIsComar()) {
                    case "1":
                        switch (article1.getOmaggio()) {
                            case 0:
                                double priceDecrementComar;

                                double prezzoComar = Double.parseDouble(article1.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qtaComar = Double.parseDouble(article1.getCodeQuantita());

                                if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                                    double totScontoComar = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaComar;
                                    double scontoEffComar = Double.parseDouble(article1.getSCONTO()) / 100;

                                    priceDecrementComar = totScontoComar - (scontoEffComar * totScontoComar);
                                } else {
                                    priceDecrementComar = qtaComar * prezzoComar;
                                }

                                double articlePriceComar = Utility.mathRound(priceDecrementComar);
                                nominativoComar = nominativoComar + articlePriceComar;
                                importoComar = importoComar + articlePriceComar * (Double.parseDouble(article1.getIva()) / 100);
                                break;
                            case 1:
                                double priceDecrementComar1, ivaDecrementComar1;

                                double prezzoComar1 = Double.parseDouble(article1.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qtaComar1 = Double.parseDouble(article1.getCodeQuantita());

                                if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                                    double totScontoComar1 = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaComar1;
                                    double scontoEffComar1 = Double.parseDouble(article1.getSCONTO()) / 100;

                                    priceDecrementComar1 = totScontoComar1 - (scontoEffComar1 * totScontoComar1);
                                } else {
                                    priceDecrementComar1 = qtaComar1 * prezzoComar1;
                                }

                                ivaDecrementComar1 = priceDecrementComar1 * (Double.parseDouble(article1.getIva()) / 100);

                                double prezzoTotalComar1;

                                if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                                    double totScontoComar1 = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qtaComar1 - Integer.parseInt(article1.getQtaOmaggio()));
                                    double scontoEffComar1 = Double.parseDouble(article1.getSCONTO()) / 100;
                                    prezzoTotalComar1 = totScontoComar1 - (scontoEffComar1 * totScontoComar1);
                                } else {
                                    prezzoTotalComar1 = prezzoComar1 * (qtaComar1 - Integer.parseInt(article1.getQtaOmaggio()));
                                }

                                nominativoComar = nominativoComar + Utility.mathRound(prezzoTotalComar1);
                                importoComar = importoComar + ivaDecrementComar1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        switch (article1.getOmaggio()) {
                            case 0:
                                double priceDecrementRent;

                                double prezzoRent = Double.parseDouble(article1.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qtaRent = Double.parseDouble(article1.getCodeQuantita());

                                if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                                    double totScontoRent = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaRent;
                                    double scontoEffRent = Double.parseDouble(article1.getSCONTO()) / 100;

                                    priceDecrementRent = totScontoRent - (scontoEffRent * totScontoRent);
                                } else {
                                    priceDecrementRent = qtaRent * prezzoRent;
                                }

                                double articlePriceRent = Utility.mathRound(priceDecrementRent);
                                nominativoRent = nominativoRent + articlePriceRent;
                                importoRent = importoRent + articlePriceRent * (Double.parseDouble(article1.getIva()) / 100);
                                break;
                            case 1:
                                double priceDecrementRent1, ivaDecrementRent1;

                                double prezzoRent1 = Double.parseDouble(article1.getPrezzo().replace("€", "").trim().replace(",", "."));
                                double qtaRent1 = Double.parseDouble(article1.getCodeQuantita());

                                if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                                    double totScontoRent1 = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qtaRent1;
                                    double scontoEffRent1 = Double.parseDouble(article1.getSCONTO()) / 100;

                                    priceDecrementRent1 = totScontoRent1 - (scontoEffRent1 * totScontoRent1);
                                } else {
                                    priceDecrementRent1 = qtaRent1 * prezzoRent1;
                                }

                                ivaDecrementRent1 = priceDecrementRent1 * (Double.parseDouble(article1.getIva()) / 100);

                                double prezzoTotalRent1;

                                if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                                    double totScontoRent1 = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qtaRent1 - Integer.parseInt(article1.getQtaOmaggio()));
                                    double scontoEffRent1 = Double.parseDouble(article1.getSCONTO()) / 100;
                                    prezzoTotalRent1 = totScontoRent1 - (scontoEffRent1 * totScontoRent1);
                                } else {
                                    prezzoTotalRent1 = prezzoRent1 * (qtaRent1 - Integer.parseInt(article1.getQtaOmaggio()));
                                }

                                nominativoRent = nominativoRent + Utility.mathRound(prezzoTotalRent1);
                                importoRent = importoRent + ivaDecrementRent1;
                                break;
                            default:
                                break;
                        }
                        break;
                }

                // Overall sums, as above.
                switch (article1.getOmaggio()) {
                    case 0:
                        double priceDecrement;

                        double prezzo = Double.parseDouble(article1.getPrezzo().replace("€", "").trim().replace(",", "."));
                        double qta = Double.parseDouble(article1.getCodeQuantita());

                        if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                            double totSconto = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qta;
                            double scontoEff = Double.parseDouble(article1.getSCONTO()) / 100;

                            priceDecrement = totSconto - (scontoEff * totSconto);
                        } else {
                            priceDecrement = qta * prezzo;
                        }

                        double articlePrice = Utility.mathRound(priceDecrement);
                        imponibile = imponibile + articlePrice * (Double.parseDouble(article1.getIva()) / 100);
                        nominativo = nominativo + articlePrice;
                        break;
                    case 1:
                        double priceDecrement1, ivaDecrement1;

                        double prezzo1 = Double.parseDouble(article1.getPrezzo().replace("€", "").trim().replace(",", "."));
                        double qta1 = Double.parseDouble(article1.getCodeQuantita());

                        if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                            double totSconto1 = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * qta1;
                            double scontoEff1 = Double.parseDouble(article1.getSCONTO()) / 100;

                            priceDecrement1 = totSconto1 - (scontoEff1 * totSconto1);
                        } else {
                            priceDecrement1 = qta1 * prezzo1;
                        }

                        ivaDecrement1 = priceDecrement1 * (Double.parseDouble(article1.getIva()) / 100);

                        double priceTotal1, prezzoTotal1;

                        if (!"".equals(article1.getPREZZO_REALE()) && article1.getPREZZO_REALE() != null && !"".equals(article1.getSCONTO()) && article1.getSCONTO() != null) {
                            double totSconto1 = Double.parseDouble(article1.getPREZZO_REALE().replace("€", "").trim().replace(",", ".")) * (qta1 - Integer.parseInt(article1.getQtaOmaggio()));
                            double scontoEff1 = Double.parseDouble(article1.getSCONTO()) / 100;
                            double prezzoEffSconto1 = totSconto1 - (scontoEff1 * totSconto1);
                            prezzoTotal1 = prezzoEffSconto1;

                        } else {
                            priceTotal1 = prezzo1 * (qta1 - Integer.parseInt(article1.getQtaOmaggio()));
                            prezzoTotal1 = priceTotal1;
                        }

                        imponibile = imponibile + ivaDecrement1;
                        nominativo = nominativo + Utility.mathRound(prezzoTotal1);
                        break;
                    default:
                        break;
                }
            }

        }

        // The footer shows the totals without the removed row.
        totaleOrdImp.setText(Utility.formattingValue(String.valueOf(nominativo)) + " €");  // nominativo
        totaleOrd.setText(Utility.formattingValue(String.valueOf(nominativo + imponibile)) + " €"); // totale con iva

        /* QUI LOGICA COMAR */
        double totComarEff = importoComar + nominativoComar;

        totComar.setText(Utility.formattingValue(String.valueOf(totComarEff)) + " €"); // totale con iva Comar

        this.importoComar = Utility.formattingValue(String.valueOf(totComarEff));

        /* QUI LOGICA RENT */
        double totRentEff = importoRent + nominativoRent;

        this.importoRent = Utility.formattingValue(String.valueOf(totRentEff));

        totRent.setText(Utility.formattingValue(String.valueOf(totRentEff)) + " €"); // totale con iva Rent

    }

    // CONFIRM ORDER
    public void confirmOrder() throws JSONException {


        // An empty order is refused with a toast. Otherwise the rows are split by group and the
        // down payment dialogs run, and every exit from them sets both acconto fields and then
        // sends the order.
        if (modelArticleToOrder.size() == 0)  {
            Utility.smallToastDanger(ActivityNewOrder.this, getResources().getString(R.string.NO_ITEMO_ORDER));
        } else {

            // The list returned by Utility.splitLotti replaces the field itself, even if the user
            // later backs out of the dialogs. The adapter keeps the list it was built on until
            // something rebuilds it.
            modelArticleToOrder = Utility.splitLotti(modelArticleToOrder);


            // Both group lists are recreated on each call, so rows moved into the *Value lists by
            // an earlier print attempt start out in these lists again.
            articleForComar = new ArrayList<>();
            articleForRent = new ArrayList<>();

            // Every row goes to exactly one group. Because equals is called on getIsComar(), a
            // null flag throws NullPointerException here.
            for (int z = 0; z < modelArticleToOrder.size(); z++) {
                ModelArticleToOrder tempOrder = modelArticleToOrder.get(z);

                System.out.println("VALORIZZATO => " + tempOrder.getValorizzato());
                System.out.println("IS COMAR => " + tempOrder.getIsComar());
                System.out.println("____________________________________________");

                // Only the exact text "1" selects Comar; "01" or " 1" go to Rent.
                if (tempOrder.getIsComar().equals("1")) {
                    articleForComar.add(tempOrder);
                    System.out.println("OMAGGIO COMAR >> " + tempOrder.getQtaOmaggio());
                } else {
                    articleForRent.add(tempOrder);
                    System.out.println("OMAGGIO RENT >> " + tempOrder.getQtaOmaggio());
                }
            }

            // The first dialog asks whether to enter down payments. Check opens the amount dialog,
            // and close sends the order with both amounts "0". confirmOrder returns as soon as the
            // dialog is shown, so all further work happens in these listeners.
            AlertDialog.Builder alertailBuilder = new AlertDialog.Builder(ActivityNewOrder.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

            LayoutInflater inflaterOffLine = getLayoutInflater();
            View dialogViewOffLine = inflaterOffLine.inflate(R.layout.alert_layout, null);
            alertailBuilder.setView(dialogViewOffLine);

            TextView messPowerOff=(TextView)dialogViewOffLine.findViewById(R.id.alert_poweroff);
            messPowerOff.setText(getResources().getString(R.string.ADD_ACCONTO));

            final AlertDialog alertDialogOffLine = alertailBuilder.create();
            alertDialogOffLine.show();

            ImageView check=(ImageView)dialogViewOffLine.findViewById(R.id.check);
            ImageView close=(ImageView)dialogViewOffLine.findViewById(R.id.close);

            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The question dialog is dismissed before the amount dialog is built, so only
                    // one of the two is on screen at a time.
                    alertDialogOffLine.dismiss();

                    AlertDialog.Builder alertailBuilderAcconto = new AlertDialog.Builder(ActivityNewOrder.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

                    LayoutInflater inflaterOffLineAcconto = getLayoutInflater();
                    View dialogViewOffLineAcconto = inflaterOffLineAcconto.inflate(R.layout.alert_acconto, null);
                    alertailBuilderAcconto.setView(dialogViewOffLineAcconto);

                    final TextInputLayout accontoComar = (TextInputLayout)dialogViewOffLineAcconto.findViewById(R.id.accontoComar);
                    // Each hint shows the group label followed by the formatted group total, for
                    // example the label then "32,94 €" when formattingValue yields that text.
                    accontoComar.setHint(getResources().getString(R.string.ACCONTO_COMAR) + " " +  importoComar +" €");

                    final TextInputLayout accontoRent = (TextInputLayout)dialogViewOffLineAcconto.findViewById(R.id.accontoRent);
                    accontoRent.setHint(getResources().getString(R.string.ACCONTO_RENT) + " " +  importoRent +" €");

                    // The pay-all button fills both fields with the totals and confirms in one
                    // tap.
                    Button button = (Button)dialogViewOffLineAcconto.findViewById(R.id.pagaTutto);
                    // A group whose footer text is exactly "0,00 €" gets a disabled field, and
                    // focus moves to the other field. The test compares the TextView text, so it
                    // relies on Utility.formattingValue producing that exact text for zero. When
                    // both totals are zero, both fields are disabled.
                    if (totComar.getText().toString().equals("0,00 €")) {
                        accontoComar.setEnabled(false);
                        accontoRent.requestFocus();
                    }

                    if (totRent.getText().toString().equals("0,00 €")) {
                        accontoRent.setEnabled(false);
                        accontoComar.requestFocus();
                    }

                    // The dialog has to be shown before its views are used by the listeners below.
                    final AlertDialog alertDialogOffLineAcconto = alertailBuilderAcconto.create();
                    alertDialogOffLineAcconto.show();

                    ImageView powerOffOk =(ImageView)dialogViewOffLineAcconto.findViewById(R.id.check);
                    ImageView powerOffNo=(ImageView)dialogViewOffLineAcconto.findViewById(R.id.close);

                    // Pay-all copies the two importo strings into the fields, including a disabled
                    // one, and triggers the confirm handler through performClick, so the amounts
                    // then follow the same path as typed ones. In sentOrderToPrint the sums then
                    // match exactly and the order is marked as paid.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accontoRent.getEditText().setText(importoRent);
                            accontoComar.getEditText().setText(importoComar);
                            powerOffOk.performClick();
                        }
                    });

                    // Stores the two amounts and starts the send step.
                    powerOffOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // An empty field stores "0", the same value used by the cancel paths,
                            // so sentOrderToPrint treats an untouched field as no payment. A
                            // disabled field is read as well and is empty unless pay-all filled
                            // it.
                            if (accontoComar.getEditText().getText().toString().equals("") || accontoComar.getEditText().getText() == null) {
                                accontoImpostatoComar = "0";
                            } else {
                                // The typed text is stored as entered, with a decimal comma if one
                                // was used. sentOrderToPrint turns commas into dots.
                                accontoImpostatoComar = accontoComar.getEditText().getText().toString();
                            }

                            // Same rule for the Rent amount.
                            if (accontoRent.getEditText().getText().toString().equals("") || accontoRent.getEditText().getText() == null) {
                                accontoImpostatoRent = "0";
                            } else {
                                accontoImpostatoRent = accontoRent.getEditText().getText().toString();
                            }

                            // The amount dialog is closed before the keyboard is hidden and the
                            // send step starts.
                            alertDialogOffLineAcconto.dismiss();

                            // The keyboard is hidden twice: once through the focused view's window
                            // token, and once through Utility.hideSoftKeyboard.
                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                            }
                            // The order then moves on to AsyncDownloadLastDocForType with the
                            // agent and company codes. All three exits from these dialogs end in
                            // this same call, each after setting both acconto fields.
                            Utility.hideSoftKeyboard(ActivityNewOrder.this);

                            // E QUI INVIO L'ORDINE
                            new AsyncDownloadLastDocForType(ActivityNewOrder.this, codeAgent, codeDitta).execute();
                        }
                    });

                    // Closing the amount dialog counts as no payment: both amounts become "0"
                    // before the same send step.
                    powerOffNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialogOffLineAcconto.dismiss();
                            accontoImpostatoRent = "0";
                            accontoImpostatoComar = "0";

                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                            }
                            // As on confirm, the keyboard is hidden before sending.
                            Utility.hideSoftKeyboard(ActivityNewOrder.this);

                            // E QUI INVIO L'ORDINE
                            new AsyncDownloadLastDocForType(ActivityNewOrder.this, codeAgent, codeDitta).execute();
                        }
                    });
                }
            });

            // Declining the down payment also hides and clears accontoEdit before sending with
            // both amounts "0".
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accontoImpostatoRent = "0";
                    accontoImpostatoComar = "0";
                    accontoEdit.setVisibility(View.GONE);
                    alertDialogOffLine.dismiss();
                    accontoEdit.setText("");
                    accontoEdit.setVisibility(View.GONE);

                    // E QUI INVIO L'ORDINE
                    new AsyncDownloadLastDocForType(ActivityNewOrder.this, codeAgent, codeDitta).execute();
                }
            });
        }

    }

    /**
     * Builds the drawOrder map of printable text from the session fields, mainData and the client,
     * printer and agent rows, then asks for a signature and starts ClassPrintOrder on a new
     * thread. It expects the acconto fields and the group lists as confirmOrder leaves them. With
     * no stored printer it stops after a toast, and with Bluetooth off it asks the system to turn
     * it on and stops.
     */
    public void sentOrderToPrint(String docNumberComar, String docNumberRent) {

        System.out.println("DOC NUMBER COMAR => " + docNumberComar);
        System.out.println("DOC NUMBER RENT => " + docNumberRent);

        // The current year goes into drawOrder as text under "year".
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);

        Map<String, String> drawOrder = new HashMap<String, String>();

        // isPrevendita alone chooses between the two typeDoc strings.
        if (isPrevendita) {
            drawOrder.put("typeDoc", "CLI-ORDINE");
        } else {
            drawOrder.put("typeDoc", "CLI-DDTAGE");
        }

        // Both flags are fixed text. CONTROL_G3 starts as "false" and is changed to "true" only in
        // the G3 path of the no-payment branch.
        drawOrder.put("PRINT_SOSPESI", "FALSE"); // Abilitazione stampa SOSPESI

        drawOrder.put("isPrevendita", Boolean.toString(isPrevendita));
        drawOrder.put("CONTROL_G3", "false");

        // destSave starts as the Intent code and is replaced below by the cod_dest of the client
        // row when a row is found.
        drawOrder.put("clientSave", codeClient);
        drawOrder.put("destSave", codeDest);
        drawOrder.put("ID_ANAG", ID_ANAG);

        // SOSPESI
        drawOrder.put("sospeso_comar", sospesoComar);
        // Both sospeso values come from the client row read in onCreate and are null if there was
        // none.
        drawOrder.put("sospeso_rent", sospesoRent);

        // TOTALI
        drawOrder.put("TOT_COMAR", mainData.get("TOT_COMAR"));
        // The group totals come from mainData, not from the on-screen totals computed in this
        // class.
        drawOrder.put("TOT_RENT", mainData.get("TOT_RENT"));

        // DATA
        Calendar mcurrentTimeOrigin = Calendar.getInstance();
        // The pattern ends with a space, so "today" is day-month-year followed by one trailing
        // space.
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy ");
        String formattedDate = date.format(mcurrentTimeOrigin.getTime());

        // Hour and minute are not zero-padded: 9:05 gives "9 : 5".
        String hourString = mcurrentTimeOrigin.get(Calendar.HOUR_OF_DAY) + " : " + mcurrentTimeOrigin.get(Calendar.MINUTE);

        // Decimal commas become dots, and null stays null because the conditional never calls
        // replace on it. Example: "12,50" becomes "12.50".
        drawOrder.put("acconto", accontoImpostato != null ? accontoImpostato.replace(",", ".") : accontoImpostato);
        drawOrder.put("accontoComar", accontoImpostatoComar != null ? accontoImpostatoComar.replace(",", ".") : accontoImpostatoComar);
        drawOrder.put("accontoRent", accontoImpostatoRent != null ? accontoImpostatoRent.replace(",", ".") : accontoImpostatoRent);
        drawOrder.put("today", formattedDate);
        drawOrder.put("ora", hourString);

        // The two document numbers go into the map exactly as the caller passed them.
        drawOrder.put("docNumberComar", docNumberComar);
        drawOrder.put("docNumberRent", docNumberRent);
        drawOrder.put("year", String.valueOf(year));

        drawOrder.put("codeDitta", codeDitta);

        // The keyboard is hidden before any dialog opens, using the same two steps as
        // confirmOrder.
        View view2 = getCurrentFocus();
        if (view2 != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
        }

        Utility.hideSoftKeyboard(ActivityNewOrder.this);

        // One database handle serves the client, printer and agent reads. Every exit path closes
        // it before any dialog is shown.
        DBManager dbManager = new DBManager(ActivityNewOrder.this);
        dbManager.openDB();

        // DATI CLIENTE
        Cursor cursor = dbManager.getDataClient(globalClientData);

        // The client cursor is opened before the printer check, so each early exit below has to
        // close both cursors.
        Cursor cursorDevice = null;
        cursorDevice = dbManager.showDevice();

        // With no stored printer, the method ends after a toast. Nothing is printed and the order
        // stays on screen.
        if (cursorDevice.getCount() == 0) {
            Utility.smallToastDanger(ActivityNewOrder.this, getResources().getString(R.string.NONE_PRINTER));
            cursor.close();
            cursorDevice.close();
            dbManager.closeDB();
        } else {
            // address stays null until a printer row is read.
            String address = null;

            // CONNESSIONE BLUETOOTH
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Bluetooth is checked before any printer row is read.
            if (bluetoothAdapter.isEnabled()) {

                // ADDRESS
                // Codice usato per recuperare indirizzo
                while (cursorDevice.moveToNext()) {
                    // When several printers are stored, each pass overwrites address, so the last
                    // row is used.
                    address = cursorDevice.getString(Utility.device("address"));
                }
                cursorDevice.close();

                // DATI DESTINAZIONE

                while (cursor.moveToNext()) {

                    // DEST_* keys come from the local client row. destSave is overwritten with its
                    // cod_dest, and when several rows match, the last one wins.
                    drawOrder.put("DEST_codeClient", codeClient);
                    drawOrder.put("DEST_ragSoc", cursor.getString(Utility.client("ragione_sociale")));
                    drawOrder.put("DEST_indirizzo", cursor.getString(Utility.client("indirizzo")));
                    drawOrder.put("DEST_citta", cursor.getString(Utility.client("citta")));
                    drawOrder.put("DEST_cap", cursor.getString(Utility.client("cap")));
                    drawOrder.put("DEST_provincia", cursor.getString(Utility.client("provincia")));
                    drawOrder.put("destSave", cursor.getString(Utility.client("cod_dest")));
                    drawOrder.put("MAIN_raggruppamento", cursor.getString(Utility.client("raggruppamento")));

                    // piva is used when it is non-null and non-empty; otherwise cf is stored, even
                    // if that is null too.
                    if (cursor.getString(Utility.client("piva")) != null && !cursor.getString(Utility.client("piva")).isEmpty()) {
                        drawOrder.put("DEST_piva_cf", cursor.getString(Utility.client("piva")));
                    } else {
                        drawOrder.put("DEST_piva_cf", cursor.getString(Utility.client("cf")));
                    }
                }

                // The client cursor is closed only after the destination keys are copied.
                cursor.close();

                // DATI CLIENTE
                drawOrder.put("MAIN_codeClient", mainData.get("MAIN_codeClient"));
                // MAIN_* keys come from mainData, so the printed main client can differ from the
                // destination block above.
                drawOrder.put("MAIN_ragSoc", mainData.get("MAIN_ragSoc"));
                drawOrder.put("MAIN_indirizzo", mainData.get("MAIN_indirizzo"));
                drawOrder.put("MAIN_citta", mainData.get("MAIN_citta"));
                drawOrder.put("MAIN_cap", mainData.get("MAIN_cap"));
                drawOrder.put("MAIN_provincia", mainData.get("MAIN_provincia"));

                // The method value is copied from mainData unchanged.
                drawOrder.put("method", mainData.get("method"));

                drawOrder.put("MAIN_piva_cf", mainData.get("MAIN_piva_cf"));


                // DATI AGENTE
                Cursor cursorAgent = dbManager.showAgentData(codeAgent);

                // codeAgent, name and targa are added only if an agent row exists; otherwise the
                // map lacks them.
                while (cursorAgent.moveToNext()) {
                    drawOrder.put("codeAgent", codeAgent);
                    drawOrder.put("name", cursorAgent.getString(Utility.agent("name")));
                    drawOrder.put("targa", cursorAgent.getString(Utility.agent("targa")));
                }

                // The database is closed before the dialogs because their listeners only use
                // drawOrder and the lists.
                cursorAgent.close();

                // CHIUDI DB
                dbManager.closeDB();

                // Both amounts being exactly "0" means no down payment: paymentSuspended becomes
                // "true" and the signature dialog opens at once. The test is on text, so "0,00" or
                // "0.0" goes to the else branch, where the numeric sums decide.
                if (accontoImpostatoComar.equals("0") && accontoImpostatoRent.equals("0")) {

                    drawOrder.put("paymentSuspended", Boolean.toString(true));

                    // The signature dialog uses the default theme here, while the paid-in-full
                    // branch uses the light device theme.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    View viewFirma = getLayoutInflater().inflate(R.layout.firma_serigrafica, null);

                    alert.setView(viewFirma);

                    SimpleDrawingView vista = (SimpleDrawingView) viewFirma.findViewById(R.id.simpleDrawingView1);

                    // The dialog is created from the builder before it is shown, so the listeners
                    // below can dismiss it.
                    final AlertDialog alertDialogFirma = alert.create();

                    alertDialogFirma.show();


                    ImageView check=(ImageView)viewFirma.findViewById(R.id.button);
                    ImageView back=(ImageView)viewFirma.findViewById(R.id.button2);

                    // The address is copied into a final local so the listener and the print
                    // thread can capture it.
                    final String finalAddress = address;
                    check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The dialog is dismissed before the signature is checked, so a
                            // missing signature ends the flow with just the toast, and the order
                            // has to be sent again from the menu.
                            alertDialogFirma.dismiss();

                            // The view is rendered into an ARGB_4444 bitmap of its current size,
                            // over its background or plain white, so the strokes are captured as
                            // they appear on screen.
                            Bitmap bitmap = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(),
                                    Bitmap.Config.ARGB_4444);

                            Canvas canvas = new Canvas(bitmap);
                            Drawable bgDrawable =vista.getBackground();
                            if (bgDrawable!=null)
                                bgDrawable.draw(canvas);
                            else
                                canvas.drawColor(Color.WHITE);

                            vista.draw(canvas);

                            // disegnato equal to 0 is treated as no signature.
                            if (vista.disegnato == 0) {
                                Utility.smallToastDanger(ActivityNewOrder.this, "Per proseguire è necessario apporre una firma!");
                            } else {

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // The capture is compressed to JPEG at quality 50 and decoded back
                                // into a new Bitmap before scaling.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                                byte[] imageBytes = baos.toByteArray();

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPurgeable = true;
                                Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

                                // The width is fixed at 200 and the height keeps the aspect ratio.
                                // An 800×400 capture gives fit 2.0 and height 100, and a 600×900
                                // one gives fit about 0.667 and height 300.
                                int eWidth = 200;
                                int eHeight;

                                float iWidth = image.getWidth();
                                float iHeight = image.getHeight();

                                float fit = iWidth / iHeight;
                                eHeight = Math.round(eWidth / fit);
                                Bitmap scaled = Bitmap.createScaledBitmap(image, eWidth, eHeight, false);

                                // Utility.getZplCode turns the scaled image into text, which
                                // travels in drawOrder under "firma".
                                drawOrder.put("firma", Utility.getZplCode(scaled, false));


                                // This step runs only when Utility.isConnectingToInternet is true.
                                // Otherwise a toast appears and the signature captured above is
                                // discarded along with the dialog.
                                if (Utility.isConnectingToInternet(ActivityNewOrder.this)) {
                                    // The progress dialog is started here and is not closed
                                    // anywhere in this class.
                                    Utility.startDialog(getResources().getString(R.string.PRINT_LABEL), ActivityNewOrder.this);

                                    // STAMPE
                                    articleForRentValue = new ArrayList<>();
                                    // The *Value lists are new on each attempt and fill only for
                                    // the G3 grouping; otherwise they reach the printer empty.
                                    articleForComarValue = new ArrayList<>();

                                    final Map<String, String> finalDrawOrder = drawOrder;

                                    // MAIN_raggruppamento comes from the local client row. Because
                                    // equals is called on it, a missing row or a null value throws
                                    // NullPointerException here.
                                    if (finalDrawOrder.get("MAIN_raggruppamento").equals("G3")) {

                                        // Only this branch sets CONTROL_G3 to "true". The two
                                        // branches below leave the "false" stored at the start.
                                        drawOrder.put("CONTROL_G3", "true");

                                        // For Rent, valorizzato rows are first collected, when
                                        // getValorizzato() parses as true in any letter case, and
                                        // then removed in a second loop, so no index shifts during
                                        // the scan.
                                        for (int z = 0; z < articleForRent.size(); z++) {
                                            ModelArticleToOrder tempOrder = articleForRent.get(z);
                                            if (Boolean.parseBoolean(tempOrder.getValorizzato()) == true) {
                                                articleForRentValue.add(tempOrder);
                                            }
                                        }

                                        for (int z = 0; z < articleForRentValue.size(); z++) {
                                            ModelArticleToOrder tempOrderv = articleForRentValue.get(z);
                                            articleForRent.remove(tempOrderv);
                                        }

                                        // The same two-step move is applied to the Comar rows.
                                        for (int z = 0; z < articleForComar.size(); z++) {
                                            ModelArticleToOrder tempOrder = articleForComar.get(z);
                                            if (Boolean.parseBoolean(tempOrder.getValorizzato()) == true) {
                                                articleForComarValue.add(tempOrder);
                                            }
                                        }

                                        for (int z = 0; z < articleForComarValue.size(); z++) {
                                            ModelArticleToOrder tempOrderv = articleForComarValue.get(z);
                                            articleForComar.remove(tempOrderv);
                                        }
                                    }

                                    // Each group's quantities are summed as text. Rows with
                                    // codeQuantita 3 and 2 give "5", and an empty list gives "0".
                                    String colliComar = "0";
                                    for (int z = 0; z < articleForComar.size(); z++) {
                                        ModelArticleToOrder tempOrder = articleForComar.get(z);
                                        colliComar = String.valueOf(Integer.parseInt(colliComar) + Integer.parseInt(tempOrder.getCodeQuantita()));
                                    }

                                    String colliRent = "0";
                                    for (int z = 0; z < articleForRent.size(); z++) {
                                        ModelArticleToOrder tempOrder = articleForRent.get(z);
                                        colliRent = String.valueOf(Integer.parseInt(colliRent) + Integer.parseInt(tempOrder.getCodeQuantita()));
                                    }

                                    String colliRentValue = "0";
                                    for (int z = 0; z < articleForRentValue.size(); z++) {
                                        ModelArticleToOrder tempOrder = articleForRentValue.get(z);
                                        colliRentValue = String.valueOf(Integer.parseInt(colliRentValue) + Integer.parseInt(tempOrder.getCodeQuantita()));
                                    }

                                    String colliComarValue = "0";
                                    for (int z = 0; z < articleForComarValue.size(); z++) {
                                        ModelArticleToOrder tempOrder = articleForComarValue.get(z);
                                        colliComarValue = String.valueOf(Integer.parseInt(colliComarValue) + Integer.parseInt(tempOrder.getCodeQuantita()));
                                    }

                                    // The four colli values describe the lists exactly as they are
                                    // handed to the printer, after any G3 move.
                                    finalDrawOrder.put("colliComar", colliComar);
                                    finalDrawOrder.put("colliRent", colliRent);
                                    finalDrawOrder.put("colliRentValue", colliRentValue);
                                    finalDrawOrder.put("colliComarValue", colliComarValue);

                                    System.out.println("COMAR => " + articleForComar.size());
                                    System.out.println("RENT => " + articleForRent.size());
                                    System.out.println("RENT_VALUE => " + articleForRentValue.size());


                                    // ClassPrintOrder runs on its own thread, receiving the
                                    // activity's own lists and map rather than copies.
                                    final Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Looper.prepare gives this thread a message queue, so
                                            // code on it can create Handlers or show Toasts.
                                            Looper.prepare();
                                            // Do not worry connection is done here ;)

                                            new ClassPrintOrder(finalAddress, ActivityNewOrder.this, finalDrawOrder, articleForComar, articleForRent, articleForRentValue, articleForComarValue, fatture).doConnectionTest();

                                            // Looper.loop blocks and keeps the thread serving
                                            // messages. The line after it runs only once something
                                            // quits this looper.
                                            Looper.loop();
                                            Looper.myLooper().quit();
                                        }
                                    });

                                    // The print thread is started and the click handler returns at
                                    // once; printing continues in the background.
                                    thread.start();

                                } else {
                                    Utility.smallToastDanger(ActivityNewOrder.this, getResources().getString(R.string.NO_COPERTURA));
                                }
                            }
                        }
                    });

                    // Back only closes the signature dialog. Nothing is printed, and the order has
                    // to be confirmed again.
                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialogFirma.dismiss();
                        }
                    });
                } else {
                    // IMPORTI
                    importoComar = importoComar.replace(",", ".");
                    // Commas become dots in both totals and both amounts before the comparison.
                    // This rewrites the importo fields themselves, so a later confirmOrder shows
                    // hints in the dotted form until the next totals pass.
                    importoRent = importoRent.replace(",", ".");

                    // The typed amounts are rewritten in the same dotted form, and that form is
                    // what goes to the printer.
                    accontoImpostatoComar = accontoImpostatoComar.replace(",", ".");
                    accontoImpostatoRent = accontoImpostatoRent.replace(",", ".");

                    // An amount that is empty at this point is turned into "0" before it is
                    // parsed.
                    if (accontoImpostatoComar.isEmpty()) {
                        accontoImpostatoComar = "0";
                    }

                    if (accontoImpostatoRent.isEmpty()) {
                        accontoImpostatoRent = "0";
                    }

                    // Full payment is decided on the sums alone, using exact double equality.
                    // Totals 12.50 and 0 with amounts 0 and 12.50 count as paid in full, while
                    // amounts 10 and 0 do not and go to the suspended branch below.
                    if (Double.parseDouble(Utility.formattingStringToDouble(importoComar)) + Double.parseDouble(Utility.formattingStringToDouble(importoRent)) == Double.parseDouble(Utility.formattingStringToDouble(accontoImpostatoComar)) + Double.parseDouble(Utility.formattingStringToDouble(accontoImpostatoRent))) {

                        // Fully paid: paymentSuspended becomes "false". The signature, G3 move and
                        // print steps are the same as in the no-payment branch.
                        drawOrder.put("paymentSuspended", Boolean.toString(false));

                        // This branch uses the light device theme for the signature dialog.
                        AlertDialog.Builder alert = new AlertDialog.Builder(ActivityNewOrder.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

                        View viewFirma = getLayoutInflater().inflate(R.layout.firma_serigrafica, null);

                        alert.setView(viewFirma);

                        // vista is captured by the listener below, so the bitmap is taken from the
                        // view as it is when check is tapped.
                        SimpleDrawingView vista = (SimpleDrawingView) viewFirma.findViewById(R.id.simpleDrawingView1);

                        final AlertDialog alertDialogFirma = alert.create();

                        alertDialogFirma.show();

                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                        ImageView check=(ImageView)viewFirma.findViewById(R.id.button);
                        ImageView back=(ImageView)viewFirma.findViewById(R.id.button2);

                        // The captured address may be null only if every stored printer row has a
                        // null address.
                        final String finalAddress = address;
                        check.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                alertDialogFirma.dismiss();

                                Bitmap bitmap = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(),
                                        Bitmap.Config.ARGB_4444);

                                Canvas canvas = new Canvas(bitmap);
                                Drawable bgDrawable =vista.getBackground();
                                if (bgDrawable!=null)
                                    bgDrawable.draw(canvas);
                                else
                                    canvas.drawColor(Color.WHITE);

                                vista.draw(canvas);

                                // As above, an empty signature ends the flow with only a toast,
                                // because the dialog is already closed.
                                if (vista.disegnato == 0) {
                                    Utility.smallToastDanger(ActivityNewOrder.this, "Per proseguire è necessario apporre una firma!");
                                } else {

                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                                    byte[] imageBytes = baos.toByteArray();

                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPurgeable = true;
                                    Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

                                    int eWidth = 200;
                                    int eHeight;

                                    float iWidth = image.getWidth();
                                    float iHeight = image.getHeight();

                                    float fit = iWidth / iHeight;
                                    eHeight = Math.round(eWidth / fit);
                                    Bitmap scaled = Bitmap.createScaledBitmap(image, eWidth, eHeight, false);

                                    drawOrder.put("firma", Utility.getZplCode(scaled, false));


                                    // The print step again depends on
                                    // Utility.isConnectingToInternet, not on the Bluetooth state
                                    // checked earlier.
                                    if (Utility.isConnectingToInternet(ActivityNewOrder.this)) {
                                        Utility.startDialog(getResources().getString(R.string.PRINT_LABEL), ActivityNewOrder.this);

                                        // STAMPE
                                        articleForRentValue = new ArrayList<>();
                                        articleForComarValue = new ArrayList<>();

                                        final Map<String, String> finalDrawOrder = drawOrder;

                                        // The result is the same as the two-pass move in the
                                        // no-payment branch: valorizzato rows end up only in the
                                        // *Value lists, in their original order. Here CONTROL_G3
                                        // stays "false".
                                        if (finalDrawOrder.get("MAIN_raggruppamento").equals("G3")) {
                                            for (int z = 0; z < articleForRent.size(); z++) {
                                                ModelArticleToOrder tempOrder = articleForRent.get(z);
                                                if (Boolean.parseBoolean(tempOrder.getValorizzato()) == true) {
                                                    articleForRent.remove(tempOrder);
                                                    articleForRentValue.add(tempOrder);
                                                    // the list shifted left, check this index again
                                                    z--;
                                                }
                                            }

                                            for (int z = 0; z < articleForComar.size(); z++) {
                                                ModelArticleToOrder tempOrder = articleForComar.get(z);
                                                if (Boolean.parseBoolean(tempOrder.getValorizzato()) == true) {
                                                    articleForComar.remove(tempOrder);
                                                    articleForComarValue.add(tempOrder);
                                                    // the list shifted left, check this index again
                                                    z--;
                                                }
                                            }
                                        }

                                        // Colli per list, summed as in the no-payment branch.
                                        String colliComar = "0";
                                        for (int z = 0; z < articleForComar.size(); z++) {
                                            ModelArticleToOrder tempOrder = articleForComar.get(z);
                                            colliComar = String.valueOf(Integer.parseInt(colliComar) + Integer.parseInt(tempOrder.getCodeQuantita()));
                                        }

                                        String colliRent = "0";
                                        for (int z = 0; z < articleForRent.size(); z++) {
                                            ModelArticleToOrder tempOrder = articleForRent.get(z);
                                            colliRent = String.valueOf(Integer.parseInt(colliRent) + Integer.parseInt(tempOrder.getCodeQuantita()));
                                        }

                                        String colliRentValue = "0";
                                        for (int z = 0; z < articleForRentValue.size(); z++) {
                                            ModelArticleToOrder tempOrder = articleForRentValue.get(z);
                                            colliRentValue = String.valueOf(Integer.parseInt(colliRentValue) + Integer.parseInt(tempOrder.getCodeQuantita()));
                                        }

                                        String colliComarValue = "0";
                                        for (int z = 0; z < articleForComarValue.size(); z++) {
                                            ModelArticleToOrder tempOrder = articleForComarValue.get(z);
                                            colliComarValue = String.valueOf(Integer.parseInt(colliComarValue) + Integer.parseInt(tempOrder.getCodeQuantita()));
                                        }

                                        finalDrawOrder.put("colliComar", colliComar);
                                        finalDrawOrder.put("colliRent", colliRent);
                                        finalDrawOrder.put("colliRentValue", colliRentValue);
                                        finalDrawOrder.put("colliComarValue", colliComarValue);

                                        System.out.println("COMAR => " + articleForComar.size());
                                        System.out.println("RENT => " + articleForRent.size());
                                        System.out.println("RENT_VALUE => " + articleForRentValue.size());



                                        // The print thread is set up with a looper as in the
                                        // no-payment branch.
                                        final Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Looper.prepare();
                                                // Do not worry connection is done here ;)

                                                new ClassPrintOrder(finalAddress, ActivityNewOrder.this, finalDrawOrder, articleForComar, articleForRent, articleForRentValue, articleForComarValue, fatture).doConnectionTest();

                                                Looper.loop();
                                                Looper.myLooper().quit();
                                            }
                                        });

                                        thread.start();

                                    } else {
                                        Utility.smallToastDanger(ActivityNewOrder.this, getResources().getString(R.string.NO_COPERTURA));
                                    }
                                }
                            }
                        });

                        // Back closes the dialog without printing.
                        back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialogFirma.dismiss();
                            }
                        });
                    } else {

                        // Reached when the amounts are not both "0" and do not cover the totals.
                        // paymentSuspended is "true", as in the no-payment branch, but the typed
                        // amounts still travel as accontoComar and accontoRent.
                        drawOrder.put("paymentSuspended", Boolean.toString(true));

                        // The signature dialog uses the default theme, as in the no-payment
                        // branch.
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        View viewFirma = getLayoutInflater().inflate(R.layout.firma_serigrafica, null);

                        alert.setView(viewFirma);

                        SimpleDrawingView vista = (SimpleDrawingView) viewFirma.findViewById(R.id.simpleDrawingView1);

                        final AlertDialog alertDialogFirma = alert.create();

                        alertDialogFirma.show();

                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();


                        ImageView check=(ImageView)viewFirma.findViewById(R.id.button);
                        ImageView back=(ImageView)viewFirma.findViewById(R.id.button2);

                        // From here on, the signature, scaling and print steps match the other two
                        // branches.
                        final String finalAddress = address;
                        check.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                alertDialogFirma.dismiss();

                                Bitmap bitmap = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(),
                                        Bitmap.Config.ARGB_4444);

                                Canvas canvas = new Canvas(bitmap);
                                Drawable bgDrawable =vista.getBackground();
                                if (bgDrawable!=null)
                                    bgDrawable.draw(canvas);
                                else
                                    canvas.drawColor(Color.WHITE);

                                vista.draw(canvas);

                                // An empty signature ends the flow with a toast.
                                if (vista.disegnato == 0) {
                                    Utility.smallToastDanger(ActivityNewOrder.this, "Per proseguire è necessario apporre una firma!");
                                } else {

                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                                    byte[] imageBytes = baos.toByteArray();

                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPurgeable = true;
                                    Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

                                    int eWidth = 200;
                                    int eHeight;

                                    float iWidth = image.getWidth();
                                    float iHeight = image.getHeight();

                                    float fit = iWidth / iHeight;
                                    eHeight = Math.round(eWidth / fit);
                                    Bitmap scaled = Bitmap.createScaledBitmap(image, eWidth, eHeight, false);

                                    drawOrder.put("firma", Utility.getZplCode(scaled, false));


                                    if (Utility.isConnectingToInternet(ActivityNewOrder.this)) {
                                        Utility.startDialog(getResources().getString(R.string.PRINT_LABEL), ActivityNewOrder.this);

                                        // STAMPE
                                        articleForRentValue = new ArrayList<>();
                                        articleForComarValue = new ArrayList<>();

                                        final Map<String, String> finalDrawOrder = drawOrder;

                                        // The G3 move is a single pass, and CONTROL_G3 stays
                                        // "false".
                                        if (finalDrawOrder.get("MAIN_raggruppamento").equals("G3")) {
                                            for (int z = 0; z < articleForRent.size(); z++) {
                                                ModelArticleToOrder tempOrder = articleForRent.get(z);
                                                if (Boolean.parseBoolean(tempOrder.getValorizzato()) == true) {
                                                    articleForRent.remove(tempOrder);
                                                    articleForRentValue.add(tempOrder);
                                                    // the list shifted left, check this index again
                                                    z--;
                                                }
                                            }

                                            for (int z = 0; z < articleForComar.size(); z++) {
                                                ModelArticleToOrder tempOrder = articleForComar.get(z);
                                                if (Boolean.parseBoolean(tempOrder.getValorizzato()) == true) {
                                                    articleForComar.remove(tempOrder);
                                                    articleForComarValue.add(tempOrder);
                                                    // the list shifted left, check this index again
                                                    z--;
                                                }
                                            }
                                        }

                                        String colliComar = "0";
                                        for (int z = 0; z < articleForComar.size(); z++) {
                                            ModelArticleToOrder tempOrder = articleForComar.get(z);
                                            colliComar = String.valueOf(Integer.parseInt(colliComar) + Integer.parseInt(tempOrder.getCodeQuantita()));
                                        }

                                        String colliRent = "0";
                                        for (int z = 0; z < articleForRent.size(); z++) {
                                            ModelArticleToOrder tempOrder = articleForRent.get(z);
                                            colliRent = String.valueOf(Integer.parseInt(colliRent) + Integer.parseInt(tempOrder.getCodeQuantita()));
                                        }

                                        String colliRentValue = "0";
                                        for (int z = 0; z < articleForRentValue.size(); z++) {
                                            ModelArticleToOrder tempOrder = articleForRentValue.get(z);
                                            colliRentValue = String.valueOf(Integer.parseInt(colliRentValue) + Integer.parseInt(tempOrder.getCodeQuantita()));
                                        }

                                        String colliComarValue = "0";
                                        for (int z = 0; z < articleForComarValue.size(); z++) {
                                            ModelArticleToOrder tempOrder = articleForComarValue.get(z);
                                            colliComarValue = String.valueOf(Integer.parseInt(colliComarValue) + Integer.parseInt(tempOrder.getCodeQuantita()));
                                        }

                                        finalDrawOrder.put("colliComar", colliComar);
                                        finalDrawOrder.put("colliRent", colliRent);
                                        finalDrawOrder.put("colliRentValue", colliRentValue);
                                        finalDrawOrder.put("colliComarValue", colliComarValue);

                                        System.out.println("COMAR => " + articleForComar.size());
                                        System.out.println("RENT => " + articleForRent.size());
                                        System.out.println("RENT_VALUE => " + articleForRentValue.size());



                                        // The same print thread with its own looper.
                                        final Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Looper.prepare();
                                                // Do not worry connection is done here ;)

                                                new ClassPrintOrder(finalAddress, ActivityNewOrder.this, finalDrawOrder, articleForComar, articleForRent, articleForRentValue, articleForComarValue, fatture).doConnectionTest();

                                                Looper.loop();
                                                Looper.myLooper().quit();
                                            }
                                        });

                                        thread.start();

                                    } else {
                                        Utility.smallToastDanger(ActivityNewOrder.this, getResources().getString(R.string.NO_COPERTURA));
                                    }
                                }
                            }
                        });

                        // Back closes the dialog without printing.
                        back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialogFirma.dismiss();
                            }
                        });
                    }
                }
            } else {

                // REQUEST
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // onActivityResult has no branch for request code 1000, so nothing resumes once
                // Bluetooth is turned on, and the order has to be sent again from the menu. The
                // cursors and database are closed after the request because the method ends here.
                startActivityForResult(enableBtIntent, 1000);
                cursor.close();
                cursorDevice.close();
                dbManager.closeDB();
            }
        }
    }

    /**
     * Asks for the keyboard to start hidden each time the activity returns to the foreground, for
     * example after the picker closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityNewOrder.this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * navigation_new_order supplies the logout, oldOrder and sendOrder items handled below, and
     * returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_new_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item returns true so the event stops here.
        int id = item.getItemId();

        switch (id) {
            case R.id.logout:
                logout();
                return true;
            case R.id.oldOrder:
                pastOrder();
                return true;
            case R.id.sendOrder:
                // A JSONException from confirmOrder is only printed, and the item still counts as
                // handled.
                try {
                    confirmOrder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            // Unknown ids return false, so the menu event is not consumed here.
            default:
                return false;
        }
    }
}
