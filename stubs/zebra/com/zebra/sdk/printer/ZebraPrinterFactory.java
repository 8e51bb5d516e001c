// Stand-in for the Zebra Link-OS SDK, written from the app's calls: finds the printer on a connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {

    /**
     * The printer on an open connection, speaking the language its device.languages setting
     * names (zpl or cpcl).
     */
    public static ZebraPrinter getInstance(Connection connection) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        String language = SGD.GET("device.languages", connection);
        if (!language.contains("zpl") && !language.contains("cpcl")) {
            throw new ZebraPrinterLanguageUnknownException("Unknown printer language '" + language + "'");
        }
        return new Printer(connection, language);
    }

    /** The Link-OS view of a printer, or null when it doesn't run Link-OS. */
    public static ZebraPrinterLinkOs createLinkOsPrinter(ZebraPrinter printer) {
        return printer instanceof ZebraPrinterLinkOs ? (ZebraPrinterLinkOs) printer : null;
    }

    /** A Link-OS label printer that is always ready: head closed, not paused, paper in. */
    private static class Printer implements ZebraPrinterLinkOs {
        private final Connection connection;
        private final String language;

        Printer(Connection connection, String language) {
            this.connection = connection;
            this.language = language;
        }

        @Override
        public PrinterStatus getCurrentStatus() throws ConnectionException {
            if (!connection.isConnected()) {
                throw new ConnectionException("Connection is not open");
            }
            PrinterStatus status = new PrinterStatus();
            status.isReadyToPrint = true;
            return status;
        }

        @Override
        public String getPrinterControlLanguage() {
            return language;
        }
    }
}
