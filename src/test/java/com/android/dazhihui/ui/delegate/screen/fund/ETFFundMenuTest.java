/*
 * Tests for the ETF screen. The first test places a purchase on the first tab, passing through two
 * confirmation dialogs, then moves the pager to the cancel tab and expects that order as its
 * single row. The second test toggles the card/list style through the header button and checks the
 * shared AppConfig value. Before each test a fresh TradeStand is started and customer 10001 logs
 * in.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The ETF screen as the trade menu opens it: purchase/redeem/subscribe tabs and the cancel tab (12426) with its card/list switch. */
@RunWith(RobolectricTestRunner.class)
public class ETFFundMenuTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        stand.stop();
    }

    @Test
    public void purchaseShowsOnTheCancelTab() throws Exception {
        ETFFundMenu screen = Robolectric.buildActivity(ETFFundMenu.class).setup().get();
        assertEquals("[单市场申购, 单市场赎回, 单市场认购, 撤单]", Arrays.toString(screen.getTabNames()));
        android.view.View form = screen.getCurrentFragment().getView();
        ((EditText) form.findViewById(R.id.if_tx2)).setText("510300");
        // Typing the code starts a query whose result fills tv_limit. The test waits for it before
        // it enters the amount, so the order is checked against a known limit.
        assertTrue(Stand.until(() -> "95000.00".equals(((android.widget.TextView) form.findViewById(R.id.tv_limit)).getText().toString()), 10000));
        ((EditText) form.findViewById(R.id.if_tx3)).setText("20000");
        form.findViewById(R.id.if_btn).performClick();
        // Two dialogs are accepted in turn before the success message appears.
        LOFFundEntrustTest.confirm(screen);
        LOFFundEntrustTest.confirm(screen);
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).startsWith("委托请求提交成功"), 10000));

        // the user moves to the cancel tab: the page loads as it is shown
        ((android.support.v4.view.ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(3);
        // Runs the posted page-change work, so the cancel fragment becomes current and starts its
        // load.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.getCurrentFragment() instanceof FundTableFragment);
        TableLayoutGroup table = screen.getCurrentFragment().getView().findViewById(R.id.tableLayout);
        // The one row is the 20000 purchase just placed.
        assertTrue(Stand.until(() -> table.getDataModel().size() == 1, 10000));
    }

    @Test
    public void headerButtonSwitchesCardAndList() {
        // AppConfig is a singleton that may carry the style over from other tests, so the test
        // works from the current value. Two clicks restore it.
        int before = AppConfig.getInstance().getChartStyle().getValue();
        ETFFundMenu screen = Robolectric.buildActivity(ETFFundMenu.class).setup().get();
        screen.getHeader().findViewWithTag(3).performClick();
        // Assumes the values 0 and 1: with before = 0 the first click gives 1 - 0 = 1, and the
        // second click gives 0 again.
        assertEquals(1 - before, AppConfig.getInstance().getChartStyle().getValue());
        screen.getHeader().findViewWithTag(3).performClick();
        assertEquals(before, AppConfig.getInstance().getChartStyle().getValue());
    }
}
