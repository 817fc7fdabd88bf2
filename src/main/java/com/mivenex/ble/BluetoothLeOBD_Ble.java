package com.mivenex.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * An OBD adapter on Bluetooth LE.
 */
public class BluetoothLeOBD_Ble {
    private final Context _context;
    private String _mac = "";
    private BluetoothGatt _gatt;

    public BluetoothLeOBD_Ble(Context context) {
        _context = context;
    }

    public String getMac() {
        return _mac;
    }

    private final BluetoothGattCallback _callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED)
                close();
        }
    };

    public synchronized void connect(String mac) {
        if (mac.equals(_mac) && _gatt != null)
            return;
        close();
        _mac = mac;
        BluetoothManager manager = (BluetoothManager) _context.getSystemService(Context.BLUETOOTH_SERVICE);
        _gatt = manager.getAdapter().getRemoteDevice(mac).connectGatt(_context, false, _callback);
    }

    private synchronized void close() {
        if (_gatt != null)
            _gatt.close();
        _gatt = null;
    }

    /**
     * Connects again when the link dropped.
     */
    public synchronized void onTimer() {
        if (!_mac.isEmpty() && _gatt == null)
            connect(_mac);
    }
}
