package com.mivenex.export;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.mivenex.Controller.ConfigActivity;
import com.mivenex.Utils.Callback;
import com.mivenex.Utils.Lang;
import com.mivenex.core.R;

/**
 * Alerts, confirms and the waiting dialog, over the activity in front. A text that is a lang key
 * shows that string.
 */
public class UtilsDialog {
    private static Dialog _waiting;

    private static String text(String key) {
        String text = Lang.get(key);
        return text.isEmpty() ? key : text;
    }

    private static void send(Handler handler, int arg1) {
        if (handler == null)
            return;
        Message msg = handler.obtainMessage();
        msg.arg1 = arg1;
        msg.sendToTarget();
    }

    /**
     * Its OK button sends handler a message.
     */
    public static void showAlert(String text, final Handler handler) {
        new AlertDialog.Builder(ConfigActivity.topActivity())
                .setMessage(text(text))
                .setCancelable(false)
                .setPositiveButton(Lang.get("lang.common.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(handler, 0);
                    }
                }).show();
    }

    public static void showAlert(String title, String msg, String button, final Callback.Alert callback) {
        new AlertDialog.Builder(ConfigActivity.topActivity())
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null)
                            callback.execute(0);
                    }
                }).show();
    }

    /**
     * Cancel sends button0 a message, OK sends button1 one; Back sends button0 one with arg1 -1.
     */
    public static void showConfirm(String text, final Handler button0, final Handler button1) {
        new AlertDialog.Builder(ConfigActivity.topActivity())
                .setMessage(text(text))
                .setNegativeButton(Lang.get("lang.common.cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(button0, 0);
                    }
                })
                .setPositiveButton(Lang.get("lang.common.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(button1, 0);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        send(button0, -1);
                    }
                }).show();
    }

    public static void showWaiting() {
        if (_waiting != null)
            return;
        _waiting = new Dialog(ConfigActivity.topActivity(), R.style.loading_dialog);
        _waiting.setContentView(new ProgressBar(ConfigActivity.topActivity()));
        _waiting.setCancelable(false);
        _waiting.show();
    }

    public static void hideWaiting() {
        if (_waiting != null) {
            _waiting.dismiss();
            _waiting = null;
        }
    }
}
