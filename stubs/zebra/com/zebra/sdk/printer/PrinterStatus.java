// Stand-in for the Zebra Link-OS SDK, written from the app's calls: a snapshot of the printer's state.
package com.zebra.sdk.printer;

public class PrinterStatus {

    public boolean isReadyToPrint;
    public boolean isHeadOpen;
    public boolean isPaused;
    public boolean isPaperOut;
}
