/*
 * Changes one field of the current device according to an action config, then reports to the slot.
 * With no "mode" the field takes the configured value; otherwise the value read through DataHelper
 * is stepped, wrapped or flipped, using "number", "step", "min" and "max" from the same config,
 * and written back. A few air fields then reset or set related aircond entries. When anything was
 * written a field update is broadcast, and the slot gets 0 from execute and again from
 * finishExecute.
 */
package com.mivenex.Cmd;

import com.mivenex.Data.DataHelper;
import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.Utils;
import com.mivenex.Utils.UtilsApp;
import com.mivenex.Utils.UtilsField;

public class ActionDeviceSetStatus implements IAction, IAction.Delegate {

    int _slot = 0;
    int _vid = 0;
    int _wait;
    TreeNode _cfg;

    @Override
    public int execute(TreeNode action, TreeNode data, int slot, int vid) {
        // curdev() may be null; the empty-mode branch checks for that, while the mode branches
        // pass dev on to DataHelper and, for nexstep, call dev.set on it directly.
        TreeNode dev = UtilsField.curdev();
        String field = action.get("field");
        String value = action.get("value");
        String mode = action.get("mode");
        boolean changed = false;
        _slot = slot;
        _cfg = action;

        // An empty mode writes "value" straight into the device under "field" and skips the air
        // rules, which sit inside the mode branch.
        if (mode.isEmpty()) {
            if (dev != null && !field.isEmpty()) {
                dev.set(action.get("field"), action.get("value"));
                changed = true;
            }

        } else if (!field.isEmpty()) {
            // The stored value is read once here. Every mode derives its new value from it, and
            // the air rules below test this value as it was before the change, not the value just
            // written.
            String rawval = DataHelper.getval(action, dev, field);

            if (mode.equals("add")) {
                changed = true;
                // "number" equal to "float" selects float arithmetic with getFloat limits; any
                // other value uses whole numbers read with getInt.
                if (_cfg.get("number").equals("float")) {
                    float step = _cfg.getFloat("step");
                    float minval = _cfg.getFloat("min");
                    float maxval = _cfg.getFloat("max");

                    float val = Utils.getFloat(rawval);
                    // A float field whose name contains "temp" is stepped as a two-digit hex code
                    // through a fixed table, not by step, min and max; Integer.parseInt throws
                    // NumberFormatException when the stored text is not hex.
                    if (field.contains("temp")) {
                        int newval;
                        int rval = Integer.parseInt(rawval, 16);
                        // Add table: 0 goes to 0x24, codes below 0x1D rise by one, 0x1D and 0x1F
                        // go to 0x1F, and 0x24, 0x20, 0x21, 0x22, 0x23 each move to the next in
                        // that chain, the last to 0x01; any other code becomes 0x1F. Example: "1A"
                        // becomes "1B".
                        if (rval == 0)
                            newval = 0x24;
                        else if (rval == 0x1F || rval == 0x1D)
                            newval = 0x1F;
                        else if (rval < 0x1D) {
                            newval = rval + 1;
                        } else if (rval == 0x20)
                            newval = 0x21;
                        else if (rval == 0x21)
                            newval = 0x22;
                        else if (rval == 0x22)
                            newval = 0x23;
                        else if (rval == 0x23)
                            newval = 0x01;
                        else if (rval == 0x24)
                            newval = 0x20;
                        else
                            newval = 0x1F;
                        DataHelper.setval(action, dev, field, String.format("%02X", newval));
                    } else {
                        // Step, then clamp into [min, max]: with step 0.5, max 30 and stored 29.8
                        // the sum 30.3 is cut to 30.0. The float is written in Java's default
                        // format, so 22 is stored as "22.0".
                        val += step;
                        if (val > maxval) val = maxval;
                        if (val < minval) val = minval;
                        DataHelper.setval(action, dev, field, "" + val);
                    }

                    // With nexstep "1", the neighbouring values one step up and down are stored as
                    // field_up and field_down, each blanked when it would leave [min, max].
                    if (_cfg.get("nexstep").equals("1")) {
                        if (val + step > maxval) dev.set(field + "_up", ""); else dev.set(field + "_up", "" + (val + step));
                        if (val - step < minval) dev.set(field + "_down", ""); else dev.set(field + "_down", "" + (val - step));
                    }
                } else {
                    // Whole-number path with the same clamp: step 2, min 0, max 10 and stored 9
                    // give 11, cut to 10; with nexstep "1", field_up is blanked because 12 exceeds
                    // 10, and field_down becomes "8".
                    int step = _cfg.getInt("step");
                    int minval = _cfg.getInt("min");
                    int maxval = _cfg.getInt("max");

                    int val = Utils.getInt(rawval);
                    val += step;
                    if (val > maxval) val = maxval;
                    if (val < minval) val = minval;
                    DataHelper.setval(action, dev, field, "" + val);

                    if (_cfg.get("nexstep").equals("1")) {
                        if (val + step > maxval) dev.set(field + "_up", ""); else dev.set(field + "_up", "" + (val + step));
                        if (val - step < minval) dev.set(field + "_down", ""); else dev.set(field + "_down", "" + (val - step));
                    }
                }
            } else if (mode.equals("sub")) {
                changed = true;

                if (_cfg.get("number").equals("float")) {
                    float step = _cfg.getFloat("step");
                    float minval = _cfg.getFloat("min");
                    float maxval = _cfg.getFloat("max");

                    float val = Utils.getFloat(rawval);
                    if (field.contains("temp")) {
                        int newval;
                        int rval = Integer.parseInt(rawval, 16);
                        // Sub table: 0 stays 0, 0x1F goes to 0x1D, codes up to 0x1D fall by one,
                        // 0x20 goes to 0x24, and 0x21, 0x22, 0x23 each drop to the code before;
                        // any other code becomes 0. Example: "1D" becomes "1C".
                        if (rval == 0)
                            newval = 0;
                        else if (rval == 0x1F)
                            newval = 0x1D;
                        else if (rval <= 0x1D)
                            newval = rval - 1;
                        else if (rval == 0x20)
                            newval = 0x24;
                        else if (rval == 0x21)
                            newval = 0x20;
                        else if (rval == 0x22)
                            newval = 0x21;
                        else if (rval == 0x23)
                            newval = 0x22;
                        else
                            newval = 0;
                        DataHelper.setval(action, dev, field, String.format("%02X", newval));
                    } else {
                        // Only the lower bound is applied when subtracting: step 1, min 16 and
                        // stored 16.5 give 15.5, raised to 16.0.
                        val -= step;
                        if (val < minval) val = minval;
                        DataHelper.setval(action, dev, field, "" + val);
                    }
                    if (_cfg.get("nexstep").equals("1")) {
                        if (val + step > maxval) dev.set(field + "_up", ""); else dev.set(field + "_up", "" + (val + step));
                        if (val - step < minval) dev.set(field + "_down", ""); else dev.set(field + "_down", "" + (val - step));
                    }
                } else {
                    int step = _cfg.getInt("step");
                    int minval = _cfg.getInt("min");
                    int maxval = _cfg.getInt("max");

                    int val = Utils.getInt(rawval);
                    // Whole-number subtraction, also clamped only at min: step 5, min 0 and stored
                    // 3 give -2, raised to 0.
                    val -= step;
                    if (val < minval) val = minval;
                    DataHelper.setval(action, dev, field, "" + val);
                    if (_cfg.get("nexstep").equals("1")) {
                        if (val + step > maxval) dev.set(field + "_up", ""); else dev.set(field + "_up", "" + (val + step));
                        if (val - step < minval) dev.set(field + "_down", ""); else dev.set(field + "_down", "" + (val - step));
                    }
                }
            } else if (mode.equals("addcyc")) {
                // Passing max wraps to min instead of stopping: whole numbers with step 1, min 0,
                // max 3 turn 3 into 4, which exceeds 3, so 0 is stored. Landing exactly on max is
                // kept.
                changed = true;
                if (_cfg.get("number").equals("float")) {
                    float step = _cfg.getFloat("step");
                    float minval = _cfg.getFloat("min");
                    float maxval = _cfg.getFloat("max");

                    float val = Utils.getFloat(rawval);
                    val += step;
                    val = val > maxval ? minval : val;
                    DataHelper.setval(action, dev, field, "" + val);
                } else {
                    int step = _cfg.getInt("step");
                    int minval = _cfg.getInt("min");
                    int maxval = _cfg.getInt("max");

                    int val = Utils.getInt(rawval);
                    val += step;
                    val = val > maxval ? minval : val;
                    DataHelper.setval(action, dev, field, "" + val);
                }
            } else if (mode.equals("subcyc")) {
                // Going below min wraps to max: step 1, min 1, max 5 turn 1 into 0, so 5 is
                // stored. Neither cyclic mode writes field_up or field_down.
                changed = true;
                if (_cfg.get("number").equals("float")) {
                    float step = _cfg.getFloat("step");
                    float minval = _cfg.getFloat("min");
                    float maxval = _cfg.getFloat("max");

                    float val = Utils.getFloat(rawval);
                    val -= step;
                    val = val < minval ? maxval : val;
                    DataHelper.setval(action, dev, field, "" + val);
                } else {
                    int step = _cfg.getInt("step");
                    int minval = _cfg.getInt("min");
                    int maxval = _cfg.getInt("max");

                    int val = Utils.getInt(rawval);
                    val -= step;
                    val = val < minval ? maxval : val;
                    DataHelper.setval(action, dev, field, "" + val);
                }
            } else if (mode.equals("not") || mode.equals("nor")) {
                // Both not and nor flip a 0/1 flag: a stored value above 0 becomes 0, anything
                // else becomes 1. Any other mode writes nothing, but the air rules below still
                // run.
                changed = true;

                int val = Utils.getInt(rawval);
                val = val > 0 ? 0 : 1;
                DataHelper.setval(action, dev, field, "" + val);
            }

            // When air.sw held a positive value before the change, the aircond auto, fw_fog and ac
            // entries described in the app config are set to "0" on the device.
            if (field.equals("air.sw") && Utils.getInt(rawval) > 0) {
                changed = true;
                DataHelper.set(UtilsApp.gsAppCfg().node("data.struct.module.aircond.auto"), dev, "0");
                DataHelper.set(UtilsApp.gsAppCfg().node("data.struct.module.aircond.fw_fog"), dev, "0");
                DataHelper.set(UtilsApp.gsAppCfg().node("data.struct.module.aircond.ac"), dev, "0");
            }

            // A positive air.auto before the change sets air.sw and air.ac to "1", both directly
            // by key and through the aircond config entries for ac and sw.
            if (field.equals("air.auto") && Utils.getInt(rawval) > 0) {
                changed = true;
                dev.set("air.sw", "1");
                dev.set("air.ac", "1");
                DataHelper.set(UtilsApp.gsAppCfg().node("data.struct.module.aircond.ac"), dev, "1");
                DataHelper.set(UtilsApp.gsAppCfg().node("data.struct.module.aircond.sw"), dev, "1");
            }

            if (field.equals("air.fw_fog") && Utils.getInt(rawval) > 0) {
                changed = true;
                DataHelper.set(UtilsApp.gsAppCfg().node("data.struct.module.aircond.auto"), dev, "0");
            }
        }

        // The update is broadcast only after a write; the slot reply below is sent in every case,
        // always with 0.
        if (changed) {
            UtilsField.sendUpdate(0, null);
        }
        CmdHelper.sendMessage(_slot, 0, null);

        return 0;
    }

    @Override
    public void beginExecute(int ret_code, TreeNode data) {
    }

    @Override
    public void finishExecute(int ret_code, TreeNode data) {
        CmdHelper.sendMessage(_slot, 0, null);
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
        return "";
    }
}
