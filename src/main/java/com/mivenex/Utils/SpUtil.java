/*
 * Wraps the private "settings" SharedPreferences in one shared instance of string settings. init
 * may be called early; otherwise the first access opens it through the application.
 */
package com.mivenex.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's saved settings.
 */
public class SpUtil {
    private static final SpUtil _instance = new SpUtil();
    private SharedPreferences _sp;

    public static SpUtil getInstance() {
        return _instance;
    }

    public void init(Context context) {
        _sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private SharedPreferences sp() {
        if (_sp == null)
            init(MyApplication.getInstance());
        return _sp;
    }

    public String get(String key) {
        // A missing key reads as "".
        return sp().getString(key, "");
    }

    public void set(String key, String value) {
        // apply makes the value visible to get at once and writes it to disk in the background.
        sp().edit().putString(key, value).apply();
    }
}
