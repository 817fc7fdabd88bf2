/*
 * Drives the home page of the launched MainActivity through the base class helpers. It checks the
 * page's texts and the third-party ids loaded at start, and taps the air-conditioning controls,
 * checking both the views and the device fields. It runs devset, fldcheck, input and fldtouch
 * commands directly with run to pin each one's rules. Dialogs are answered through their buttons
 * or shadows. Expected values such as the starting temperature of 16 come from the page setup and
 * server data loaded at start.
 */
package com.mivenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allure.thirdlogin.PlatformConfig;
import com.allure.thirdpay.weixin.WXPay;
import com.mivenex.Controller.ConfigActivity;
import com.mivenex.Utils.UtilsApp;
import com.mivenex.ViewCreator.ViewHelper;
import com.mivenex.core.R;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page and the five command steps, run from its controls.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void homePageShowsItsControlsAndLoadsTheThirdPartySetup() {
        assertEquals("iSmartCar", text("title"));
        assertEquals("Check for update", text("update"));
        assertEquals("16", text("temp"));
        // The WeChat id read at start must reach both the login config and the pay module.
        assertEquals("demo-weixin-appid", PlatformConfig.getWeixin());
        assertEquals("demo-weixin-appid", WXPay.getAppId());
        assertEquals("demo-qq-appid", PlatformConfig.getQQ());
    }

    @Test
    public void airConditioningControlsChangeTheCarAndItsViews() {
        // Temperature steps by one each tap: 16 to 17, then down twice to 15.
        tap("temp_up");
        assertEquals("17", text("temp"));
        tap("temp_down");
        tap("temp_down");
        assertEquals("15", text("temp"));
        // After fan_up shows 2, the device also holds the neighbouring values, 3 for up and 1 for
        // down. Two fan_down taps then go 2, 1, 7, so the fan wraps from its lowest to its highest
        // setting.
        tap("fan_up");
        assertEquals("2", text("fan"));
        assertEquals("3", dev().get("air.fan_up"));
        assertEquals("1", dev().get("air.fan_down"));
        tap("fan_down");
        tap("fan_down");
        assertEquals("7", text("fan"));
        // Turns power, auto and fog on in turn, so the taps below start from known states.
        tap("power");
        tap("auto");
        tap("fog");
        assertEquals("1", text("fog_val"));
        // auto was on: it goes off, and the switch and A/C are forced on
        tap("auto");
        assertEquals("0", text("auto_val"));
        assertEquals("1", text("ac_val"));
        tap("auto");
        // fog was on: auto is cleared
        tap("fog");
        assertEquals("0", text("auto_val"));
        tap("fog");
        tap("auto");
        // the switch was on: auto, fog and A/C are cleared
        tap("power");
        assertEquals("0", text("power_val"));
        assertEquals("0 0 0", text("auto_val") + " " + text("fog_val") + " " + text("ac_val"));
    }

    /**
     * The action text is pasted raw into the JSON, so callers pass complete, correctly quoted
     * members.
     */
    private String step(String field, String value, String action) {
        dev().set(field, value);
        run("{\"type\":\"devset\",\"field\":\"" + field + "\"," + action + "}", "");
        return dev().get(field);
    }

    @Test
    public void eachModeStepsItsFieldByItsRule() {
        // add caps at max: 7 stays 7. As a float, 29.8 + 0.5 = 30.3 is capped to 30.0, and sub
        // floors 0.2 − 0.5 at 0.0.
        assertEquals("7", step("n", "7", "\"mode\":\"add\",\"step\":1,\"max\":7"));
        assertEquals("30.0", step("f", "29.8", "\"mode\":\"add\",\"number\":\"float\",\"step\":0.5,\"max\":30"));
        assertEquals("0.0", step("f", "0.2", "\"mode\":\"sub\",\"number\":\"float\",\"step\":0.5,\"max\":30"));
        // sub ignores max: 10 − 1 gives 9 even though max is 5.
        assertEquals("9", step("n", "10", "\"mode\":\"sub\",\"step\":1,\"max\":5"));
        // The cyclic modes wrap: addcyc from 5 (the max) gives min 1, and subcyc from 1 (the min)
        // gives max 5.0; float fields print one decimal.
        assertEquals("1", step("n", "5", "\"mode\":\"addcyc\",\"step\":1,\"min\":1,\"max\":5"));
        assertEquals("1.0", step("f", "5", "\"mode\":\"addcyc\",\"number\":\"float\",\"step\":1,\"min\":1,\"max\":5"));
        assertEquals("5.0", step("f", "1", "\"mode\":\"subcyc\",\"number\":\"float\",\"step\":1,\"min\":1,\"max\":5"));
        // nor turns 0 into 1, and a plain value sets the field outright to 3.
        assertEquals("1", step("n", "0", "\"mode\":\"nor\""));
        assertEquals("3", step("n", "0", "\"value\":\"3\""));
        // With nexstep the field moves 4 to 5, and n_up is written as the following step, 6.
        assertEquals("5", step("n", "4", "\"mode\":\"add\",\"step\":1,\"max\":7,\"nexstep\":\"1\""));
        assertEquals("6", dev().get("n_up"));
        // With float and no step, the temp field moves through a fixed sequence of two-character
        // codes rather than by arithmetic; each pair pins one transition, and sub on "00" keeps
        // "00".
        String temp = "\"number\":\"float\",\"mode\":";
        assertEquals("01", step("temp", "23", temp + "\"add\""));
        assertEquals("24", step("temp", "00", temp + "\"add\""));
        assertEquals("20", step("temp", "24", temp + "\"add\""));
        assertEquals("1F", step("temp", "1D", temp + "\"add\""));
        assertEquals("1D", step("temp", "1F", temp + "\"sub\""));
        assertEquals("24", step("temp", "20", temp + "\"sub\""));
        assertEquals("00", step("temp", "00", temp + "\"sub\""));
    }

    @Test
    public void formCheckStopsAtTheFirstFailedRuleWhenItsAlertIsDismissed() {
        ((EditText) view("name")).setText("A");
        tap("check");
        assertEquals("The name needs 2 to 12 characters", message());
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) view("name")).setText("Alice");
        ((EditText) view("phone")).setText("123");
        // Once the name is valid, a new dialog must appear with the phone alert, so the check has
        // moved past the name rule to the phone.
        Dialog before = dialog();
        tap("check");
        assertNotSame(before, dialog());
        assertEquals("The phone number needs at least 6 digits", message());
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) view("phone")).setText("123456");
        // With every field valid, no new dialog appears, so the check passes silently.
        before = dialog();
        tap("check");
        assertSame(before, dialog());
    }

    private String message() {
        return shadowOf((AlertDialog) dialog()).getMessage().toString();
    }

    /**
     * Puts the value in swap under v and runs the check; if it stopped on an alert, pressing OK
     * ends it, so the returned code is never null.
     */
    private Integer check(String rule, String value) {
        UtilsApp.gsSwap().set("v", value);
        Ended ended = run("{\"type\":\"fldcheck\",\"field\":\"v\"," + rule + "}", "");
        if (ended.code == null && dialog().isShowing())
            press(DialogInterface.BUTTON_POSITIVE);
        return ended.code;
    }

    @Test
    public void eachCheckRuleFailsItsCommandOnlyOnBadInput() {
        // lname rejects 3 characters and accepts 4, paswd rejects "12345", and agreement accepts
        // only "1".
        assertEquals(-1, (int) check("\"input\":\"lname\"", "abc"));
        assertEquals(0, (int) check("\"input\":\"lname\"", "abcd"));
        assertEquals(-1, (int) check("\"input\":\"paswd\"", "12345"));
        assertEquals(-1, (int) check("\"input\":\"agreement\"", "0"));
        assertEquals(0, (int) check("\"input\":\"agreement\"", "1"));
        // maxLen 3 rejects "abcd", while maxLen 0 lets it pass.
        assertEquals(-1, (int) check("\"input\":\"field\",\"maxLen\":3,\"alert\":\"x\"", "abcd"));
        assertEquals(0, (int) check("\"input\":\"field\",\"maxLen\":0,\"alert\":\"x\"", "abcd"));
    }

    @Test
    public void confirmButtonsRunTheirCommands() {
        // The agree button asks for confirmation; OK writes "1" to form.agree, and Cancel writes
        // "0". The field is cleared in between, so the "0" must be written rather than left over.
        tap("agree");
        assertEquals("Please accept the terms of use", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", UtilsApp.gsSwap().get("form.agree"));
        UtilsApp.gsSwap().set("form.agree", "");
        tap("agree");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", UtilsApp.gsSwap().get("form.agree"));
    }

    @Test
    public void switchFlipsItsFieldAndFiresItsTrigger() {
        // Each tap flips light and bumps light.count: the first gives 1 and 1, the second 0 and 2.
        tap("light");
        assertEquals("1", text("light_val"));
        assertEquals("1", text("light_count"));
        tap("light");
        assertEquals("0", text("light_val"));
        assertEquals("2", dev().get("light.count"));
        // bind swap sends fldtouch's write to the swap tree instead of the device.
        run("{\"type\":\"fldtouch\",\"bind\":\"swap\",\"field\":\"t\",\"value\":\"7\"}", "");
        assertEquals("7", UtilsApp.gsSwap().get("t"));
    }

    @Test
    public void checkUpdateShowsTheServersAnswerOncePerTwoSeconds() throws Exception {
        // The first tap fetches the version from the server in the background, hence the await.
        tap("update");
        await(() -> text("version").equals("1.2.0"));
        ((TextView) view("version")).setText("");
        // A second tap within two seconds must not refill the cleared view; the test waits only
        // 300 ms, so it proves no answer arrived in that time.
        tap("update");
        Thread.sleep(300);
        idle();
        assertEquals("", text("version"));
    }

    /**
     * Types into the speed dialog, clicks the given button, and then asks ViewHelper to update
     * fields so speed_val shows the outcome.
     */
    private void answerSpeed(String text, int button) {
        tap("speed");
        ((EditText) dialog().findViewById(R.id.editText)).setText(text);
        dialog().findViewById(button).performClick();
        idle();
        ViewHelper.updateField(0, null);
    }

    @Test
    public void speedLimitShowsTheTypedTextAndKeepsTheScaledValueInItsTrans() {
        // The view keeps the typed "10", while trans stores it scaled to 16.09, matching 10 mph at
        // about 1.609 km per mile.
        answerSpeed("10", R.id.ok);
        Dialog input = dialog();
        assertFalse(input.isShowing());
        assertEquals("mph", ((TextView) input.findViewById(R.id.unit)).getText());
        assertEquals("Speed limit", ((TextView) input.findViewById(R.id.title)).getText());
        assertEquals("OK", ((Button) input.findViewById(R.id.ok)).getText());
        assertEquals("10", text("speed_val"));
        assertEquals("16.09", UtilsApp.gsTrans().get("speed.input.speed"));
        // Cancel and an empty OK both leave the shown 10 and the stored 16.09 unchanged; "." is
        // accepted and stored as 0.0.
        answerSpeed("20", R.id.cancel);
        assertFalse(dialog().isShowing());
        assertEquals("10", text("speed_val"));
        answerSpeed("", R.id.ok);
        assertEquals("10", text("speed_val"));
        assertEquals("16.09", UtilsApp.gsTrans().get("speed.input.speed"));
        answerSpeed(".", R.id.ok);
        assertEquals("0.0", UtilsApp.gsTrans().get("speed.input.speed"));
        // The back key closes the input dialog and ends its command with -1.
        Ended backed = run("{\"type\":\"input\",\"info\":\"lang.input.speed\"}", "speed");
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(dialog().isShowing());
        assertEquals(-1, (int) backed.code);
    }

    @Test
    public void widgetShowsAsADialogOfItsSizeAndCloseModeClosesIt() {
        // The help widget opens as a dialog 600/750 of the configured width, with height half its
        // width; for a _width of 1080 that is 864 by 432.
        tap("help");
        Dialog help = dialog();
        assertTrue(help.isShowing());
        WindowManager.LayoutParams lp = help.getWindow().getAttributes();
        assertEquals(ConfigActivity._width * 600 / 750, lp.width);
        assertEquals(lp.width * 300 / 600, lp.height);
        ArrayList<View> close = new ArrayList<View>();
        // The Close control is found by its text in the dialog window, and clicking it dismisses
        // the dialog.
        help.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        idle();
        assertFalse(help.isShowing());
        // A widget input stays pending until an input with mode close runs; that one returns 0 and
        // ends the widget's command with -1.
        Ended shown = run("{\"type\":\"input\",\"widget\":\"widgets.help\"}", "");
        assertEquals(0, (int) run("{\"type\":\"input\",\"mode\":\"close\"}", "").code);
        assertEquals(-1, (int) shown.code);
    }
}
