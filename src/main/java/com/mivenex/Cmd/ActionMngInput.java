/*
 * Opens an input dialog for an action and turns the user's answer into a slot reply. execute first
 * closes any earlier dialog, then builds either a text dialog whose labels come from Lang keys
 * under "info", or a dialog holding a configured widget. The text dialog's OK writes the entry
 * into the app swap node and the passed map before replying 0; cancel, an empty entry or any key
 * press reply -1. Both dialogs are shown through runOnUiThread on the top activity.
 */
package com.mivenex.Cmd;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.Activity.MainActivity;
import com.mivenex.Controller.ConfigActivity;
import com.mivenex.Utils.Lang;
import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.Utils;
import com.mivenex.Utils.UtilsApp;
import com.mivenex.View.MyRelativeLayout;
import com.mivenex.ViewCreator.ViewHelper;
import com.mivenex.core.R;
import com.mivenex.export.UtilsDialog;

/**
 * Shows a modal input dialog, either the built-in text input or a configured widget. The dialog
 * instance is static, so a new one replaces any dialog still open, and that dialog's slot gets -1.
 */
public class ActionMngInput implements IAction, IAction.Delegate {
    /**
     * Slot, config and map of the latest execute; the dialog listeners read them when the user
     * acts.
     */
    protected int _slot;
    protected TreeNode _cfg;
    protected TreeNode _map;
    /**
     * The OK and cancel listeners dismiss this static field, not a captured local, so they act on
     * whichever dialog is current when clicked.
     */
    private static Dialog loadingDialog;
    private static int loadingSlot;

    /**
     * Set by createInputDialog and read by the OK listener.
     */
    EditText edit;

