package com.mivenex.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.mivenex.Utils.MyApplication;
import com.mivenex.Utils.UtilsField;
import com.mivenex.export.UtilsVar;

/**
 * The Bluetooth link to the current car: its device advertises the car's tid as its name, and the
 * link goes to the MAC saved for that tid.
 */
public class BluetoothControl {
    private static BluetoothAdapter _adapter;
    private static BluetoothGatt _gatt;
    private static String _mac = "";
    private static boolean _connected = false;

    /**
     * Sees the car's device connect and disconnect.
     */
    public static final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && device.getAddress().equals(_mac))
                _connected = BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction());
        }
    };

    /**
     * Bluetooth switched off drops the link.
     */
    private static final BroadcastReceiver _stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) != BluetoothAdapter.STATE_ON)
                _connected = false;
        }
    };

    public static void init() {
        BluetoothManager manager = (BluetoothManager) MyApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        _adapter = manager == null ? null : manager.getAdapter();
    }

    /**
     * Whether this device has Bluetooth LE.
     */
    public static boolean checkBLE(Context context) {
        return _adapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(mGattUpdateReceiver, filter);
        context.registerReceiver(_stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Unregisters the adapter-state receiver; mGattUpdateReceiver is unregistered by its owner.
     */
    public static void unregisterReceiver(Context context) {
        context.unregisterReceiver(_stateReceiver);
    }

    /**
     * Connects to the MAC saved for the current car, when there is one; a link to it that is up
     * stays.
     */
    public static synchronized void connect() {
        String mac = UtilsVar.getBTMac(UtilsField.tid());
        if (_adapter == null || mac.isEmpty() || _connected && mac.equals(_mac))
            return;
        disconnect();
        _mac = mac;
        _gatt = _adapter.getRemoteDevice(mac).connectGatt(MyApplication.getInstance(), false, new BluetoothGattCallback() {
        });
    }

    public static synchronized void disconnect() {
        if (_gatt != null) {
            _gatt.disconnect();
            _gatt.close();
            _gatt = null;
        }
        _connected = false;
    }

    public static boolean isConnected() {
        return _connected;
    }

    /**
     * Whether the device is the current car's.
     */
    public static boolean checkDevice(BluetoothDevice device) {
        String tid = UtilsField.tid();
        return !tid.isEmpty() && tid.equals(device.getName());
    }
}
