package com.mivenex.Utils;

import android.graphics.Color;

public class DensityUtil {
    /**
     * "#RRGGBB" (or "#AARRGGBB") as a color; 0, transparent, for anything else.
     */
    public static int getRgb(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0;
        }
    }
}