    Handler alertHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            CmdHelper.sendMessage(_slot, -1, null);
        }
    };

    @Override
    public int execute(TreeNode action, TreeNode map, int slot, int vid) {
        String info = action.get("info");
        String mode = action.get("mode");
        _cfg = action;
        _slot = slot;
        _map = map;

        // Any dialog left over from a previous run is closed first and its slot fails with -1;
        // "close" mode only does that and answers its own slot with 0.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            CmdHelper.sendMessage(loadingSlot, -1, null);
        }

        if(!mode.equals("close")) {
            // Recorded before the dialog is built, so a later execute can fail this slot while the
            // dialog is still open.
            loadingSlot = slot;
            if(action.get("widget").isEmpty())
                createInputDialog(info);
            else
                createWidgetDialog(action);
        } else
            CmdHelper.sendMessage(slot, 0, null);

        // A dialog's result reaches the slot later through its buttons, not through this return
        // value.
        return 0;
    }

    public Dialog createInputDialog(final String info) {
        View dialogView = LayoutInflater.from(ConfigActivity.topActivity()).inflate(R.layout.dialog_input, null);
        RelativeLayout dialogLayout = dialogView.findViewById(R.id.dialog_view);
        Button ok = dialogView.findViewById(R.id.ok);
        Button cancel = dialogView.findViewById(R.id.cancel);
        TextView label = dialogView.findViewById(R.id.label);
        TextView unit = dialogView.findViewById(R.id.unit);
        TextView title = dialogView.findViewById(R.id.title);
        edit = dialogView.findViewById(R.id.editText);

        // Each label is a Lang key built from info: with info "x" the keys are "x.ok", "x.cancel",
        // "x.unit", "x.title" and "x.label", and "x.field" later names the field to write.
        ok.setText(Lang.get(info + ".ok"));
        cancel.setText(Lang.get(info + ".cancel"));
        unit.setText(Lang.get(info + ".unit"));
        title.setText(Lang.get(info + ".title"));
        label.setText(Lang.get(info + ".label"));

        loadingDialog = new Dialog(ConfigActivity.topActivity(), R.style.loading_dialog);
        // Neither Back nor an outside touch cancels the dialog; the key listener set below handles
        // key presses instead.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(dialogLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full screen width, height fitted to the content, centred.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                // An empty entry is refused: the dialog still closes, the waiting indicator is
                // hidden and the slot gets -1.
                if(!edit.getText().toString().isEmpty()) {
                    String field = Lang.get(info + ".field");
                    String textval = edit.getText().toString();

                    // The raw text goes to the swap node even when a multiplier converts the value
                    // kept in the map.
                    UtilsApp.gsSwap().set(field, textval);

                    // This key has no dot before "multiply", unlike the other keys. When it is
                    // set, text that is not a number counts as 0.
                    if(!Lang.get(info + "multiply").isEmpty()) {
                        // Example: with info "x", an "xmultiply" of "10" and entry "2.5", the map
                        // gets "25.0". Float.parseFloat throws if the multiplier text is not a
                        // number.
                        if(textval.isEmpty())
                            _map.set(field, "0");
                        else
                            _map.set(field, "" + (Utils.getFloat(textval) * Float.parseFloat(Lang.get(info + "multiply"))));
                    }else
                        _map.set(field, textval);

                    CmdHelper.sendMessage(_slot, 0, null);
                }else{
                    UtilsDialog.hideWaiting();
                    CmdHelper.sendMessage(_slot, -1, null);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                UtilsDialog.hideWaiting();
                CmdHelper.sendMessage(_slot, -1, null);
            }
        });

        loadingDialog.setOnKeyListener(keyListener);

        // The dialog is shown on the UI thread whichever thread called execute, so it may become
        // visible after this method has returned it.
        ConfigActivity.topActivity().runOnUiThread(new Runnable() {

            public void run() {
                loadingDialog.show();
            }

        });
        return loadingDialog;
    }

    /**
     * Any key, including Back, closes the dialog and consumes the event, and the slot fails with
     * -1.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            loadingDialog.dismiss();
            CmdHelper.sendMessage(_slot, -1, null);
            return true;
        }

    };

    /**
     * Dialog built from the widget config named by "widget" and sized to the widget's _iw and _ih.
     * It has no buttons or key listener; its slot is answered when a later input step replaces or
     * closes it.
     */
    public Dialog createWidgetDialog(TreeNode cfg) {
        String widget = cfg.get("widget");
        // "widget" names a node of the app config; ViewHelper builds views from it into a layout
        // created on the main activity.
        TreeNode widget_cfg = UtilsApp.gsAppCfg().node(widget);
        View dialogView = LayoutInflater.from(ConfigActivity.topActivity()).inflate(R.layout.dialog_empty, null);
        RelativeLayout dialogLayout = dialogView.findViewById(R.id.dialog_view);
        RelativeLayout widgetLayout = dialogView.findViewById(R.id.context_layout);
        final MyRelativeLayout content = new MyRelativeLayout(MainActivity._mainActivity);

        ViewHelper.createView(content, widget_cfg);

        widgetLayout.addView(content);

        loadingDialog = new Dialog(ConfigActivity.topActivity(), R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        // Closing by an outside touch follows "cancelable" being "1"; nothing here replies to the
        // slot when the dialog closes that way.
        loadingDialog.setCanceledOnTouchOutside(cfg.get("cancelable").equals("1"));
        loadingDialog.setContentView(dialogLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sized from content's _iw and _ih, read after createView has filled content.
        lp.width = content._iw;
        lp.height = content._ih;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);

        ConfigActivity.topActivity().runOnUiThread(new Runnable() {

            public void run() {
                loadingDialog.show();
            }

        });
        return loadingDialog;
    }

    @Override
    public void beginExecute(int ret_code, TreeNode data) {
    }

    @Override
    public void finishExecute(int ret_code, TreeNode data) {
    }

    @Override
    public void endExecute(int ret_code, TreeNode data) {
    }

    @Override
    public void exceptinExecute(int ret_code, TreeNode data) {
    }

    @Override
    public void finish(TreeNode action, TreeNode data) {
    }

    @Override
    public String type() {
        return "fldcmp";
    }
}
