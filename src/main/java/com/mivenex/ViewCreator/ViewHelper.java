package com.mivenex.ViewCreator;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.Cmd.CmdHelper;
import com.mivenex.Controller.ConfigActivity;
import com.mivenex.Utils.DensityUtil;
import com.mivenex.Utils.Lang;
import com.mivenex.Utils.MyApplication;
import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsApp;
import com.mivenex.Utils.UtilsField;
import com.mivenex.View.MyRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds views from the config. Each built group gets a vid; its views are placed in design units
 * (x, y, w, h against the group's width and height) scaled to pixels. A view's "action" runs as a
 * command on a click, on the trans node that its session_trans names, else on the group's trans;
 * its "page" opens that page, and a view with a "field" shows that field: on
 * updateField with data, the data's value; without data, the value in its source: "bind" dev is
 * the current car, swap (or any other bind) the swap tree, and an unbound view reads the group's
 * trans node when setTrans gave one.
 */
public class ViewHelper {
    /** View type name -> IViewCreator class. */
    static final Map<String, Class> _creators = new HashMap<String, Class>();
    private static final Map<Integer, Group> _groups = new LinkedHashMap<Integer, Group>();
    private static int _seq = 0;

    private static class Group {
        final LinkedHashMap<String, Item> items = new LinkedHashMap<String, Item>();
        String trans = "";
    }

    private static class Item {
        TreeNode cfg;
        IViewCreator creator;
    }

    private static Map<String, Class> creators() {
        if (_creators.isEmpty()) {
            _creators.put("label", Label.class);
            _creators.put("button", ButtonView.class);
            _creators.put("edit", Edit.class);
            _creators.put("listview", ListCreator.class);
            _creators.put("layout", Layout.class);
            MyApplication.getInstance().initViewCreateor(_creators);
        }
        return _creators;
    }

    private static int scale(int units, int pixels, int design) {
        return design > 0 ? units * pixels / design : units;
    }

    /**
     * Builds cfg's views into layout, which spans rt; returns the group's vid.
     */
    public static int create(TreeNode cfg, MyRelativeLayout layout, Rect rt) {
        layout._iw = rt.width();
        layout._ih = rt.height();
        if (cfg.has("width")) {
            layout._vw = cfg.getInt("width");
            layout._vh = cfg.getInt("height");
        }
        final int vid = ++_seq;
        Group group = new Group();
        _groups.put(vid, group);
        TreeNode views = cfg.node("views");
        for (String key : views.enumerator(-1)) {
            final TreeNode vc = views.node(key);
            Item item = new Item();
            item.cfg = vc;
            try {
                item.creator = (IViewCreator) creators().get(vc.get("type")).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            View view = item.creator.create(layout, vc, vid);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    scale(vc.getInt("w"), layout._iw, layout._vw), scale(vc.getInt("h"), layout._ih, layout._vh));
            lp.leftMargin = scale(vc.getInt("x"), layout._iw, layout._vw);
            lp.topMargin = scale(vc.getInt("y"), layout._ih, layout._vh);
            if (view instanceof MyRelativeLayout) {
                MyRelativeLayout child = (MyRelativeLayout) view;
                child._iw = lp.width;
                child._ih = lp.height;
                child._vw = vc.getInt("w");
                child._vh = vc.getInt("h");
            }
            if (!vc.get("color").isEmpty())
                view.setBackgroundColor(DensityUtil.getRgb(vc.get("color")));
            if (vc.has("action") || vc.has("page")) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vc.has("page"))
                            ConfigActivity.topActivity().showPage(vc.get("page"));
                        else {
                            String trans = vc.get("action.session_trans");
                            CmdHelper.execute(vc.node("action"), vid, null, false, trans.isEmpty() ? getTrans(vid) : trans);
                        }
                    }
                });
            }
            layout.addView(view, lp);
            group.items.put(key, item);
        }
        updateField(vid, null);
        return vid;
    }

    /**
     * Builds a widget: its width in design units against application.width gives its share of the
     * screen width, its height keeps the aspect.
     */
    public static int createView(MyRelativeLayout content, TreeNode cfg) {
        int vw = cfg.getInt("width");
        int iw = scale(vw, ConfigActivity._width, UtilsApp.gsAppCfg().getInt("application.width"));
        return create(cfg, content, new Rect(0, 0, iw, scale(cfg.getInt("height"), iw, vw)));
    }

    public static IViewCreator getCreator(int vid, String name) {
        Group group = _groups.get(vid);
        Item item = group == null ? null : group.items.get(name);
        return item == null ? null : item.creator;
    }

    public static void release(int vid) {
        _groups.remove(vid);
    }

    public static void setTrans(int vid, String trans) {
        Group group = _groups.get(vid);
        if (group != null)
            group.trans = trans;
    }

    private static String getTrans(int vid) {
        Group group = _groups.get(vid);
        return group == null ? "" : group.trans;
    }

    private static TreeNode bindNode(TreeNode cfg) {
        TreeNode dev = UtilsField.curdev();
        return cfg.get("bind").equals("dev") && dev != null ? dev : UtilsApp.gsSwap();
    }

    /**
     * The value of cfg's "field" in its bind: the current car for "dev", else swap.
     */
    public static String getBind(TreeNode cfg) {
        return bindNode(cfg).get(cfg.get("field"));
    }

    public static void setBind(TreeNode cfg, String value) {
        bindNode(cfg).set(cfg.get("field"), value);
    }

    /**
     * Runs, at the view named id in vid, its command named by data's trigger_event ("action" when
     * there is none).
     */
    public static void sendTrigger(int vid, String id, TreeNode data) {
        Group group = _groups.get(vid);
        Item item = group == null ? null : group.items.get(id);
        if (item == null)
            return;
        String event = data.get("trigger_event");
        CmdHelper.execute(item.cfg.node(event.isEmpty() ? "action" : event), vid, null, false, group.trans);
    }

    /**
     * Shows bound fields in the views of vid, or of every group for 0, on the UI thread.
     */
    public static void updateField(final int vid, final TreeNode data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateField(vid, data);
                }
            });
            return;
        }
        List<Group> groups = new ArrayList<Group>();
        if (vid == 0)
            groups.addAll(_groups.values());
        else if (_groups.containsKey(vid))
            groups.add(_groups.get(vid));
        for (Group group : groups) {
            for (Item item : group.items.values()) {
                String field = item.cfg.get("field");
                TreeNode src = data;
                if (src == null) {
                    if (!item.cfg.get("bind").isEmpty())
                        src = bindNode(item.cfg);
                    else if (!group.trans.isEmpty())
                        src = UtilsApp.gsTrans().node(group.trans);
                }
                if (!field.isEmpty() && src != null && src.has(field))
                    item.creator.setValue(src.get(field));
            }
        }
    }

    /**
     * A plain layout; it shows no field. The other creators change the view it makes.
     */
    public static class Layout implements IViewCreator {
        protected View _view;

        protected View make(Context context) {
            return new MyRelativeLayout(context);
        }

        @Override
        public View create(MyRelativeLayout parent, TreeNode cfg, int vid) {
            _view = make(parent.getContext());
            return _view;
        }

        @Override
        public View getView() {
            return _view;
        }

        @Override
        public void setValue(String value) {
        }
    }

    public static class ListCreator extends Layout {
        @Override
        protected View make(Context context) {
            return new ListView(context);
        }
    }

    /**
     * A text view: its "text" is a lang key.
     */
    public static class Label extends Layout {
        @Override
        protected View make(Context context) {
            return new TextView(context);
        }

        protected TextView text() {
            return (TextView) _view;
        }

        @Override
        public View create(MyRelativeLayout parent, TreeNode cfg, int vid) {
            super.create(parent, cfg, vid);
            text().setText(Lang.get(cfg.get("text")));
            return _view;
        }

        @Override
        public void setValue(String value) {
            text().setText(value);
        }
    }

    public static class ButtonView extends Label {
        @Override
        protected View make(Context context) {
            return new Button(context);
        }
    }

    /**
     * An edit field: what the user types goes into its bound field.
     */
    public static class Edit extends Label {
        @Override
        protected View make(Context context) {
            return new EditText(context);
        }

        @Override
        public View create(MyRelativeLayout parent, final TreeNode cfg, int vid) {
            super.create(parent, cfg, vid);
            text().setText("");
            text().setHint(Lang.get(cfg.get("text")));
            text().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    setBind(cfg, s.toString());
                }
            });
            return _view;
        }

        @Override
        public void setValue(String value) {
            if (!value.equals(text().getText().toString()))
                text().setText(value);
        }
    }
}
