/*
 * Robolectric test that hosts a type 0 WarnFragment in a bare FragmentActivity, lets it load price
 * warnings from a local QuoteServer, and checks the listed row, the copy stored for the next visit
 * and both click targets on that row. push_warn_table is emptied before and after the test so only
 * this reply's warning is listed.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MessageWarnScreenActivity;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.quote.QuoteServer;

/** The warning tab of the message centre (type 0 股价预警) against the quote stand-in's 3001/518 history. */
@RunWith(RobolectricTestRunner.class)
public class WarnFragmentTest {
    private QuoteServer quote;

    @Before
    public void startQuote() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        // the app's database outlives one test: start without stored warnings
        DatabaseManager.getInstance().getWritableDb().delete("push_warn_table", null, null);
    }

    @After
    public void stopQuote() {
        quote.stop();
        DatabaseManager.getInstance().getWritableDb().delete("push_warn_table", null, null);
    }

    @Test
    public void priceWarningsComeFromTheHistoryAndOpenTheirStock() throws Exception {
        // A plain FragmentActivity host keeps the fragment apart from other screens, and started
        // activities are then read from the host's shadow.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WarnFragment fragment = new WarnFragment();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so getView() is available on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = (ListView) fragment.getView().findViewById(R.id.message_list_view);
        // The test waits until the reply has produced exactly one row; the empty-state image must
        // then be hidden.
        assertTrue(Stand.until(() -> list.getAdapter().getCount() == 1, 10000));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.msg_empty_img).getVisibility());
        // A ListView has no child rows until it is laid out, so the layout comes before
        // getChildAt(0).
        MainScreens.layout(list);
        View row = list.getChildAt(0);
        assertEquals("股价预警", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.message_tv)).getText().toString().startsWith("浦发银行(600000)"));
        // kept for the next visit
        assertEquals("SH600000", DatabaseManager.getInstance().getWarnPushList().get(0).code);

        // The details area opens StockChartScreen with the row's stock as a StockVo under
        // stock_vo, while the warn area opens MessageWarnScreenActivity, so one row has two
        // targets.
        row.findViewById(R.id.details_rl).performClick();
        Intent stock = shadowOf(host).getNextStartedActivity();
        assertEquals(StockChartScreen.class.getName(), stock.getComponent().getClassName());
        assertEquals("SH600000", ((StockVo) stock.getParcelableExtra("stock_vo")).getCode());

        row.findViewById(R.id.warn_ll).performClick();
        assertEquals(MessageWarnScreenActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
