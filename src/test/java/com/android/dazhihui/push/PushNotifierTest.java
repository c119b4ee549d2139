/*
 * Checks that ActivityTracker posts a notification for each kind of pushed message and that
 * tapping it opens the right screen. A stock message goes to notification id 1 with an intent for
 * NotificationActivity carrying the stock code. An extra message of type 0 goes to id 5 with an
 * intent for MessageListScreen carrying the type as a byte extra. Robolectric's shadows read the
 * posted notification and the intent saved in its PendingIntent.
 */
package com.android.dazhihui.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.ui.screen.NotificationActivity;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.MessageListScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed warning or self-stock message stored by the message store shows its notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {

    @After
    public void clear() {
        // Both push tables are emptied after each test so that stored messages do not carry over
        // into the next.
        DatabaseManager.getInstance().getWritableDb().delete("push_warn_table", null, null);
        DatabaseManager.getInstance().getWritableDb().delete("push_template_table", null, null);
    }

    /**
     * Finds the posted notification by id and returns the Intent wrapped in its content
     * PendingIntent, which is what a tap starts.
     */
    private static Intent tapOf(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aWarningOpensTheAppWithItsStockAndASelfStockMessageTheMessageCentre() {
        ActivityTracker.StockMessage warning = new ActivityTracker.StockMessage();
        warning.messageId = 2001;
        warning.code = "SH600000";
        warning.name = "浦发银行";
        warning.message = "最新价10.21元，已涨到您设置的目标价";
        ActivityTracker.getInstance().addStockMessage(warning, true);
        Intent tap = tapOf(1);
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("SH600000", tap.getStringExtra("code"));

        ActivityTracker.ExtraMessage news = new ActivityTracker.ExtraMessage();
        news.messageId = 3001;
        news.messageType = 0;
        news.message = "浦发银行发布公告";
        ActivityTracker.getInstance().addExtraMessage(news, true);
        tap = tapOf(5);
        assertEquals(MessageListScreen.class.getName(), tap.getComponent().getClassName());
        // The type is read with getByteExtra, so it must have been put as a byte; the -1 default
        // would show a missing extra or one of another type.
        assertEquals(0, tap.getByteExtra("type", (byte) -1));
    }
}
