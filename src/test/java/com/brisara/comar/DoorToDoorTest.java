/*
 * Robolectric tests drive the door-to-door screens through their views, from the main screen
 * through ActivityD2D, ActivityD2DNewSell, ActivityD2DCreateClient, ActivityD2DNewOrder and
 * ActivityD2DSelectItem, fetching each next screen with AppHarness.next. Results are checked three
 * ways: rows built by the list adapters, the app's database through DBManager, and what Server
 * records or stores. The private helpers chain: d2dHome feeds newSell, which feeds newClientForm;
 * fillBirth and fillDelivery fill the form through pick and icon; choose, confirm, pay and sign
 * take an order from article pick to save. Dialogs are reached as the latest one shown, so each
 * helper must run right after the click that opens its dialog.
 */
package com.brisara.comar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import comar.server.Server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Door to door: D2D home, client list, new client with fiscal code, D2D order with print and save. */
@RunWith(RobolectricTestRunner.class)
public class DoorToDoorTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from what the harness sets up; the fixed
        // counts and codes asserted below depend on that data.
        AppHarness.start();
    }

    /** The home's tile downloads clients, towns, provinces and price lists, lists the clients, searches them, starts a sale. */
    @Test
    public void d2dHomeDownloadsListsSearchesAndStartsASale() {
        ActivityD2D d2d = d2dHome();
        DBManager db = db(d2d);
        // The counts are read from the database, not the screen, so they check what opening the
        // D2D home stored.
        assertEquals(18, db.d2dShowCity().getCount());
        assertEquals(6, db.d2dShowProv().getCount());
        assertEquals(6, db.d2dShowAllListini().getCount());
        ListView list = d2d.findViewById(R.id.listaDelivery);
        assertEquals(Arrays.asList("Anna Esposito", "Giuseppe Romano"), rows(list, R.id.ragSocClient));
        // The search menu item has to be clicked first to show the search field; search(null) is
        // then called the way the button's handler would be.
        shadowOf(d2d).clickMenuItem(R.id.search);
        ((EditText) d2d.findViewById(R.id.searchIndirizzo)).setText("fiumicino");
        d2d.search(null);
        // Idling the main looper lets the filtered list be posted; without it the rows may still
        // be unfiltered.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Giuseppe Romano"), rows(list, R.id.ragSocClient));
        d2d.findViewById(R.id.fabAdd).performClick();
        ActivityD2DNewSell sell = AppHarness.next(d2d, ActivityD2DNewSell.class);
        // Back on the D2D home, the list is downloaded again, not added to the one it had.
        sell.back();
        // back() opens a fresh D2D home. Its list shows the two clients once and the database
        // still holds two rows, so returning did not duplicate them.
        d2d = AppHarness.next(sell, ActivityD2D.class);
        assertEquals(Arrays.asList("Anna Esposito", "Giuseppe Romano"), rows((ListView) d2d.findViewById(R.id.listaDelivery), R.id.ragSocClient));
        assertEquals(2, db.d2dShowAllClient().getCount());
    }

    /** The D2D client list: list, search, sync, a client picked for an order, a new client. */
    @Test
    public void clientListSearchesSyncsPicksAClientAndOpensTheNewClientForm() {
        ActivityD2DNewSell sell = newSell();
        ListView list = sell.findViewById(R.id.listaClienti);
        assertEquals(Arrays.asList("P0001", "P0002"), rows(list, R.id.code));
        shadowOf(sell).clickMenuItem(R.id.search);
        ((EditText) sell.findViewById(R.id.searchRagSoc)).setText("anna");
        sell.search(null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Anna Esposito"), rows(list, R.id.ragSocClient));
        // The list is looked up again after sync, because the search filter's rows are replaced by
        // the full synced list. The payment description read next shows that sync stored that
        // field.
        shadowOf(sell).clickMenuItem(R.id.sync);
        ShadowLooper.idleMainLooper();
        list = sell.findViewById(R.id.listaClienti);
        assertEquals(Arrays.asList("Anna Esposito", "Giuseppe Romano"), rows(list, R.id.ragSocClient));
        Cursor synced = db(sell).d2dShowAllClient();
        synced.moveToFirst();
        assertEquals("Contanti", synced.getString(Utility.d2dClient("payment_desc")));
        // Clicking the second row's rowItem picks that client, whose name becomes the order's
        // title and whose fiscal code goes into clientToSave.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rowItem).performClick();
        ActivityD2DNewOrder order = AppHarness.next(sell, ActivityD2DNewOrder.class);
        assertEquals("Giuseppe Romano", ((TextView) order.findViewById(R.id.titlePage)).getText().toString());
        assertEquals("RMNGPP72S03H501S", order.clientToSave.get("cf"));
        // The same sell screen is used again: its add button opens the new-client form.
        sell.findViewById(R.id.fabAdd).performClick();
        AppHarness.next(sell, ActivityD2DCreateClient.class);
    }

    /** A new client typed in, with the fiscal code computed from the form, goes on to the order. */
    @Test
    public void newClientGetsItsFiscalCodeAndGoesOnToTheOrder() {
        ActivityD2DCreateClient form = newClientForm();
        fillBirth(form);
        // The start icon builds the code from the data fillBirth entered: surname consonants BNC,
        // name MRA, year 80, S for November, day 05, Milano F205, then the check letter.
        icon(form.cf).performClick();
        assertEquals("BNCMRA80S05F205B", form.cf.getEditText().getText().toString());
        fillDelivery(form);
        form.findViewById(R.id.fabAdd).performClick();
        ActivityD2DNewOrder order = AppHarness.next(form, ActivityD2DNewOrder.class);
        assertEquals("Mario Bianchi", ((TextView) order.findViewById(R.id.titlePage)).getText().toString());
        assertEquals("RM", order.clientToSave.get("provincia"));
        assertEquals("Fiumicino", order.clientToSave.get("citta"));
        // "0" follows from fillBirth clicking the first gender choice; client_code stays null
        // because a typed-in client has no code yet.
        assertEquals("0", order.clientToSave.get("sex"));
        assertEquals(null, order.clientToSave.get("client_code"));
    }

    /** The new-client form's checks: the fiscal code needs the birth data, a foreign code is typed, the form wants every field and 16 characters. */
    @Test
    public void newClientFormChecksItsFields() {
        ActivityD2DCreateClient form = newClientForm();
        form.name.getEditText().setText("Mario");
        form.lastname.getEditText().setText("Bianchi");
        // With only the names filled, the icon refuses to compute and leaves the field empty.
        icon(form.cf).performClick();
        assertEquals(form.getString(R.string.D2D_HINT_BORNDATE_FILL), lastToast());
        assertEquals("", form.cf.getEditText().getText().toString());
        // Saving with the email still empty stops at the email check first.
        form.findViewById(R.id.fabAdd).performClick();
        assertEquals(form.getString(R.string.D2D_HINT_EMAIL_FILL), lastToast());
        // Ticking the foreign-code box hides the birth fields, and the icon then only tells the
        // user to type the code.
        form.cfEstero.performClick();
        assertEquals(View.GONE, form.bornDate.getVisibility());
        assertEquals(View.GONE, form.gender.getVisibility());
        icon(form.cf).performClick();
        assertEquals(form.getString(R.string.D2D_CF_MANUALLY), lastToast());
        fillDelivery(form);
        // Ten characters, short of the 16 required, so saving is refused with the length toast.
        form.cf.getEditText().setText("X123456789");
        form.findViewById(R.id.fabAdd).performClick();
        assertEquals(form.getString(R.string.D2D_HINT_CF_LENGTH), lastToast());
        // Drains every intent the form started; none may name an activity, so none of the refused
        // saves opened another screen.
        for (Intent started; (started = shadowOf(form).getNextStartedActivity()) != null; ) {
            assertEquals(null, started.getComponent());
        }
        // Unticking the box brings back the birth fields and the normal helper text.
        form.cfEstero.performClick();
        assertEquals(View.VISIBLE, form.bornCity.getVisibility());
        assertEquals(form.getString(R.string.HELPER_CF), form.cf.getHelperText().toString());
    }

    /** Articles picked (list, search, quantities), a gift, a row removed, paid, signed, numbered, printed and saved. */
    @Test
    public void d2dOrderIsPickedPaidSignedPrintedAndSaved() throws Exception {
        ActivityD2DNewSell sell = newSell();
        ListView clients = sell.findViewById(R.id.listaClienti);
        clients.getAdapter().getView(0, null, clients).findViewById(R.id.rowItem).performClick();
        ActivityD2DNewOrder order = AppHarness.next(sell, ActivityD2DNewOrder.class);
        order.findViewById(R.id.fabAdd).performClick();
        ActivityD2DSelectItem picker = AppHarness.next(order, ActivityD2DSelectItem.class);
        assertEquals("Anna Esposito", ((TextView) picker.findViewById(R.id.titlePage)).getText().toString());
        ListView articles = picker.findViewById(R.id.listArticle);
        // The van's articles that have a D2D price, the most sold first.
        assertEquals(Arrays.asList("1-PAS01", "1-WB_DET01", "1-ACQ01", "1-CAF01", "1-BIS01"), rows(articles, R.id.codArticle));
        // Row 2 is 1-ACQ01 (quantity 6) and row 0 is 1-PAS01 (quantity 10). After the search, row
        // 0 is the only match, 1-CAF01.
        choose(articles, 2, "6");
        choose(articles, 0, "10");
        shadowOf(picker).clickMenuItem(R.id.changeToolbar);
        ((EditText) picker.findViewById(R.id.searchDesc)).setText("caffe");
        picker.search(null);
        assertEquals(Arrays.asList("1-CAF01"), rows(articles, R.id.codArticle));
        choose(articles, 0, "2");
        assertEquals("8 (2) x 21,50 €", rows(articles, R.id.quantitaPrice).get(0));
        confirm(order, picker);
        ListView lines = order.findViewById(R.id.listToOrder);
        TextView total = order.findViewById(R.id.totOrd);
        // Order lines keep the order of picking: water 6 x 4,20, then 10 x 1,20, then coffee 2 x
        // 21,50.
        assertEquals(Arrays.asList("6 x 4,20 €", "10 x 1,20 €", "2 x 21,50 €"), rows(lines, R.id.quantityPrice));
        // (25,20 + 12,00 + 43,00) plus 22% IVA
        assertEquals("97,84 €", total.getText().toString());
        // Long-pressing the second line and confirming removes it: (25,20 + 43,00) x 1,22 =
        // 83,204, shown as 83,20.
        lines.getAdapter().getView(1, null, lines).findViewById(R.id.row).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check).performClick();
        assertEquals(Arrays.asList("6 x 4,20 €", "2 x 21,50 €"), rows(lines, R.id.quantityPrice));
        assertEquals("83,20 €", total.getText().toString());
        // The coffee given with its IVA: 25,20 + 22% and 22% of 43,00.
        lines.getAdapter().getView(1, null, lines).findViewById(R.id.gift).performClick();
        AlertDialog gift = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) gift.findViewById(R.id.spinner)).setSelection(1);
        gift.findViewById(R.id.check).performClick();
        // 25,20 x 1,22 = 30,744 plus 43,00 x 0,22 = 9,46 gives 40,204, shown as 40,20.
        assertEquals("40,20 €", total.getText().toString());

        // Pairing has to come before paying; the next test shows that paying without a printer
        // stops at a toast.
        AppHarness.pairPrinter();
        pay(order, "Contanti");
        sign(true);
        // The save may not be done when sign returns, so the test polls until the server holds one
        // sale and the saved toast has shown.
        AppHarness.waitFor(() -> sales().length() == 1 && toasts().contains(order.getString(R.string.ORDER_SAVED)));
        // Number 6: the agent's last D2D document was 5, on the server and on the device. Paid at once: nothing left.
        String label = AppHarness.labels().get(0);
        // The label must start as a ZPL format with a label length; (?s) lets .* run across line
        // breaks.
        assertTrue(label.matches("(?s)\\^XA \\^LL\\d+\\^.*"));
        // Taxable 25,20 is only the water, since the coffee is a gift; IVA 5,544 + 9,46 = 15,004
        // prints as 15,00; cash taken 40,20 leaves 0,00. A ZPL graphic field (^GFA) must also
        // appear.
        for (String printed : new String[]{"^FDNum 6/", "^FDSpett.le Anna Esposito^FS", "^FDCF/P.Iva: SPSNNA85L52F839C^FS",
                "^FDACQ01^FS", "^FD Lotto: L2301^FS", "^FD Lotto: L2302^FS", "^FDCAF01^FS", "Tot. Imponibile^FS^CF0,30^FO501,1340^FD25,20^FS",
                "Tot. IVA^FS^CF0,30^FO501,1440^FD15,00^FS", "Incasso Imm.^FS^CF0,30^FO110,1540^FD40,20^FS",
                "Residuo a pagare.^FS^CF0,30^FO281,1540^FD0,00^FS", "^FDContanti^FS", "^GFA,"}) {
            assertTrue(printed, label.contains(printed));
        }
        JSONObject sale = sales().getJSONObject(0);
        assertEquals("6", sale.getString("numero"));
        assertEquals("P0001", sale.getString("codeClient"));
        assertEquals(3, sale.getJSONObject("sell").getJSONArray("body").length());
        // The server receives exactly the label text that was printed.
        assertEquals(label, sale.getString("zpl"));
        Cursor agent = db(order).showAgentData("A01");
        agent.moveToFirst();
        // The device's D2D counter now holds the number just used.
        assertEquals("6", agent.getString(Utility.agent("max_num_d2d")));
        Cursor water = db(order).showArticleCodeEqual("1-ACQ01");
        water.moveToFirst();
        // The article's sold count and the server's van stock both reflect the 6 water units sold.
        assertEquals("6", water.getString(Utility.article("article_sell")));
        assertEquals("18", vanStock("1-ACQ01"));
    }

    /** The D2D order's guards (articles, printer, signature) and the device's higher document number; a new client's sale makes it a D2D client. */
    @Test
    public void d2dOrderGuardsItsStepsAndANewClientJoinsTheList() throws Exception {
        ActivityD2DCreateClient form = newClientForm();
        fillBirth(form);
        icon(form.cf).performClick();
        fillDelivery(form);
        form.findViewById(R.id.fabAdd).performClick();
        ActivityD2DNewOrder order = AppHarness.next(form, ActivityD2DNewOrder.class);
        // Sending an order with no lines is refused with a toast.
        shadowOf(order).clickMenuItem(R.id.sendOrder);
        assertEquals(order.getString(R.string.NO_ITEMO_ORDER), lastToast());
        order.findViewById(R.id.fabAdd).performClick();
        ActivityD2DSelectItem picker = AppHarness.next(order, ActivityD2DSelectItem.class);
        choose((ListView) picker.findViewById(R.id.listArticle), 4, "3");
        confirm(order, picker);
        // Without a paired printer, paying stops at a toast and nothing is saved.
        pay(order, "SumUp");
        assertEquals(order.getString(R.string.NONE_PRINTER), lastToast());
        AppHarness.pairPrinter();
        pay(order, "SumUp");
        // Saving a blank signature gives the signature toast and prints no label.
        sign(false);
        assertEquals("Per proseguire è necessario apporre una firma!", lastToast());
        assertEquals(0, AppHarness.labels().size());
        // The device's counter is raised to 9, above the server's 5, so the sale takes 10, one
        // past the higher of the two.
        db(order).updateDocD2D("A01", "9");
        pay(order, "SumUp");
        sign(true);
        AppHarness.waitFor(() -> sales().length() == 1 && toasts().contains(order.getString(R.string.ORDER_SAVED)));
        JSONObject sale = sales().getJSONObject(0);
        assertEquals("10", sale.getString("numero"));
        assertEquals("BNCMRA80S05F205B", sale.getString("cfClient"));
        // The three units picked come out of the van stock on the server.
        assertEquals("17", vanStock("1-BIS01"));
        assertTrue(AppHarness.labels().get(0).contains("^FDSpett.le Mario Bianchi^FS"));
        // Back on the D2D home, the new client has joined the list after the two downloaded ones.
        ListView list = d2dHome().findViewById(R.id.listaDelivery);
        assertEquals(Arrays.asList("Anna Esposito", "Giuseppe Romano", "Mario Bianchi"), rows(list, R.id.ragSocClient));
    }

    private static ActivityD2D d2dHome() {
        ActivityMain home = AppHarness.home();
        // door2door(null) is called the way the main screen's click handler would be.
        home.door2door(null);
        return AppHarness.next(home, ActivityD2D.class);
    }

    private static ActivityD2DNewSell newSell() {
        ActivityD2D d2d = d2dHome();
        d2d.findViewById(R.id.fabAdd).performClick();
        return AppHarness.next(d2d, ActivityD2DNewSell.class);
    }

    private static ActivityD2DCreateClient newClientForm() {
        ActivityD2DNewSell sell = newSell();
        sell.findViewById(R.id.fabAdd).performClick();
        return AppHarness.next(sell, ActivityD2DCreateClient.class);
    }

    /** Mario Bianchi, man, born on 5 November 1980 in Milano, as a person picks it. */
    private static void fillBirth(ActivityD2DCreateClient form) {
        form.name.getEditText().setText("Mario");
        form.lastname.getEditText().setText("Bianchi");
        form.gender.getChildAt(0).performClick();
        icon(form.bornDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 10 is November, which the field shows as 05/11/1980.
        date.updateDate(1980, 10, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("05/11/1980", form.bornDate.getEditText().getText().toString());
        pick(form.bornProvince, "Milano");
        pick(form.bornCity, "Milano");
    }

    private static void fillDelivery(ActivityD2DCreateClient form) {
        form.email.getEditText().setText("mario.bianchi@example.it");
        form.addressDelivery.getEditText().setText("Via della Scafa 12");
        pick(form.provDelivery, "Roma");
        pick(form.cityDelivery, "Fiumicino");
        form.cap.getEditText().setText("00054");
    }

    /** Taps an entry of a dropdown field in the list it opens. */
    private static void pick(TextInputLayout field, String entry) {
        AutoCompleteTextView view = (AutoCompleteTextView) field.getEditText();
        // Clearing without filtering (false) lets the dropdown list every entry, not only those
        // matching old text.
        view.setText("", false);
        view.showDropDown();
        ShadowLooper.idleMainLooper();
        // Selects the index of the matching entry; performCompletion then commits it, and the
        // assertion fails if no entry matched.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (entry.equals(view.getAdapter().getItem(i))) {
                view.setListSelection(i);
                ShadowLooper.idleMainLooper();
            }
        }
        view.performCompletion();
        assertEquals(entry, view.getText().toString());
    }

    private static View icon(TextInputLayout field) {
        // The start icon's id comes from the Material library, not the app's resources.
        return field.findViewById(com.google.android.material.R.id.text_input_start_icon);
    }

    /** Returns the picker's choice to the order screen, as Android does when the picker finishes. */
    private static void confirm(ActivityD2DNewOrder order, ActivityD2DSelectItem picker) {
        shadowOf(picker).clickMenuItem(R.id.confirm);
        // The picker's result code and intent are handed straight to the order screen with request
        // code 200.
        order.onActivityResult(200, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Sends the order and chooses the payment. */
    private static void pay(ActivityD2DNewOrder order, String method) {
        shadowOf(order).clickMenuItem(R.id.sendOrder);
        AlertDialog payment = ShadowAlertDialog.getLatestAlertDialog();
        ((TextInputLayout) payment.findViewById(R.id.importo)).getEditText().setText(method);
        payment.findViewById(R.id.check).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Saves the signature dialog, signed or left blank. */
    private static void sign(boolean signed) {
        AlertDialog signature = ShadowAlertDialog.getLatestAlertDialog();
        if (signed) {
            // A single ACTION_DOWN at (40, 40) on the drawing view counts as a signature; without
            // it the button shows the signature toast.
            signature.findViewById(R.id.simpleDrawingView1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        }
        signature.findViewById(R.id.button).performClick();
    }

    /** The agent A01's van stock of an article in the stand-in's store. */
    private static String vanStock(String article) throws JSONException {
        // Scans the server's article rows for depot A01 and the article key; returns null if no
        // row matches.
        JSONArray stock = Server.data().getJSONArray("articles");
        for (int i = 0; i < stock.length(); i++) {
            JSONObject row = stock.getJSONObject(i);
            if (row.getString("deposito").equals("A01") && row.getString("_KEYARTICOLO").equals(article)) {
                return row.getString("quantita");
            }
        }
        return null;
    }

    /** Ticks an article of the picker and types its quantity. */
    private static void choose(ListView articles, int row, String quantity) {
        ((CheckBox) articles.getAdapter().getView(row, null, articles).findViewById(R.id.select)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.quantita)).setText(quantity);
        dialog.findViewById(R.id.check).performClick();
    }

    private static JSONArray sales() {
        try {
            // The checked JSONException is wrapped so sales() can be called inside the waitFor
            // lambdas.
            return Server.recorded("d2dSell");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The app's toasts show their text in their own TextView; any other toast adds an
            // empty string.
            texts.add(toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : "");
        }
        return texts;
    }

    /** The text of the last toast (the app's toasts show it in their own view). */
    private static String lastToast() {
        // Idling first lets a toast still queued on the main looper be shown before the latest one
        // is read.
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static DBManager db(android.content.Context context) {
        DBManager db = new DBManager(context);
        db.openDB();
        return db;
    }

    /** The text the list shows in the given view of each row. */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // A null adapter gives an empty list; getView(i, null, list) builds a fresh row for each
        // position, whatever is on screen.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
