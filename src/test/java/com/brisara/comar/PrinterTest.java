/*
 * Exercises the printer screens and label printing under Robolectric: the pairing screen is fed
 * Bluetooth discovery broadcasts, the linked printer is read back from the app's device table, and
 * labels written to a printer are read from AppHarness.labels(). Each test begins from
 * AppHarness.start() with Bluetooth enabled, and tests that need it off turn it off themselves.
 * The helpers insert a linked device directly, announce a found device by address and name, build
 * a list row through the adapter, and run a print on its own thread with a Looper.
 */
package com.brisara.comar;

import static com.brisara.comar.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    /**
     * The address given to the printer in every test that links, finds or prints to one.
     */
    private static final String PRINTER = "AC:3F:A4:52:10:07";

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        // Bluetooth is on by default here, so only the tests about it being off change it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** From the home's printer item, discovery lists the printers found, a tap links one, delete, rescan. */
    @Test
    public void pairingLinksTheFoundPrinterThenDeletesItAndRescans() {
        ActivityMain home = AppHarness.home();
        // With Bluetooth on, the printer item opens the pairing screen in search mode, starts
        // discovery and shows a progress dialog.
        shadowOf(home).clickMenuItem(R.id.printer);
        ActivityBluetoothDevice search = AppHarness.next(home, ActivityBluetoothDevice.class);
        assertEquals(search.getString(R.string.SEARCH_BT), text(search, R.id.titlePage));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The first device found leaves the list without an adapter; only when the device named
        // zebra arrives is a list shown and the progress dialog closed.
        found(search, "5C:51:81:0A:33:C2", "Galaxy A52");
        assertEquals(null, ((ListView) search.findViewById(R.id.listDevice)).getAdapter());
        found(search, PRINTER, "zebra");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The printer is read from position 1, after the device found earlier.
        View row = row(search, 1);
        assertEquals("zebra", text(row, R.id.device_name));
        assertEquals(PRINTER, text(row, R.id.device_address));

        // Tapping the row saves the device, and the screen opens again in linked mode.
        row.findViewById(R.id.rowItem).performClick();
        assertEquals("Salvataggio del device avvenuto con successo!", AppHarness.toast());
        assertEquals(PRINTER, linkedAddress());
        ActivityBluetoothDevice linked = AppHarness.next(search, ActivityBluetoothDevice.class);
        assertEquals(linked.getString(R.string.BT_LINKED), text(linked, R.id.titlePage));
        assertEquals(1, ((ListView) linked.findViewById(R.id.listDevice)).getAdapter().getCount());
        assertEquals(PRINTER, text(row(linked, 0), R.id.device_address));
        // The sync item stays hidden while a printer is linked.
        assertFalse(((Toolbar) linked.findViewById(R.id.toolbar)).getMenu().findItem(R.id.sync).isVisible());

        row(linked, 0).findViewById(R.id.delete).performClick();
        // Confirming the delete dialog removes the device row from the table.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check).performClick();
        assertEquals(linked.getString(R.string.DELETE_COMPLETE), AppHarness.toast());
        assertEquals(null, linkedAddress());
        // Discovery is stopped here so that the next check sees the discovery the rescan screen
        // starts by itself.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        ActivityBluetoothDevice rescan = AppHarness.next(linked, ActivityBluetoothDevice.class);
        assertEquals(rescan.getString(R.string.SEARCH_BT), text(rescan, R.id.titlePage));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        found(rescan, "00:07:4D:C1:20:5E", "XXZKJ181900123");
        // The end-of-discovery broadcast shows what was found and closes the progress dialog, here
        // with one device at position 0.
        rescan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        assertEquals("XXZKJ181900123", text(row(rescan, 0), R.id.device_name));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Leaving the search screen ends its discovery, and a printer found later no longer reaches it. */
    @Test
    public void leavingTheSearchScreenEndsItsDiscovery() {
        ActivityMain home = AppHarness.home();
        shadowOf(home).clickMenuItem(R.id.printer);
        ActivityController<ActivityBluetoothDevice> search = Robolectric.buildActivity(ActivityBluetoothDevice.class,
                shadowOf(home).getNextStartedActivity()).setup();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // Pausing, stopping and destroying the screen ends its discovery.
        search.pause().stop().destroy();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // A device found afterwards does not reach the list, which still has no adapter.
        found(search.get(), PRINTER, "zebra");
        assertEquals(null, ((ListView) search.get().findViewById(R.id.listDevice)).getAdapter());
    }

    /** With Bluetooth off the printer item asks to turn it on; once it is on, the pairing screen opens. */
    @Test
    public void printerItemWithBluetoothOffAsksToTurnItOnFirst() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityMain home = AppHarness.home();
        shadowOf(home).clickMenuItem(R.id.printer);
        // Instead of the pairing screen, the printer item starts the system request to enable
        // Bluetooth.
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Returning RESULT_OK once Bluetooth is on makes the home open the pairing screen.
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, null);
        AppHarness.next(home, ActivityBluetoothDevice.class);
    }

    /** A long press on the linked printer writes the configuration label to it and closes the dialog. */
    @Test
    public void longPressOnTheLinkedPrinterSendsTheConfigurationLabel() {
        ActivityBluetoothDevice linked = linkedScreen();
        // The long press shows a dialog while the label is written; the wait ends when that dialog
        // closes.
        row(linked, 0).findViewById(R.id.rowItem).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Exactly one label, the configuration label, is recorded.
        assertEquals(Arrays.asList("^XA^MNN^LL400^XZ^XA^JUS^XZ"), AppHarness.labels());
    }

    /** A printer that fails to take the label (the stand-in can't write it): nothing printed, the dialog still closes. */
    @Test
    public void printerErrorDuringTheTestStillClosesTheDialog() throws Exception {
        ActivityBluetoothDevice linked = linkedScreen();
        // withFailingPrinter makes the write fail; the dialog must still close, and no label is
        // recorded.
        AppHarness.withFailingPrinter(() -> {
            row(linked, 0).findViewById(R.id.rowItem).performLongClick();
            AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertTrue(AppHarness.labels().isEmpty());
    }

    /** No printer paired: the XE print says so, sends nothing and its dialog closes. */
    @Test
    public void withNoPrinterPairedNothingPrintsAndTheDialogCloses() {
        ActivityMain home = AppHarness.home();
        // The xe item tries to print while the device table is empty.
        shadowOf(home).clickMenuItem(R.id.xe);
        assertEquals(home.getString(R.string.NONE_PRINTER), AppHarness.toast());
        AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHarness.labels().isEmpty());
        // The transport-document progress text is not among the messages waited on.
        assertFalse(AppHarness.waited("Stampa Documento di trasporto in corso..."));
    }

    /** Each label opens with its length in dots (^LL and a number), as its callers print it. */
    @Test
    public void labelsStateTheirLengthInDots() {
        Context app = RuntimeEnvironment.getApplication();
        // Minimal delivery data: a company code and a business name, with an empty list of lines.
        Map<String, String> delivery = new HashMap<>();
        delivery.put("codeDitta", "1");
        delivery.put("MAIN_ragSoc", "Bar Centrale snc");
        Map<String, ArrayList<String>> fatture = new HashMap<>();
        // Invoice data under two keys, one holding a single invoice line and one empty.
        fatture.put("COMAR", new ArrayList<>(Arrays.asList("Fatt. 12/2024 del 03-05-2024 120,00")));
        fatture.put("RENT", new ArrayList<>());
        // Both prints run at the same time, each on its own thread, and each writes its label to
        // PRINTER.
        Thread deliveryNote = onPrintThread(() -> new ClassPrintDelivery(PRINTER, app, delivery, new ArrayList<>()).doConnectionTest());
        Thread invoices = onPrintThread(() -> new ClassPrintFatture(PRINTER, app, "Mario Rossi", "AB123CD", "05-06-2024 ", fatture,
                "Bar Centrale snc", "120,00", "0,00").doConnectionTest());
        // Waits until both threads have ended, then expects one label from each.
        AppHarness.waitFor(() -> !deliveryNote.isAlive() && !invoices.isAlive());
        assertEquals(2, AppHarness.labels().size());
        for (String label : AppHarness.labels()) {
            // (?s) lets .* span line breaks; each label must begin with ^XA, a space, ^LL, digits
            // and a further ^ command, and its first 20 characters are the failure message.
            assertTrue(label.substring(0, 20), label.matches("(?s)\\^XA \\^LL\\d+\\^.*"));
        }
    }

    /** Runs a print as its callers do, on a worker thread with its own Looper, that ends with the print. */
    private static Thread onPrintThread(Runnable print) {
        Thread thread = new Thread(() -> {
            // Looper.prepare gives the worker thread a Looper; loop() is never called, so the
            // thread ends as soon as the print returns.
            Looper.prepare();
            print.run();
        });
        thread.start();
        // The thread is returned so the caller can wait until it is no longer alive.
        return thread;
    }

    /** The pairing screen reached from the home with PRINTER linked (as the pairing job stores it). */
    private static ActivityBluetoothDevice linkedScreen() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.openDB();
        Map<String, String> device = new HashMap<>();
        device.put("name", "zebra");
        device.put("address", PRINTER);
        // The device row is written directly, so the screen opens already linked, with no
        // discovery.
        db.insertDevice(device);
        db.closeDB();
        ActivityMain home = AppHarness.home();
        shadowOf(home).clickMenuItem(R.id.printer);
        return AppHarness.next(home, ActivityBluetoothDevice.class);
    }

    private static void found(ActivityBluetoothDevice screen, String address, String name) {
        // Builds a device with the given address and name, announces it with ACTION_FOUND, and
        // idles so the screen's receiver runs.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
    }

    private static View row(ActivityBluetoothDevice screen, int position) {
        ListView list = screen.findViewById(R.id.listDevice);
        // The row is built afresh from the adapter with no view to reuse, so no layout pass is
        // needed.
        return list.getAdapter().getView(position, null, list);
    }

    /** The address of the printer the device table links, or null. */
    private static String linkedAddress() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.openDB();
        Cursor cursor = db.showDevice();
        String address = null;
        // Reads every row and keeps the last address; an empty table leaves null.
        while (cursor.moveToNext()) {
            // Utility.device turns the column name into the index that getString needs.
            address = cursor.getString(Utility.device("address"));
        }
        cursor.close();
        db.closeDB();
        return address;
    }
}
