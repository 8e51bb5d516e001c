/*
 * Drives the app's stock, price list and discount screens through Robolectric, reaching each
 * screen from the home or a client detail and checking what its lists show, which calls Server
 * recorded and which label was printed. The helpers at the end do the user's steps: click finds a
 * view by its text and taps it, search fills both filter fields, confirmSync answers the update
 * dialog, and print first stores a printer row in the database. rows and texts turn each list row
 * into its TextView texts joined by "|", the form every list assertion compares. offline and
 * online swap the shadow ConnectivityManager's active network, and db opens a DBManager for direct
 * table reads and writes.
 */
package com.brisara.comar;

import static com.brisara.comar.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import comar.server.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The stock screens (total, van, head office) with their download, sync, search and print;
 * a client's price list and discounts.
 */
@RunWith(RobolectricTestRunner.class)
public class StockAndPriceListTest {

    /**
     * Runs before every test, so the counts of recorded server calls below are all taken from the
     * state AppHarness.start leaves.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.start();
    }

    /** The total stock downloads on an empty table, sums each article over the deposits, syncs, searches, prints. */
    @Test
    public void totalStockDownloadsSumsSyncsSearchesAndPrints() throws Exception {
        // One getDataDeposito call is already recorded before any store opens (the offline test
        // counts 1 while its store asks nothing), so the store's own call is looked up at index 1.
        ActivityMain home = AppHarness.home();
        // The day's articles are not there yet (as when the home's download has not come in).
        db().deleteAllArticle();
        // With the article table emptied, opening the total stock makes the screen call
        // getDataDeposito itself, sending codeDeposito A01.
        home.activityStore(null);
        ActivityStore store = AppHarness.next(home, ActivityStore.class);
        assertEquals("A01", Server.recorded("getDataDeposito").getJSONObject(1).getString("codeDeposito"));
        List<String> all = rows(store, R.id.listArticle);
        // Each article appears once with its quantities summed: 424 for ACQ01 is the van's 24 plus
        // the head office's 400 from the two tests below.
        assertEquals(9, all.size());
        assertTrue(all.contains("1-ACQ01|424|Acqua naturale 1,5L x6|Acque minerali"));

        // The confirmed sync adds exactly one call (2 to 3), and the rebuilt list is equal row for
        // row and in the same order.
        confirmSync(store);
        assertEquals(3, Server.recorded("getDataDeposito").length());
        assertEquals(all, rows(store, R.id.listArticle));

        // The same two rows are expected from each of the next three searches: the code field
        // matches part of the code ("ACQ" in "1-ACQ01"), the description field ignores case
        // ("acqua" in "Acqua"), and filling both keeps rows that match both.
        List<String> waters = Arrays.asList("1-ACQ02|362|Acqua frizzante 1,5L x6|Acque minerali",
                "1-ACQ01|424|Acqua naturale 1,5L x6|Acque minerali");
        search(store, "ACQ", "");
        assertEquals(waters, rows(store, R.id.listArticle));
        search(store, "", "acqua");
        assertEquals(waters, rows(store, R.id.listArticle));
        search(store, "1-", "acqua");
        assertEquals(waters, rows(store, R.id.listArticle));
        // A code or description that no row contains leaves the list empty rather than falling
        // back to all rows.
        search(store, "XYZ", "");
        assertEquals(0, rows(store, R.id.listArticle).size());
        search(store, "", "gelato");
        assertEquals(0, rows(store, R.id.listArticle).size());

        // The label follows the current filter, so narrowing to CAF first leaves the coffee row as
        // the one to check.
        search(store, "CAF", "");
        String label = print(store);
        // The agent code printed is the same A01 that the store sent as codeDeposito.
        assertTrue(label.contains("^FDAgente: Mario Rossi^FS") && label.contains("^FDCod. agente: A01^FS"));
        assertTrue(label.contains("^FDRiepilogo prodotti magazzino totale^FS"));
        // The label prints the code without the "1-" the list row shows (CAF01 against 1-CAF01),
        // the description in a ^FB block and quantity 130 at x 500; the ruled line and ^XZ follow
        // it directly, so it is the last row printed.
        assertTrue(label.contains("^FO30,485^FDCAF01^FS^FO150,485^FDCaffe^FS^FB150,4,,^FO300,485^FDCaffe in grani 1kg^FS"
                + "^FO500,485^FD130^FS^FO10,565^GB550,0,0^FS^XZ"));
    }

