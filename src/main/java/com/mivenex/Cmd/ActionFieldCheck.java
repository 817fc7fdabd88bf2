/*
 * Checks one field of the data node against a rule chosen by the action's "input" and reports to
 * the slot. A pass replies 0 at once; a failure returns -1 and opens a dialog whose handlers send
 * the slot's answer later. In "confirm" mode the dialog has two buttons, each of which can run a
 * configured follow-up action with this object as its delegate.
 */
package com.mivenex.Cmd;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivenex.Utils.TreeNode;
import com.mivenex.export.UtilsDialog;

public class ActionFieldCheck implements IAction, IAction.Delegate {


    protected int _slot;
    protected TreeNode _cfg;
    protected int _vid;

    @Override
    public void beginExecute(int ret_code, TreeNode data) {
    }

    @Override
    public void finishExecute(int ret_code, TreeNode data) {
    }

    @Override
    public void endExecute(int ret_code, TreeNode data) {
    }

    /**
     * Errors from a follow-up action started by a button are passed on to the slot, which is then
     * deleted.
     */
    @Override
    public void exceptinExecute(int ret_code, TreeNode data) {
        CmdHelper.sendMessage(_slot, ret_code, data);
        CmdHelper.delSlot(_slot);
    }

    @Override
    public void finish(TreeNode action, TreeNode data) {
    }

    @Override
    public String type() {
        return "fldcmp";
    }

    @Override
    public int execute(TreeNode action, TreeNode data, int slot, int vid) {
        String field = action.get("field");
        String input = action.get("input");
        // Lengths are counted on this value: lname needs at least 4 characters, phone and paswd at
        // least 6, and agreement passes only on exactly "1".
        String value = data.get(field);
        _cfg = action;
        _slot = slot;
        _vid = vid;

        if (input.equals("lname")) {
            if (value.length() < 4) {
                showAlert("lang.alert.field.lname", alertHandler);
                return -1;
            }
        } else if (input.equals("phone")) {
            if (value.length() < 6) {
                showAlert("lang.alert.field.phone", alertHandler);
                return -1;
            }
        } else if (input.equals("paswd")) {
            if (value.length() < 6) {
                showAlert("lang.alert.field.paswd", alertHandler);
                return -1;
            }
        } else if (input.equals("agreement")) {
            if (!value.equals("1")) {
                showAlert("lang.alert.field.agreement", alertHandler);
                return -1;
            }
        } else if (input.equals("field")) {
            // Limits of 0 or less are skipped. With minLen 3 and maxLen 8, "ab" and "abcdefghi"
            // both fail and "abc" passes. An input kind not listed here passes with no check.
            int min = action.getInt("minLen");
            int max = action.getInt("maxLen");

            if (min > 0 && value.length() < min) {
                showAlert(action.get("alert"), alertHandler);
                return -1;
            }

            if (max > 0 && value.length() > max) {
                showAlert(action.get("alert"), alertHandler);
                return -1;
            }
        }

        CmdHelper.sendMessage(_slot, 0, null);
        return 0;
    }


    Handler alertHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            CmdHelper.sendMessage(_slot, -1, null);

        }
    };

    Handler button0Handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // An arg1 of -1 fails the slot; otherwise button0's action runs, or the slot fails
            // when none is configured.
            if (msg.arg1 == -1) {
                CmdHelper.sendMessage(_slot, -1, null);
                return;
            }

            if (_cfg.has("button0"))
                CmdHelper.execute(_cfg.node("button0"), _vid, ActionFieldCheck.this, false, _cfg.get("session_trans"));
            else
                CmdHelper.sendMessage(_slot, -1, null);
        }
    };

    Handler button1Handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == -1) {
                CmdHelper.sendMessage(_slot, -1, null);
                return;
            }

            if (_cfg.has("button1")) {
                // Unlike button0, the slot is deleted right after button1's action starts.
                CmdHelper.execute(_cfg.node("button1"), _vid, ActionFieldCheck.this, false, _cfg.get("session_trans"));
                CmdHelper.delSlot(_slot);
            } else
                CmdHelper.sendMessage(_slot, -1, null);
        }
    };

    /**
     * Confirm mode shows the config's "alert" text instead of the text argument. The handler
     * argument is not used, since both branches use this object's own handlers.
     */
    public void showAlert(String text, Handler handler) {
        if (_cfg.get("mode").equals("confirm"))
            UtilsDialog.showConfirm(_cfg.get("alert"), button0Handler, button1Handler);
        else
            UtilsDialog.showAlert(text, alertHandler);
    }
}
