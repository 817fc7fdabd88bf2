package com.mivenex.map;

import com.mivenex.Utils.TreeNode;

import java.util.List;

/**
 * A map with POI search.
 */
public interface IMap {
    interface OnGetPoiResult {
        /**
         * target is a POI (name, addr), or null when only the page reached is reported.
         */
        void mapGetPoiResult(TreeNode target, int page);
    }

    interface OnSuggestion {
        void mapSuggestion(List<String> res);
    }

    void searchInCity(String city, String keyword, int page, OnGetPoiResult listener);

    void requestSuggestion(String city, String keyword, OnSuggestion listener);

    void setMode(int mode);
}
