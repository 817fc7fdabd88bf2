package com.mivenex.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app config from the assets, and the two shared data trees: swap, for what the screens and
 * commands hand each other, and trans, for cached server data and the cars' fields.
 */
public class UtilsApp {
    public static final String CONFIG = "app.json";
    private static TreeNode _cfg;
    private static final TreeNode _swap = new TreeNode();
    private static final TreeNode _trans = new TreeNode();

    /**
     * Loaded on first use, so that settings read before init() see the config too.
     */
    public static TreeNode gsAppCfg() {
        if (_cfg == null)
            init();
        return _cfg;
    }

    public static TreeNode gsSwap() {
        return _swap;
    }

    public static TreeNode gsTrans() {
        return _trans;
    }

    public static void init() {
        TreeNode cfg = new TreeNode();
        try (InputStream in = MyApplication.getInstance().getAssets().open(CONFIG)) {
            cfg = TreeNode.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        _cfg = cfg;
    }
}
