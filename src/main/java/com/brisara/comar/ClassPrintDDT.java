/*
 * Prints one ZPL label to a Zebra printer over Bluetooth. The constructor stores the MAC address
 * and ZPL text and publishes the instance in a static field. doConnectionTest opens the connection
 * through connect and, when a printer object comes back, sends the label through sendTestLabel,
 * which closes the connection whatever the outcome. The connection and printer fields are shared
 * between these steps, so connect must run before sendTestLabel.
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

import java.util.Map;

public class ClassPrintDDT {
    private Connection connection;
    private ZebraPrinter printer = null;
    Context context;
    String macAddress;
    String zpl;
    static ClassPrintDDT instancePrintDDT;
    Map<String,String> dataOrder;

    public ClassPrintDDT(String macAddress, Context context, String zpl) {
        this.macAddress = macAddress;
        this.context = context;
        this.zpl = zpl;
        instancePrintDDT = this;
    }

    void doConnectionTest() {
        printer = this.connect();
        System.out.println("PRINTER => "+printer);
        if (printer != null) {
            this.sendTestLabel(zpl);
        } else {
            this.disconnect();
        }
    }

    /**
     * Returns null when the Bluetooth connection cannot be opened or the printer language cannot
     * be determined, and in both cases closes the connection after a pause. The address is saved
     * through SettingsHelper before the open is tried, so an address that fails is still stored.
     */
    public ZebraPrinter connect() {
        ZebraPrinter printer = null;
        this.connection = null;
        this.connection = new BluetoothConnection(this.macAddress);
        SettingsHelper.saveBluetoothAddress(this.context, this.macAddress);
        try {
            this.connection.open();
        } catch (ConnectionException e) {
            String dots = "CONNECTION ERROR => ";
            Log.e(dots, e.toString());
            DemoSleeper.sleep(1000);
            this.disconnect();
        }

        if (this.connection.isConnected()) {
            try {
                Object instance = ZebraPrinterFactory.getInstance(this.connection);
                SGD.GET("device.languages", this.connection);
                printer = (ZebraPrinter)instance;
            } catch (ConnectionException | ZebraPrinterLanguageUnknownException e) {
                DemoSleeper.sleep(1000);
                this.disconnect();
            }
        }

        return printer;
    }

    public void disconnect() {
        try {
            if (this.connection != null) {
                Utility.stopDialog();
                this.connection.close();
            }
        } catch (ConnectionException e) {
            Log.e("Error => ", e.toString());
        }

    }

    private void sendTestLabel(String zplData) {
        try {
            ZebraPrinterLinkOs ignored = ZebraPrinterFactory.createLinkOsPrinter(this.printer);
            // The status comes from the Link-OS view when the factory returns one, and otherwise
            // from the plain printer.
            PrinterStatus printerStatus = ignored != null?ignored.getCurrentStatus():this.printer.getCurrentStatus();
            // Bytes go to the printer only when it reports ready. A paused, head-open or paper-out
            // printer gets nothing, no error is raised, and the method still pauses and
            // disconnects.
            if (printerStatus.isReadyToPrint) {
                byte[] configLabel = zplData.getBytes();
                this.connection.write(configLabel);
            } else if (printerStatus.isHeadOpen | printerStatus.isPaused) {
                ;
            } else if (printerStatus.isPaperOut) {
                ;
            }

            DemoSleeper.sleep(1500);
            if (this.connection instanceof BluetoothConnection) {
                String friendlyName = ((BluetoothConnection)this.connection).getFriendlyName();
                DemoSleeper.sleep(500);
            }
        } catch (ConnectionException e) {
            Log.e("PRINT ERROR => ", e.toString());
        } finally {
            this.disconnect();
        }

    }
}
