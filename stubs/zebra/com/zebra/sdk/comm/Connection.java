// Stand-in for the Zebra Link-OS SDK, written from the app's calls: a link to a printer.
package com.zebra.sdk.comm;

public interface Connection {

    /** Opens the link; throws when the printer can't be reached. */
    void open() throws ConnectionException;

    boolean isConnected();

    /** Sends bytes to the printer over the open link. */
    void write(byte[] data) throws ConnectionException;

    /** Closes the link; closing a link that is not open does nothing. */
    void close() throws ConnectionException;
}
