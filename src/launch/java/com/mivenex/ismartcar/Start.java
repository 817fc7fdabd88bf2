/*
 * Boots the main activity under Robolectric with a local CarServer built from
 * stubs/data/carserver.json, then prints the visible text of the window it shows. main runs the
 * single start test through JUnitCore. start saves the server's port into the settings before
 * Server.checkDomain reads them, so the activity's queries go to that server.
 */
package com.mivenex.ismartcar;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenex.Utils.Server;
import com.mivenex.Utils.SpUtil;
import com.mivenex.ismartcar.wxapi.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;

import carserver.CarServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric as Android would, with the car server stand-in on
 * loopback and the server setting pointing there, and prints what the home page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // The process exit code is 0 only when every test passed, and 1 otherwise.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        CarServer server = new CarServer(new FileInputStream("stubs/data/carserver.json"), 0);
        // This must come before checkDomain, which copies the saved setting into Server.port. The
        // host is not set here, so it comes from the setting or the config.
        SpUtil.getInstance().set("server.port", "" + server.port());
        Server.checkDomain();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever has been posted to the main looper up to now, so those updates land before
        // the views are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Home page of " + activity.getString(R.string.app_name) + ":");
        print(activity.getWindow().getDecorView());
        server.close();
    }

    /**
     * Walks the tree depth first. An invisible view hides its whole subtree, and a hint is printed
     * in brackets only when it is not null.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (((TextView) view).getHint() == null ? "" : " [" + ((TextView) view).getHint() + "]"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
