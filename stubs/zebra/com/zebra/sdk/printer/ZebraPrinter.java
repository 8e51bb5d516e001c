// Stand-in for the Zebra Link-OS SDK, written from the app's calls: a printer on an open connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

public interface ZebraPrinter {

    /** The printer's state; throws once its connection is closed. */
    PrinterStatus getCurrentStatus() throws ConnectionException;

    /** The control language the printer reported when it was found. */
    String getPrinterControlLanguage();
}
