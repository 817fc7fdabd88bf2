package com.mivenex.Utils;

/**
 * The app's strings: the lang.* part of the config; a missing key gives "".
 */
public class Lang {
    public static String get(String key) {
        return UtilsApp.gsAppCfg().get(key);
    }
}
