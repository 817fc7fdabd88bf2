/*
 * Opens the trip history page from home and checks it against the server's trip data. It covers
 * the row of day cells, the trip list, the underline under the selected day and the trip detail.
 * It also covers deletion by long press and re-centring through the date picker. day(n) builds the
 * label expected for n days ago from characters 4–5 and 6–7 of the Ymd date, and texts joins a
 * cell's TextViews with spaces.
 */
package com.mivenex.map;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.AppTestBase;
import com.mivenex.Utils.DateTime;
import com.mivenex.Utils.UtilsApp;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The trip history page against the car server stand-in's trips (today two, yesterday one, three
 * days ago one).
 */
public class HistoryTest extends AppTestBase {

    private ListView trips() {
        return (ListView) view("listview");
    }

    private ViewGroup days() {
        return (ViewGroup) view("daylist");
    }

    /** The texts of a day cell or trip row: date, miles, average speed / start, km, average speed. */
    private String texts(View cell) {
        // Fails with a ClassCastException if any child of the cell is not a TextView.
        ViewGroup group = (ViewGroup) cell;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++)
            out.append(i > 0 ? " " : "").append(((TextView) group.getChildAt(i)).getText());
        return out.toString();
    }

    private String trip(int pos) {
        // Builds the row fresh from the adapter with no view to reuse, so it reflects the current
        // data.
        return texts(trips().getAdapter().getView(pos, null, trips()));
    }

    private static String day(int daysAgo) {
        return DateTime.format(System.currentTimeMillis() - daysAgo * 86400000L, "Ymd", 0).substring(4, 6)
                + "-" + DateTime.format(System.currentTimeMillis() - daysAgo * 86400000L, "Ymd", 0).substring(6);
    }

    private int underline() {
        // The underline is the day row's last child, and its left margin marks the selected cell.
        return ((RelativeLayout.LayoutParams) days().getChildAt(days().getChildCount() - 1).getLayoutParams()).leftMargin;
    }

    @Test
    public void historyListsDaysAndTripsAndAnswersTapsLongPressesAndThePicker() throws Exception {
        tap("history");
        // Six children: five day cells from four days ago to today, plus the underline. A day with
        // no trips shows 0 and a dash.
        await(() -> trips().getAdapter() != null && trips().getAdapter().getCount() == 2);
        assertEquals(6, days().getChildCount());
        assertEquals(day(4) + " 0 -", texts(days().getChildAt(0)));
        assertEquals(day(3) + " 52 52", texts(days().getChildAt(1)));
        assertEquals(day(0) + " 36.5 29.2", texts(days().getChildAt(4)));
        assertEquals("36.5", text("miles"));
        int cell = days().getChildAt(0).getLayoutParams().width;
        // Today is cell 4 and is selected, so the underline's margin is 4 × the cell width.
        assertEquals(4 * cell, underline());
        assertEquals("08:10 15.5 31.0", trip(0));
        // The row reads the cached trip in trans; with times set to "0", the average speed shows
        // 0.
        UtilsApp.gsTrans().set("cache_triplist.0.times", "0");
        assertEquals("08:10 15.5 0", trip(0));

        // Tapping yesterday's cell loads its single trip, moves the underline to cell 3 and
        // updates the miles.
        days().getChildAt(3).performClick();
        await(() -> trips().getAdapter().getCount() == 1);
        assertEquals("09:00 8 24.0", trip(0));
        assertEquals(3 * cell, underline());
        assertEquals("8", text("miles"));

        trips().performItemClick(null, 0, 0);
        await(() -> text("detail_start").equals("09:00"));
        assertEquals("8", text("detail_trip"));
        assertEquals("48", text("detail_maxspd"));

        // A long press deletes the trip; switching to another day and back reloads from the server
        // and still shows none.
        trips().getOnItemLongClickListener().onItemLongClick(trips(), null, 0, 0);
        await(() -> trips().getAdapter().getCount() == 0);
        // deleted on the server too: the day lists no trip after another day's two
        days().getChildAt(4).performClick();
        await(() -> trips().getAdapter().getCount() == 2);
        days().getChildAt(3).performClick();
        await(() -> trips().getAdapter().getCount() == 0);

        view("query").performClick();
        idle();
        Calendar picked = Calendar.getInstance();
        // 2 − 10 picks 8 days ago; that date becomes cell 4, and cell 0 becomes 12 days ago.
        picked.add(Calendar.DAY_OF_MONTH, 2 - 10);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> texts(days().getChildAt(4)).startsWith(day(8)));
        assertEquals(day(12) + " 0 -", texts(days().getChildAt(0)));
    }
}
