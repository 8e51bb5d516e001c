package com.brisara.comar;

import static com.brisara.comar.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;

import comar.server.Server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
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

/** Clients, client detail, new order, article picker, past orders, delivery-note history. */
@RunWith(RobolectricTestRunner.class)
public class ClientsAndOrdersTest {

    /**
     * Client names exactly as the list rows show them; BAR is listed once for each of the two
     * companies, and NAVIGLI is a destination row of GINO's client.
     */
    private static final String BAR = "Bar Centrale di Rossi Paolo", GINO = "Ristorante Da Gino Srl",
            NAVIGLI = "Ristorante Da Gino Srl - Sede Navigli", HOTEL = "Hotel Bellavista Spa";

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
    }

    /** The first visit downloads the agent's clients; search by name and address; sync; open one. */
    @Test
    public void clientListDownloadsSearchesSyncsAndOpensAClient() throws Exception {
        ActivityMain home = AppHarness.home();
        home.activityClient(null);
        ActivityClient clients = AppHarness.next(home, ActivityClient.class);
        // The first open downloads the agent's clients, so the list already holds all six rows in
        // this order, BAR once for each company.
        assertEquals(Arrays.asList(BAR, BAR, HOTEL, GINO, NAVIGLI, GINO + " - Sesto"), names(clients));
        View navigli = rows(clients.findViewById(R.id.listClient)).get(4);
        assertEquals("C002-D01", text(navigli, R.id.code));
        assertEquals("Piva: 09876543210", text(navigli, R.id.piva));
        // The second BAR row belongs to company 2, which the row shows as "R"; open() below relies
        // on the same "C"/"R" mapping.
        assertEquals("R", text(rows(clients.findViewById(R.id.listClient)).get(1), R.id.ditta));

        shadowOf(clients).clickMenuItem(R.id.search);
        assertEquals(View.VISIBLE, clients.findViewById(R.id.toolbarSearch).getVisibility());
        // Name search is case-insensitive here: "gino" finds the main record and both
        // destinations, three rows.
        assertEquals(3, search(clients, "gino", "").size());
        assertEquals(Arrays.asList(BAR, BAR), search(clients, "", "Roma"));
        assertEquals(Arrays.asList(GINO + " - Sesto"), search(clients, "Gino", "Viale Italia"));
        // A search with no match gives an empty list, not an error.
        assertEquals(new ArrayList<String>(), search(clients, "Pizzeria", ""));
        clients.hideSearch(null);
        assertEquals(View.GONE, clients.findViewById(R.id.toolbarSearch).getVisibility());

        shadowOf(clients).clickMenuItem(R.id.sync);
        ShadowLooper.idleMainLooper();
        // Two getDataClient calls were recorded: the download on first open and the one made by
        // the sync item; the list still has six rows afterwards.
        assertEquals(2, Server.recorded("getDataClient").length());
        assertEquals(6, names(clients).size());

        ActivityDetailClient detail = open(clients, HOTEL, "2");
        assertEquals(HOTEL, text(detail, R.id.titlePage));
        // The detail screen receives the client's price list code as an extra; L1 is the one the
        // seed data gives the hotel.
        assertEquals("L1", detail.getIntent().getStringExtra("codeListino"));
    }

    /** The detail refreshes the price list and the open delivery-note totals; each entry opens its screen. */
    @Test
    public void clientDetailRefreshesItsDataAndOpensEachEntry() throws Exception {
        ActivityDetailClient detail = detail(BAR, "1");
        assertEquals(BAR, text(detail, R.id.titlePage));
        // Opening the detail refreshed the client's price list into the local listini table (eight
        // rows for C001) and the open totals into the client table, as the next checks read back.
        assertEquals(8, count("SELECT * FROM listini WHERE client_code = 'C001'"));
        assertEquals("10.000", value("SELECT sconto FROM listini WHERE key = 'CAF01'"));
        assertEquals("204.50", value("SELECT sospeso_comar FROM client WHERE client_code = 'C001' AND ditta = '1'"));
        assertEquals("45.00", value("SELECT sospeso_rent FROM client WHERE client_code = 'C001' AND ditta = '1'"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.newOrder).getVisibility());

        detail.listini(null);
        AppHarness.next(detail, ActivityListiniClient.class);
        detail.sconti(null);
        AppHarness.next(detail, ActivityScontiCliente.class);
        detail.sospesi(null);
        // The open-items dialog offers two entries; each click below starts its own screen from
        // the detail.
        AlertDialog openItems = dialog();
        openItems.findViewById(R.id.after).performClick();
        AppHarness.next(detail, ActivityCurrentSuspended.class);
        openItems.findViewById(R.id.fatture).performClick();
        AppHarness.next(detail, ActivityFatture.class);
        detail.activityStore(null);
        ActivityStore store = AppHarness.next(detail, ActivityStore.class);
        // A search that matches no article shows an empty list.
        ((EditText) store.findViewById(R.id.searchCode)).setText("ZZZ");
        // search reads the code field and fills the list; with "ZZZ" the adapter has no rows.
        store.search(null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows(store.findViewById(R.id.listArticle)).size());
        detail.history(null);
        AppHarness.next(detail, ActivityHistory.class);
        // newOrder is given the button view itself.
        detail.newOrder(detail.findViewById(R.id.newOrder));
        AppHarness.next(detail, ActivityNewOrder.class);
        detail.orderHistory(null);
        AppHarness.next(detail, ActivityPastOrder.class);

        // The main record of a client with destinations takes no order: its destinations do.
        assertEquals(View.GONE, detail(GINO, "1").findViewById(R.id.newOrder).getVisibility());
        // A destination of the same client shows the new-order button again.
        assertEquals(View.VISIBLE, detail(NAVIGLI, "1").findViewById(R.id.newOrder).getVisibility());
    }

    /** The order's header, articles from the picker merged by code, totals, a gift, a row removed. */
    @Test
    public void newOrderMergesArticlesTotalsGiftsAndRemovesRows() throws Exception {
        ActivityNewOrder order = order(BAR, "1");
        assertEquals(BAR, text(order, R.id.titlePage));
        assertEquals("Contanti", text(order, R.id.pagamento));
        // Quantities of the same code from separate picker visits merge: 2 + 1 caffe become one
        // row of 3.
        add(order, "1-CAF01", "2", "1-ACQ01", "3");
        add(order, "1-CAF01", "1");
        List<View> rows = rows(order.findViewById(R.id.listToOrder));
        assertEquals(2, rows.size());
        // 17,01 is the client's price: 18,90 less the 10% discount stored for CAF01.
        assertEquals("3 x 17,01 €", text(rows.get(0), R.id.quantityPrice));
        assertEquals("3 x 3,50 €", text(rows.get(1), R.id.quantityPrice));
        // Caffe 3 x 18,90 less 10% = 51,03; water 10,50; VAT 22%.
        assertTotals(order, "61,53 €", "75,07 €", "75,07 €", "0,00 €");
        // Colli counts units, 3 caffe + 3 waters = 6.
        assertEquals("Colli: 6", text(order, R.id.colli));

        // One of the three waters is a gift with VAT: it leaves the net, not the VAT.
        rows.get(1).findViewById(R.id.gift).performClick();
        // Selecting the second spinner entry picks the gift kind that keeps VAT; the dialog's
        // field then takes the gift quantity.
        AlertDialog gift = dialog();
        ((android.widget.Spinner) gift.findViewById(R.id.spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) gift.findViewById(R.id.quantita)).setText("1");
        gift.findViewById(R.id.check).performClick();
        // The water at 3,50 leaves the net: 61,53 − 3,50 = 58,03; gross is 58,03 × 1,22 = 70,80
        // plus the gift's VAT 0,77 = 71,57.
        assertTotals(order, "58,03 €", "71,57 €", "71,57 €", "0,00 €");

        // A long click on the caffe row opens a confirmation; its check button removes the row.
        rows(order.findViewById(R.id.listToOrder)).get(0).findViewById(R.id.row).performLongClick();
        dialog().findViewById(R.id.check).performClick();
        assertEquals(1, rows(order.findViewById(R.id.listToOrder)).size());
        // Two paid waters: net 7,00, gross 7,00 × 1,22 = 8,54 plus the gift's 0,77 VAT = 9,31;
        // colli still counts the gift water, 3.
        assertTotals(order, "7,00 €", "9,31 €", "9,31 €", "0,00 €");
        assertEquals("Colli: 3", text(order, R.id.colli));

        // Reopened, the gift field holds 1; typing 2 over it makes two of the three waters gifts.
        rows(order.findViewById(R.id.listToOrder)).get(0).findViewById(R.id.gift).performClick();
        gift = dialog();
        ShadowLooper.idleMainLooper();
        EditText field = gift.findViewById(R.id.quantita);
        assertEquals("1", field.getText().toString());
        // Replacing the text in place, rather than setText, mimics typing over the shown 1.
        field.getText().replace(0, 1, "2");
        gift.findViewById(R.id.check).performClick();
        // With two gifts: net 3,50, gross 3,50 × 1,22 = 4,27 plus 2 × 0,77 = 5,81.
        assertTotals(order, "3,50 €", "5,81 €", "5,81 €", "0,00 €");

        // Back from the picker brings no data: the order stays as it is.
        order.findViewById(R.id.fabAdd).performClick();
        // A cancelled result with a null intent must leave the order untouched rather than fail on
        // missing data.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        assertEquals(1, rows(order.findViewById(R.id.listToOrder)).size());
    }

    /** The van's articles priced for the client, the quantity limits, search, and the not-for-sale rule. */
    @Test
    public void pickerListsPricesLimitsSearchesAndRefusesValuedGoodsToG3() throws Exception {
        // Marks the third entry of price list L1 as valued before the picker loads it.
        seed(data -> data.getJSONObject("listini").getJSONArray("L1").getJSONObject(2).put("VALORIZZATO", "true"));
        ActivityNewOrder order = order(HOTEL, "2");
        order.findViewById(R.id.fabAdd).performClick();
        ActivitySelectItem picker = AppHarness.open(ActivitySelectItem.class, shadowOf(order).getNextStartedActivity());
        // Van A01 less the detergent (no price for this client), most bought first.
        assertEquals(Arrays.asList("1-PAS01", "1-ACQ01", "1-ACQ02", "1-CAF01", "1-BIS01", "2-MAC01"), codes(picker));
        // The row shows van stock, then the quantity already taken in brackets, then the client's
        // price.
        assertEquals("24 (0) x 3,50 €", text(row(picker, "1-ACQ01"), R.id.quantitaPrice));

        // Caffe is a valued Comar article: not for sale to a G3 client.
        row(picker, "1-CAF01").findViewById(R.id.select).performClick();
        assertEquals(picker.getString(R.string.NOT_SELL), AppHarness.toast());
        // The refused tick is undone, so the checkbox ends unchecked.
        assertFalse(((android.widget.CheckBox) row(picker, "1-CAF01").findViewById(R.id.select)).isChecked());

        row(picker, "1-ACQ01").findViewById(R.id.select).performClick();
        AlertDialog quantity = dialog();
        EditText field = quantity.findViewById(R.id.quantita);
        field.setText("25");
        // 25 is more than the 24 in the van, so the field refuses the input and stays empty.
        assertEquals("", field.getText().toString());
        quantity.findViewById(R.id.check).performClick();
        // Confirming an empty quantity does not close the dialog with zero; it shows a toast
        // asking for a quantity.
        assertEquals(picker.getString(R.string.INSERT_QUANTITA), AppHarness.toast());
        field.setText("24");
        quantity.findViewById(R.id.check).performClick();
        // Taking all 24 moves them from stock to the bracketed figure: "0 (24)".
        assertEquals("0 (24) x 3,50 €", text(row(picker, "1-ACQ01"), R.id.quantitaPrice));
        // Unticking asks: keep (annulla) or remove (close).
        row(picker, "1-ACQ01").findViewById(R.id.select).performClick();
        dialog().findViewById(R.id.annulla).performClick();
        // Annulla keeps the selection, so one article is still held for the order.
        assertEquals(1, picker.modelArticleItemToOrder.size());
        row(picker, "1-ACQ01").findViewById(R.id.select).performClick();
        dialog().findViewById(R.id.close).performClick();
        assertEquals(0, picker.modelArticleItemToOrder.size());

        // The toolbar item shows the search fields that find() fills.
        shadowOf(picker).clickMenuItem(R.id.changeToolbar);
        assertEquals(Arrays.asList("1-CAF01"), find(picker, "1-CAF01", ""));
        assertEquals(Arrays.asList("1-ACQ01", "1-ACQ02"), find(picker, "", "acqua"));
        // Code and description filters combine: "1-ACQ" matches both waters, "frizzante" keeps
        // only one.
        assertEquals(Arrays.asList("1-ACQ02"), find(picker, "1-ACQ", "frizzante"));
        assertEquals(new ArrayList<String>(), find(picker, "", "birra"));
    }

    /** A past document's items, picked with their quantities, join the order at the client's prices. */
    @Test
    public void pastOrderItemsJoinTheOrderAtTheClientsPrices() throws Exception {
        // Document 40 lists the discounted caffe before the water, and last an article no longer sold.
        seed(data -> {
            // Swaps the first two items of the first past document and appends an article code the
            // picker no longer offers.
            JSONArray items = data.getJSONArray("pastOrders").getJSONObject(0).getJSONArray("items");
            data.getJSONArray("pastOrders").getJSONObject(0).put("items", new JSONArray().put(items.get(1))
                    .put(items.get(0)).put(new JSONObject().put("code", "1-OLD99").put("qty", 1).put("price", 1)));
        });
        ActivityNewOrder order = order(BAR, "1");
        shadowOf(order).clickMenuItem(R.id.oldOrder);
        Intent request = shadowOf(order).getNextStartedActivity();
        ActivityPastOrder past = AppHarness.open(ActivityPastOrder.class, request);
        List<View> documents = rows(past.findViewById(R.id.listPastOrder));
        // The list shows one row per document line, four here, the first being document 40's
        // caffe.
        assertEquals(4, documents.size());
        assertEquals("40", text(documents.get(0), R.id.numero));
        assertEquals("CAF01", text(documents.get(0), R.id.codArticle));
        documents.get(0).findViewById(R.id.rowItem).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a document changes the title to its number and date and opens the items dialog.
        assertEquals("Documento numero 40 del 10/04/2024", text(past, R.id.titlePage));
        AlertDialog document = dialog();
        ListView items = document.findViewById(R.id.listPastOrderItem);
        // Only two items are offered: the appended 1-OLD99 has no current article and is left out.
        assertEquals(2, rows(items).size());
        // The price shown is the client's current one, 17,01, not the 1 stored in the past
        // document.
        assertTrue(text(rows(items).get(0), R.id.txtQuantitaPrice).endsWith(" (0) x 17,01 €"));
        quantity(rows(items).get(0), "2");
        quantity(rows(items).get(1), "1");
        document.findViewById(R.id.aggiugni).performClick();
        // Hands the past-order screen's result to the order as Android would on return.
        shadowOf(order).receiveResult(request, shadowOf(past).getResultCode(), shadowOf(past).getResultIntent());
        // Caffe 2 x 18,90 less 10% = 34,02; water 3,50.
        assertTotals(order, "37,52 €", "45,77 €", "45,77 €", "0,00 €");
    }

    /**
     * Ticks a row and types its quantity in the dialog that opens; used for picker and
     * past-document rows alike.
     */
    private static void quantity(View row, String qty) {
        row.findViewById(R.id.select).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.quantita)).setText(qty);
        dialog.findViewById(R.id.check).performClick();
    }

    /**
     * A deposit for Comar only, the signature, the next numbers, one delivery note per company
     * printed and saved, then the second copy.
     */
    @Test
    public void confirmedOrderIsSignedPrintedSavedAndCopied() throws Exception {
        ActivityNewOrder order = order(NAVIGLI, "1");
        add(order, "1-CAF01", "2", "2-MAC01", "1");
        confirmWithDeposit(order, R.id.accontoComar, "20,00");
        // Waits on the print thread: both sales reach the server before the second print's closing
        // toast appears.
        AppHarness.waitFor(() -> recorded("sellFromAgentReview").length() == 2);
        AppHarness.waitFor(() -> "FINE DELLA SECONDA STAMPA".equals(ShadowToast.getTextOfLatestToast()));

        List<String> labels = AppHarness.labels();
        assertEquals(2, labels.size());
        // Each label file holds the two documents of one print pass, split on the ZPL end marker
        // ^XZ; the first file is the first print, the second the copy.
        String[] first = labels.get(0).split("\\^XZ"), copy = labels.get(1).split("\\^XZ");
        String comar = first[0], rent = first[1];
        assertLastLineOnLabel(comar);
        assertTrue(comar.contains("^FDNum 42/"));
        assertTrue(comar.contains("^FDSpett.le Ristorante Da Gino Srl^FS"));
        assertTrue(comar.contains("^FDCod cliente: C002^FS"));
        assertTrue(comar.contains("^FDSpett.le Ristorante Da Gino Srl - Sede Navigli^FS"));
        assertTrue(comar.contains("^FDCaffe in grani 1kg^FS"));
        assertEquals("20,00", field(comar, "Incasso Imm."));
        // The Comar document's total is 20,00 paid now plus 22,70 left to pay, 42,70.
        assertEquals("22,70", field(comar, "Residuo a pagare."));
        assertTrue(rent.contains("^FDNum 13/"));
        assertTrue(rent.contains("^FDNoleggio macchina caffe espresso^FS"));
        // The deposit was entered for Comar only, so the rental document collects nothing and
        // shows its whole total as residual.
        assertEquals("0,00", field(rent, "Incasso Imm."));
        assertEquals("48,80", field(rent, "Totale documento"));
        // The copy prints the two documents in the reverse order of the first pass.
        assertEquals(Arrays.asList(first[1], first[0]), Arrays.asList(copy).subList(0, 2));

        JSONArray sales = recorded("sellFromAgentReview");
        assertEquals("1", sales.getJSONObject(0).getString("codeDitta"));
        assertEquals("42", sales.getJSONObject(0).getString("numero"));
        // The sale records the destination code D01 of the Navigli row, not just the client C002.
        assertEquals("D01", sales.getJSONObject(0).getString("codeDest"));
        assertEquals("13", sales.getJSONObject(1).getString("numero"));
        JSONObject data = Server.data();
        JSONArray history = data.getJSONArray("history");
        assertEquals(5, history.length());
        // History now holds five entries; the last two stored labels joined give exactly the first
        // label file.
        assertEquals(labels.get(0), history.getJSONObject(3).getString("zpl") + history.getJSONObject(4).getString("zpl"));
        // The van's stock on the server drops after the sale: caffe to 8 and the one coffee
        // machine to 0.
        assertEquals("8", van(data, "1-CAF01"));
        assertEquals("0", van(data, "2-MAC01"));
        // The agent's local counters now hold the numbers just used, 42 for Comar and 13 for Rent.
        assertEquals("42", value("SELECT max_num_comar FROM agent"));
        assertEquals("13", value("SELECT max_num_rent FROM agent"));
        // article_sell counts units sold: the two caffe of this order.
        assertEquals("2", value("SELECT article_sell FROM article WHERE key_articolo = '1-CAF01' LIMIT 1"));
    }

    /**
     * Confirming stops with a message on an empty order, without a paired printer, or on an
     * unsigned pad; with Bluetooth off it asks to turn it on. The deposit dialog offers the totals.
     */
    @Test
    public void confirmStopsWithoutArticlesPrinterBluetoothOrSignature() throws Exception {
        ActivityNewOrder order = order(BAR, "1");
        shadowOf(order).clickMenuItem(R.id.sendOrder);
        // An order with no rows stops at once with a toast.
        assertEquals(order.getString(R.string.NO_ITEMO_ORDER), AppHarness.toast());
        add(order, "1-PAS01", "10");

        shadowOf(order).clickMenuItem(R.id.sendOrder);
        // The check button of the first dialog leads to the deposit dialog.
        dialog().findViewById(R.id.check).performClick();
        AlertDialog deposit = dialog();
        TextInputLayout comar = deposit.findViewById(R.id.accontoComar), rent = deposit.findViewById(R.id.accontoRent);
        assertEquals("Acconto Comar su 9,88 €", comar.getHint().toString());
        // The rental field is disabled because the order has no Rent rows; 9,88 is the whole Comar
        // total.
        assertFalse(rent.isEnabled());
        deposit.findViewById(R.id.pagaTutto).performClick();
        // Pay-all copies the Comar total into its field in the same format as the hint.
        assertEquals("9,88", comar.getEditText().getText().toString());
        // With no printer paired, the next step stops with this toast.
        assertEquals(order.getString(R.string.NONE_PRINTER), AppHarness.toast());

        AppHarness.pairPrinter();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(order).clickMenuItem(R.id.sendOrder);
        // Close on the first dialog goes on without a deposit; with Bluetooth off, the order
        // starts the system's request to enable it.
        dialog().findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(order).getNextStartedActivityForResult().intent.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(order).clickMenuItem(R.id.sendOrder);
        dialog().findViewById(R.id.close).performClick();
        // Confirming an untouched signature pad refuses with this message.
        dialog().findViewById(R.id.button).performClick();
        assertEquals("Per proseguire è necessario apporre una firma!", AppHarness.toast());
        // None of these stops sent a sale to the server.
        assertEquals(0, recorded("sellFromAgentReview").length());
    }

    /**
     * A G3 client's valued rental taken from a past document prints as a priced value document;
     * with no Rent document on the server yet, it is numbered from the agent's own last number.
     */
    @Test
    public void valuedRentalForG3ClientIsPricedAndNumberedWithoutServerRentDocuments() throws Exception {
        seed(data -> {
            // Zeroes the last Rent number on the seeded agent and puts the past rental under agent
            // A02, so A01 has no Rent document on the server.
            data.getJSONArray("agents").getJSONObject(0).getJSONObject("lastDoc").put("2", 0);
            pastRental(data, "A02");
        });
        ActivityNewOrder order = order(HOTEL, "2");
        addPastRental(order);
        // 45,00 plus 10% gives 49,50, all counted under Rent.
        assertTotals(order, "45,00 €", "49,50 €", "0,00 €", "49,50 €");

        AppHarness.pairPrinter();
        shadowOf(order).clickMenuItem(R.id.sendOrder);
        dialog().findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        sign();
        AppHarness.waitFor(() -> "FINE DELLA SECONDA STAMPA".equals(ShadowToast.getTextOfLatestToast()));
        String label = AppHarness.labels().get(0);
        // The number is 1 of the current year, since no earlier Rent number exists.
        assertEquals("Num 1/" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), field(label, "Documento di trasporto"));
        assertEquals("45,00", field(label, "Tot. Imponibile"));
        JSONObject sale = recorded("sellFromAgentReview").getJSONObject(0);
        assertEquals("1", sale.getString("numero"));
        // The sale's head flags the document as valued.
        assertTrue(sale.getJSONObject("sell").getJSONObject("head").getBoolean("valorizzato"));
    }

    /**
     * A G3 client's deposit is asked on the company's goods and valued rows together: the goods
     * document takes it first and the value document only what is left.
     */
    @Test
    public void depositPaysTheGoodsDocumentFirstAndTheValueDocumentTheRest() throws Exception {
        seed(data -> {
            // Sets the eighth L1 entry as not valued and copies the ninth article into van A01, so
            // the client can buy it as goods.
            data.getJSONObject("listini").getJSONArray("L1").getJSONObject(7).put("VALORIZZATO", "false");
            data.getJSONArray("articles").put(new JSONObject(data.getJSONArray("articles").getJSONObject(8).toString()).put("deposito", "A01"));
            pastRental(data, "A01");
        });
        ActivityNewOrder order = order(HOTEL, "2");
        add(order, "2-FRI01", "1");
        addPastRental(order);
        // 30,00 of goods plus the 45,00 rental; gross 82,50, of which the value document is 49,50
        // and the goods 33,00.
        assertTotals(order, "75,00 €", "82,50 €", "0,00 €", "82,50 €");

        confirmWithDeposit(order, R.id.accontoRent, "40,00");
        AppHarness.waitFor(() -> "FINE DELLA SECONDA STAMPA".equals(ShadowToast.getTextOfLatestToast()));
        // The value document is the second in the first label file.
        String value = AppHarness.labels().get(0).split("\\^XZ")[1];
        assertEquals("7,00", field(value, "Incasso Imm."));
        // 40,00 covers the goods' 33,00 first; the rest, 7,00, goes to the value document: 49,50 −
        // 7,00 = 42,50 left.
        assertEquals("42,50", field(value, "Residuo a pagare."));
        JSONArray sales = recorded("sellFromAgentReview");
        // The first sale's head records the whole 40,00 entered, the second only the 7,00 carried
        // over.
        assertEquals(40.0, sales.getJSONObject(0).getJSONObject("sell").getJSONObject("head").getDouble("acconto"), 0.001);
        assertEquals(7.0, sales.getJSONObject(1).getJSONObject("sell").getJSONObject("head").getDouble("acconto"), 0.001);
    }

    /** The client's delivery notes, filtered by a date from the picker; a tap reprints the stored label. */
    @Test
    public void historyListsFiltersAndReprintsAStoredDeliveryNote() throws Exception {
        ActivityDetailClient detail = detail(BAR, "1");
        detail.history(null);
        ActivityHistory history = AppHarness.next(detail, ActivityHistory.class);
        List<View> rows = rows(history.findViewById(R.id.listHistory));
        // The client has two stored delivery notes; the first row belongs to company 2, shown as
        // "R".
        assertEquals(2, rows.size());
        assertEquals("R", text(rows.get(0), R.id.ditta));
        assertEquals("DDT n° 40", text(rows.get(1), R.id.numero));
        assertEquals("10/04/2024", text(rows.get(1), R.id.data));

        TextInputLayout date = history.findViewById(R.id.ddtDate);
        // The field's start icon opens a DatePickerDialog.
        date.findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based: 3 is April, so the field shows 10/04/2024.
        picker.updateDate(2024, 3, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("10/04/2024", date.getEditText().getText().toString());
        history.search(null);
        ShadowLooper.idleMainLooper();
        // The first getHistoryDDT call was made on opening; the second carries the date from the
        // field.
        assertEquals("10/04/2024", recorded("getHistoryDDT").getJSONObject(1).getString("dataDDT"));
        assertEquals(2, rows(history.findViewById(R.id.listHistory)).size());
        date.getEditText().setText("09/04/2024");
        history.search(null);
        // A date with no notes shows a toast; AppHarness.toast idles the looper before reading it.
        assertEquals(history.getString(R.string.NONE_HISTORY), AppHarness.toast());

        // Reprinting stops without a paired printer, then succeeds once one is paired.
        rows.get(1).findViewById(R.id.itemRow).performClick();
        assertEquals(history.getString(R.string.NONE_PRINTER), AppHarness.toast());
        AppHarness.pairPrinter();
        rows.get(1).findViewById(R.id.itemRow).performClick();
        String stored = Server.data().getJSONArray("history").getJSONObject(0).getString("zpl");
        // printed waits until one label arrived and the progress dialog closed; the label is the
        // history entry's stored ZPL, unchanged.
        assertEquals(Arrays.asList(stored), AppHarness.printed(1));
    }

    // ------------------------------------------------------------------------------------------ helpers

    interface Edit {
        /**
         * Unlike Consumer, lets the edits throw the JSONException that org.json methods declare.
         */
        void apply(JSONObject data) throws Exception;
    }

    /** Reseeds the backend stand-in from its data file changed by edit: server-side state no screen sets. */
    private static void seed(Edit edit) throws Exception {
        // Edits start from the default data file each time, so edits from two seed calls never add
        // up.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        edit.apply(data);
        File file = new File("target/area-b-data.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("comar.server.data", file.getPath());
        try {
            // reset reads the file named by comar.server.data; clearing the property in finally
            // makes the next test's start() load the default file again, even if reset fails.
            Server.reset();
        } finally {
            System.clearProperty("comar.server.data");
        }
    }

    /**
     * Turns the checked JSONException into an AssertionError so waitFor's BooleanSupplier lambdas
     * can call it.
     */
    private static JSONArray recorded(String kind) {
        try {
            return Server.recorded(kind);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Scans the server's article list for the row of van A01 with this code and returns its stock
     * as text, or null if absent.
     */
    private static String van(JSONObject data, String code) throws Exception {
        JSONArray articles = data.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            JSONObject a = articles.getJSONObject(i);
            if (a.getString("deposito").equals("A01") && a.getString("_KEYARTICOLO").equals(code)) return a.getString("quantita");
        }
        return null;
    }

    /** The value printed after a caption of the label. */
    private static String field(String label, String caption) {
        // Finds the caption field, then the first ^FD after it. For "^FDIncasso
        // Imm.^FS^FO..^FD20,00^FS" it returns "20,00".
        int at = label.indexOf("^FD", label.indexOf("^FD" + caption + "^FS") + 3);
        return label.substring(at + 3, label.indexOf("^FS", at));
    }

    /** The label's length (^LL) takes in its last line, which lies one row below the line before it. */
    private static void assertLastLineOnLabel(String label) {
        // Pulls the label length from "^XA ^LL<n>^" and the y positions from the ^FO110 fields of
        // the two closing lines.
        int length = Integer.parseInt(label.replaceAll("(?s)\\^XA \\^LL(\\d+)\\^.*", "$1"));
        int before = Integer.parseInt(label.replaceAll("(?s).*\\^FO110,(\\d+)\\^FDASSOLVE.*", "$1"));
        int last = Integer.parseInt(label.replaceAll("(?s).*\\^FO110,(\\d+)\\^FDCON LE MODIFICAZIONI.*", "$1"));
        // Lines are 12 dots apart, and the last one must lie inside the label's length.
        assertEquals(before + 12, last);
        assertTrue(last + " on ^LL" + length, last < length);
    }

    /** Pairs the printer, confirms the order, enters the deposit in the given field and signs. */
    private static void confirmWithDeposit(ActivityNewOrder order, int field, String amount) {
        // Pairing also turns Bluetooth on, so the flow reaches the deposit dialog and then the
        // signature.
        AppHarness.pairPrinter();
        shadowOf(order).clickMenuItem(R.id.sendOrder);
        dialog().findViewById(R.id.check).performClick();
        AlertDialog deposit = dialog();
        ((TextInputLayout) deposit.findViewById(field)).getEditText().setText(amount);
        deposit.findViewById(R.id.check).performClick();
        // Lets the signature dialog, posted after the deposit dialog, open before sign() looks for
        // it.
        ShadowLooper.idleMainLooper();
        sign();
    }

    /** Signs the pad of the signature dialog and confirms. */
    private static void sign() {
        AlertDialog sign = dialog();
        SimpleDrawingView pad = sign.findViewById(R.id.simpleDrawingView1);
        // One stroke, a down and a move, is enough to mark the pad as signed.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 120, 0));
        sign.findViewById(R.id.button).performClick();
    }

    private static void assertTotals(ActivityNewOrder order, String net, String gross, String comar, String rent) {
        // Order of the values: net, gross, Comar share, Rent share.
        assertEquals(Arrays.asList(net, gross, comar, rent), Arrays.asList(text(order, R.id.totOrdImp),
                text(order, R.id.totOrd), text(order, R.id.totComar), text(order, R.id.totRent)));
    }

    /** A past Rent document of Hotel Bellavista under the given agent: one valued coffee machine rental at 45,00. */
    private static void pastRental(JSONObject data, String agent) throws Exception {
        // Document 2 of company 2, type CLI-DDTAGEG3, with one line: a coffee machine at 45, one
        // unit.
        data.getJSONArray("pastOrders").put(new JSONObject().put("agent", agent).put("client", "C003")
                .put("dest", "null").put("ditta", "2").put("typeDoc", "CLI-DDTAGEG3").put("numero", "2")
                .put("date", "20/03/2024").put("items", new JSONArray().put(new JSONObject()
                        .put("code", "2-MAC01").put("qty", 1).put("price", 45))));
    }

    /** Takes the one item of the client's first past document into the order, one unit. */
    private static void addPastRental(ActivityNewOrder order) {
        // Opens the past-orders screen for a result, takes its first document's only item and
        // hands the result back.
        shadowOf(order).clickMenuItem(R.id.oldOrder);
        Intent request = shadowOf(order).getNextStartedActivity();
        ActivityPastOrder past = AppHarness.open(ActivityPastOrder.class, request);
        rows(past.findViewById(R.id.listPastOrder)).get(0).findViewById(R.id.rowItem).performClick();
        AlertDialog document = dialog();
        quantity(rows(document.findViewById(R.id.listPastOrderItem)).get(0), "1");
        document.findViewById(R.id.aggiugni).performClick();
        shadowOf(order).receiveResult(request, shadowOf(past).getResultCode(), shadowOf(past).getResultIntent());
    }

    /** Adds articles with the picker (code, quantity, ...) and confirms the selection. */
    private static void add(ActivityNewOrder order, String... codeAndQuantity) {
        // Arguments come in pairs of code and quantity; an odd count would index past the array.
        order.findViewById(R.id.fabAdd).performClick();
        Intent request = shadowOf(order).getNextStartedActivity();
        ActivitySelectItem picker = AppHarness.open(ActivitySelectItem.class, request);
        for (int i = 0; i < codeAndQuantity.length; i += 2) quantity(row(picker, codeAndQuantity[i]), codeAndQuantity[i + 1]);
        shadowOf(picker).clickMenuItem(R.id.confirm);
        // The picker's confirm item sets its result, which is handed back to the order here.
        shadowOf(order).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Looks up a picker row by its shown code and fails the test when none matches.
     */
    private static View row(ActivitySelectItem picker, String code) {
        for (View row : rows(picker.findViewById(R.id.listArticle)))
            if (text(row, R.id.codArticle).equals(code)) return row;
        throw new AssertionError("no article " + code);
    }

    private static List<String> codes(ActivitySelectItem picker) {
        List<String> codes = new ArrayList<>();
        for (View row : rows(picker.findViewById(R.id.listArticle))) codes.add(text(row, R.id.codArticle));
        return codes;
    }

    /**
     * Sets both filter fields at once; an empty field here is simply left blank.
     */
    private static List<String> find(ActivitySelectItem picker, String code, String description) {
        ((EditText) picker.findViewById(R.id.searchCode)).setText(code);
        ((EditText) picker.findViewById(R.id.searchDesc)).setText(description);
        picker.search(null);
        ShadowLooper.idleMainLooper();
        return codes(picker);
    }

    /**
     * Each call logs in afresh and walks home, client list, detail, new order.
     */
    private static ActivityNewOrder order(String name, String ditta) {
        ActivityDetailClient detail = detail(name, ditta);
        detail.newOrder(detail.findViewById(R.id.newOrder));
        return AppHarness.next(detail, ActivityNewOrder.class);
    }

    private static ActivityDetailClient detail(String name, String ditta) {
        ActivityMain home = AppHarness.home();
        home.activityClient(null);
        return open(AppHarness.next(home, ActivityClient.class), name, ditta);
    }

    /**
     * Matches name and company: "1" is shown as "C", any other value as "R".
     */
    private static ActivityDetailClient open(ActivityClient clients, String name, String ditta) {
        for (View row : rows(clients.findViewById(R.id.listClient)))
            if (text(row, R.id.ragSocClient).equals(name) && text(row, R.id.ditta).equals(ditta.equals("1") ? "C" : "R")) {
                row.findViewById(R.id.rowItem).performClick();
                return AppHarness.next(clients, ActivityDetailClient.class);
            }
        throw new AssertionError("no client " + name);
    }

    /**
     * Sets both search fields, runs the search and returns the names the list then shows.
     */
    private static List<String> search(ActivityClient clients, String name, String address) {
        ((EditText) clients.findViewById(R.id.searchRagSoc)).setText(name);
        ((EditText) clients.findViewById(R.id.searchIndirizzo)).setText(address);
        clients.search(null);
        ShadowLooper.idleMainLooper();
        return names(clients);
    }

    private static List<String> names(ActivityClient clients) {
        List<String> names = new ArrayList<>();
        for (View row : rows(clients.findViewById(R.id.listClient))) names.add(text(row, R.id.ragSocClient));
        return names;
    }

    /** The rows the list's adapter draws. */
    private static List<View> rows(ListView list) {
        // Asks the adapter for a fresh view of every position; an unset adapter gives an empty
        // list.
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    private static AlertDialog dialog() {
        // Idles first so a dialog posted to the main thread is shown before taking the latest one.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int count(String sql) {
        // Reads the app's own database directly, outside any screen.
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    private static String value(String sql) {
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            // First column of the first row, or null when the query returns nothing.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
