package com.mivenex.ble;

/**
 * LE scanning as the worker watches it: the time of the newest scan result.
 */
public class BluetoothLeService {
    public static long _tlescan = 0;

    /**
     * A scan result came in, or the scan was started again.
     */
    public static void onLeScan() {
        _tlescan = System.currentTimeMillis();
    }
}
