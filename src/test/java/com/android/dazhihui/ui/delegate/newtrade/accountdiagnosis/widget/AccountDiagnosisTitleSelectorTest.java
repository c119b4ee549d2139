/*
 * Builds the diagnosis title bar straight from the application context and an empty attribute set,
 * without an activity, and checks the text colours of its buttons before and after taps. The
 * expected colours are read from the app's resources rather than written as numbers.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.widget.Button;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The three-tab bar of the account diagnosis: a tap tells the listener its tab and moves the highlight. */
@RunWith(RobolectricTestRunner.class)
public class AccountDiagnosisTitleSelectorTest {

    @Test
    public void tappedTabIsReportedAndHighlighted() {
        AccountDiagnosisTitleSelector bar = new AccountDiagnosisTitleSelector(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int blue = res.getColor(R.color.captial_stock_blue);
        int gray = res.getColor(R.color.captial_stock_gray);
        Button position = bar.findViewById(R.id.btn_positon);
        Button action = bar.findViewById(R.id.btn_action);
        // Before any tap, the position tab is the highlighted one.
        assertEquals(blue, position.getCurrentTextColor());

        List<Integer> told = new ArrayList<Integer>();
        bar.setPositionDiagnosisTitleSelectorListener(told::add);
        action.performClick();
        // A second tap on the already selected tab is reported again, so the list holds 2 twice.
        action.performClick();
        // The action button is reported to the listener as 2.
        assertEquals(java.util.Arrays.asList(2, 2), told);
        assertEquals(blue, action.getCurrentTextColor());
        // The highlight moves: the tapped tab turns blue and the former one gray.
        assertEquals(gray, position.getCurrentTextColor());
    }
}
