/*
 * Drives the app's agent and client screens under Robolectric and checks what they produce:
 * toasts, dialog texts, running totals of colli, the documents the in-process Server records, and
 * the printed delivery notes. Each test opens a screen through AppHarness or loginClient() and
 * moves between activities with AppHarness.next(). The private helpers at the bottom find a row by
 * article code, fill and confirm the quantity or price dialog, and idle the main looper after each
 * click so posted work has run before the next assertion. Order matters within a test: the dialog
 * helpers act on the dialog AppHarness.dialog() returns, so the click that opens that dialog must
 * come first.
 */
package com.brisara.comar;

import static com.brisara.comar.AppHarness.dialog;
import static com.brisara.comar.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import comar.server.Server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The van load order, the orders to deliver with their delivery note, and client-mode ordering. */
@RunWith(RobolectricTestRunner.class)
public class LoadAndDeliveryTest {

    @Before
    public void setUp() throws Exception {
        // Every test relies on this setup having run; the helpers below call AppHarness and Server
        // without any further preparation.
        AppHarness.start();
    }

    /** The agent picks head-office articles, changes and removes picks and queued rows, searches and sends. */
    @Test
    public void loadOrderIsPickedEditedAndSent() throws Exception {
        ActivityMain home = AppHarness.home();
        tap(home, "Carico");
        ActivityTentataVendita load = AppHarness.next(home, ActivityTentataVendita.class);
        ActivityProductToSell picker = openPicker(load);
        ListView articles = picker.findViewById(R.id.listArticle);

        // 500 is refused: the INSERT_QUANTITA toast appears and the quantity dialog stays open,
        // which is why type("12") next writes into that same dialog and confirms 12.
        pick(articles, "1-ACQ01", "500");
        assertEquals(picker.getString(R.string.INSERT_QUANTITA), AppHarness.toast());
        type("12");
        pick(articles, "1-CAF01", "5");
        // Unticking with close removes the pick, so CAF01 is missing from the body sent at the
        // end.
        untick(articles, "1-CAF01", R.id.close);
        pick(articles, "1-PAS01", "30");
        // Unticking with check reopens the quantity dialog, and type("40") changes PAS01 from 30
        // to 40.
        untick(articles, "1-PAS01", R.id.check);
        type("40");
        // The bracketed number follows the picked quantity: 40 for PAS01, and 0 for CAF01 after
        // its removal.
        assertEquals("860 (40) / 60", text(row(articles, "1-PAS01"), R.id.quantita));
        assertEquals("120 (0) / 10", text(row(articles, "1-CAF01"), R.id.quantita));

        // The toolbar switch shows the search fields; searching by description leaves a single
        // matching row.
        shadowOf(picker).clickMenuItem(R.id.changeToolbar);
        ((EditText) picker.findViewById(R.id.searchDesc)).setText("biscotti");
        tap(picker, "Cerca");
        assertEquals(1, articles.getAdapter().getCount());
        pick(articles, "1-BIS01", "6");
        // Confirm hands the picks back to the load screen as an activity result.
        returnFrom(picker, load, R.id.confirm);

        ListView queued = load.findViewById(R.id.listToOrder);
        TextView total = load.findViewById(R.id.totColli);
        // 58 = 12 (ACQ01) + 40 (PAS01) + 6 (BIS01); the removed CAF01 adds nothing.
        assertEquals("58", total.getText().toString());
        row(queued, "1-PAS01").findViewById(R.id.editOrder).performClick();
        type("50");
        // Editing PAS01 from 40 to 50 raises the total by 10, to 68.
        assertEquals("68", total.getText().toString());
        row(queued, "1-BIS01").findViewById(R.id.rowItem).performLongClick();
        dialog().findViewById(R.id.check).performClick();
        // A long press with confirmation removes BIS01: 68 - 6 = 62.
        assertEquals("62", total.getText().toString());

        shadowOf(load).clickMenuItem(R.id.sendOrder);
        // Idling lets the send's posted callbacks run before the toast and the recorded request
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals(load.getString(R.string.ORDER_SAVED), AppHarness.toast());
        // Server.recorded gives the requests received at the named endpoint; index 0 is the first
        // one.
        JSONArray body = Server.recorded("orderFromAgent").getJSONObject(0).getJSONObject("order").getJSONArray("body");
        // Only the two rows that remain are sent, in the order they were picked, with PAS01 at its
        // edited 50.
        assertEquals("[1-ACQ01 12, 1-PAS01 50]", rows(body));
        // Once the order is sent, the load screen starts the home screen.
        AppHarness.next(load, ActivityMain.class);
    }