    /** The van shows the agent's own deposit only, syncs, searches, prints. */
    @Test
    public void vanStockShowsTheAgentsDepositSyncsSearchesAndPrints() throws Exception {
        // store() opens the total stock without emptying the table, so the home's download
        // supplies the articles here.
        ActivityStore store = store();
        // Furgone opens the van screen from the total stock.
        click(store, "Furgone");
        ActivityDepositStore van = AppHarness.next(store, ActivityDepositStore.class);
        List<String> all = rows(van, R.id.listArticle);
        // Seven rows against the total's nine, and ACQ01 shows 24, the van's own part of the
        // total's 424.
        assertEquals(7, all.size());
        assertTrue(all.contains("1-ACQ01|24|Acqua naturale 1,5L x6|Acque minerali"));

        confirmSync(van);
        // After the home's call, the van's sync is the second one recorded, and it asks for the
        // agent's deposit A01.
        assertEquals("A01", Server.recorded("getDataDeposito").getJSONObject(1).getString("codeDeposito"));
        assertEquals(all, rows(van, R.id.listArticle));

        // A full code, prefix included, matches a single article.
        search(van, "1-CAF01", "");
        assertEquals(Arrays.asList("1-CAF01|10|Caffe in grani 1kg|Caffe"), rows(van, R.id.listArticle));
        search(van, "", "acqua");
        assertEquals(Arrays.asList("1-ACQ02|12|Acqua frizzante 1,5L x6|Acque minerali",
                "1-ACQ01|24|Acqua naturale 1,5L x6|Acque minerali"), rows(van, R.id.listArticle));
        search(van, "", "olio");
        assertEquals(0, rows(van, R.id.listArticle).size());

        // Code and description together leave ACQ02 alone, so the label's one row is ACQ02 with
        // quantity 12, followed directly by the ruled line.
        search(van, "ACQ", "frizzante");
        String label = print(van);
        assertTrue(label.contains("^FDRiepilogo prodotti furgone^FS"));
        assertTrue(label.contains("^FO30,485^FDACQ02^FS") && label.contains("^FO500,485^FD12^FS^FO10,565^GB550"));
    }

    /** The head office shows deposit "00", syncs, searches, prints. */
    @Test
    public void headOfficeStockShowsDeposit00SyncsSearchesAndPrints() throws Exception {
        ActivityStore store = store();
        // Sede opens the head office screen from the total stock.
        click(store, "Sede");
        ActivityGeneralStore office = AppHarness.next(store, ActivityGeneralStore.class);
        List<String> all = rows(office, R.id.listArticle);
        // Nine rows like the total, but with this deposit's own quantities: ACQ01 has 400, and
        // rental articles such as FRI01 appear with 6.
        assertEquals(9, all.size());
        assertTrue(all.contains("2-FRI01|6|Noleggio frigo vetrina|Noleggi"));
        assertTrue(all.contains("1-ACQ01|400|Acqua naturale 1,5L x6|Acque minerali"));

        confirmSync(office);
        // Only the sync adds a call here (1 to 2): opening the head office screen asked the server
        // nothing.
        assertEquals(2, Server.recorded("getDataDeposito").length());
        assertEquals(all, rows(office, R.id.listArticle));

        search(office, "FRI", "");
        assertEquals(Arrays.asList("2-FRI01|6|Noleggio frigo vetrina|Noleggi"), rows(office, R.id.listArticle));
        // Both rental rows contain "noleggio"; adding the code "2-" and "macchina" below leaves
        // only MAC01.
        search(office, "", "noleggio");
        assertEquals(2, rows(office, R.id.listArticle).size());
        search(office, "2-", "macchina");
        assertEquals(Arrays.asList("2-MAC01|10|Noleggio macchina caffe espresso|Noleggi"), rows(office, R.id.listArticle));
        search(office, "ZZZ", "");
        assertEquals(0, rows(office, R.id.listArticle).size());

        // OLI narrows the print to the oil row, whose quantity 200 is printed at x 500.
        search(office, "OLI", "");
        String label = print(office);
        assertTrue(label.contains("^FDRiepilogo prodotti sede^FS"));
        assertTrue(label.contains("^FO30,485^FDOLI01^FS") && label.contains("^FO500,485^FD200^FS"));
    }

