/*
 * Tests the credit line change screen: it waits for the current limit, submits a new limit and
 * confirms it, then checks that the query tab lists the application with the amount entered.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Credit-line change: the current limit (12352), an application (12420) and its listing on the query tab (12422). */
@RunWith(RobolectricTestRunner.class)
public class MarginCreditChangeMainTest {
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
    public void aFinancingLimitApplicationIsListedOnTheQueryTab() throws Exception {
        MarginCreditChangeMain screen = Robolectric.buildActivity(MarginCreditChangeMain.class).setup().get();
        // The screen's pager has four tabs, and page 3 is used below as the query tab.
        assertEquals(4, screen.getTabNames().length);
        EditText current = screen.getCurrentFragment().getView().findViewById(R.id.et_dqed);
        // The current limit is loaded by a request, so the field is polled until it holds the
        // reply's value.
        assertTrue(Stand.until(() -> current.getText().toString().equals("200000.00"), 10000));

        ((EditText) screen.getCurrentFragment().getView().findViewById(R.id.et_edbg)).setText("250000");
        screen.getCurrentFragment().getView().findViewById(R.id.btn).performClick();
        TradeStand.confirm(screen);
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).contains("提交成功"), 10000));

        ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(3);
        MarginQueryFragment query = (MarginQueryFragment) screen.getCurrentFragment();
        TableLayoutGroup rows = MarginDebtQueryMenuTest.table(query.getView());
        assertTrue(Stand.until(() -> rows.getDataModel().size() == 1, 10000));
        assertEquals("250000", query.getRowData(0).get("1475"));
    }
}
