package com.mivenex.export;

import com.mivenex.Utils.SpUtil;

/**
 * The Bluetooth MAC saved for each car.
 */
public class UtilsVar {
    public static void setBTMac(String tid, String mac) {
        SpUtil.getInstance().set("btmac." + tid, mac);
    }

    public static String getBTMac(String tid) {
        return SpUtil.getInstance().get("btmac." + tid);
    }
}
