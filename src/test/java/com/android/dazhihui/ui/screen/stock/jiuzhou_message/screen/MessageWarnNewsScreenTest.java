/*
 * Starts MessageWarnNewsScreen with the extras a warning group row carries, against a local
 * QuoteServer. It then checks the title, the tab count, which tab type 10 selects, and the single
 * record the selected WarnFragment lists. The test begins and ends with an empty push_warn_table,
 * because the app database outlives one test and stored warnings would change the row count.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.fragment.WarnFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.quote.QuoteServer;

/** The warning tabs (股价预警 / 新股涨停打开) of the message centre, a TradeTabBaseActivity, as a warning group row opens them. */
@RunWith(RobolectricTestRunner.class)
public class MessageWarnNewsScreenTest {
    private QuoteServer quote;

    @Before
    public void startQuote() throws Exception {
        // Port 0 lets the server bind any free port; DispatchStand is then given the port it
        // actually got.
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        DatabaseManager.getInstance().getWritableDb().delete("push_warn_table", null, null);
    }

    @After
    public void stopQuote() {
        quote.stop();
        DatabaseManager.getInstance().getWritableDb().delete("push_warn_table", null, null);
    }

    @Test
    public void typeTenOpensTheLimitOpenTabWithItsHistory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageWarnNewsScreen.class);
        intent.putExtra("name", "股价预警");
        intent.putExtra("type", 10);
        MessageWarnNewsScreen screen = Robolectric.buildActivity(MessageWarnNewsScreen.class, intent).setup().get();
        assertEquals("消息中心", screen.getTitleText());
        assertEquals(2, screen.getTabNames().length);
        ViewPager pager = screen.findViewById(R.id.tradeTabBase_ViewPage);
        // With type 10 the pager starts on index 1, the second of the two tabs, even though the
        // name extra is the first tab's name, so the type and not the name picks the page here.
        assertEquals(1, pager.getCurrentItem());

        WarnFragment page = (WarnFragment) screen.getCurrentFragment();
        ListView list = (ListView) page.getView().findViewById(R.id.message_list_view);
        // The list fills asynchronously from the server, so the test polls for up to 10000 ms
        // until the adapter exists and holds exactly one row.
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        // Adapter items are ActivityTracker.ExtraMessage objects; the one row's code field carries
        // the stock code with its market prefix.
        assertEquals("SH688981", ((com.android.dazhihui.push.ActivityTracker.ExtraMessage) list.getAdapter().getItem(0)).code);
    }
}
