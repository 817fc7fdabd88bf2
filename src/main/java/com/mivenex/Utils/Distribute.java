package com.mivenex.Utils;

/**
 * The distribution tag of this build, as the application gives it.
 */
public class Distribute {
    public static String getDistribute() {
        return MyApplication.getInstance().distribute();
    }
}
