package com.allure.thirdpay.weixin;

import android.content.Context;

/**
 * Stand-in for the pay SDK, which no registry serves: it keeps the app id it is given; no payment
 * happens.
 */
public class WXPay {
    private static String _appid = "";

    public static void init(Context context, String appid) {
        _appid = appid;
    }

    public static String getAppId() {
        return _appid;
    }
}
