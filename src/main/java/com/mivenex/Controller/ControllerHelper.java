/*
 * Builds each page's controller from the CfgCreator that the page config's "ctrl" names. The three
 * built-in kinds are added on the first create, and then the application may add more. Also keeps
 * the vid-to-controller map that Command uses to hand server answers to the page owning the views.
 * It remembers the last screen state so the front page can appear again after wake.
 */
package com.mivenex.Controller;

import android.content.Context;

import com.mivenex.Utils.MyApplication;
import com.mivenex.Utils.TreeNode;
import com.mivenex.map.MapPOIFragment;
import com.mivenex.map.PoiListMap;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Makes pages: the page config's "ctrl" names a CfgCreator. Also keeps which page owns a vid.
 */
public class ControllerHelper {
    public interface CfgCreator {
        ConfigController create(Context context, TreeNode cfg);
    }

    static final TreeMap<String, CfgCreator> _creators = new TreeMap<String, CfgCreator>();
    private static final Map<Integer, ConfigController> _owners = new HashMap<Integer, ConfigController>();
    /**
     * Starts true, so a first check with the screen on does nothing.
     */
    private static boolean _screenOn = true;

    static ConfigController create(Context context, TreeNode cfg) {
        // Filled only on the first call; initController runs after the built-ins, so it can add
        // names or replace them.
        if (_creators.isEmpty()) {
            _creators.put("page", new CfgCreator() {
                public ConfigController create(Context context, TreeNode cfg) {
                    return new ConfigController(context);
                }
            });
            _creators.put("history", new CfgCreator() {
                public ConfigController create(Context context, TreeNode cfg) {
                    return new HistoryController(context);
                }
            });
            _creators.put("poi", new CfgCreator() {
                public ConfigController create(Context context, TreeNode cfg) {
                    MapPOIFragment poi = new MapPOIFragment(context);
                    poi.setMap(new PoiListMap());
                    return poi;
                }
            });
            MyApplication.getInstance().initController(_creators);
        }
        // An unknown or missing name gives null.
        CfgCreator creator = _creators.get(cfg.get("ctrl"));
        return creator == null ? null : creator.create(context, cfg);
    }

    static void own(int vid, ConfigController ctrl) {
        // A null controller removes the entry. A vid of 0 or below is never stored, so owner(0),
        // which is the vid for a slot that is gone, gives null.
        if (ctrl == null)
            _owners.remove(vid);
        else if (vid > 0)
            _owners.put(vid, ctrl);
    }

    public static ConfigController owner(int vid) {
        return _owners.get(vid);
    }

    /**
     * Called by the worker: when the screen comes on again, the page in front appears again.
     */
    public static void checkWakeUp() {
        boolean on = MyApplication.isScreenOn();
        final ConfigActivity top = ConfigActivity.topActivity();
        // Only an off-to-on change acts. For example, checks reading on, off, on post only on the
        // third.
        if (on && !_screenOn && top != null) {
            // Runs on the UI thread because the caller is the worker; current() is read again
            // there, since the pages may change before it runs.
            top.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (top.current() != null)
                        top.current().viewDidAppear();
                }
            });
        }
        _screenOn = on;
    }
}
