package com.mivenex.Controller;

import android.content.Context;
import android.view.View;

import com.mivenex.Cmd.CmdHelper;
import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsApp;
import com.mivenex.View.MyRelativeLayout;
import com.mivenex.map.HistoryListView;

/**
 * The trip history page: its views come from its config, HistoryListView fills them.
 */
public class HistoryController extends ConfigController {
    private HistoryListView _list;

    public HistoryController(Context context) {
        super(context);
    }

    @Override
    public View start(TreeNode cfg) {
        MyRelativeLayout root = (MyRelativeLayout) super.start(cfg);
        _list = new HistoryListView(_context, cfg, this);
        _list.initView(_vid, root);
        return root;
    }

    @Override
    public void viewDidAppear() {
        _list.viewDidAppear();
    }

    @Override
    public void viewDidDisappear() {
        _list.viewDidDisappear();
    }

    @Override
    public void onNotify(TreeNode cfg, TreeNode rsp) {
        _list.onNotify(cfg, rsp);
    }

    /**
     * Queries the car server (the page's "hisqry" command) for the trip from bg to ed; the answer
     * shows in the page's detail views.
     */
    public void onQueryHis(long bg, long ed) {
        UtilsApp.gsSwap().set("trip.bgtdt", "" + bg);
        UtilsApp.gsSwap().set("trip.edtdt", "" + ed);
        CmdHelper.ctrlAction(_cfg.get("hisqry"), _vid, "");
    }
}
