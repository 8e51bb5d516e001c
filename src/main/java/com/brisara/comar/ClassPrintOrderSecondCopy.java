/*
 * Prints a list of ZPL labels to a Zebra printer over one Bluetooth connection, from the last
 * index down to index 0. doConnectionTest connects and sends the last label. Each send that raises
 * no connection error ends in disconnectAndSave and endSaveData, which lower the index i and call
 * sendTestLabel again, so the labels print through a chain of nested calls rather than a loop.
 * After index 0 the connection is closed, and startNewLooper may start a separate print of the
 * fatture map on a new thread. A connection error stops the chain and disconnects.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.Looper;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class ClassPrintOrderSecondCopy {
    private Connection connection;
    private ZebraPrinter printer = null;
    Context context;
    String macAddress;
    ArrayList<String> zplString;
    Map<String,ArrayList<String>> fatture;
    static ClassPrintOrderSecondCopy instancePrintOrderSecondCopy;
    Map<String,String> dataOrder;
    /**
     * exit marks that the label at index 0 has been sent, so the next endSaveData closes the
     * connection instead of sending more.
     */
    boolean exit = false;
    int i = 0;

    public ClassPrintOrderSecondCopy(String macAddress, Context context,ArrayList<String> zplString,Map<String,String> dataOrder,Map<String,ArrayList<String>> fatture) {
        this.macAddress = macAddress;
        this.context = context;
        this.zplString = zplString;
        this.fatture = fatture;
        this.dataOrder = dataOrder;
        instancePrintOrderSecondCopy = this;
        // Printing starts at the last label; with three labels, i starts at 2. With a single
        // label, index 0 is already the last one to print, so exit is set at once.
        i = zplString.size()-1;
        if (i==0){
            exit = true;
        }
    }

    void doConnectionTest() {
        printer = this.connect();
        if (printer != null) {
            this.sendTestLabel(zplString.get(i));
        } else {
            this.disconnect();
        }
    }

    public ZebraPrinter connect() {
        ZebraPrinter printer = null;
        this.connection = null;
        this.connection = new BluetoothConnection(this.macAddress);
        SettingsHelper.saveBluetoothAddress(this.context, this.macAddress);
        try {
            this.connection.open();
        } catch (ConnectionException e) {
            String dots = "MAC ADRRES => ";
            Log.e(dots, macAddress);
            String dots2 = "CONNECTION ERROR => ";
            Log.e(dots2, e.toString());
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
                this.connection.close();
                Utility.stopDialog();
            }
        } catch (ConnectionException e) {
            Log.e("Error => ", e.toString());
        }

    }

    public void disconnectAndSave() {
        try {
            if (this.connection != null) {
                endSaveData();
            }
        } catch (ConnectionException e) {
            e.printStackTrace();
        }

    }

    /**
     * With three labels, index 2 prints first. This call then lowers i to 1 and prints it, then
     * lowers it to 0, sets exit and prints it. The next call sees exit, closes the connection,
     * shows the end toast and calls startNewLooper.
     */
    public void endSaveData() throws ConnectionException {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy ");
        String formattedDate = df.format(c.getTime());
        if (exit == true) {
            this.connection.close();
            Utility.longToast(context,"FINE DELLA SECONDA STAMPA");
            startNewLooper();
        } else {
            if (i < 0) {
                this.connection.close();
                Utility.longToast(context,"FINE DELLA SECONDA STAMPA");
                startNewLooper();
            } else {
                i--;
                if (i == 0) {
                    exit = true;
                    sendTestLabel(zplString.get(i));
                } else {
                    sendTestLabel(zplString.get(i));
                }
            }
        }
    }

    private void sendTestLabel(String zplData) {
        boolean failed = false;
        try {
            ZebraPrinterLinkOs ignored = ZebraPrinterFactory.createLinkOsPrinter(this.printer);
            PrinterStatus printerStatus = ignored != null?ignored.getCurrentStatus():this.printer.getCurrentStatus();
            if (printerStatus.isReadyToPrint) {
                byte[] configLabel = zplData.getBytes();
                DemoSleeper.sleep(3500);
                // The label is written only when Utility.isConnectingToInternet reports a
                // connection. Otherwise a warning toast is shown, but failed stays false, so the
                // chain still moves on to the next label.
                if (Utility.isConnectingToInternet(context)){
                    this.connection.write(configLabel);
                }else {
                    Utility.smallToastDanger(context, this.context.getResources().getString(R.string.NO_COPERTURA));
                }
            } else if(printerStatus.isHeadOpen | printerStatus.isPaused){
            }else if(printerStatus.isPaperOut){
            }
            DemoSleeper.sleep(1500);
            if (this.connection instanceof BluetoothConnection) {
                String friendlyName = ((BluetoothConnection)this.connection).getFriendlyName();
                DemoSleeper.sleep(500);
            }
        } catch (ConnectionException e) {
            failed = true;
            Log.e("Error => ", e.toString());
            Utility.longToast(context, "ERRORE DURANTE LA SECONDA STAMPA");
        }finally {
            // Only a ConnectionException ends the chain, through disconnect, which also stops the
            // dialog. Every other outcome, including a printer that was not ready, continues
            // through disconnectAndSave.
            if (failed) {
                this.disconnect();
            } else {
                this.disconnectAndSave();
            }
        }

    }

    public void startNewLooper(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy ");
        String formattedDate = df.format(c.getTime());

        // The dataOrder map must hold PRINT_SOSPESI, since equals is called on its value. Only the
        // exact text TRUE starts the follow-up print.
        if (dataOrder.get("PRINT_SOSPESI").equals("TRUE")){
            Utility.longToast(context,"STAMPA DEI SOSPESI IN CORSO");
            // The new thread prepares a Looper before building ClassPrintFatture, then enters
            // Looper.loop, which blocks that thread until the looper is quit.
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    new ClassPrintFatture(macAddress,context, dataOrder.get("name"), dataOrder.get("targa"), formattedDate,fatture,dataOrder.get("DEST_ragSoc"),dataOrder.get("TOT_COMAR"), dataOrder.get("TOT_RENT")).doConnectionTest();
                    Looper.loop();
                    Looper.myLooper().quit();
                }
            }).start();
        }
    }
}
