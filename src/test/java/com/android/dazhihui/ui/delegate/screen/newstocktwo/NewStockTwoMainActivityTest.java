/*
 * Exercises the new-stock tab activity against a TradeStand logged in as 10001. The rows helper
 * switches the pager and waits for a tab's table to load. The main test subscribes today's stocks
 * with one key, then follows the lots-won tab and the 其他 tab's query entry to the subscription
 * list.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The new-stock tabs: one-key subscription of today's new stocks (12924, 11116), lots won (18416), and 其他's subscriptions (12926). */
@RunWith(RobolectricTestRunner.class)
public class NewStockTwoMainActivityTest {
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

    /**
     * Selects tab, idles the looper so that fragment becomes current, and polls up to 10000 ms for
     * count rows. It returns the real size instead of a boolean, so when the wait times out the
     * caller's assertEquals still reports the actual number of rows.
     */
    public static int rows(NewStockTwoMainActivity screen, int tab, int count) throws Exception {
        ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        TableLayoutGroup table = screen.getCurrentFragment().getView().findViewById(R.id.tableLayout);
        Stand.until(() -> table.getDataModel().size() == count, 10000);
        return table.getDataModel().size();
    }

    @Test
    public void oneKeySubscribesTodaysNewStocksAndTheQueriesListThem() throws Exception {
        NewStockTwoMainActivity screen = Robolectric.buildActivity(NewStockTwoMainActivity.class).setup().get();
        assertEquals(4, screen.getTabNames().length);
        ListView list = screen.getCurrentFragment().getView().findViewById(R.id.one_key_list);
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        // Each row joins the name, code, price and quantity allowed with two spaces between them.
        assertEquals("示例科技 732101  12.50元  可申购10000股", list.getAdapter().getItem(0));
        screen.getCurrentFragment().getView().findViewById(R.id.one_key_button).performClick();
        // One contract line per stock subscribed, joined by a newline.
        assertTrue(Stand.until(() -> "申购成功，合同号N500003\n申购成功，合同号N500004".equals(TradeStand.shownMessage(screen)), 10000));
        // Once both are subscribed the list reloads and the second stock's quantity allowed reads
        // 0股.
        assertTrue(Stand.until(() -> "样本电子 002901  8.80元  可申购0股".equals(list.getAdapter().getItem(1)), 10000));

        // one lot won earlier; 其他's 新股申购查询 (mark_type 5): two earlier subscriptions and the two of today
        assertEquals(1, rows(screen, 2, 1));
        ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(3);
        // The 其他 tab's view is itself the ListView, so its first entry can be clicked directly.
        ListView other = (ListView) screen.getCurrentFragment().getView();
        other.performItemClick(other.getAdapter().getView(0, null, other), 0, 0);
        Intent query = shadowOf(screen).getNextStartedActivity();
        // mark_type 5 is what the query page receives from the 新股申购查询 entry.
        assertEquals(5, query.getIntExtra("mark_type", 0));
        NewStockFragmentActivity page = TradeScreens.open(NewStockFragmentActivity.class, query);
        assertEquals("[申购查询]", java.util.Arrays.toString(page.getTabNames()));
        // 4 rows: two earlier subscriptions plus the two placed in this test.
        assertEquals(4, rows(page, 0, 4));
    }
}
