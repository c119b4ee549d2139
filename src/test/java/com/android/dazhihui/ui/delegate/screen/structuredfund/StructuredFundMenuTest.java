/*
 * Builds StructuredFundMenu with Robolectric, taps its list rows and checks which activity each
 * row starts. TradeManager.accounts is static, so each test swaps in its own value and restores
 * the earlier one in a finally block whether or not the assertions pass. With one shareholder
 * account the rows start their screens; with none the menu shows a message and starts nothing.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The structured-fund menu: its rows open their screens, and without a shareholder account none opens. */
@RunWith(RobolectricTestRunner.class)
public class StructuredFundMenuTest {
    private static void tap(StructuredFundMenu screen, int row) {
        ListView list = screen.findViewById(R.id.FundMenu_ListView);
        // Clicks through the shadow, then idles the looper so any start or dialog has happened
        // before the test reads it.
        shadowOf(list).performItemClick(row);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void todaysOrdersRowOpensTheirQuery() {
        String[][] before = TradeManager.accounts;
        // A single account row is enough for the menu to open its screens.
        TradeManager.accounts = new String[][]{{"1", "A100000001", "1"}};
        try {
            StructuredFundMenu screen = Robolectric.buildActivity(StructuredFundMenu.class).setup().get();
            tap(screen, 3);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(FundFragmentActivity.class.getName(), next.getComponent().getClassName());
            // Row 3 opens FundFragmentActivity with id_Mark 12912 and name 当日委托.
            assertEquals(12912, next.getIntExtra("id_Mark", 0));
            assertEquals("当日委托", next.getStringExtra("name_Mark"));
            tap(screen, 2);
            // Row 2 starts a screen with type 2.
            assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("type", 0));
        } finally {
            TradeManager.accounts = before;
        }
    }

    @Test
    public void withoutAShareholderAccountNothingOpens() {
        String[][] before = TradeManager.accounts;
        TradeManager.accounts = null;
        try {
            StructuredFundMenu screen = Robolectric.buildActivity(StructuredFundMenu.class).setup().get();
            tap(screen, 0);
            assertEquals("没有股东账号不能交易。", TradeStand.shownMessage(screen));
            // No Intent is queued when there is no account.
            assertEquals(null, shadowOf(screen).getNextStartedActivity());
        } finally {
            TradeManager.accounts = before;
        }
    }
}
