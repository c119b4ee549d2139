/*
 * Opens PushNewsScreen the way a message-list row of types 11 to 14 does, with a local QuoteServer
 * answering, and checks the RecyclerView it shows for type 13. The first test covers rows fetched
 * from the server and their storage through DatabaseManager. The second seeds an unread cached
 * item that the server also returns, and checks that it is listed once, marked by the divider, and
 * then flagged read. Setup clears push_new_tips_table so rows stored by one test are not counted
 * in the next. Both tests share the open and text helpers.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.push.ActivityTracker.MessageItem;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The message centre's news list (types 11–14) against the quote stand-in's 3001/518 answers. */
@RunWith(RobolectricTestRunner.class)
public class PushNewsScreenTest {
    private QuoteServer quote;

    @Before
    public void startQuote() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        // the app's database outlives one test: start without stored tips
        DatabaseManager.getInstance().getWritableDb().delete("push_new_tips_table", null, null);
    }

    @After
    public void stopQuote() {
        quote.stop();
    }

    private PushNewsScreen open(String name, int type) {
        // as MessageListScreen opens a row of types 11-14
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushNewsScreen.class);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        return Robolectric.buildActivity(PushNewsScreen.class, intent).setup().get();
    }

    /**
     * Robolectric lays nothing out by itself, so the list is measured and laid out at 480 by 2000
     * px; without this, findViewHolderForAdapterPosition returns null for rows that have no bound
     * holder, and the cast chain would throw.
     */
    private static String text(RecyclerView list, int row, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void newTipsComeFromTheServerOldestFirstAndAreKept() throws Exception {
        PushNewsScreen screen = open("打新贴士", 13);
        RecyclerView list = screen.findViewById(R.id.recyclerView);

        // Rows arrive asynchronously, so the test waits up to 10000 ms for exactly two.
        assertTrue(Stand.until(() -> list.getAdapter().getItemCount() == 2, 10000));
        assertEquals(View.VISIBLE, list.getVisibility());
        // The server's items are shown oldest first, so these two titles appear in this order.
        assertEquals("新股申购提醒", text(list, 0, R.id.title_tv));
        assertEquals("今日可申购新股：示例科技 去申购", text(list, 0, R.id.message_tv));
        assertEquals("中签提醒", text(list, 1, R.id.title_tv));

        // md keeps its low 24 bits (16777221 -> 5); both are stored for the next visit
        List<MessageItem> stored = DatabaseManager.getInstance().getPushByType(13, 0, 0);
        assertEquals(2, stored.size());
        assertEquals(1002, stored.get(0).messageId);
        assertEquals(5, stored.get(1).messageId);
    }

    @Test
    public void cachedUnreadNewsShowFirstMarkedAndAreNotListedTwice() throws Exception {
        // a tip the push channel stored earlier, still unread; the server lists it too (md 1002)
        MessageItem cached = new MessageItem();
        cached.messageId = 1002;
        cached.messageType = 13;
        cached.pushTime = 1797296700000L; // 2026-12-15 09:05 in Beijing
        cached.title = "中签提醒";
        cached.des = "示例科技已公布中签号";
        cached.exp = "{}";
        // In this cache an unread item has isRead 1; the test later waits for every row to reach
        // 0.
        cached.isRead = 1;
        DatabaseManager.getInstance().insertPushByType(cached);

        PushNewsScreen screen = open("打新贴士", 13);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertTrue(Stand.until(() -> list.getAdapter().getItemCount() == 2, 10000));
        // Called only for its measure and layout side effect, so that the view holders read below
        // exist.
        text(list, 0, R.id.title_tv);
        // the divider marks where the unread run starts: the cached tip, after the new one
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.divide_info_tv).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.divide_info_tv).getVisibility());

        // shown means read, in the cache too
        assertTrue(Stand.until(() -> DatabaseManager.getInstance().getPushByType(13, 0, 0).stream().allMatch(m -> m.isRead == 0), 10000));
        assertEquals(2, DatabaseManager.getInstance().getPushByType(13, 0, 0).size());
    }
}
