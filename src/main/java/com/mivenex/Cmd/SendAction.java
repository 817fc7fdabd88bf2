package com.mivenex.Cmd;

import com.mivenex.Utils.UtilsApp;

public class SendAction {
    /**
     * Runs the config's delete-trip command (cmd.his_del) on the row in swap, with the waiting
     * dialog, telling delegate.
     */
    public static void delHistory(IAction.Delegate delegate) {
        CmdHelper.execute(UtilsApp.gsAppCfg().node("cmd.his_del"), 0, delegate, true, "");
    }
}
