/*
 * Logs trade accounts in through TradeLoginJz after bindPhone has bound 13800000001 via
 * MobileLoginJzTest.bind. open starts the screen with the extras the trade tab passes. It then
 * waits until the account field shows the masked customer number found for the bound phone and is
 * disabled, so tests only type the password. A successful login finishes the screen and leaves
 * TradeManager logged in. A wrong password keeps the screen, toasts the server's message and
 * clears the password field. The keep-online period picked in a popup must survive closing and
 * reopening TradeSettings.
 */
package com.android.dazhihui.ui.delegate.screen.jzlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Trade account login against the stand-in, after the phone was bound. */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginJzTest {
    private TradeStand stand;

    @Before
    public void bindPhone() throws Exception {
        stand = new TradeStand();
        MobileLoginJz binding = MobileLoginJzTest.bind(stand, "13800000001", null);
        // Binding must be finished before TradeLoginJz opens, because the account lookup uses the
        // bound phone.
        assertTrue(Stand.until(binding::isFinishing, 10000));
    }

    @After
    public void stop() {
        stand.stop();
    }

    /** Opened as the trade tab opens it: extras type (0 customer number) and sh_sz_type. */
    private static TradeLoginJz open() throws InterruptedException {
        // "****1" is how the field masks the customer number of the phone bound in bindPhone.
        return open("****1");
    }

    /** masked: the customer number of the bound phone as the field shows it. */
    private static TradeLoginJz open(String masked) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeLoginJz.class);
        intent.putExtra("type", 0);
        intent.putExtra("sh_sz_type", 0);
        TradeLoginJz screen = Robolectric.buildActivity(TradeLoginJz.class, intent).setup().get();
        EditText account = screen.findViewById(R.id.edit_account);
        // 13118 finds the customer of the bound phone and fills in the masked number
        assertTrue(Stand.until(() -> masked.equals(account.getText().toString()), 10000));
        // The prefilled account cannot be edited, so only the password is typed.
        assertFalse(account.isEnabled());
        return screen;
    }

    @Test
    public void loginWithThePrefilledAccount() throws Exception {
        TradeLoginJz screen = open();
        ((EditText) screen.findViewById(R.id.edit_pwd)).setText("111111");
        screen.findViewById(R.id.btn_login).performClick();
        assertTrue(Stand.until(screen::isFinishing, 10000));
        assertTrue(TradeManager.isLoggedIn());
        // After the login, the first saved account holds the full customer number 10001 at index
        // 2.
        assertEquals("10001", TradeSettings.savedAccounts[0][2]);
    }

    @Test
    public void afterLogoutAnotherPhoneFindsItsOwnCustomer() throws Exception {
        TradeLoginJz screen = open();
        ((EditText) screen.findViewById(R.id.edit_pwd)).setText("111111");
        screen.findViewById(R.id.btn_login).performClick();
        assertTrue(Stand.until(screen::isFinishing, 10000));
        // Logging out first lets a second phone be bound and its own customer looked up.
        TradeManager.logout();

        MobileLoginJz binding = MobileLoginJzTest.bind(stand, "13900000002", null);
        assertTrue(Stand.until(binding::isFinishing, 10000));
        // The second phone's customer shows as "****2" and logs in with its own password, 222222.
        TradeLoginJz second = open("****2");
        ((EditText) second.findViewById(R.id.edit_pwd)).setText("222222");
        second.findViewById(R.id.btn_login).performClick();
        assertTrue(Stand.until(second::isFinishing, 10000));
        assertTrue(TradeManager.isLoggedIn());
    }

    @Test
    public void keepOnlinePeriodIsChosenAndKept() throws Exception {
        TradeLoginJz screen = open();
        // nothing chosen yet: the longest period applies
        assertEquals("1天", ((TextView) screen.findViewById(R.id.online_time_text)).getText().toString());
        screen.findViewById(R.id.online_time_text_layout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the popup opens in days (1440 minutes and more); switch to minutes: 5 + progress
        popup.findViewById(R.id.ll_today).performClick();
        ((SeekBar) popup.findViewById(R.id.online_set_Seekbar)).setProgress(25);
        popup.findViewById(R.id.online_confirm_bt).performClick();
        assertEquals("30分钟", ((TextView) screen.findViewById(R.id.online_time_text)).getText().toString());
        // Closing and reopening TradeSettings checks that the 30 minutes were kept, not only shown
        // on screen.
        TradeSettings.getInstance().close();
        TradeSettings.getInstance();
        assertEquals(30, TradeSettings.onlineMinutes);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        TradeLoginJz screen = open();
        EditText password = screen.findViewById(R.id.edit_pwd);
        password.setText("000000");
        screen.findViewById(R.id.btn_login).performClick();
        assertTrue(Stand.until(() -> "交易密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(TradeManager.isLoggedIn());
        assertFalse(screen.isFinishing());
        // A failed login empties the password field.
        assertEquals("", password.getText().toString());
    }
}
