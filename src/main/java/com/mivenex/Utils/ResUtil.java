package com.mivenex.Utils;

import android.content.Context;

public class ResUtil {
    /**
     * The id of the app's drawable named "@name", or 0 when there is none.
     */
    public static int getDraw(String name) {
        Context context = MyApplication.getInstance();
        return context.getResources().getIdentifier(name.substring(1), "drawable", context.getPackageName());
    }
}
