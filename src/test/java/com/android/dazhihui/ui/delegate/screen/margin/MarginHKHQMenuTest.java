/*
 * Tests the repay menu opened with name_Mark 还款还券: each of its four entries must start
 * MarginCommonScreen2 with the expected mode and type. The last intent is then used to build that
 * screen and check that its header shows the order's name.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The repay menu as the margin home opens it (name_Mark 还款还券): each entry opens MarginCommonScreen2 with its mode and type. */
@RunWith(RobolectricTestRunner.class)
public class MarginHKHQMenuTest {
    /**
     * Returns true only for a TextView with exactly the given text that is also shown, meaning it
     * and all its ancestors are visible. Other views are searched through their children in order.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void eachEntryOpensTheOrderScreenWithItsModeAndType() {
        // The menu picks its entries from name_Mark, so the extra must match the label the margin
        // home passes.
        Intent open = new Intent().putExtra("name_Mark", "还款还券");
        MarginHKHQMenu menu = Robolectric.buildActivity(MarginHKHQMenu.class, open).setup().get();
        ListView list = menu.findViewById(R.id.listview);
        // Each pair is the expected mode and type for the menu position at the same index, so {3,
        // 1} belongs to position 3.
        int[][] expected = {{2, 0}, {2, 1}, {3, 0}, {3, 1}};
        // The loop keeps the last started intent here, which is the one for position 3 used to
        // build the order screen below.
        Intent next = null;
        for (int i = 0; i < expected.length; i++) {
            shadowOf(list).performItemClick(i);
            next = shadowOf(menu).getNextStartedActivity();
            assertEquals(MarginCommonScreen2.class.getName(), next.getComponent().getClassName());
            // A default of -1 makes a missing extra fail, since every expected value is 0 or more.
            assertEquals(expected[i][0], next.getIntExtra("mode", -1));
            assertEquals(expected[i][1], next.getIntExtra("type", -1));
        }
        // 买券还券 (mode 3, type 1) opens the credit order screen on that order alone, under its name
        MarginCommonScreen2 screen = Robolectric.buildActivity(MarginCommonScreen2.class, next).setup().get();
        assertTrue(shows(screen.header, "买券还券"));
    }
}
