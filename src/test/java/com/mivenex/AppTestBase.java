/*
 * Base for every test class here, run under Robolectric. Before each test it clears the swap and
 * trans trees, starts a CarServer from the JSON data and writes its port to settings. It then runs
 * Server.checkDomain, launches MainActivity and drains the main looper; after the test it closes
 * the server. The helpers find views by key through ViewHelper on the current page's vid, and tap
 * and press click and then idle. await polls a condition, and run executes a JSON command with an
 * Ended delegate recording how it finished. Work posted by a click happens only when idle or await
 * drains the looper.
 */
package com.mivenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivenex.Cmd.CmdHelper;
import com.mivenex.Cmd.IAction;
import com.mivenex.Utils.Server;
import com.mivenex.Utils.SpUtil;
import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsApp;
import com.mivenex.Utils.UtilsField;
import com.mivenex.ViewCreator.ViewHelper;
import com.mivenex.ismartcar.wxapi.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.util.function.BooleanSupplier;

import carserver.CarServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the README's start does: the car server stand-in on loopback, the server
 * setting pointing there, MainActivity launched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Built with port 0 and then asked for its port, which is what goes into the server.port
     * setting.
     */
    protected CarServer server;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // Both trees outlive a single test; clearing them keeps values such as swap "c" from
        // leaking into the next test's assertions.
        UtilsApp.gsSwap().clear();
        UtilsApp.gsTrans().clear();
        server = new CarServer(new FileInputStream("stubs/data/carserver.json"), 0);
        // The port must be saved and checkDomain run before the activity starts, so that startup
        // requests reach the server built above.
        SpUtil.getInstance().set("server.port", "" + server.port());
        Server.checkDomain();
        // setup() takes the activity through its start lifecycle; the following idle runs what
        // startup posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the network run until cond holds, 5 s at most. */
    protected static void await(BooleanSupplier cond) throws InterruptedException {
        // The condition is checked first, so one that already holds returns at once; otherwise it
        // sleeps 20 ms and idles each round and fails with "timed out" once 5 s have passed.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * The id of the page the activity shows now; every lookup by key goes through it, so after
     * navigation (for example tapping history) keys address the new page.
     */
    protected int vid() {
        return activity.current().getVid();
    }

    protected View view(String key) {
        return ViewHelper.getCreator(vid(), key).getView();
    }

    /**
     * Fails with a ClassCastException if the key's view is not a TextView.
     */
    protected String text(String key) {
        return ((TextView) view(key)).getText().toString();
    }

    /**
     * The idle after the click lets work the click posted finish before the caller asserts.
     */
    protected void tap(String key) {
        view(key).performClick();
        idle();
    }

    protected static TreeNode dev() {
        return UtilsField.curdev();
    }

    /**
     * Returns the latest dialog even after it was dismissed; tests compare identities to tell
     * whether a new one appeared.
     */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /** Runs a command from JSON on the home page's views; the code it ends with, null while running. */
    protected Ended run(String json, String trans) {
        Ended ended = new Ended();
        CmdHelper.execute(TreeNode.parse(json), vid(), ended, false, trans);
        // Steps that finish at once have reported by the time this returns; a step waiting on a
        // dialog leaves code null until a button is pressed.
        idle();
        return ended;
    }

    /**
     * code stays null until finishExecute reports; exceptinExecute only sets thrown, and CoreTest
     * expects a thrown step to also report -1 through finishExecute. beginExecute and endExecute
     * are ignored.
     */
    protected static class Ended implements IAction.Delegate {
        public Integer code;
        public TreeNode data;
        public boolean thrown;

        public void beginExecute(int ret_code, TreeNode data) {
        }

        public void finishExecute(int ret_code, TreeNode data) {
            code = ret_code;
            this.data = data;
        }

        public void endExecute(int ret_code, TreeNode data) {
        }

        public void exceptinExecute(int ret_code, TreeNode data) {
            thrown = true;
        }
    }
}
