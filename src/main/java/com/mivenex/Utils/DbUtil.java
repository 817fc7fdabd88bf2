package com.mivenex.Utils;

/**
 * The app's local store. Nothing is kept in it in this build, so clear() only drops the instance.
 */
public class DbUtil {
    private static DbUtil _instance;

    public static synchronized DbUtil getInstance() {
        if (_instance == null)
            _instance = new DbUtil();
        return _instance;
    }

    public synchronized void clear() {
        _instance = null;
    }
}
