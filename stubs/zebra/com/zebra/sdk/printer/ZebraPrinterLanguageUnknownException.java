// Stand-in for the Zebra Link-OS SDK, written from the app's calls: a printer whose language isn't known.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {

    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
