/*
 * Robolectric tests of the message-center settings screen. Turning the stock-warning switch off
 * changes AppConfig at once, but the "push_setting" preference only changes once the activity is
 * paused and stopped. The self-selected-stock switch behaves differently: with a bound mobile
 * account it is saved at once, and with none it shows off, keeps its stored value and opens a
 * login prompt. Every test shares the AppConfig singleton and the static
 * TradeSettings.mobileAccount, so the method after each test resets both.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.ui.delegate.screen.jzlogin.MobileLoginJz;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterSettingScreenTest {

    /**
     * Reads the same preference file the screen writes. Callers pass default true, so a missing
     * key reads as on and only a stored false reads as off.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("push_setting", Context.MODE_PRIVATE);
    }

    /**
     * Puts both switches back on, saves them and clears the bound account. Without this, a switch
     * turned off by one test would start the next test off.
     */
    @After
    public void switchesBackOn() {
        AppConfig config = AppConfig.getInstance();
        config.setStockWarnPush(true);
        config.setmZiXuanStockWarnPush(true);
        config.saveConditionSetting();
        TradeSettings.mobileAccount = null;
    }

    @Test
    public void stockWarningSwitchedOffIsStoredWhenTheScreenStops() {
        ActivityController<MessageCenterSettingScreen> controller = Robolectric.buildActivity(MessageCenterSettingScreen.class).setup();
        MessageCenterSettingScreen screen = controller.get();
        // rows the screen always hides
        assertEquals(View.GONE, screen.findViewById(R.id.rl_cloud_strategy).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_self_stock_news).getVisibility());

        // The click only flips the in-memory value and the drawable; nothing is written to
        // preferences yet.
        screen.findViewById(R.id.setting_warn_stock_toggle).performClick();

        assertFalse(AppConfig.getInstance().isStockWarnPush());
        assertEquals(R.drawable.setting_switch_off, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.setting_warn_stock_toggle)).getDrawable()).getCreatedFromResId());
        // Right after the click the key still reads true, because the write waits for the activity
        // lifecycle.
        assertTrue(prefs().getBoolean("stock_warn", true));
        // Pausing and stopping drives the screen to the point where it saves the switch, so the
        // same key now reads false.
        controller.pause().stop();
        assertFalse(prefs().getBoolean("stock_warn", true));
    }

    @Test
    public void selfStockWarningWithABoundPhoneIsStoredAtOnce() {
        TradeSettings.getInstance();
        // The account is set after getInstance() runs and before the screen is built, so the
        // screen sees a bound phone while it sets up.
        TradeSettings.mobileAccount = new String[]{"13800000000", ""};
        MessageCenterSettingScreen screen = Robolectric.buildActivity(MessageCenterSettingScreen.class).setup().get();

        screen.findViewById(R.id.setting_warn_zixuan_toggle).performClick();

        assertFalse(AppConfig.getInstance().isZiXuanStockWarnPush());
        assertFalse(prefs().getBoolean("zixuan_stock_warn", true));
        // With a phone bound, the switch is saved directly and no login screen is started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void selfStockWarningShowsOffWithoutABoundPhoneAndOffersTheLogin() {
        TradeSettings.getInstance();
        TradeSettings.mobileAccount = null;
        MessageCenterSettingScreen screen = Robolectric.buildActivity(MessageCenterSettingScreen.class).setup().get();
        android.widget.ImageView toggle = screen.findViewById(R.id.setting_warn_zixuan_toggle);
        // stored on, shown off
        assertTrue(AppConfig.getInstance().isZiXuanStockWarnPush());
        assertEquals(R.drawable.setting_switch_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.performClick();

        // Without a bound phone the click leaves the stored value on and only brings up the dialog
        // checked next.
        assertTrue(AppConfig.getInstance().isZiXuanStockWarnPush());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("自选预警需要登录手机号后才能收到通知哦！", ((android.widget.TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The dialog's btn_exit_login button both starts MobileLoginJz and dismisses the dialog,
        // which the next two assertions check.
        dialog.findViewById(R.id.btn_exit_login).performClick();
        assertEquals(MobileLoginJz.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }
}