    /** From the client detail, the client's price list, searched, then back to the detail. */
    @Test
    public void priceListOfTheClientSearchAndBack() throws Exception {
        ActivityDetailClient detail = clientDetail(0);
        // Client 0 is Bar Centrale, whose name the price list title below is built from.
        detail.listini(null);
        ActivityListiniClient prices = AppHarness.next(detail, ActivityListiniClient.class);
        assertEquals("Listino Bar Centrale di Rossi Paolo", text(prices, R.id.titlePage));
        List<String> all = rows(prices, R.id.listListino);
        // Eight rows, each the description, the price with a comma and euro sign, two category
        // texts and a group code, where " - " stands for a row with no group (Caffe at index 3).
        assertEquals(8, all.size());
        assertEquals("Acqua frizzante 1,5L x6|3,70 €|Acque minerali|Acque minerali|G01", all.get(0));
        assertEquals("Caffe in grani 1kg|18,90 €|Caffe|Caffe| - ", all.get(3));

        // The search menu item swaps the toolbars: the search bar shows and the normal toolbar is
        // hidden.
        shadowOf(prices).clickMenuItem(R.id.search);
        assertEquals(View.VISIBLE, prices.findViewById(R.id.toolbarSearch).getVisibility());
        assertEquals(View.GONE, prices.findViewById(R.id.toolbar).getVisibility());
        ((EditText) prices.findViewById(R.id.searchArticle)).setText("caffe");
        // The search ignores case ("caffe" finds "Caffe in grani") and matches inside the
        // description ("Noleggio macchina caffe espresso").
        click(prices, "Cerca");
        assertEquals(Arrays.asList("Caffe in grani 1kg|18,90 €|Caffe|Caffe| - ",
                "Noleggio macchina caffe espresso|45,00 €|Noleggi|Noleggi| - "), rows(prices, R.id.listListino));
        ((EditText) prices.findViewById(R.id.searchArticle)).setText("gelato");
        click(prices, "Cerca");
        assertEquals(0, rows(prices, R.id.listListino).size());
        ((EditText) prices.findViewById(R.id.searchArticle)).setText("");
        // An empty search brings back all eight rows in their first order.
        click(prices, "Cerca");
        assertEquals(all, rows(prices, R.id.listListino));
        // Chiudi closes the search bar and shows the normal toolbar again.
        click(prices, "Chiudi");
        assertEquals(View.VISIBLE, prices.findViewById(R.id.toolbar).getVisibility());

        // The navigation icon goes back by starting the detail again, marking it with fromClient
        // "fromListini".
        navigationIcon(prices).performClick();
        ActivityDetailClient back = AppHarness.next(prices, ActivityDetailClient.class);
        assertEquals("Bar Centrale di Rossi Paolo", text(back, R.id.titlePage));
        assertEquals("fromListini", back.fromClient);
        // One listiniNew call in the whole flow: searching, clearing and closing filter what was
        // already downloaded without asking the server again.
        assertEquals(1, Server.recorded("listiniNew").length());
    }