    /** The agent opens an order to deliver, sets quantity and price per line and prints the delivery note. */
    @Test
    public void deliveryNoteIsPrinted() throws Exception {
        // A printer must be paired before confirming; without one the delivery stops at the
        // NONE_PRINTER toast, as the next delivery test shows.
        AppHarness.pairPrinter();
        ActivityMain home = AppHarness.home();
        tap(home, "Ordini da evadere");
        ActivityEvadere orders = AppHarness.next(home, ActivityEvadere.class);
        ListView list = orders.findViewById(R.id.ordiniEvadere);
        // The list holds two orders to deliver, and the second is marked as partially delivered.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("PARZIALE", text(row(list, "ORD-2024-0046"), R.id.stato));
        // The see button of a row opens that order's lines.
        row(list, "ORD-2024-0045").findViewById(R.id.see).performClick();
        ActivityBodyEvadere order = AppHarness.next(orders, ActivityBodyEvadere.class);
        assertEquals("Ordine per Bar Centrale di Rossi Paolo", ((TextView) order.findViewById(R.id.label)).getText());
        ListView lines = order.findViewById(R.id.bodyOrder);

        // Ticking a line opens a dialog for quantity and price; ACQ01 gets 4 at 3,50, which prints
        // as 14,00.
        row(lines, "1-ACQ01").findViewById(R.id.select).performClick();
        typePrice("4", "3,50");
        row(lines, "1-PAS01").findViewById(R.id.select).performClick();
        typePrice("20", "0,95");
        // Unticking PAS01 with check reopens its dialog, so 20 at 0,95 is replaced by 10 at 1,00,
        // printed as 10,00.
        untick(lines, "1-PAS01", R.id.check);
        typePrice("10", "1,00");
        // Confirming asks for the number of colli in a dialog before anything is printed.
        tap(order, "Conferma consegna");
        ((EditText) dialog().findViewById(R.id.colli)).setText("2");
        dialog().findViewById(R.id.check).performClick();
        // Blocks until the print has produced exactly one label and shown its success toast.
        String label = deliveryLabel(order);
        // The note carries today's date as dd/MM/yyyy, so the expected text is computed when the
        // test runs.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // The amounts add up: 14,00 + 10,00 = 24,00, and 24,00 + 3,48 = 27,48.
        for (String field : new String[]{"Num 45", "Del " + today, "Spett.le Bar Centrale di Rossi Paolo", "Mario Rossi",
                "ACQ01", "4", "3,50", "14,00", "22", "PAS01", "10", "1,00", "10,00", "4", "24,00", "3,48", "27,48"}) {
            // Each expected value must appear as a whole field between ^FD and ^FS; the value
            // itself is the failure message.
            assertTrue(field, label.contains("^FD" + field + "^FS"));
        }
    }

