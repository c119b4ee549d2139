/*
 * Robolectric test that opens the message centre through the main screen's drawer and checks its
 * grouped list against replies from a local QuoteServer. The server is started on port 0, its
 * actual port is read back and handed to DispatchStand, and push_all_table is emptied before and
 * after. The test waits for five groups, finds the 股价预警 row, and follows its click to
 * MessageWarnNewsScreen.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageWarnNewsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.quote.QuoteServer;

/** The message centre (the drawer's 我的消息 / 预警设置): one row per message group from the quote stand-in's 3001/521 reply. */
@RunWith(RobolectricTestRunner.class)
public class MessageListScreenTest {
    private QuoteServer quote;

    @Before
    public void startQuote() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        // the app's database outlives one test: start without stored messages
        DatabaseManager.getInstance().getWritableDb().delete("push_all_table", null, null);
    }

    @After
    public void stopQuote() {
        quote.stop();
        // Clearing again afterwards keeps this test's stored messages out of later tests in the
        // same process.
        DatabaseManager.getInstance().getWritableDb().delete("push_all_table", null, null);
    }

    /**
     * A measure and layout at 480 by 2000 makes the RecyclerView bind its view holders; otherwise
     * findViewHolderForAdapterPosition has nothing for unlaid positions.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawersMessageRowListsTheGroupsWithUnreadCountsAndTheWarningGroupOpensItsTabs() throws Exception {
        // as the drawer's 我的消息 opens it
        MainScreen main = MainScreens.open();
        assertTrue(MainScreens.tapDrawerRow(main, "我的消息"));
        // Under Robolectric the tap only records the started intent, so the screen is built from
        // that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageListScreen.class.getName(), intent.getComponent().getClassName());
        MessageListScreen screen = Robolectric.buildActivity(MessageListScreen.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list fills after the server replies, so the test waits up to 10000 for an adapter
        // holding five groups.
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5, 10000));

        View warnings = null;
        // Group order is not assumed: every row is scanned for the 股价预警 name, and row() lays the
        // list out again on each call.
        for (int i = 0; i < 5; i++) {
            if (text(row(list, i), R.id.name_tv).equals("股价预警")) {
                warnings = row(list, i);
            }
        }
        // 股价预警 and 新股涨停打开 form one group, newest first
        assertEquals("[2条]中芯国际(688981)涨停板已打开", text(warnings, R.id.info_tv));
        assertEquals(View.VISIBLE, warnings.findViewById(R.id.news_red).getVisibility());

        warnings.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessageWarnNewsScreen.class.getName(), next.getComponent().getClassName());
        // The warning group's click passes type 10 to the tab screen.
        assertEquals(10, next.getIntExtra("type", -1));
    }
}
