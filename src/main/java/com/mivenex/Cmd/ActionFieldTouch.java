/*
 * Sets the value bound to the action's view, either toggling it between "1" and "0" in "switch"
 * mode or writing the configured "value", then optionally fires a trigger and refreshes. Trigger
 * data is the current device when "bind" is "dev", else the given data or a new node. The slot
 * always gets 0.
 */
package com.mivenex.Cmd;

import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsField;
import com.mivenex.ViewCreator.ViewHelper;

public class ActionFieldTouch implements IAction {

    protected int _slot;
    protected TreeNode _cfg;
    protected int _vid;

    @Override
    public int execute(TreeNode action, TreeNode data, int slot, int vid) {
        String mode = action.get("mode");
        String value = action.get("value");
        String bind = action.get("bind");

        if(data == null)
            data = new TreeNode();

        _cfg = action;
        if(bind.equals("dev") && UtilsField.curdev() != null)
            data = UtilsField.curdev();

        if(mode.equals("switch")) {
            // A bound "1" becomes "0" and anything else, empty included, becomes "1"; a full field
            // update follows either way.
            if(ViewHelper.getBind(action).equals("1")) {
                ViewHelper.setBind(action, "0");
                if (_cfg.get("trigger").equals("1")) {
                    data.set("trigger_event", _cfg.get("trigger_event"));
                    ViewHelper.sendTrigger(vid, _cfg.get("trigger_id"), data);
                }
                UtilsField.sendUpdate(0, null);
            } else {
                ViewHelper.setBind(action, "1");
                if (_cfg.get("trigger").equals("1")) {
                    data.set("trigger_event", _cfg.get("trigger_event"));
                    ViewHelper.sendTrigger(vid, _cfg.get("trigger_id"), data);
                }
                UtilsField.sendUpdate(0, null);
            }
        }else{
            ViewHelper.setBind(action, value);

            if (_cfg.get("trigger").equals("1")) {
                data.set("trigger_event", _cfg.get("trigger_event"));
                ViewHelper.sendTrigger(vid, _cfg.get("trigger_id"), data);
            }
            // Other modes refresh only this view's field, and only while a current device exists.
            if(UtilsField.curdev() != null)
                ViewHelper.updateField(vid, data);
        }

        CmdHelper.sendMessage(slot, 0, null);
        return 0;
    }

    @Override
    public void finish(TreeNode action, TreeNode data) {
    }

    @Override
    public String type() {
        return "fldmake";
    }
}