    /**
     * A cart row above the head-office stock, or with no head-office stock at all, blocks the
     * send; an empty cart is not sent either.
     */
    @Test
    public void loadOrderOverStockOrEmptyIsNotSent() throws Exception {
        ActivityMain home = AppHarness.home();
        // Both rows are written straight into the cart table before the load screen opens;
        // 9-NOSTOCK has no head-office stock.
        queue("2-MAC01", "12");
        queue("9-NOSTOCK", "1");
        tap(home, "Carico");
        ActivityTentataVendita load = AppHarness.next(home, ActivityTentataVendita.class);
        ListView queued = load.findViewById(R.id.listToOrder);
        // The row shows the queued quantity and, after the arrow, the head-office stock: 12 wanted
        // against 10; for 9-NOSTOCK nothing follows the arrow.
        assertEquals("12 => 10", text(row(queued, "2-MAC01"), R.id.quantita));
        assertEquals("1 => ", text(row(queued, "9-NOSTOCK"), R.id.quantita));
        // Opening the edit dialog and closing it leaves the quantity as it was.
        row(queued, "9-NOSTOCK").findViewById(R.id.editOrder).performClick();
        dialog().findViewById(R.id.close).performClick();
        // With a row over stock, the send is refused and the STOCK_CHANGE alert is shown instead.
        shadowOf(load).clickMenuItem(R.id.sendOrder);
        assertEquals(load.getString(R.string.STOCK_CHANGE), text(dialog().getWindow().getDecorView(), R.id.alert_poweroff));
        dialog().findViewById(R.id.close).performClick();
        // Removing both rows leaves the cart empty for the second send.
        for (String code : new String[]{"2-MAC01", "9-NOSTOCK"}) {
            row(queued, code).findViewById(R.id.rowItem).performLongClick();
            dialog().findViewById(R.id.check).performClick();
        }
        shadowOf(load).clickMenuItem(R.id.sendOrder);
        ShadowLooper.idleMainLooper();
        // An empty cart gives the EMPTY_ORDER toast, and orderFromAgent receives nothing at all.
        assertEquals(load.getString(R.string.EMPTY_ORDER), AppHarness.toast());
        assertEquals(0, Server.recorded("orderFromAgent").length());
    }

    /** Door-to-door ("WB_") articles leave in a second document, CLI-ORDWEB, after the load order. */
    @Test
    public void loadOrderSendsDoorToDoorArticlesApart() throws Exception {
        ActivityMain home = AppHarness.home();
        tap(home, "Carico");
        ActivityTentataVendita load = AppHarness.next(home, ActivityTentataVendita.class);
        ActivityProductToSell picker = openPicker(load);
        ListView articles = picker.findViewById(R.id.listArticle);
        // The door-to-door article is picked first, yet it leaves in the second request.
        pick(articles, "1-WB_DET01", "2");
        pick(articles, "1-ACQ01", "1");
        returnFrom(picker, load, R.id.confirm);
        shadowOf(load).clickMenuItem(R.id.sendOrder);
        ShadowLooper.idleMainLooper();
        JSONArray sent = Server.recorded("orderFromAgent");
        // Two requests: the load order first, then the door-to-door document.
        assertEquals(2, sent.length());
        assertEquals("CLI-ORDAGE", sent.getJSONObject(0).getJSONObject("order").getJSONObject("head").getString("tipoDoc"));
        assertEquals("[1-ACQ01 1]", rows(sent.getJSONObject(0).getJSONObject("order").getJSONArray("body")));
        assertEquals("CLI-ORDWEB", sent.getJSONObject(1).getJSONObject("order").getJSONObject("head").getString("tipoDoc"));
        assertEquals("[1-WB_DET01 2]", rows(sent.getJSONObject(1).getJSONObject("order").getJSONArray("body")));
        AppHarness.next(load, ActivityMain.class);
    }

