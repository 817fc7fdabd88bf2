package com.allure.thirdlogin;

import android.content.Context;

/**
 * Stand-in for the sign-in SDK's entry point, which no registry serves; no sign-in happens.
 */
public class SocialApi {
    private static SocialApi _instance;
    private final Context _context;

    private SocialApi(Context context) {
        _context = context;
    }

    public static synchronized SocialApi get(Context context) {
        if (_instance == null || _instance._context != context)
            _instance = new SocialApi(context);
        return _instance;
    }
}