    /** The client's discounts shown per type; an article discount is written to the price list. */
    @Test
    public void discountsShownPerTypeAndArticleDiscountWrittenToThePriceList() throws Exception {
        ActivityDetailClient detail = clientDetail(0);
        // Before the discounts screen opens, the price list row for this article holds "10.000" in
        // its sconto column.
        assertEquals("10.000", sconto("Caffe in grani 1kg"));
        detail.sconti(null);
        ActivityScontiCliente discounts = AppHarness.next(detail, ActivityScontiCliente.class);
        assertEquals("Sconti Bar Centrale di Rossi Paolo", text(discounts, R.id.titlePage));
        // A row whose first text is empty is a discount not tied to an article, here for the ALI
        // type.
        assertEquals(Arrays.asList("Caffe in grani 1kg|10 %0 %|BEV|Caffe| / ", "|5 %2 %|ALI||"),
                rows(discounts, R.id.listSconti));
        // Opening the discounts rewrote the article's discount from "10.000" to "10"; an article
        // with no discount holds the text "null", not an SQL NULL, since getString would then give
        // Java null.
        assertEquals("10", sconto("Caffe in grani 1kg"));
        assertEquals("null", sconto("Pasta di semola 500g"));
        // The request names client C001 and sends codeDest as the string "null".
        assertEquals("C001", Server.recorded("scontiClient").getJSONObject(0).getString("codeClient"));
        assertEquals("null", Server.recorded("scontiClient").getJSONObject(0).getString("codeDest"));

        navigationIcon(discounts).performClick();
        // Going back marks the detail with "fromSconti".
        assertEquals("fromSconti", AppHarness.next(discounts, ActivityDetailClient.class).fromClient);
    }

