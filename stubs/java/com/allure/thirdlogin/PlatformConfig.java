package com.allure.thirdlogin;

/**
 * Stand-in for the sign-in SDK's settings, which no registry serves: it keeps the app ids it is
 * given; no sign-in happens.
 */
public class PlatformConfig {
    private static String _qq = "";
    private static String _weixin = "";

    public static void setQQ(String appid) {
        _qq = appid;
    }

    public static void setWeixin(String appid) {
        _weixin = appid;
    }

    public static String getQQ() {
        return _qq;
    }

    public static String getWeixin() {
        return _weixin;
    }
}
