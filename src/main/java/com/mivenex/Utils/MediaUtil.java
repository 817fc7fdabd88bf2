package com.mivenex.Utils;

import android.content.Context;

/**
 * Media helper of the application; this build plays nothing, it only keeps the context.
 */
public class MediaUtil {
    private final Context _context;

    public MediaUtil(Context context) {
        _context = context.getApplicationContext();
    }
}
