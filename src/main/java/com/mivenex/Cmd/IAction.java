package com.mivenex.Cmd;

import com.mivenex.Utils.TreeNode;

/**
 * One step of a command. A step answers its slot with CmdHelper.sendMessage.
 */
public interface IAction {
    int execute(TreeNode action, TreeNode data, int slot, int vid);

    void finish(TreeNode action, TreeNode data);

    String type();

    /**
     * Told when a command begins, when it ends (finishExecute, then endExecute, with the last
     * answer's code and data) and when a step throws.
     */
    interface Delegate {
        void beginExecute(int ret_code, TreeNode data);

        void finishExecute(int ret_code, TreeNode data);

        void endExecute(int ret_code, TreeNode data);

        void exceptinExecute(int ret_code, TreeNode data);
    }
}
