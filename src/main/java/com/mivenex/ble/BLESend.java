package com.mivenex.ble;

import com.mivenex.Utils.UtilsField;

/**
 * The link to the car as the worker sees it.
 */
public class BLESend {
    /** The advertisement the car was connected from. */
    public static byte[] scanRecord;
    private static boolean _connected = false;

    /**
     * Called by the worker about every 500 ms: a change of the link is written to the car's fields.
     */
    public static void checkThread() {
        boolean connected = BluetoothControl.isConnected();
        if (connected != _connected) {
            _connected = connected;
            UtilsField.updateBtSt();
        }
    }
}
