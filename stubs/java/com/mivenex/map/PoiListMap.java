package com.mivenex.map;

import com.mivenex.Utils.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the map and its POI search, an outside service: it searches a small list of POIs
 * by city and keyword, PAGE_SIZE to a page.
 */
public class PoiListMap implements IMap {
    public static final int PAGE_SIZE = 2;
    /** city, name, address */
    private static final String[][] POIS = {
            {"Shanghai", "Century Park Parking", "1001 Jinxiu Road"},
            {"Shanghai", "Pudong Airport Parking P2", "Yingbin Avenue"},
            {"Shanghai", "Hongqiao Station Parking", "Shenhong Road"},
            {"Shanghai", "Jing'an Temple Charging Station", "1686 Nanjing West Road"},
            {"Beijing", "Wangfujing Parking", "Wangfujing Street"},
            {"Beijing", "Capital Airport Parking", "Airport Road"},
    };
    private int _mode = 0;

    public int getMode() {
        return _mode;
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /**
     * Reports the page reached (the last one when page is past it), then that page's first POI.
     * An empty keyword finds none.
     */
    @Override
    public void searchInCity(String city, String keyword, int page, OnGetPoiResult listener) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] poi : POIS) {
            if (!keyword.isEmpty() && poi[0].equalsIgnoreCase(city) && contains(poi[1], keyword))
                found.add(poi);
        }
        int reached = Math.max(0, Math.min(page, (found.size() - 1) / PAGE_SIZE));
        listener.mapGetPoiResult(null, reached);
        if (!found.isEmpty()) {
            TreeNode target = new TreeNode();
            target.set("name", found.get(reached * PAGE_SIZE)[1]);
            target.set("addr", found.get(reached * PAGE_SIZE)[2]);
            listener.mapGetPoiResult(target, reached);
        }
    }

    /**
     * The names that contain keyword, in city or, for an empty city, anywhere.
     */
    @Override
    public void requestSuggestion(String city, String keyword, OnSuggestion listener) {
        List<String> names = new ArrayList<String>();
        for (String[] poi : POIS) {
            if (!keyword.isEmpty() && (city.isEmpty() || poi[0].equalsIgnoreCase(city)) && contains(poi[1], keyword))
                names.add(poi[1]);
        }
        listener.mapSuggestion(names);
    }

    @Override
    public void setMode(int mode) {
        _mode = mode;
    }
}
