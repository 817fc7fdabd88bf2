package com.mivenex.Activity;

import android.os.Bundle;

import com.mivenex.Controller.ConfigActivity;
import com.mivenex.Utils.MyApplication;

/**
 * The app's main screen: with it the third-party setup loads and background scanning is set.
 */
public class MainActivity extends ConfigActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().loadThird(this);
        MyApplication.startBleBgForce();
    }
}
