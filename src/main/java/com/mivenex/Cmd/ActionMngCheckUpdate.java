/*
 * Sends the action's "code" request over TCP for the slot, at most once every two seconds across
 * all instances, because the last send time is static.
 */
package com.mivenex.Cmd;

import com.mivenex.Utils.Callback;
import com.mivenex.Utils.TreeNode;

public class ActionMngCheckUpdate implements IAction, IAction.Delegate {

    int _slot = 0;
    int _vid = 0;
    TreeNode _cfg;

    static long _lastqry = 0;
    static boolean _first = true;

    static Callback.Alert alertCallback = new Callback.Alert() {
        @Override
        public void execute(int ret) {
        }
    };

    @Override
    public int execute(TreeNode action, TreeNode data, int slot, int vid) {
        _cfg = action;
        _slot = slot;
        _vid = vid;

        // Example: calls at 0 ms and 2500 ms are sent, while one at 1500 ms is dropped and its
        // slot deleted with no reply.
        if(System.currentTimeMillis() - _lastqry > 2000) {
            _lastqry = System.currentTimeMillis();
            Command.sendTcp(action.get("code"), action, data, 1, slot);
        }else{
            CmdHelper.delSlot(slot);
        }

        return 0;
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
