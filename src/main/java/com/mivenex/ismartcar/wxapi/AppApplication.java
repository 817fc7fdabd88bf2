/*
 * Application subclass that supplies this app's distribution name and package name by overriding
 * two methods of MyApplication.
 */
package com.mivenex.ismartcar.wxapi;

import com.mivenex.Utils.MyApplication;

public class AppApplication extends MyApplication {

    @Override
    public String distribute() {
        return "ismartcar";
    }

    @Override
    public String packName() {
        return "com.mivenex.ismartcar";
    }
}
