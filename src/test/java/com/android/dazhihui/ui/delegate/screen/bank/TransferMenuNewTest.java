/*
 * Runs bank-securities transfers on TransferMenuNew as account 10001 against TradeStand. open()
 * waits until the bank drop-down holds two banks, and page() switches the ViewPager and lets the
 * looper settle. transfer() fills a page's amount and both password fields, presses that page's
 * button and confirms the dialog. The first test moves 1000 in, reads the new balance, moves
 * everything out with 全部转出, and sees both transfers on the query page. The second checks that an
 * empty amount is caught locally, then that a wrong bank password and an amount over the bank
 * balance are refused by the server. The serial numbers Z300001 then Z300002 assume a fresh
 * TradeStand per test.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Bank transfers (11130 banks, 11122 both ways by the bank's password mode, 11124 the transfers) against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransferMenuNewTest {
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

    private static TransferMenuNew open() throws Exception {
        TransferMenuNew screen = Robolectric.buildActivity(TransferMenuNew.class).setup().get();
        DropDownEditTextView banks = screen.findViewById(R.id.page_one_bankname);
        // getDataList can still be null before the bank reply arrives, hence the null check before
        // size.
        assertTrue(Stand.until(() -> banks.getDataList() != null && banks.getDataList().size() == 2, 10000));
        return screen;
    }

    private static void page(TransferMenuNew screen, int index) {
        ((ViewPager) screen.findViewById(R.id.transfer_content_page)).setCurrentItem(index);
        // Idling lets the new page's views exist before the caller looks them up.
        ShadowLooper.idleMainLooper();
    }

    private static String text(TransferMenuNew screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Fills the amount and passwords, presses the page's button and confirms. */
    private static void transfer(TransferMenuNew screen, int money, int pw, int pw2, int button, String amount, String first, String second) {
        ((EditText) screen.findViewById(money)).setText(amount);
        ((EditText) screen.findViewById(pw)).setText(first);
        ((EditText) screen.findViewById(pw2)).setText(second);
        // The button must raise the confirm dialog; pressing its positive button sends the
        // transfer.
        screen.findViewById(button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.transfer_positiveButton).performClick();
    }

    @Test
    public void bankToSecuritiesAndBackMoveTheCash() throws Exception {
        TransferMenuNew screen = open();
        // 工商银行, a transfer in asks the bank password only
        assertTrue(screen.findViewById(R.id.page_one_pw).isEnabled());
        assertFalse(screen.findViewById(R.id.page_one_pw2).isEnabled());
        // The second password is left empty, since that field is disabled on the transfer-in page
        // for this bank.
        transfer(screen, R.id.page_one_money, R.id.page_one_pw, R.id.page_one_pw2, R.id.tf_btn_one, "1000", "123456", "");
        assertTrue(Stand.until(() -> "转账成功，流水号：Z300001".equals(TradeStand.shownMessage(screen)), 10000));

        // 100000 cash less 5000 frozen, plus the 1000 come in
        page(screen, 1);
        // Waited for because page two fetches its balance after it is shown.
        assertTrue(Stand.until(() -> "96000.00".equals(text(screen, R.id.total_sum_id)), 10000));
        // a transfer out asks the fund password only; 全部转出 takes the whole balance
        assertFalse(screen.findViewById(R.id.page_two_pw2).isEnabled());
        // 全部转出 copies the shown balance into the amount field as text, so it reads exactly
        // 96000.00.
        screen.findViewById(R.id.tv_transferAll).performClick();
        assertEquals("96000.00", text(screen, R.id.page_two_money));
        // 111111 is also the password given at login for this account.
        transfer(screen, R.id.page_two_money, R.id.page_two_pw, R.id.page_two_pw2, R.id.tf_btn_two, "96000.00", "111111", "");
        assertTrue(Stand.until(() -> "转账成功，流水号：Z300002".equals(TradeStand.shownMessage(screen)), 10000));
        // After everything is moved out, the balance drops to 0.00.
        assertTrue(Stand.until(() -> "0.00".equals(text(screen, R.id.total_sum_id)), 10000));

        // the query tab lists both
        page(screen, 2);
        TableLayoutGroup table = screen.findViewById(R.id.tableLayout);
        // One row for each transfer, in and out.
        assertTrue(Stand.until(() -> table.getDataModel().size() == 2, 10000));
    }

    @Test
    public void wrongPasswordEmptyAmountAndOverdraftAreRefused() throws Exception {
        TransferMenuNew screen = open();
        ((EditText) screen.findViewById(R.id.page_one_money)).setText("");
        // With no amount the check fails before any request, so the toast is read at once; the
        // expected text starts with two full-width spaces.
        screen.findViewById(R.id.tf_btn_one).performClick();
        assertEquals("　　您输入的金额错误，必须大于0", ShadowToast.getTextOfLatestToast());

        // 000000 is not the bank password, and the server's refusal comes back as a toast.
        transfer(screen, R.id.page_one_money, R.id.page_one_pw, R.id.page_one_pw2, R.id.tf_btn_one, "100", "000000", "");
        assertTrue(Stand.until(() -> "银行密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // 60000 is more than the bank balance TradeStand holds for this account.
        transfer(screen, R.id.page_one_money, R.id.page_one_pw, R.id.page_one_pw2, R.id.tf_btn_one, "60000", "123456", "");
        assertTrue(Stand.until(() -> "银行余额不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
