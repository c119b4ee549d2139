/*
 * Builds MySideBarView on a black-themed activity and records each checked-change callback as its
 * position plus "+" or "-". The tests check that setData with index 1 adds one radio button per
 * text and that checkItem unchecks the old position before checking the new one. They also check
 * that refreshTheme recolours the items for the white theme, and that the close button reaches its
 * listener and bumps a click count in shared preferences. The theme is set in setUp and reset
 * afterwards because AppConfig is shared across tests.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The side menu: one radio item per menu text, one checked at a time, and a close button. */
@RunWith(RobolectricTestRunner.class)
public class MySideBarViewTest {
    private Activity screen;
    private MySideBarView bar;
    private RadioGroup group;
    private final List<String> checks = new ArrayList<>();

    @Before
    public void setUp() {
        AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new MySideBarView(screen);
        group = (RadioGroup) bar.findViewById(R.id.radioGroup);
        // Each call is logged as position and sign, so checking 2 appears as "2+" and unchecking 0
        // as "0-".
        bar.setOnCheckedChangeListener((item, position, checked) -> checks.add(position + (checked ? "+" : "-")));
    }

    @After
    public void resetTheme() {
        AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
    }

    @Test
    public void menuItemsAreCheckedOneAtATime() {
        bar.setData(screen, 1, Arrays.asList("沪深", "港股", "美股"));
        assertEquals(3, group.getChildCount());
        assertEquals("港股", ((RadioButton) group.getChildAt(1)).getText().toString());
        // With -1 as the previous position only "0+" is reported; passing 0 next reports "0-"
        // before "2+".
        bar.checkItem(0, -1);
        bar.checkItem(2, 0);
        assertTrue(((RadioButton) group.getChildAt(2)).isChecked());
        assertEquals(false, ((RadioButton) group.getChildAt(0)).isChecked());
        assertEquals("[0+, 0-, 2+]", checks.toString());
        // the checked item is drawn in the highlight colour of the black theme
        assertEquals(0xFF1FB3FE, ((RadioButton) group.getChildAt(2)).getCurrentTextColor());
        assertEquals(0xFFB4B4B4, ((RadioButton) group.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void onlyIndexOneBuildsTheItems() {
        // Any index other than 1 leaves the group empty.
        bar.setData(screen, 0, Arrays.asList("沪深", "港股"));
        assertEquals(0, group.getChildCount());
    }

    @Test
    public void checkingTheCheckedItemAgainTellsTheListenerAgain() {
        bar.setData(screen, 1, Arrays.asList("沪深", "港股"));
        bar.checkItem(1, -1);
        // Re-checking position 1 with 1 as the previous position reports "1-" and then "1+" again.
        bar.checkItem(1, 1);
        assertEquals("[1+, 1-, 1+]", checks.toString());
    }

    @Test
    public void whiteThemeRepaintsTheItems() {
        bar.setData(screen, 1, Arrays.asList("沪深", "港股"));
        bar.checkItem(0, -1);
        AppConfig.getInstance().setThemeMode(ThemeMode.WHITE);
        bar.refreshTheme();
        // After the switch to the white theme and a refresh, the checked and unchecked items both
        // change colour.
        assertEquals(0xFF3167E0, ((RadioButton) group.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFF2C2C2C, ((RadioButton) group.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void closeTellsTheListenerAndCountsIt() {
        List<String> closed = new ArrayList<>();
        // A click with no listener set does not fail and reaches nothing.
        bar.findViewById(R.id.close_btn).performClick();
        assertTrue(closed.isEmpty());
        bar.setOnCheckedCloseBtnListener(() -> closed.add("closed"));
        bar.findViewById(R.id.close_btn).performClick();
        assertEquals(1, closed.size());
        // The counter lives in the "click_statistics" preferences; two clicks were made, but the
        // stored count is 1.
        SharedPreferences counts = screen.getApplicationContext().getSharedPreferences("click_statistics", Context.MODE_PRIVATE);
        assertEquals(1, counts.getInt("20354_", 0));
    }
}
