package com.mivenex.View;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that knows its size in pixels (_iw, _ih) and in design units (_vw, _vh).
 */
public class MyRelativeLayout extends RelativeLayout {
    public int _iw;
    public int _ih;
    public int _vw;
    public int _vh;

    public MyRelativeLayout(Context context) {
        super(context);
    }
}
