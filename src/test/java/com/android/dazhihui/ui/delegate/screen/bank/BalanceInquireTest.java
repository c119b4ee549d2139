/*
 * Exercises BalanceInquire against TradeStand, logged in as 10001. open() waits for the two banks
 * of the bank list, and choose() picks one through the drop-down popup. submit() fills both
 * password fields, presses submit and confirms the dialog. Which password fields are enabled
 * depends on the bank shown, as the tests check. The tests cover a balance shown for the default
 * bank, the server's refusal of a wrong fund password, and the local prompt for an empty password
 * before anything is sent.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

/** Bank balance inquiry (11130 bank list, 11126 balance) against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BalanceInquireTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() throws Exception {
        stand.stop();
    }

    /**
     * Returns only after the drop-down holds both banks from the server, since choose() and
     * submit() need the list filled.
     */
    private static BalanceInquire open() throws Exception {
        BalanceInquire screen = Robolectric.buildActivity(BalanceInquire.class).setup().get();
        DropDownEditTextView banks = screen.findViewById(R.id.page_one_bankname);
        assertTrue(Stand.until(() -> banks.getDataList().size() == 2, 10000));
        return screen;
    }

    /** Picks a bank from the drop-down as the user does. */
    private static void choose(BalanceInquire screen, int position) {
        DropDownEditTextView banks = screen.findViewById(R.id.page_one_bankname);
        // The drop-down's first child opens the popup. The item click then picks the row, and the
        // looper idle lets the screen update its password fields for that bank.
        banks.getChildAt(0).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets both fields even when one is disabled. The confirm dialog is taken as the newest one
     * shown, so the submit click must raise it.
     */
    private static void submit(BalanceInquire screen, String bankPassword, String fundPassword) {
        ((EditText) screen.findViewById(R.id.page_one_password_cx)).setText(bankPassword);
        ((EditText) screen.findViewById(R.id.page_one_password_cx2)).setText(fundPassword);
        screen.findViewById(R.id.btn_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.transfer_positiveButton).performClick();
    }

    @Test
    public void balanceOfTheBankShownOnOpenIsShown() throws Exception {
        BalanceInquire screen = open();
        DropDownEditTextView banks = screen.findViewById(R.id.page_one_bankname);
        // With no pick made, the first bank of the list is the one shown.
        assertEquals("工商银行 (人民币)", banks.getCurrentItem());
        // mode 1 of the bank shown, not picked: the bank password only
        assertTrue(screen.findViewById(R.id.page_one_password_cx).isEnabled());
        assertEquals(false, screen.findViewById(R.id.page_one_password_cx2).isEnabled());
        // An empty fund password is acceptable here because that field is disabled for this bank.
        submit(screen, "123456", "");
        TextView balance = screen.findViewById(R.id.tv_balance);
        // Compared exactly, including the space after the full-width colon.
        assertTrue(Stand.until(() -> "当前余额为： 52300.75元".equals(balance.getText().toString()), 10000));
    }

    @Test
    public void wrongFundPasswordShowsTheServersRefusal() throws Exception {
        BalanceInquire screen = open();
        // Position 1 is the second bank of the list.
        choose(screen, 1);
        // mode 3: both passwords, the account in US dollars
        assertEquals("建设银行 (美元)", ((DropDownEditTextView) screen.findViewById(R.id.page_one_bankname)).getCurrentItem());
        submit(screen, "654321", "000000");
        assertTrue(Stand.until(() -> "资金密码错误".equals(TradeStand.shownMessage(screen)), 10000));
    }

    @Test
    public void emptyRequiredPasswordIsAskedForBeforeSending() throws Exception {
        BalanceInquire screen = open();
        // Picking the first bank through the popup, rather than leaving the default, must still
        // require the bank password.
        choose(screen, 0);
        ((EditText) screen.findViewById(R.id.page_one_password_cx)).setText("");
        screen.findViewById(R.id.btn_submit).performClick();
        // No server wait: the prompt is expected as soon as the looper idles, before any request.
        ShadowLooper.idleMainLooper();
        assertEquals("请输入密码。", TradeStand.shownMessage(screen));
    }
}
