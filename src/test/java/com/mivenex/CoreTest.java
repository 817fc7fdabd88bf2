/*
 * Pins the behaviour the other tests rest on. It covers TreeNode parsing, path lookup, creation,
 * copy and replace, and DateTime formatting from either seconds or milliseconds. It also covers
 * CmdHelper's step runner, driven through AppTestBase.run and its Ended delegate.
 */
package com.mivenex;

import android.content.DialogInterface;

import com.mivenex.Utils.DateTime;
import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsApp;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The data tree, dates and the command runner every screen rests on.
 */
public class CoreTest extends AppTestBase {

    @Test
    public void treeLoadsJsonWalksPathsAndCopies() {
        TreeNode tree = TreeNode.parse("{\"b\":{\"x\":\"1\"},\"a\":[{\"n\":2},\"s\"],\"c\":\"12.7\"}");
        // Keys come back in insertion order (b, a, c), not sorted.
        assertEquals(Arrays.asList("b", "a", "c"), tree.enumerator(-1));
        // Dotted paths walk objects, and numeric segments index arrays.
        assertEquals("2", tree.get("a.0.n"));
        assertEquals("s", tree.get("a.1"));
        // getInt truncates "12.7" to 12 and gives 0 for an object node.
        assertEquals(12, tree.getInt("c"));
        assertEquals(0, tree.getInt("b"));
        // A missing path reads as "" and has is false, while node("z.y") creates the path so set
        // works on it.
        assertEquals("", tree.get("z.y"));
        assertFalse(tree.has("z"));
        tree.node("z.y").set("k", "v");
        assertEquals("v", tree.get("z.y.k"));
        assertEquals("2", TreeNode.parse(tree.toJson()).get("a.0.n"));
        TreeNode other = new TreeNode();
        other.set("y", "2");
        // copy merges: y stays and x is added, giving "1|2"; replace then drops y, leaving only x.
        other.copy(tree.node("b"));
        assertEquals("1|2", other.get("x") + "|" + other.get("y"));
        other.replace(tree.node("b"));
        assertEquals(Arrays.asList("x"), other.enumerator(-1));
    }

    @Test
    public void datesFormatTheSameDayFromSecondsOrMilliseconds() {
        // parser gives seconds, so multiplying by 1000 makes milliseconds; adding an hour keeps
        // the instant off the day's first moment.
        long ms = DateTime.parser("20261217", "yyyyMMdd") * 1000 + 3600000;
        // format gets milliseconds in one call and seconds in the other and must print the same
        // day, so it tells the two units apart by itself.
        assertEquals("20261217", DateTime.format(ms, "YMd", 0));
        assertEquals("20261217", DateTime.format(ms / 1000, "Ymd", 0));
    }

    @Test
    public void stepsRunInOrderUntilOneFails() {
        // Step 0 sets a to "1", so step 1's agreement check passes; step 2 checks an empty b as a
        // phone number, fails and shows an alert, leaving code null. Pressing OK ends the run with
        // -1 before step 3 runs, so c stays "".
        Ended ended = run("{\"0\":{\"type\":\"fldtouch\",\"field\":\"a\",\"value\":\"1\"},"
                + "\"1\":{\"type\":\"fldcheck\",\"field\":\"a\",\"input\":\"agreement\"},"
                + "\"2\":{\"type\":\"fldcheck\",\"field\":\"b\",\"input\":\"phone\"},"
                + "\"3\":{\"type\":\"fldtouch\",\"field\":\"c\",\"value\":\"3\"}}", "");
        assertNull(ended.code);
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, (int) ended.code);
        assertEquals("", UtilsApp.gsSwap().get("c"));

        // An unknown step type throws: thrown is set and the code is -1, but step 0 has already
        // written c as "3".
        ended = run("{\"0\":{\"type\":\"fldtouch\",\"field\":\"c\",\"value\":\"3\"},\"1\":{\"type\":\"nosuch\"}}", "x");
        assertTrue(ended.thrown);
        assertEquals(-1, (int) ended.code);
        assertEquals("3", UtilsApp.gsSwap().get("c"));

        // A bare step object without numbered keys runs as a single step and ends with 0.
        ended = run("{\"type\":\"fldtouch\",\"field\":\"c\",\"value\":\"4\"}", "");
        assertEquals(0, (int) ended.code);
        assertFalse(ended.thrown);
    }
}
