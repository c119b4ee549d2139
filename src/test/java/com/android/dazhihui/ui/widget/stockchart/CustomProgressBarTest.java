/*
 * Checks that applyTheme stores a fill colour and a text colour per theme in private fields of the
 * bar, read back by reflection, and that a later call with another theme replaces both values
 * instead of keeping the first ones.
 */
package com.android.dazhihui.ui.widget.stockchart;

import static org.junit.Assert.assertEquals;

import com.android.dazhihui.ui.screen.ThemeMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The percent bar draws in the colours of the theme it is given. */
@RunWith(RobolectricTestRunner.class)
public class CustomProgressBarTest {

    @Test
    public void coloursFollowTheTheme() {
        CustomProgressBar bar = new CustomProgressBar(RuntimeEnvironment.getApplication());
        bar.applyTheme(ThemeMode.WHITE);
        // The int cast unboxes the reflected field, so the negative int literal and the field
        // value widen to long the same way for assertEquals.
        assertEquals(0xFFF6B900, (int) ReflectionHelpers.getField(bar, "fillColor"));
        assertEquals(0xFF000000, (int) ReflectionHelpers.getField(bar, "textColor"));
        bar.applyTheme(ThemeMode.BLACK);
        assertEquals(0xFFF9C201, (int) ReflectionHelpers.getField(bar, "fillColor"));
        assertEquals(0xFFFFFFFF, (int) ReflectionHelpers.getField(bar, "textColor"));
    }
}
