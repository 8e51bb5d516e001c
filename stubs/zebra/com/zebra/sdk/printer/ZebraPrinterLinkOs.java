// Stand-in for the Zebra Link-OS SDK, written from the app's calls: a printer that runs Link-OS.
package com.zebra.sdk.printer;

public interface ZebraPrinterLinkOs extends ZebraPrinter {
}
