/*
 * Loads drawables from the assets by file name and keeps them in one static map. Both methods lock
 * the class, so callers on any thread share that map.
 */
package com.mivenex.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Images from the assets, kept once loaded until clear().
 */
public class AssetsUtil {
    private static final Map<String, Drawable> _cache = new HashMap<String, Drawable>();

    public static synchronized Drawable getDrawable(Context context, String name) {
        Drawable draw = _cache.get(name);
        // A failed open stores nothing and returns null, so the next call tries the file again.
        if (draw == null) {
            try (InputStream in = context.getAssets().open(name)) {
                draw = Drawable.createFromStream(in, name);
                _cache.put(name, draw);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return draw;
    }

    public static synchronized void clear() {
        _cache.clear();
    }
}
