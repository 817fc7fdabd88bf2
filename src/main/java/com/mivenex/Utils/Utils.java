package com.mivenex.Utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Lenient number parsing (bad text gives 0) and the name of a process.
 */
public class Utils {

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getInt(String text) {
        return (int) number(text);
    }

    public static float getFloat(String text) {
        return (float) number(text);
    }

    public static long getLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return (long) number(text);
        }
    }

    /**
     * The name of the running process with that pid, or null when none is found.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null)
            return null;
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid)
                return info.processName;
        }
        return null;
    }
}
