package com.mivenex.Data;

import com.mivenex.Utils.TreeNode;

/**
 * Reads and writes a car's fields for the command steps; with no car nothing is read or written.
 */
public class DataHelper {
    public static String getval(TreeNode action, TreeNode dev, String field) {
        return dev == null ? "" : dev.get(field);
    }

    public static void setval(TreeNode action, TreeNode dev, String field, String value) {
        if (dev != null)
            dev.set(field, value);
    }

    /**
     * fieldCfg is a data.struct.* node; its "field" names the car's field.
     */
    public static void set(TreeNode fieldCfg, TreeNode dev, String value) {
        String field = fieldCfg.get("field");
        if (dev != null && !field.isEmpty())
            dev.set(field, value);
    }
}
