/*
 * Opens a Bluetooth connection to a Zebra printer and, if the printer reports ready, sends a short
 * ZPL setup that switches it to continuous media with a 400-dot label length and saves that setup.
 * doConnectionTest runs connect and then sendTestLabel, which gets the bytes from getConfigLabel.
 * The connection and printer fields carry state between these calls, and every path ends with
 * disconnect closing the connection.
 */
package com.brisara.comar;

import android.content.Context;
import android.util.Log;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

@SuppressWarnings("deprecation")
public class ClassPrinterConnection {
    private Connection connection;
    /**
     * Assigned only in doConnectionTest; sendTestLabel and getConfigLabel rely on it being
     * non-null.
     */
    private ZebraPrinter printer = null;
    String macAddress;
    Context context;

    public ClassPrinterConnection(String macAddress, Context context) {
        this.macAddress = macAddress;
        this.context = context;
    }

    void doConnectionTest() {
        printer = connect();
        if (printer != null) {
            sendTestLabel();
        } else {
            disconnect();
        }
    }

    /**
     * Returns a printer only when the open, language detection and the device.languages query all
     * succeed; any failure closes the connection and yields null.
     */
    public ZebraPrinter connect() {
        ZebraPrinter printer = null;
        connection = null;
        connection = new BluetoothConnection(macAddress);
        // The address goes to SettingsHelper.saveBluetoothAddress before the open, even if the
        // open then fails.
        SettingsHelper.saveBluetoothAddress(context, macAddress);
        try {
            connection.open();

        } catch (ConnectionException e) {
            Log.e("MAC ADRRES => ", macAddress);
            Log.e("CONNECTION ERROR => ", e.toString());
            DemoSleeper.sleep(1000);
            disconnect();
        }

        if (connection.isConnected() == true) {
            try {
                ZebraPrinter instance = ZebraPrinterFactory.getInstance(connection);
                SGD.GET("device.languages", connection);
                // only hand out the printer once the language query succeeded
                printer = instance;

            } catch (ConnectionException e) {
                DemoSleeper.sleep(1000);
                disconnect();
            } catch (ZebraPrinterLanguageUnknownException e) {
                DemoSleeper.sleep(1000);
                disconnect();

            }
        }

        return printer;
    }

    /**
     * stopDialog runs only when close does not throw.
     */
    public void disconnect() {
        try {
            if (connection != null) {
                connection.close();
                Utility.stopDialog();
            }
        } catch (ConnectionException e) {

            Log.e("Error => ", e.toString());
        }
    }

    @SuppressWarnings("deprecation")
    private void sendTestLabel() {
        try {
            byte[] configLabel = null;
            ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);
            PrinterStatus printerStatus = (linkOsPrinter != null) ? linkOsPrinter.getCurrentStatus() : printer.getCurrentStatus();

            // Only a ready printer receives the setup; any other status falls through to the
            // pauses and the final disconnect.
            if (printerStatus.isReadyToPrint) {
                configLabel = getConfigLabel();
                // A null result means the switch to ZPL failed, so nothing is written.
                if (configLabel != null)
                    connection.write(configLabel);
            } else if (printerStatus.isHeadOpen) {
            } else if (printerStatus.isPaused) {
            } else if (printerStatus.isPaperOut) {
            }
            DemoSleeper.sleep(1500);
            if (connection instanceof BluetoothConnection) {
                ((BluetoothConnection) connection).getFriendlyName();
                DemoSleeper.sleep(500);
            }

        } catch (ConnectionException e) {
            Log.e("Error => ", e.toString());
        } finally {
            disconnect();
        }
    }

    private byte[] getConfigLabel() {
        byte[] configLabel = null;
        try {
            printer.getPrinterControlLanguage();
            // ZPL mode must be set before the ^XA formats below are written.
            SGD.SET("device.languages", "zpl", connection);
            // Two separate formats are sent: the first applies the media settings and the second
            // saves them with ^JUS, so the saved state includes the new mode and length.
            String cpclConfigLabel = "^XA"+
                    "^MNN"+  //The ^MN command sets the printer in continuous-paper print mode
                    "^LL400"+ //^LL -> The ^LL command defines the label length
                    "^XZ"+
                    "^XA"+
                    "^JUS"+ //The ^JUS command saves the current settings to non-volatile memory
                    "^XZ";

            // Encoded with the default charset; the command text is plain ASCII.
            configLabel = cpclConfigLabel.getBytes();
        } catch (ConnectionException e) {
            Log.e("Error => ", e.toString());
        }
        return configLabel;
    }
}
