// Stand-in for the Zebra Link-OS SDK, written from the app's calls: a Bluetooth label printer that keeps what it is sent in files.
package com.zebra.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A link to the printer at a Bluetooth address. Any address but null or "" connects. What write()
 * sends is appended to one file per connection in the folder the system property zebra.out names
 * (default: java.io.tmpdir/zebra), named from the address and the next free number, for instance
 * 00_11_22_AA_BB_CC-1.zpl.
 */
public class BluetoothConnection implements Connection {

    private final String address;
    private boolean open;
    private File file;

    public BluetoothConnection(String address) {
        this.address = address;
    }

    @Override
    public void open() throws ConnectionException {
        if (address == null || address.trim().isEmpty()) {
            throw new ConnectionException("No printer at address '" + address + "'");
        }
        open = true;
    }

    @Override
    public boolean isConnected() {
        return open;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!open) {
            throw new ConnectionException("Connection to " + address + " is not open");
        }
        try {
            if (file == null) {
                file = newFile();
            }
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(data);
            }
        } catch (IOException e) {
            throw new ConnectionException("Printer " + address + " could not write: " + e.getMessage());
        }
    }

    @Override
    public void close() {
        open = false;
    }

    /** The printer's name: this stand-in knows its printers by their address. */
    public String getFriendlyName() {
        return address;
    }

    private File newFile() throws IOException {
        File folder = new File(System.getProperty("zebra.out", System.getProperty("java.io.tmpdir") + "/zebra"));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("no folder " + folder);
        }
        String name = address.replaceAll("[^A-Za-z0-9]", "_");
        for (int number = 1; ; number++) {
            File candidate = new File(folder, name + "-" + number + ".zpl");
            if (candidate.createNewFile()) {
                return candidate;
            }
        }
    }
}
