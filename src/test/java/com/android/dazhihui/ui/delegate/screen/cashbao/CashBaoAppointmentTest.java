/*
 * Tests CashBaoAppointment for account 10001. open() builds the screen and waits until the bank
 * spinner has one entry. submit() fills amount and date, presses apply, idles the looper so the
 * confirm dialog fragment exists, then confirms. The first test reserves for tomorrow, then on a
 * fresh screen sees a second request refused because the first amount now counts against the cash.
 * The second test checks that a missing amount and a past date are caught before anything is sent.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Reserved withdrawal of the cash bao menu (12092 banks, 12312 reservation) against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CashBaoAppointmentTest {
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

    private static CashBaoAppointment open() throws Exception {
        CashBaoAppointment screen = Robolectric.buildActivity(CashBaoAppointment.class).setup().get();
        Spinner banks = screen.findViewById(R.id.cash_xzyh_sp);
        // Returns only once the bank list has arrived, so a submit has a bank selected.
        assertTrue(Stand.until(() -> banks.getCount() == 1, 10000));
        return screen;
    }

    private static void submit(CashBaoAppointment screen, String amount, String date) {
        ((EditText) screen.findViewById(R.id.cash_zzje_et)).setText(amount);
        ((EditText) screen.findViewById(R.id.cash_blrq_et)).setText(date);
        screen.findViewById(R.id.cash_sq_bt).performClick();
        // Idling runs the fragment transaction so that findFragmentByTag finds the confirm dialog.
        ShadowLooper.idleMainLooper();
        BaseDialog confirm = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        confirm.getDialog().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void reservationIsAcceptedAndFreezesTheAmount() throws Exception {
        CashBaoAppointment screen = open();
        assertEquals("工商银行", ((Spinner) screen.findViewById(R.id.cash_xzyh_sp)).getSelectedItem());
        // the date field starts on today
        assertEquals(TradeManager.getDate(0), ((EditText) screen.findViewById(R.id.cash_blrq_et)).getText().toString());
        // Tomorrow's date passes the check that refuses days before today.
        submit(screen, "90000", TradeManager.getDate(1));
        assertTrue(Stand.until(() -> "预约取款成功，预约编号：Y200001".equals(TradeStand.shownMessage(screen)), 10000));

        // 100000 cash less 5000 frozen less the 90000 now reserved leaves 5000
        CashBaoAppointment again = open();
        // 6000 is over the 5000 left, so the server refuses and states what can still be taken.
        submit(again, "6000", TradeManager.getDate(0));
        assertTrue(Stand.until(() -> "可取资金不足，可取5000.00元".equals(TradeStand.shownMessage(again)), 10000));
    }

    @Test
    public void pastDateOrMissingAmountIsRefusedBeforeSending() throws Exception {
        CashBaoAppointment screen = open();
        ((EditText) screen.findViewById(R.id.cash_zzje_et)).setText("");
        screen.findViewById(R.id.cash_sq_bt).performClick();
        ShadowLooper.idleMainLooper();
        // The amount is checked first; at this point the date field still holds today.
        assertEquals("\u3000\u3000请输入转账金额！", TradeStand.shownMessage(screen));

        ((EditText) screen.findViewById(R.id.cash_zzje_et)).setText("100");
        ((EditText) screen.findViewById(R.id.cash_blrq_et)).setText(TradeManager.getDate(-1));
        // Yesterday's date is refused even with an amount filled, and before any request is sent.
        screen.findViewById(R.id.cash_sq_bt).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\u3000\u3000预约转出日期大于等于当日！", TradeStand.shownMessage(screen));
    }
}
