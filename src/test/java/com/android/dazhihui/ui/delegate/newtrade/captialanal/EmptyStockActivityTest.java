/*
 * Logs in 10001 on a fresh stub trade server, opens the cleared-stocks list and checks the figures
 * the screen derives from that account's deals, then follows a row click into its detail screen.
 * Item 0 is expected to be the stock cleared most recently.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.domain.EmptyAccountData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cleared stocks of the capital analysis, from the deals the trade stand-in keeps; a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class EmptyStockActivityTest {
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
    public void clearedStocksAreListedNewestFirstAndOpenTheirDetail() throws Exception {
        EmptyStockActivity screen = Robolectric.buildActivity(EmptyStockActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.listView);
        // The adapter must reach exactly two items within the limit; other counts keep waiting and
        // then fail.
        assertTrue(Stand.until(() -> list.getAdapter().getCount() == 2, 10000));
        EmptyAccountData first = (EmptyAccountData) list.getAdapter().getItem(0);
        EmptyAccountData second = (EmptyAccountData) list.getAdapter().getItem(1);
        // 中国平安: 300 at 46.00 and 200 at 47.00 in, 500 at 45.10 out
        assertEquals("中国平安", first.getStockName());
        assertEquals("20261105", first.getBeginBuyDate());
        assertEquals("26", first.getHoldPosDays());
        // Cost 300 × 46.00 + 200 × 47.00 = 23200.00; sale 500 × 45.10 = 22550.00; 22550.00 −
        // 23200.00 = −650.00.
        assertEquals("-650.00", first.getProfitAndLoss());
        // −650.00 / 23200.00 = −2.80%.
        assertEquals("-2.80", first.getProfitAndLossScale());
        // Average cost 23200.00 / 500 = 46.400, shown with three decimals.
        assertEquals("46.400", first.getTradeCost());
        assertEquals("贵州茅台", second.getStockName());
        assertEquals("7050.00", second.getProfitAndLoss());

        // getView with a null convertView builds a fresh row, so the date is read as displayed,
        // with dashes, unlike the begin-date field.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2026-12-01", ((TextView) row.findViewById(R.id.tv_emptyDate)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(EmptyStockMsgActivity.class.getName(), detail.getComponent().getClassName());
        // Built from the started intent, the detail shows the clicked row's stock.
        EmptyStockMsgActivity msg = Robolectric.buildActivity(EmptyStockMsgActivity.class, detail).setup().get();
        // Name and code are shown joined by one space.
        assertEquals("中国平安 601318", ((TextView) msg.findViewById(R.id.tv_name)).getText().toString());
    }
}
