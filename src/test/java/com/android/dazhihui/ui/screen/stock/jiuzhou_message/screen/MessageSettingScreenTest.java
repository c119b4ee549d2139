/*
 * Robolectric tests for the push settings list: each opens MessageSettingScreen with a name extra,
 * lays its RecyclerView out so rows exist, finds a row by title and clicks its toggle. One test
 * checks that switching system messages off reaches both AppConfig and the push_setting
 * preferences; the other checks that the self-stock warning toggle brings up a dialog whose button
 * starts MobileLoginJz.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.jzlogin.MobileLoginJz;
import com.android.dazhihui.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageSettingScreenTest {

    private MessageSettingScreen open() {
        // as MessageListScreen's header button (tag 3) opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageSettingScreen.class);
        intent.putExtra("name", "推送设置");
        MessageSettingScreen screen = Robolectric.buildActivity(MessageSettingScreen.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Measuring and laying out at 480 by 2000 creates the child rows that row() searches,
        // because only laid-out children can be found that way.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return screen;
    }

    private static View row(MessageSettingScreen screen, String title) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString())) {
                return row;
            }
        }
        // Failing with the title makes an absent row clear instead of surfacing as a null pointer.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void switchingSystemNewsOffIsStored() {
        MessageSettingScreen screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Seven setting rows are expected, and system messages start switched on.
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(AppConfig.getInstance().isSystemNewsPush());

        row(screen, "系统消息").findViewById(R.id.set_toggle_iv).performClick();

        assertFalse(AppConfig.getInstance().isSystemNewsPush());
        // The default of true in this read means only a stored false passes.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("push_setting", Context.MODE_PRIVATE)
                .getBoolean("system_news", true));
    }

    @Test
    public void selfStockWarningNeedsARegisteredPhoneAndOffersTheLogin() {
        MessageSettingScreen screen = open();

        row(screen, "自选股预警").findViewById(R.id.set_toggle_iv).performClick();

        // the switch stays off and the dialog offers the phone login
        assertTrue(AppConfig.getInstance().isZiXuanStockWarnPush());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("自选预警需要注册手机号后才能收到通知哦！", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The dialog's btn_exit_login button both starts the phone login and closes the dialog.
        dialog.findViewById(R.id.btn_exit_login).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MobileLoginJz.class.getName(), next.getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }
}
