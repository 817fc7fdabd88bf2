/*
 * Launcher activity that reuses the shared MainActivity and reports this class as its main class
 * and this app's icon.
 */
package com.mivenex.ismartcar.wxapi;

import com.mivenex.ismartcar.R;

public class MainActivity extends com.mivenex.Activity.MainActivity {

    @Override
    public Class getMainClass() {
        return MainActivity.class;
    }
    @Override
    public int getIcon() {
        return R.drawable.icon;
    }
}
