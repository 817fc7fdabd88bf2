package com.mivenex.Cmd;

import android.content.Context;

import com.mivenex.Utils.MyApplication;

/**
 * Registers the step types the config names, then lets the application add its own.
 */
public class CmdBuilder {
    public CmdBuilder(Context context) {
        CmdHelper._actions.put("devset", ActionDeviceSetStatus.class);
        CmdHelper._actions.put("fldcheck", ActionFieldCheck.class);
        CmdHelper._actions.put("fldtouch", ActionFieldTouch.class);
        CmdHelper._actions.put("update", ActionMngCheckUpdate.class);
        CmdHelper._actions.put("input", ActionMngInput.class);
        CmdHelper._actions.put("query", Command.class);
        ((MyApplication) context.getApplicationContext()).initAction(CmdHelper._actions);
    }
}
