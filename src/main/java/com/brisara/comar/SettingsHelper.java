package com.brisara.comar;

import android.content.Context;

/**
 * Printer settings kept in the app's SharedPreferences.
 */
public class SettingsHelper {

    private static final String PREFERENCES = "PRINTER";
    private static final String BLUETOOTH_ADDRESS = "bluetoothAddress";

    /**
     * Keeps the address of the last printer a print class connected to (null or "" included).
     */
    public static void saveBluetoothAddress(Context context, String address) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(BLUETOOTH_ADDRESS, address).apply();
    }
}
