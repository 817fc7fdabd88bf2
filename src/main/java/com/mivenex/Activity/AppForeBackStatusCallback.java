package com.mivenex.Activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities: with none the app is in the background.
 */
public class AppForeBackStatusCallback implements Application.ActivityLifecycleCallbacks {
    private int _started = 0;

    public boolean isBackground() {
        return _started <= 0;
    }

    /**
     * Counts the app as in the foreground until its activities stop.
     */
    public void setForceground() {
        _started = Math.max(_started, 1);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        _started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        _started = Math.max(_started - 1, 0);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
