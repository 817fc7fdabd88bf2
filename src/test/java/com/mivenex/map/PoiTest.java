/*
 * Opens the POI page from home and drives its search by resource id. It checks the suggestions
 * adapter, paging through results with next and previous, and an empty search. Going back must
 * release the page's map and return to home.
 */
package com.mivenex.map;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.mivenex.AppTestBase;
import com.mivenex.core.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The POI search page over the map stand-in.
 */
public class PoiTest extends AppTestBase {

    private TextView find(int id) {
        return (TextView) activity.findViewById(id);
    }

    private String result() {
        return find(R.id.result).getText().toString();
    }

    @Test
    public void searchPagesThroughPoisAndSuggestsNames() {
        tap("poi");
        MapPOIFragment poi = (MapPOIFragment) activity.current();
        assertEquals(4, ((PoiListMap) poi._map).getMode());
        assertEquals("Search", find(R.id.search).getText());

        // With city and keyword empty, a search leaves the result blank.
        find(R.id.search).performClick();
        assertEquals("", result());
        find(R.id.city).setText("Shanghai");
        find(R.id.keyword).setText("parking");
        // Typing the keyword fills the suggestions with five names.
        assertEquals(5, ((AutoCompleteTextView) find(R.id.keyword)).getAdapter().getCount());
        // Results show one per page as name and address; previous is disabled on page 0, and next
        // stops on the last page, leaving _page at 1 after two clicks.
        find(R.id.search).performClick();
        assertEquals("Century Park Parking\n1001 Jinxiu Road", result());
        assertFalse(find(R.id.previous).isEnabled());
        find(R.id.next).performClick();
        assertEquals("Hongqiao Station Parking\nShenhong Road", result());
        assertTrue(find(R.id.previous).isEnabled());
        find(R.id.next).performClick();
        assertEquals(1, poi._page);
        find(R.id.previous).performClick();
        assertEquals("Century Park Parking\n1001 Jinxiu Road", result());

        find(R.id.result).setText("");
        // When beijing with an empty keyword yields no result, next leaves the result blank.
        find(R.id.city).setText("beijing");
        find(R.id.keyword).setText("");
        find(R.id.search).performClick();
        find(R.id.next).performClick();
        assertEquals("", result());

        // Going back clears the fragment's map and returns to home.
        activity.onBackPressed();
        idle();
        assertNull(poi._map);
        assertEquals("Trip history", text("history"));
    }
}
