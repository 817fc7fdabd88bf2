package com.mivenex.Controller;

import android.content.Context;
import android.view.View;

import com.mivenex.Utils.TreeNode;
import com.mivenex.View.MyRelativeLayout;
import com.mivenex.ViewCreator.ViewHelper;

/**
 * One page: start builds its views from its config, and the answers of the commands its views run
 * come back through onNotify.
 */
public class ConfigController {
    protected Context _context;
    protected TreeNode _cfg = new TreeNode();
    protected int _vid;

    public ConfigController(Context context) {
        _context = context;
    }

    public View start(TreeNode cfg) {
        _cfg = cfg;
        MyRelativeLayout root = new MyRelativeLayout(_context);
        _vid = ViewHelper.createView(root, cfg);
        return root;
    }

    public int getVid() {
        return _vid;
    }

    public void viewDidAppear() {
    }

    public void viewDidDisappear() {
    }

    public void onNotify(TreeNode cfg, TreeNode rsp) {
    }
}