    /** Sub-family and group discounts; a client without discounts sees the empty message; offline nothing is asked. */
    @Test
    public void discountTypesAndClientsWithoutDiscounts() throws Exception {
        // Client 3 (Ristorante Da Gino) has two discounts that name no article, the second
        // narrowed by group G01.
        ActivityDetailClient detail = clientDetail(3);
        detail.sconti(null);
        ActivityScontiCliente discounts = AppHarness.next(detail, ActivityScontiCliente.class);
        assertEquals(Arrays.asList("|8 %0 %|BEV|Acque minerali| / ", "|3 %0 %|BEV|Acque minerali|G01"),
                rows(discounts, R.id.listSconti));

        // Client 2 (Hotel Bellavista) has no discounts: the list section is hidden and the empty
        // message shown instead.
        ActivityDetailClient hotel = clientDetail(2);
        hotel.sconti(null);
        ActivityScontiCliente none = AppHarness.next(hotel, ActivityScontiCliente.class);
        assertEquals(View.GONE, none.findViewById(R.id.sectionSconti).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());

        // Offline the screen still opens but only toasts NO_COPERTURA; scontiClient stays at 2,
        // one call for each client opened online.
        offline();
        hotel.sconti(null);
        AppHarness.next(hotel, ActivityScontiCliente.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NO_COPERTURA), AppHarness.toast());
        assertEquals(2, Server.recorded("scontiClient").length());
    }

    /** Offline the empty store downloads nothing and sync keeps the list; cancel keeps it; no printer, no label. */
    @Test
    public void storeOfflineSyncCancelAndPrintWithoutPrinter() throws Exception {
        ActivityMain home = AppHarness.home();
        db().deleteAllArticle();
        // The network removed here is kept so online can put it back below.
        NetworkInfo network = offline();
        home.activityStore(null);
        ActivityStore empty = AppHarness.next(home, ActivityStore.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NO_COPERTURA), AppHarness.toast());
        // Offline with an empty table the list gets no adapter at all, and the count stays at the
        // one call made before the store opened.
        assertNull(((ListView) empty.findViewById(R.id.listArticle)).getAdapter());
        assertEquals(1, Server.recorded("getDataDeposito").length());
        // With no list there is nothing to print.
        click(empty, "Stampa");

        // Back online, Totale starts the total stock again; it downloads into the empty table
        // (count 1 to 2) and shows the nine articles.
        online(network);
        click(empty, "Totale");
        ActivityStore store = AppHarness.next(empty, ActivityStore.class);
        assertEquals(2, Server.recorded("getDataDeposito").length());
        List<String> all = rows(store, R.id.listArticle);
        assertEquals(9, all.size());
        click(store, "Aggiorna");
        // Closing the update dialog cancels it: the count checked below is still 2.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.close).performClick();
        offline();
        // A sync confirmed offline toasts NO_COPERTURA, calls nothing and leaves the list and the
        // nine article rows in the table as they were.
        confirmSync(store);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NO_COPERTURA), AppHarness.toast());
        assertEquals(2, Server.recorded("getDataDeposito").length());
        assertEquals(all, rows(store, R.id.listArticle));
        assertEquals(9, db().showAllArticle().getCount());

        // No device row is inserted in this test, because print() is not used, so Stampa toasts
        // NONE_PRINTER and no label is produced.
        click(store, "Stampa");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NONE_PRINTER), AppHarness.toast());
        assertEquals(0, AppHarness.labels().size());
    }

    // ------------------------------------------------------------------------------ helpers

    /** The total stock, opened from the home (whose download filled the article table). */
    private static ActivityStore store() {
        ActivityMain home = AppHarness.home();
        home.activityStore(null);
        return AppHarness.next(home, ActivityStore.class);
    }

    /** The detail of the n-th client of the agent's list (0 Bar Centrale C, 2 Hotel Bellavista, 3 Ristorante Da Gino). */
    private static ActivityDetailClient clientDetail(int n) {
        ActivityMain home = AppHarness.home();
        home.activityClient(null);
        ActivityClient clients = AppHarness.next(home, ActivityClient.class);
        ListView list = clients.findViewById(R.id.listClient);
        // The click reaches the listener on the row view itself, so the row is built with getView
        // and clicked directly instead of through the ListView.
        list.getAdapter().getView(n, null, list).performClick();
        return AppHarness.next(clients, ActivityDetailClient.class);
    }

    /**
     * The dialog's check button confirms the update; idling the main looper then runs the work it
     * posted before the caller asserts.
     */
    private static void confirmSync(Activity screen) {
        click(screen, "Aggiorna");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Both fields are always set, so the other field's value from a previous search never carries
     * over.
     */
    private static void search(Activity screen, String code, String desc) {
        ((EditText) screen.findViewById(R.id.searchCode)).setText(code);
        ((EditText) screen.findViewById(R.id.searchDesc)).setText(desc);
        click(screen, "Cerca");
    }

    /** Pairs the printer as the pairing screen stores it, taps Stampa and returns the label printed. */
    private static String print(Activity screen) {
        // The map holds the two device columns, name and address, that the device table has.
        Map<String, String> device = new HashMap<>();
        device.put("name", "Zebra ZQ520");
        device.put("address", "AC:3F:A4:11:22:33");
        db().insertDevice(device);
        click(screen, "Stampa");
        // Returns the first entry of AppHarness.printed(1), the label produced by that tap.
        return AppHarness.printed(1).get(0);
    }

    /** Taps the view that shows this text. */
    private static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text, ignoring case, and
        // the first match in tree order is tapped; a text found nowhere throws
        // IndexOutOfBoundsException.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // performClick returns false for a view without a click listener, which fails the
        // assertion named by the text.
        assertTrue(text, found.get(0).performClick());
        // Idling runs what the click posted, such as starting the next activity, before the caller
        // looks for it.
        ShadowLooper.idleMainLooper();
    }

    /** Each row the list shows, as the texts of its TextViews joined by "|". */
    private static List<String> rows(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // A list with no adapter, like the empty offline store, gives no rows instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            // Each row is built fresh with no recycled view, so its texts are what getView sets
            // for that position.
            texts(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    /**
     * Collects depth first, parent before children; Button and EditText count as TextViews, and
     * empty texts are kept, which gives rows like "|5 %2 %|ALI||".
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static String sconto(String articolo) {
        // Reads the sconto column of the first row the filter returns; if no row matches,
        // moveToFirst is false and getString throws.
        Cursor c = db().showListinoFilter(articolo);
        c.moveToFirst();
        return c.getString(Utility.list("sconto"));
    }

    private static View navigationIcon(Activity screen) {
        ViewGroup toolbar = screen.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; the first one found is taken.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation icon");
    }

    private static DBManager db() {
        // Each call opens a new DBManager and leaves it open.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.openDB();
        return db;
    }

    /** Takes the device off the network; returns the network it had. */
    private static NetworkInfo offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app's connectivity check fails, which is what brings the
        // NO_COPERTURA toasts.
        shadowOf(cm).setActiveNetworkInfo(null);
        return network;
    }

    private static void online(NetworkInfo network) {
        // Passing the NetworkInfo that offline() returned reconnects the device; passing null
        // would leave it offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }
}
