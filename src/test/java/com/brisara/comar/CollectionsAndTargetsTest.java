/*
 * Robolectric tests that drive the app's collection, invoice, old open item, XE document, daily
 * summary and sales target screens from the home activity. They check the rows, totals, toasts and
 * printed labels on screen, and what the Server holds or recorded afterwards. Most tests reach a
 * screen through fromClientDetail or openItems. collect ticks rows and answers the amount dialog,
 * and confirm accepts the final dialog and runs the main looper so the send can finish. Expected
 * target figures are not fixed in the tests: seeded sums them from the Server's target rows, and
 * euro and slice format them the way each screen does.
 */
package com.brisara.comar;

import static com.brisara.comar.AppHarness.dialog;
import static com.brisara.comar.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import comar.server.Server;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A client's open delivery notes and invoices (collection, invoice statement), old open
 * items, the XE transport document, the daily summary, and the sales targets with their charts.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsAndTargetsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from AppHarness's start state and not from
        // what an earlier test sent or stored.
        AppHarness.start();
    }

    /** One delivery note collected in part, the partly paid one in full ("all" is what remains), sent. */
    @Test
    public void openDeliveryNotesCollectedAndSent() throws Exception {
        // The R.id.after card of the client's Sospesi dialog opens the delivery notes screen.
        ActivityCurrentSuspended notes = fromClientDetail(AppHarness.home(), R.id.after, ActivityCurrentSuspended.class);
        ListView list = notes.findViewById(R.id.listSospesi);
        assertEquals("DDT Bar Centrale di Rossi Paolo", text(notes, R.id.titlePage));
        // Each row joins number, company and amount with single spaces, and the total below is
        // their sum: 150,00 + 54,50 + 45,00 = 249,50.
        assertEquals(Arrays.asList("DDT n° 38 C 150,00 €", "DDT n° 39 C 54,50 €", "DDT n° 11 R 45,00 €"),
                rows(list, R.id.ndoc, R.id.ditta, R.id.toDoc));
        assertEquals("249,50 €", text(notes, R.id.totOrd));

        // Row 0 takes 20.50 and row 1 takes "all", its 54,50. That gives the 20,50 + 54,50 = 75,00
        // asked about in the confirmation dialog.
        collect(list, 0, "20.50");
        collect(list, 1, null);
        shadowOf(notes).clickMenuItem(R.id.send);
        assertEquals("Totale incassato: 75,00 €. Continuare?", ((TextView) dialog().findViewById(R.id.alert_poweroff)).getText().toString());
        confirm();

        // A successful send shows a toast and opens the client detail with fromClient set to
        // "fromSospesi".
        assertEquals(notes.getString(R.string.SOSPESI_INVIATI), AppHarness.toast());
        assertEquals("fromSospesi", AppHarness.next(notes, ActivityDetailClient.class).getIntent().getStringExtra("fromClient"));
        // The amounts stored by the send are read back in row order.
        JSONArray stored = Server.data().getJSONArray("openDdt");
        assertEquals("20.50", stored.getJSONObject(0).getString("IMPORTO"));
        assertEquals("84.50", stored.getJSONObject(1).getString("IMPORTO"));
    }

    /**
     * The selection rules: no amount and no "all" selects nothing; unticking drops a row; with
     * nothing selected nothing is sent; a note paid in full leaves the list, a part-paid one shows
     * what remains.
     */
    @Test
    public void deliveryNoteSelectionRules() throws Exception {
        ActivityCurrentSuspended notes = fromClientDetail(AppHarness.home(), R.id.after, ActivityCurrentSuspended.class);
        ListView list = notes.findViewById(R.id.listSospesi);
        // An empty amount with "all" not pressed is refused with a toast. The amount dialog stays
        // open, so it must be closed by hand, and the row stays unticked.
        collect(list, 2, "");
        assertEquals(notes.getString(R.string.SELECT_ESITO), AppHarness.toast());
        dialog().findViewById(R.id.close).performClick();
        assertFalse(box(list, 2).isChecked());
        // Pressing "all" ticks the row, and clicking the box again unticks it.
        collect(list, 0, null);
        assertTrue(box(list, 0).isChecked());
        box(list, 0).performClick();
        assertFalse(box(list, 0).isChecked());
        // With no row ticked, send only shows a toast, and no manageCurrentSuspended request is
        // recorded.
        shadowOf(notes).clickMenuItem(R.id.send);
        assertEquals(notes.getString(R.string.NO_SUSPENDED_SELECTED), AppHarness.toast());
        assertEquals(0, Server.recorded("manageCurrentSuspended").length());

        // Note 38 pays 100 of 150, leaving 50,00, and note 11 pays all of its 45,00, so it leaves
        // the list. The new total is 50,00 + 54,50 = 104,50.
        collect(list, 0, "100");
        collect(list, 2, null);
        shadowOf(notes).clickMenuItem(R.id.send);
        confirm();
        // The screen is reopened from the client detail the send returned to, so the rows come
        // from fresh data.
        ActivityCurrentSuspended again = openItems(AppHarness.next(notes, ActivityDetailClient.class), R.id.after,
                ActivityCurrentSuspended.class);
        assertEquals(Arrays.asList("DDT n° 38 50,00 €", "DDT n° 39 54,50 €"),
                rows(again.findViewById(R.id.listSospesi), R.id.ndoc, R.id.toDoc));
        assertEquals("104,50 €", text(again, R.id.totOrd));
    }

    /** Open invoices listed, the statement printed, one collected in part and one in full, sent. */
    @Test
    public void openInvoicesPrintedCollectedAndSent() throws Exception {
        ActivityMain home = AppHarness.home();
        AppHarness.pairPrinter();
        // The R.id.fatture card opens the open invoices, with a paired printer in place for the
        // statement print.
        ActivityFatture invoices = fromClientDetail(home, R.id.fatture, ActivityFatture.class);
        ListView list = invoices.findViewById(R.id.listSospesi);
        assertEquals("Fatture Bar Centrale di Rossi Paolo", text(invoices, R.id.titlePage));
        // Invoice rows add the document date, and 245,60 + 90,00 = 335,60.
        assertEquals(Arrays.asList("123 15/02/2024 C 245,60 €", "31 29/02/2024 R 90,00 €"),
                rows(list, R.id.ndoc, R.id.dataDoc, R.id.ditta, R.id.toDoc));
        assertEquals("335,60 €", text(invoices, R.id.totOrd));

        // The first printed label must hold each of these ^FD fields. Amount fields are matched
        // only by their start, so nothing after the amount is checked.
        shadowOf(invoices).clickMenuItem(R.id.print);
        String label = AppHarness.printed(1).get(0);
        for (String line : new String[]{"^FDBar Centrale di Rossi Paolo^FS", "^FDTrasportatore: Mario Rossi^FS",
                "^FDFatt. 123 del 15/02/2024 - 245,60 ", "^FDTotale sospeso: 245,60 ", "^FDFatt. 31 del 29/02/2024 - 90,00 ",
                "^FDTotale sospeso: 90,00 "})
            assertTrue(line, label.contains(line));
        // With Bluetooth off the printer kept from the last print is not tried.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off, a second print produces no new label, so the printed list still has
        // exactly one.
        shadowOf(invoices).clickMenuItem(R.id.print);
        assertEquals(1, AppHarness.printed(1).size());

        // 100.60 from the first invoice plus all 90,00 of the second gives 190,60.
        collect(list, 0, "100.60");
        collect(list, 1, null);
        shadowOf(invoices).clickMenuItem(R.id.send);
        assertEquals("Totale incassato: 190,60 €. Continuare?", ((TextView) dialog().findViewById(R.id.alert_poweroff)).getText().toString());
        confirm();

        assertEquals(invoices.getString(R.string.SOSPESI_INVIATI), AppHarness.toast());
        AppHarness.next(invoices, ActivityDetailClient.class);
        // The first stored invoice keeps 245.60 − 100.60 = 145.0 as its remaining amount. The
        // second stored entry is checked only by its registration number.
        JSONArray left = Server.data().getJSONArray("invoices");
        assertEquals("2024-000123", left.getJSONObject(0).getString("EF01_NUMREG_CO99"));
        assertEquals(145.0, left.getJSONObject(0).getDouble("Residuo"), 0.001);
        assertEquals("2024-000140", left.getJSONObject(1).getString("EF01_NUMREG_CO99"));
    }

    /** With no printer paired the statement print says so, and nothing is printed. */
    @Test
    public void invoiceStatementWithoutPrinter() throws Exception {
        // No printer is paired in this test, unlike the print test above.
        ActivityFatture invoices = fromClientDetail(AppHarness.home(), R.id.fatture, ActivityFatture.class);
        shadowOf(invoices).clickMenuItem(R.id.print);
        assertEquals(invoices.getString(R.string.NONE_PRINTER), AppHarness.toast());
        // Waits for the latest dialog to close. It then checks that no label was stored and that
        // the PRINT_SOSPESI wait message was never shown.
        AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, AppHarness.labels().size());
        assertFalse(AppHarness.waited(invoices.getString(R.string.PRINT_SOSPESI)));
    }

    /** Old open items, from the client detail's "Sospesi" dialog: one collected in part, one in full, sent. */
    @Test
    public void oldOpenItemsCollectedAndSent() throws Exception {
        // The R.id.vecchi card opens the old open items, whose rows show company, item, number,
        // due date and amount.
        ActivitySospesiClienti old = fromClientDetail(AppHarness.home(), R.id.vecchi, ActivitySospesiClienti.class);
        ListView list = old.findViewById(R.id.listSospesi);
        assertEquals("Bar Centrale di Rossi Paolo", text(old, R.id.titlePage));
        assertEquals(Arrays.asList("ACME P2023-015 77 30/11/2023 80,00 €", "RENT P2023-021 19 15/01/2024 120,50 €"),
                rows(list, R.id.ditta, R.id.partita, R.id.ndoc, R.id.scaDoc, R.id.toDoc));

        // 30 of 80,00 leaves 50.00, and "all" of 120,50 leaves 0.00. Together they give the 150,50
        // shown before sending.
        collect(list, 0, "30");
        collect(list, 1, null);
        // Sending here goes through the activity's sent method directly, not through a menu item.
        old.sent(null);
        assertEquals("Totale incassato: 150,50 €. Continuare?", ((TextView) dialog().findViewById(R.id.alert_poweroff)).getText().toString());
        confirm();

        assertEquals(old.getString(R.string.SOSPESI_INVIATI), AppHarness.toast());
        assertEquals("fromSospesi", AppHarness.next(old, ActivityDetailClient.class).getIntent().getStringExtra("fromClient"));
        JSONArray stored = Server.data().getJSONArray("oldItems");
        assertEquals("50.00", stored.getJSONObject(0).getString("rimanente"));
        assertEquals("0.00", stored.getJSONObject(1).getString("rimanente"));
    }

    /** The XE transport document lists every article in the agent's van and the number of packages. */
    @Test
    public void xeTransportDocumentPrinted() throws Exception {
        ActivityMain home = AppHarness.home();
        AppHarness.pairPrinter();
        shadowOf(home).clickMenuItem(R.id.xe);
        String label = AppHarness.printed(1).get(0);
        // Only articles in depot A01 count. For example, two A01 articles with quantities 3 and 5
        // need fields "3 Cartoni" and "5 Cartoni" and a package field ^FD8^FS.
        JSONArray articles = Server.data().getJSONArray("articles");
        int packages = 0;
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            if (!article.getString("deposito").equals("A01")) continue;
            packages += article.getInt("quantita");
            for (String field : new String[]{article.getString("_KEYARTICOLO"), article.getString("Descrizione Articolo"),
                    article.getString("quantita") + " Cartoni"})
                assertTrue(field, label.contains("^FD" + field + "^FS"));
        }
        assertTrue(label.contains("^FD" + packages + "^FS"));
    }

    /** The daily summary asks the backend for the agent's day, and its wait dialog closes. */
    @Test
    public void dailySummaryRequested() throws Exception {
        ActivityMain home = AppHarness.home();
        shadowOf(home).clickMenuItem(R.id.summary);
        // Idling the main looper lets the request and the closing of the wait dialog run before
        // the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("A01", Server.recorded("printSummaryDaily").getJSONObject(0).getString("codeAgent"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The month and year figures against last year's sales raised by the growth rate, and the charts. */
    @Test
    public void targetFiguresAndCharts() throws Exception {
        ActivityTarget target = targets();
        // Calendar.MONTH counts from 0, so in March month is 2.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        assertEquals("incrementale: 25.0%", text(target, R.id.incrementale));
        assertEquals("0.00€", text(target, R.id.vendutoToday));
        // The month's actual sales are rows 0 months ago. The expected month is the same month
        // last year, 12 months ago, raised by the 25% growth rate.
        assertEquals(euro(seeded(null, 0, 0)), text(target, R.id.actualMonth));
        assertEquals(euro(seeded(null, 12, 12) * 1.25), text(target, R.id.expectedMonth));
        // In March the year so far covers months 0..2 back. The expected year covers 3..14 back,
        // the twelve months of last year, times 1.25.
        assertEquals(euro(seeded(null, 0, month)), text(target, R.id.actualYear));
        assertEquals(euro(seeded(null, month + 1, month + 12) * 1.25), text(target, R.id.expectedYear));
        // The predicted figure for last month is the rows 1 month ago.
        assertEquals(euro(seeded(null, 1, 1)), text(target, R.id.predictedMonthLast));

        // Advances the main looper three seconds so work posted for the charts runs before they
        // are drawn.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The missing slice is the expected month minus the actual. For example, 1000 last year
        // and 800 now give 1250 − 800 = 450.
        assertEquals(Arrays.asList("Venduto del mese", slice(seeded(null, 0, 0)), "Obiettivo del mese mancante",
                slice(seeded(null, 12, 12) * 1.25 - seeded(null, 0, 0))), slices(target.findViewById(R.id.chart)));
        // Only the first label and value are compared. The two charts spell their label
        // differently ("dell' anno" and "dell'anno").
        assertEquals(Arrays.asList("Venduto dell' anno", slice(seeded(null, 0, month))),
                slices(target.findViewById(R.id.chartYear)).subList(0, 2));
        assertEquals(Arrays.asList("Venduto dell'anno", slice(seeded(null, 0, month))),
                slices(target.findViewById(R.id.chartPredictedYear)).subList(0, 2));
    }

    /**
     * Month and family filter (a family's own growth rate, or the general one), reset, the
     * panel toggle, and the family drill-down: a family with sales this month, then one without,
     * which falls back to all families.
     */
    @Test
    public void targetFiltersPanelAndFamilyDrillDown() throws Exception {
        ActivityTarget target = targets();
        Spinner family = target.findViewById(R.id.famiglia), month = target.findViewById(R.id.mese);
        // The month spinner is set one past the 0-based calendar month, the position the code uses
        // for the current month.
        month.setSelection(Calendar.getInstance().get(Calendar.MONTH) + 1);
        select(family, "BEV");
        target.applyClick(null);
        ShadowLooper.idleMainLooper();
        // BEV has its own 15% rate. ALI shows the 25% seen unfiltered, and its expected month uses
        // 1.25.
        assertEquals("incrementale: 15.0%", text(target, R.id.incrementale));
        assertEquals(euro(seeded("BEV", 0, 0)), text(target, R.id.actualMonth));
        assertEquals(euro(seeded("BEV", 12, 12) * 1.15), text(target, R.id.expectedMonth));
        select(family, "ALI");
        target.applyClick(null);
        ShadowLooper.idleMainLooper();
        assertEquals("incrementale: 25.0%", text(target, R.id.incrementale));
        assertEquals(euro(seeded("ALI", 12, 12) * 1.25), text(target, R.id.expectedMonth));
        // Reset puts both spinners back to position 0, and the figures return to all families.
        target.resetClick(null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, family.getSelectedItemPosition());
        assertEquals(0, month.getSelectedItemPosition());
        assertEquals(euro(seeded(null, 0, 0)), text(target, R.id.actualMonth));

        // The view placed just before prevmeseattuale in its parent works as the panel toggle.
        // Clicking it hides the current month panel and shows last month's.
        View current = target.findViewById(R.id.prevmeseattuale), last = target.findViewById(R.id.prevmesescorso);
        ViewGroup panels = (ViewGroup) current.getParent();
        panels.getChildAt(panels.indexOfChild(current) - 1).performClick();
        assertEquals(View.GONE, current.getVisibility());
        assertEquals(View.VISIBLE, last.getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The estimated missing slice is last month's sales minus this month's.
        assertEquals(Arrays.asList("Venduto del mese", slice(seeded(null, 0, 0)), "Venduto stimato mancante",
                slice(seeded(null, 1, 1) - seeded(null, 0, 0))), slices(target.findViewById(R.id.chartPreviewLast)));

        View gomma = target.findViewById(R.id.gomma);
        // Drilling into BEV sets the title, shows the gomma view and records a
        // getTargetForAgentAndFam request for BEV. Its first day card shows the name for the
        // current month index plus one.
        drillDown(target, "BEV");
        assertEquals("Famiglia: BEV", text(target, R.id.title));
        assertEquals(View.VISIBLE, gomma.getVisibility());
        assertEquals("BEV", Server.recorded("getTargetForAgentAndFam").getJSONObject(0).getString("codeFamiglia"));
        ListView days = target.findViewById(R.id.listCardTarget);
        assertEquals(Utility.monthName(Calendar.getInstance().get(Calendar.MONTH) + 1),
                text(days.getAdapter().getView(0, null, days), R.id.month));
        // DET has no sales this month, so a toast names it and the screen falls back to all
        // families with gomma hidden.
        drillDown(target, "DET");
        assertEquals(target.getString(R.string.NO_VENDITE_FAM) + "DET", AppHarness.toast());
        assertEquals("Tutte le famiglie", text(target, R.id.title));
        assertEquals(View.GONE, gomma.getVisibility());
    }

    /** The targets screen, from the home's bottom bar. */
    private static ActivityTarget targets() {
        // Choosing the target item on the bottom bar starts ActivityTarget.
        ActivityMain home = AppHarness.home();
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.action_target);
        return AppHarness.next(home, ActivityTarget.class);
    }

    /**
     * Opens the filter dialog, picks the family in its spinner, accepts, then idles the looper so
     * the drill-down request and screen update run.
     */
    private static void drillDown(ActivityTarget target, String family) {
        target.filter(null);
        AlertDialog dialog = dialog();
        select(dialog.findViewById(R.id.famiglia), family);
        dialog.findViewById(R.id.accept).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Scans every position, keeping the last match. An item that is absent fails the assertion
     * instead of leaving a wrong selection in place.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        assertEquals(item, spinner.getSelectedItem());
    }

    /** The seeded sales of agent A01 (family null: all) dated from..to months back. */
    private static double seeded(String family, int from, int to) throws Exception {
        JSONArray rows = Server.data().getJSONArray("targets");
        double sum = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            int ago = row.getInt("monthsAgo");
            if (row.getString("agent").equals("A01") && ago >= from && ago <= to
                    && (family == null || family.equals(row.getString("famiglia"))))
                sum += row.getDouble("totale");
        }
        return sum;
    }

    /**
     * Locale.ITALY uses a comma decimal and no grouping, so 1234.5 becomes "1234,50€".
     */
    private static String euro(double value) {
        return String.format(Locale.ITALY, "%.2f€", value);
    }

    /**
     * Groups digits by three with two decimals and separators from the default locale. The value
     * is cast to float first, so the digits are those of the float, not the double.
     */
    private static String slice(double value) {
        return new DecimalFormat("###,###,##0.00").format((float) value) + " €";
    }

    /** The label and value drawn on each slice of a pie chart, in turn. */
    private static List<String> slices(View chart) {
        // Only this drawText overload is captured, so any text drawn through another overload is
        // missing from the list.
        List<String> texts = new ArrayList<>();
        chart.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** Home → clients → the first client (Bar Centrale, Comar) → its detail → the open-items card given. */
    private static <T extends Activity> T fromClientDetail(ActivityMain home, int card, Class<T> type) {
        // Opens the client list and clicks row 0's rowItem view to reach that client's detail.
        home.activityClient(null);
        ActivityClient clients = AppHarness.next(home, ActivityClient.class);
        ListView list = clients.findViewById(R.id.listClient);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rowItem).performClick();
        return openItems(AppHarness.next(clients, ActivityDetailClient.class), card, type);
    }

    private static <T extends Activity> T openItems(ActivityDetailClient detail, int card, Class<T> type) {
        // sospesi(null) shows the dialog of open item cards, and clicking the given card starts
        // the screen of the requested type.
        detail.sospesi(null);
        dialog().findViewById(card).performClick();
        return AppHarness.next(detail, type);
    }

    /** Ticks a row and answers the amount dialog: the amount typed, or "all" when null. */
    private static void collect(ListView list, int row, String typed) {
        // Clicking the box opens the amount dialog. An empty typed string appends nothing, so it
        // acts as a blank amount and not as "all".
        box(list, row).performClick();
        AlertDialog amount = dialog();
        if (typed == null) {
            amount.findViewById(R.id.all).performClick();
        } else {
            ((EditText) amount.findViewById(R.id.importo)).append(typed);
        }
        amount.findViewById(R.id.check).performClick();
    }

    private static CheckBox box(ListView list, int row) {
        // Asks the adapter for a new row view with nothing to reuse, so the checkbox state read is
        // the one the adapter binds for that row.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.action);
    }

    /**
     * Builds one line per adapter row, joining the text of the given ids with single spaces and no
     * leading space.
     */
    private static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int id : ids)
                line.append(line.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
            rows.add(line.toString());
        }
        return rows;
    }

    private static void confirm() {
        // The check button accepts the latest dialog. Idling the looper then lets the send, toast
        // and next activity happen before the caller checks them.
        dialog().findViewById(R.id.check).performClick();
        ShadowLooper.idleMainLooper();
    }

}
