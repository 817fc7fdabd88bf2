package com.mivenex.Utils;

import android.os.Handler;
import android.os.Looper;

import com.mivenex.ViewCreator.ViewHelper;
import com.mivenex.ble.BluetoothControl;

/**
 * The current car, and the settings: each is the saved setting, else application.<key> in the
 * config.
 */
public class UtilsField {

    public static String setting(String key) {
        String value = SpUtil.getInstance().get(key);
        return value.isEmpty() ? UtilsApp.gsAppCfg().get("application." + key) : value;
    }

    private static boolean on(String key) {
        return setting(key).equals("1");
    }

    public static String tid() {
        return setting("tid");
    }

    /**
     * The current car's fields, in trans under dev.<tid>; null while no car is current. A car's
     * fields start from the values of the data.struct.module.* field descriptions.
     */
    public static TreeNode curdev() {
        String tid = tid();
        if (tid.isEmpty())
            return null;
        TreeNode cars = UtilsApp.gsTrans().node("dev");
        boolean fresh = !cars.has(tid);
        TreeNode dev = cars.node(tid);
        if (fresh) {
            TreeNode modules = UtilsApp.gsAppCfg().node("data.struct.module");
            for (String module : modules.enumerator(-1)) {
                for (String key : modules.node(module).enumerator(-1)) {
                    TreeNode field = modules.node(module).node(key);
                    dev.set(field.get("field"), field.get("value"));
                }
            }
        }
        return dev;
    }

    /**
     * Refreshes the views bound to fields, those of vid or all for 0, on the UI thread.
     */
    public static void sendUpdate(final int vid, final TreeNode data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ViewHelper.updateField(vid, data);
            }
        });
    }

    public static boolean background() {
        return MyApplication.isBackground();
    }

    public static boolean btShake() {
        return on("ble.shake");
    }

    public static boolean bleForeground() {
        return on("ble.foreground");
    }

    public static boolean btpke() {
        return on("ble.pke");
    }

    public static boolean supportBtBle() {
        return on("ble.support");
    }

    public static String ibeaconLayout() {
        return setting("ble.ibeacon_layout");
    }

    /**
     * Writes whether the car's Bluetooth link is up into its bt.st field.
     */
    public static void updateBtSt() {
        TreeNode dev = curdev();
        if (dev != null)
            dev.set("bt.st", BluetoothControl.isConnected() ? "1" : "0");
    }
}
