package com.mivenex.Cmd;

import android.os.Handler;
import android.os.Looper;

import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsApp;
import com.mivenex.export.UtilsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs commands from the config. A node with "type" is one step; a node of numbered children is
 * steps in order. Each step gets a slot and answers it with sendMessage: 0 goes on to the next step
 * or ends the command, anything else ends it.
 */
public class CmdHelper {
    /** Step type name -> IAction class, filled by CmdBuilder. */
    static final TreeMap<String, Class> _actions = new TreeMap<String, Class>();
    private static final Map<Integer, Run> _slots = new HashMap<Integer, Run>();
    private static int _seq = 0;

    private static class Run {
        final List<TreeNode> steps = new ArrayList<TreeNode>();
        int next;
        int vid;
        boolean waiting;
        TreeNode data;
        TreeNode step;
        TreeNode answer;
        IAction action;
        IAction.Delegate delegate;
    }

    /**
     * The command's data is the trans node named by trans, else swap; with waiting, the waiting
     * dialog shows until the command ends.
     */
    public static void execute(TreeNode cmd, int vid, IAction.Delegate delegate, boolean waiting, String trans) {
        Run run = new Run();
        if (cmd.has("type")) {
            run.steps.add(cmd);
        } else {
            for (String key : cmd.enumerator(-1))
                run.steps.add(cmd.node(key));
        }
        run.vid = vid;
        run.delegate = delegate;
        run.waiting = waiting;
        run.data = trans == null || trans.isEmpty() ? UtilsApp.gsSwap() : UtilsApp.gsTrans().node(trans);
        if (waiting)
            UtilsDialog.showWaiting();
        if (delegate != null)
            delegate.beginExecute(0, run.data);
        step(run);
    }

    /**
     * Runs the command at that path of the config.
     */
    public static void ctrlAction(String code, int vid, String trans) {
        execute(UtilsApp.gsAppCfg().node(code), vid, null, false, trans);
    }

    private static void step(Run run) {
        if (run.next >= run.steps.size()) {
            end(run, 0, run.answer);
            return;
        }
        run.step = run.steps.get(run.next++);
        int slot;
        synchronized (_slots) {
            slot = ++_seq;
            _slots.put(slot, run);
        }
        try {
            run.action = (IAction) _actions.get(run.step.get("type")).getDeclaredConstructor().newInstance();
            run.action.execute(run.step, run.data, slot, run.vid);
        } catch (Exception ex) {
            ex.printStackTrace();
            delSlot(slot);
            if (run.delegate != null)
                run.delegate.exceptinExecute(-1, run.data);
            end(run, -1, null);
        }
    }

    private static void end(Run run, int code, TreeNode data) {
        if (run.waiting)
            UtilsDialog.hideWaiting();
        if (run.delegate != null) {
            run.delegate.finishExecute(code, data);
            run.delegate.endExecute(code, data);
        }
    }

    /**
     * A step's answer. The slot is taken at once; the command goes on on the main looper.
     */
    public static void sendMessage(int slot, final int code, final TreeNode data) {
        final Run run;
        synchronized (_slots) {
            run = _slots.remove(slot);
        }
        if (run == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                run.action.finish(run.step, run.data);
                run.answer = data;
                if (code == 0)
                    step(run);
                else
                    end(run, code, data);
            }
        });
    }

    /**
     * Drops the slot: its command goes no further.
     */
    public static void delSlot(int slot) {
        synchronized (_slots) {
            _slots.remove(slot);
        }
    }

    /**
     * The vid of the views that run the command of that slot, 0 when the slot is gone.
     */
    static int vid(int slot) {
        synchronized (_slots) {
            Run run = _slots.get(slot);
            return run == null ? 0 : run.vid;
        }
    }
}
