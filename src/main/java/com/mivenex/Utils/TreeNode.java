package com.mivenex.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A tree of string values. Dotted paths walk the children, a missing value reads as "", node()
 * creates what is missing, and keys keep their insertion order. JSON objects and arrays load into
 * it, array items under "0", "1", ...
 */
public class TreeNode {
    private String _value = "";
    private final LinkedHashMap<String, TreeNode> _children = new LinkedHashMap<String, TreeNode>();

    /**
     * Parses a JSON object or array; text that is not JSON gives an empty tree.
     */
    public static TreeNode parse(String json) {
        TreeNode node = new TreeNode();
        try {
            node.load(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return node;
    }

    private void load(Object val) throws JSONException {
        if (val instanceof JSONObject) {
            JSONObject obj = (JSONObject) val;
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                child(key, true).load(obj.get(key));
            }
        } else if (val instanceof JSONArray) {
            JSONArray arr = (JSONArray) val;
            for (int i = 0; i < arr.length(); i++)
                child("" + i, true).load(arr.get(i));
        } else if (val != null && val != JSONObject.NULL) {
            _value = val.toString();
        }
    }

    /**
     * A node with children becomes a JSON object, a leaf its string value.
     */
    public String toJson() {
        return json().toString();
    }

    private Object json() {
        if (enumerator(-1).isEmpty())
            return _value;
        JSONObject obj = new JSONObject();
        for (String key : enumerator(-1)) {
            try {
                obj.put(key, child(key, false).json());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    private synchronized TreeNode child(String key, boolean create) {
        TreeNode node = _children.get(key);
        if (node == null && create) {
            node = new TreeNode();
            _children.put(key, node);
        }
        return node;
    }

    private TreeNode find(String path, boolean create) {
        TreeNode node = this;
        if (path.isEmpty())
            return node;
        for (String key : path.split("\\.")) {
            node = node.child(key, create);
            if (node == null)
                return null;
        }
        return node;
    }

    public TreeNode node(String path) {
        return find(path, true);
    }

    public boolean has(String path) {
        return find(path, false) != null;
    }

    public String get(String path) {
        TreeNode node = find(path, false);
        return node == null ? "" : node._value;
    }

    public void set(String path, String value) {
        node(path)._value = value == null ? "" : value;
    }

    public int getInt(String path) {
        return Utils.getInt(get(path));
    }

    public float getFloat(String path) {
        return Utils.getFloat(get(path));
    }

    public long getLong(String path) {
        return Utils.getLong(get(path));
    }

    /**
     * The child keys in insertion order, the first count of them, or all for -1.
     */
    public synchronized List<String> enumerator(int count) {
        List<String> keys = new ArrayList<String>(_children.keySet());
        return count < 0 || count >= keys.size() ? keys : keys.subList(0, count);
    }

    public synchronized void clear() {
        _children.clear();
        _value = "";
    }

    /**
     * Adds the other tree's value and children to this one, over what is here already.
     */
    public void copy(TreeNode other) {
        if (other == this)
            return;
        _value = other._value;
        for (String key : other.enumerator(-1))
            child(key, true).copy(other.child(key, false));
    }

    /**
     * Becomes a copy of the other tree.
     */
    public void replace(TreeNode other) {
        if (other == this)
            return;
        clear();
        copy(other);
    }
}
