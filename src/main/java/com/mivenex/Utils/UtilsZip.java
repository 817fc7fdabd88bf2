package com.mivenex.Utils;

import android.content.Context;

import java.io.File;

public class UtilsZip {
    /**
     * Whether a downloaded skin (skin.zip in the app's files) is there to use.
     */
    public static boolean checkSkin(Context context) {
        return new File(context.getFilesDir(), "skin.zip").exists();
    }
}