    /** A delivery needs a chosen line, a quantity and price within the residual, the colli, a paired printer and Bluetooth; a note the printer fails to take is not reported as registered. */
    @Test
    public void deliveryIsNotPrintedWithoutLinesColliOrPrinter() throws Exception {
        // Opening the order needs no printer; one is paired only later in this test.
        ActivityBodyEvadere order = openOrder("ORD-2024-0045");
        ListView lines = order.findViewById(R.id.bodyOrder);
        row(lines, "1-ACQ01").findViewById(R.id.select).performClick();
        // 11 exceeds what is left to deliver on the line, so the INSERT_QUANTITA_PREZZO toast
        // shows and the dialog stays open for type("4").
        typePrice("11", "3,50");
        assertEquals(order.getString(R.string.INSERT_QUANTITA_PREZZO), AppHarness.toast());
        type("4");
        // Removing the only chosen line makes the confirm refuse with NO_ITEM_DELIVERY.
        untick(lines, "1-ACQ01", R.id.close);
        tap(order, "Conferma consegna");
        assertEquals(order.getString(R.string.NO_ITEM_DELIVERY), AppHarness.toast());

        row(lines, "1-ACQ01").findViewById(R.id.select).performClick();
        typePrice("4", "3,50");
        tap(order, "Conferma consegna");
        // Confirming the colli dialog with its field left empty gives CONTROL_ACCONTO.
        dialog().findViewById(R.id.check).performClick();
        assertEquals(order.getString(R.string.CONTROL_ACCONTO), AppHarness.toast());
        colli("1");
        // With the colli set but no printer paired, the delivery stops at NONE_PRINTER.
        assertEquals(order.getString(R.string.NONE_PRINTER), AppHarness.toast());
        AppHarness.pairPrinter();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(order, "Conferma consegna");
        colli("1");
        // With Bluetooth off, confirming asks the system to turn it on, and no label is written.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(order).getNextStartedActivity().getAction());
        assertEquals(0, AppHarness.labels().size());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Inside withFailingPrinter the print fails; the wait ends once the dialog has closed and
        // the last toast differs from the earlier NONE_PRINTER.
        AppHarness.withFailingPrinter(() -> {
            tap(order, "Conferma consegna");
            colli("1");
            AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                    && !order.getString(R.string.NONE_PRINTER).equals(AppHarness.toast()));
        });
        // A failed print must not report ORDER_SUCCESS, and no label is recorded.
        assertNotEquals(order.getString(R.string.ORDER_SUCCESS), AppHarness.toast());
        assertEquals(0, AppHarness.labels().size());
    }

    /** An order for a client's other address prints the client as addressee and that address as destination. */
    @Test
    public void deliveryToDestinationPrintsBothAddresses() throws Exception {
        AppHarness.pairPrinter();
        ActivityBodyEvadere order = openOrder("ORD-2024-0046");
        row((ListView) order.findViewById(R.id.bodyOrder), "1-CAF01").findViewById(R.id.select).performClick();
        typePrice("4", "17,50");
        tap(order, "Conferma consegna");
        colli("1");
        String label = deliveryLabel(order);
        // The client's name is one field, and the client's name followed by the destination is
        // another.
        assertTrue(label.contains("^FDSpett.le Ristorante Da Gino Srl^FS"));
        assertTrue(label.contains("^FDSpett.le Ristorante Da Gino Srl - Sede Navigli^FS"));
        assertTrue(label.contains("^FDNum 46^FS"));
    }

    /** A client picks and searches articles, edits and removes queued rows and sends the order. */
    @Test
    public void clientOrderIsPickedAndSent() throws Exception {
        ActivityMainClient main = loginClient();
        tap(main, "Nuovo ordine");
        ActivityTentataVenditaClient cart = AppHarness.next(main, ActivityTentataVenditaClient.class);
        cart.findViewById(R.id.fabAdd).performClick();
        ActivityProductToSellClient picker = AppHarness.next(cart, ActivityProductToSellClient.class);
        ListView articles = picker.findViewById(R.id.listArticle);
        // ACQ02 at 6 and PAS01 at 10 are picked; the search by code then leaves only CAF01, picked
        // at 3.
        pick(articles, "1-ACQ02", "6");
        pick(articles, "1-PAS01", "10");
        shadowOf(picker).clickMenuItem(R.id.changeToolbar);
        ((EditText) picker.findViewById(R.id.searchCode)).setText("CAF");
        tap(picker, "Cerca");
        assertEquals(1, articles.getAdapter().getCount());
        pick(articles, "1-CAF01", "3");
        returnFrom(picker, cart, R.id.confirm);

        ListView queued = cart.findViewById(R.id.listToOrder);
        TextView total = cart.findViewById(R.id.totColli);
        // 19 = 6 + 10 + 3.
        assertEquals("19", total.getText().toString());
        row(queued, "1-CAF01").findViewById(R.id.editOrder).performClick();
        type("5");
        row(queued, "1-PAS01").findViewById(R.id.rowItem).performLongClick();
        dialog().findViewById(R.id.check).performClick();
        // CAF01 edited from 3 to 5 and PAS01 removed: 6 + 5 = 11.
        assertEquals("11", total.getText().toString());

        shadowOf(cart).clickMenuItem(R.id.sendOrder);
        ShadowLooper.idleMainLooper();
        assertEquals(cart.getString(R.string.ORDER_SAVED), AppHarness.toast());
        // The client's order is recorded at orderFromClient, not at the agent endpoint.
        JSONArray body = Server.recorded("orderFromClient").getJSONObject(0).getJSONObject("order").getJSONArray("body");
        assertEquals("[1-ACQ02 6, 1-CAF01 5]", rows(body));
        AppHarness.next(cart, ActivityMainClient.class);
    }

    /** Opened offline, the client's cart has no articles; the picking screen then downloads them and lists them. */
    @Test
    public void clientPickerDownloadsArticlesItHasNot() throws Exception {
        ActivityMainClient main = loginClient();
        // The current network info is kept so the connection can be restored after simulating
        // none.
        ShadowConnectivityManager network = shadowOf(main.getSystemService(ConnectivityManager.class));
        NetworkInfo online = main.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // A null active network means offline, so the cart opens with the NO_COPERTURA toast.
        network.setActiveNetworkInfo(null);
        tap(main, "Nuovo ordine");
        ActivityTentataVenditaClient cart = AppHarness.next(main, ActivityTentataVenditaClient.class);
        assertEquals(cart.getString(R.string.NO_COPERTURA), AppHarness.toast());
        // Back online, the picking screen fetches the articles itself and lists 9 of them.
        network.setActiveNetworkInfo(online);
        cart.findViewById(R.id.fabAdd).performClick();
        ActivityProductToSellClient picker = AppHarness.next(cart, ActivityProductToSellClient.class);
        assertEquals(9, ((ListView) picker.findViewById(R.id.listArticle)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ helpers

    private static ActivityProductToSell openPicker(ActivityTentataVendita load) {
        // The add button starts the picking screen, which AppHarness.next returns.
        load.findViewById(R.id.fabAdd).performClick();
        return AppHarness.next(load, ActivityProductToSell.class);
    }

    /** Leaves the picking screen by a menu item and hands its result back to the screen that opened it. */
    private static void returnFrom(Activity picker, Activity opener, int menuItem) {
        // receiveResult pairs the result with a request intent, so one aimed at the picker's class
        // is built here.
        Intent request = new Intent(opener, picker.getClass());
        shadowOf(picker).clickMenuItem(menuItem);
        // The result code and intent set by the menu action are delivered to the opener's
        // onActivityResult.
        shadowOf(opener).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Ticks an article's box and types the quantity into the dialog that opens. */
    private static void pick(ListView list, String code, String quantity) {
        // The tick opens the dialog that type() then fills and confirms.
        row(list, code).findViewById(R.id.select).performClick();
        type(quantity);
    }

    /** Unticks a picked article and chooses change (check), remove (close) or cancel (annulla). */
    private static void untick(ListView list, String code, int action) {
        row(list, code).findViewById(R.id.select).performClick();
        dialog().findViewById(action).performClick();
        // Idle so the chosen action has taken effect before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    /** The lines of an order to deliver, opened from the home through the list of orders. */
    private static ActivityBodyEvadere openOrder(String code) {
        ActivityMain home = AppHarness.home();
        tap(home, "Ordini da evadere");
        ActivityEvadere orders = AppHarness.next(home, ActivityEvadere.class);
        row((ListView) orders.findViewById(R.id.ordiniEvadere), code).findViewById(R.id.see).performClick();
        return AppHarness.next(orders, ActivityBodyEvadere.class);
    }

    /** Types the colli into the dialog of the delivery confirmation and confirms it. */
    /** The delivery note, once the print thread has closed the link and shown its success toast. */
    private static String deliveryLabel(Activity order) {
        // The wait checks both the single recorded label and the success toast, so it returns only
        // once the print has ended, not as soon as the label was written.
        String success = order.getString(R.string.ORDER_SUCCESS);
        AppHarness.waitFor(() -> AppHarness.labels().size() == 1 && success.equals(AppHarness.toast()));
        return AppHarness.labels().get(0);
    }

    private static void colli(String colli) {
        ((EditText) dialog().findViewById(R.id.colli)).setText(colli);
        dialog().findViewById(R.id.check).performClick();
        // Idle so the confirmation's posted steps run before the caller checks the toast.
        ShadowLooper.idleMainLooper();
    }

    /** A load-order row left in the cart from an earlier day, as the picking screen stores it. */
    private static void queue(String code, String quantity) {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.openDB();
        Map<String, String> row = new HashMap<>();
        // These columns only need some value, and "x" fills each of them.
        for (String column : new String[]{"famiglia", "desctiprion_article", "um", "price"}) {
            row.put(column, "x");
        }
        row.put("code_article", code);
        row.put("quantity", quantity);
        row.put("to_change", "0");
        // The row goes in through the app's own DBManager, so the load screen reads it like any
        // other cart row.
        db.insertProductToOrder(row);
        db.closeDB();
    }

    private static ActivityMainClient loginClient() {
        // Opens the login screen, switches to its second tab (the client login) and types the
        // client's code and password.
        ActivityLogin login = AppHarness.open(ActivityLogin.class, new Intent());
        ((TabLayout) login.findViewById(R.id.tabHeader)).getTabAt(1).select();
        ((TextInputLayout) login.findViewById(R.id.identificativo)).getEditText().setText("CLI001");
        ((TextInputLayout) login.findViewById(R.id.passwordClienti)).getEditText().setText("cliente1");
        ArrayList<View> buttons = new ArrayList<>();
        // The search for Accedi is limited to the client panel, and the first match is clicked.
        login.findViewById(R.id.clienti).findViewsWithText(buttons, "Accedi", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        ShadowLooper.idleMainLooper();
        // A successful login starts the client home.
        return AppHarness.next(login, ActivityMainClient.class);
    }

    /** Types quantity and price into the open delivery-line dialog and confirms it. */
    private static void typePrice(String quantity, String price) {
        // The price is written first; type() then fills the quantity and confirms the same dialog.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.price)).setText(price);
        type(quantity);
    }

    /** "code quantity" of each document row. */
    private static String rows(JSONArray body) throws Exception {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < body.length(); i++) {
            // Each row becomes "code quantity", e.g. "1-ACQ01 12", and the list's toString gives
            // "[1-ACQ01 12, 1-PAS01 50]".
            rows.add(body.getJSONObject(i).getString("code_article") + " " + body.getJSONObject(i).getString("quantity"));
        }
        return rows.toString();
    }

    /** Types into the quantity field of the open dialog and confirms it. */
    private static void type(String quantity) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.quantita)).setText(quantity);
        dialog.findViewById(R.id.check).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The row the list shows for the item with the given code, laid out as on the screen. */
    private static View row(ListView list, String code) {
        // A ListView builds its row views only during layout, so the list is first measured and
        // laid out at a fixed 1080 by 20000 pixels; the large height lets rows far down the list
        // be built too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            // A row matches when one of its views shows the code; the first matching row is
            // returned.
            row.findViewsWithText(found, code, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return row;
            }
        }
        // A missing row fails the test with the code in the message.
        throw new AssertionError("no row " + code);
    }

    /** Clicks the view of the screen that shows the given text (buttons wired by android:onClick). */
    private static void tap(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // The label must be shown in the activity's window; the first match is clicked, and the
        // looper is idled so the click's effects have run.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(label, !found.isEmpty());
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

}
