// Stand-in for the Zebra Link-OS SDK, written from the app's calls: reads and sets printer settings.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The settings of the printer behind each connection. A new printer speaks ZPL
 * (device.languages = zpl); a setting never set reads "".
 */
public class SGD {

    private static final Map<Connection, Map<String, String>> SETTINGS = new WeakHashMap<>();

    public static String GET(String setting, Connection connection) throws ConnectionException {
        synchronized (SETTINGS) {
            String value = settings(connection).get(setting);
            return value == null ? "" : value;
        }
    }

    public static void SET(String setting, String value, Connection connection) throws ConnectionException {
        synchronized (SETTINGS) {
            settings(connection).put(setting, value);
        }
    }

    private static Map<String, String> settings(Connection connection) throws ConnectionException {
        if (!connection.isConnected()) {
            throw new ConnectionException("Connection is not open");
        }
        Map<String, String> settings = SETTINGS.get(connection);
        if (settings == null) {
            settings = new HashMap<>();
            settings.put("device.languages", "zpl");
            SETTINGS.put(connection, settings);
        }
        return settings;
    }
}
