/*
 * Keeps a stack of pages opened from config paths. showPage builds a controller through
 * ControllerHelper, makes it the owner of its vid, and pushes the controller and its root view.
 * _pages and _views stay the same length, so the same index in each belongs to one page. Only the
 * top view is shown, wrapped in a new ScrollView, and Back pops the top page and shows the one
 * below again.
 */
package com.mivenex.Controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsApp;
import com.mivenex.ViewCreator.ViewHelper;
import com.mivenex.core.R;

import java.util.ArrayList;

/**
 * Shows pages from the config, starting with application.home; a page opened from another goes
 * back to it on Back.
 */
public class ConfigActivity extends Activity {
    /**
     * This is the last activity created or resumed. topActivity returns it, and
     * ControllerHelper.checkWakeUp uses it.
     */
    public static ConfigActivity _mainActivity;
    public static int _width;
    private final ArrayList<ConfigController> _pages = new ArrayList<ConfigController>();
    private final ArrayList<View> _views = new ArrayList<View>();

    public static ConfigActivity topActivity() {
        return _mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _mainActivity = this;
        // The width in pixels is read once, at creation.
        _width = getResources().getDisplayMetrics().widthPixels;
        showPage(UtilsApp.gsAppCfg().get("application.home"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        _mainActivity = this;
    }

    public int getIcon() {
        return R.drawable.icon;
    }

    public Class getMainClass() {
        return getClass();
    }

    public ConfigController current() {
        return _pages.isEmpty() ? null : _pages.get(_pages.size() - 1);
    }

    /**
     * Opens the page at that path of the config.
     */
    public void showPage(String path) {
        TreeNode cfg = UtilsApp.gsAppCfg().node(path);
        ConfigController ctrl = ControllerHelper.create(this, cfg);
        // A config whose "ctrl" has no creator gives null, so nothing opens and the stack is
        // unchanged.
        if (ctrl == null)
            return;
        View view = ctrl.start(cfg);
        ControllerHelper.own(ctrl.getVid(), ctrl);
        // The old top page is told it disappears before the new one is pushed above it.
        if (current() != null)
            current().viewDidDisappear();
        _pages.add(ctrl);
        _views.add(view);
        show(view);
        ctrl.viewDidAppear();
    }

    private void show(View view) {
        // A view shown again after Back is still inside its old ScrollView. Android lets a view
        // have only one parent, so it must be removed before it is added to the new one.
        if (view.getParent() != null)
            ((ScrollView) view.getParent()).removeView(view);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }

    @Override
    public void onBackPressed() {
        // With one page left, Back falls through to the default, which ends the activity.
        if (_pages.size() < 2) {
            super.onBackPressed();
            return;
        }
        ConfigController ctrl = _pages.remove(_pages.size() - 1);
        _views.remove(_views.size() - 1);
        ctrl.viewDidDisappear();
        // The popped page stops owning its vid before its views are released.
        ControllerHelper.own(ctrl.getVid(), null);
        ViewHelper.release(ctrl.getVid());
        show(_views.get(_views.size() - 1));
        current().viewDidAppear();
    }
}
