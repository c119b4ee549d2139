/*
 * Robolectric tests of TianfuFundMenu, the tabbed money-fund screen, run against a logged-in
 * TradeStand. page() switches the ViewPager and idles the main looper so getCurrentFragment
 * returns the new tab's fragment. The first test places a purchase on tab 1 and cancels it from
 * tab 3's table. The second test toggles the global chart-style setting through the header button
 * of the cancel tab and restores it.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.fund.LOFFundEntrustTest;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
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

/** The money-fund screen as the trade menu opens it: subscribe/purchase/redeem tabs and the cancel tab (12344, 12348). */
@RunWith(RobolectricTestRunner.class)
public class TianfuFundMenuTest {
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

    private static android.support.v4.app.Fragment page(TianfuFundMenu screen, int tab) {
        ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        return screen.getCurrentFragment();
    }

    @Test
    public void purchaseIsCancelledOnTheCancelTab() throws Exception {
        TianfuFundMenu screen = Robolectric.buildActivity(TianfuFundMenu.class).setup().get();
        // Tab indices follow this order: 1 is the purchase tab and 3 is the cancel tab.
        assertEquals("[认购, 申购, 赎回, 撤单]", Arrays.toString(screen.getTabNames()));
        TianfuFundEntrust purchase = (TianfuFundEntrust) page(screen, 1);
        ((EditText) purchase.getView().findViewById(R.id.et_code)).setText("519888");
        assertTrue(Stand.until(() -> "收益快线货币".equals(((android.widget.TextView) purchase.getView().findViewById(R.id.tv_name)).getText().toString()), 10000));
        ((EditText) purchase.getView().findViewById(R.id.et_count)).setText("3000");
        purchase.getView().findViewById(R.id.btn_confirm).performClick();
        LOFFundEntrustTest.confirm(screen);
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).startsWith("委托请求提交成功"), 10000));
        // confirm() is called again, on the dialog showing the result, before the next tab is
        // used.
        LOFFundEntrustTest.confirm(screen);

        TradeQueryFragment cancel = (TradeQueryFragment) page(screen, 3);
        TableLayoutGroup table = cancel.getView().findViewById(R.id.tableLayout);
        // The cancel tab's table must list exactly one order: the purchase just placed.
        assertTrue(Stand.until(() -> table.getDataModel().size() == 1, 10000));
        ((ListView) table.getChildAt(table.getChildCount() - 1)).performItemClick(null, 0, 0);
        LOFFundEntrustTest.confirm(screen);
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).startsWith("撤单请求已提交"), 10000));
    }

    @Test
    public void theCancelTabsHeaderSwitchesCardAndList() {
        // Expecting 1 - before after one click holds only if the style value is 0 or 1.
        int before = AppConfig.getInstance().getChartStyle().getValue();
        TianfuFundMenu screen = Robolectric.buildActivity(TianfuFundMenu.class).setup().get();
        page(screen, 3);
        // The header button is found by its tag 2.
        android.view.View button = screen.getHeader().findViewWithTag(2);
        button.performClick();
        assertEquals(1 - before, AppConfig.getInstance().getChartStyle().getValue());
        // The second click restores the style, leaving the global AppConfig as this test found it.
        button.performClick();
        assertEquals(before, AppConfig.getInstance().getChartStyle().getValue());
    }
}
