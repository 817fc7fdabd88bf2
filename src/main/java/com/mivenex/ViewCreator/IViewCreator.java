package com.mivenex.ViewCreator;

import com.mivenex.Utils.TreeNode;
import com.mivenex.View.MyRelativeLayout;

import android.view.View;

/**
 * Makes one view of a page from its config.
 */
public interface IViewCreator {
    View create(MyRelativeLayout parent, TreeNode cfg, int vid);

    View getView();

    /**
     * Shows the value of the view's bound field.
     */
    void setValue(String value);
}
