/*
 * Robolectric tests of TianfuFundEntrust, run against a logged-in TradeStand. The fragment is
 * attached to a bare DelegateBaseActivity with the mark_id and mark_name the fund menu would give
 * it. Purchase checks the available cash before and after an order, and the refusal above the
 * funds limit. Redemption checks the shares held, the full-quantity button and the refusal one
 * share past them. order() types the fund code, waits for the looked-up name, then enters the
 * amount, submits and answers the confirm dialog.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.LOFFundEntrustTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Money-fund purchase (mark_id 0) and redemption (1): 11104 cash, 11102, 12124 quota, 12342. */
@RunWith(RobolectricTestRunner.class)
public class TianfuFundEntrustTest {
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

    /** The page as the money-fund menu makes its tabs: mark_id and mark_name. */
    private static TianfuFundEntrust open(DelegateBaseActivity host, int mode, String name) {
        TianfuFundEntrust page = new TianfuFundEntrust();
        Bundle arg = new Bundle();
        arg.putInt("mark_id", mode);
        arg.putString("mark_name", name);
        page.setArguments(arg);
        // commitNow adds the fragment synchronously, so its view exists when the page is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private static String text(TianfuFundEntrust page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static void order(DelegateBaseActivity host, TianfuFundEntrust page, String amount) throws Exception {
        ((EditText) page.getView().findViewById(R.id.et_code)).setText("519888");
        // Waits for the fund name before typing the amount, so the order goes out for the
        // looked-up fund.
        assertTrue(Stand.until(() -> "收益快线货币".equals(text(page, R.id.tv_name)), 10000));
        ((EditText) page.getView().findViewById(R.id.et_count)).setText(amount);
        page.getView().findViewById(R.id.btn_confirm).performClick();
        LOFFundEntrustTest.confirm(host);
    }

    @Test
    public void purchaseHoldsTheCash() throws Exception {
        DelegateBaseActivity host = Robolectric.buildActivity(DelegateBaseActivity.class).setup().get();
        TianfuFundEntrust page = open(host, 0, "申购");
        assertTrue(Stand.until(() -> "95000.00".equals(text(page, R.id.tv_can)), 10000));
        order(host, page, "3000");
        // Only the start of the message is fixed: the contract number begins with 7 and the rest
        // is not checked.
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(host)).startsWith("委托请求提交成功。合同号为：7"), 10000));
        // A second host and a fresh page query the cash again: 95000.00 less the 3000 purchase
        // gives 92000.00.
        TianfuFundEntrust again = open(Robolectric.buildActivity(DelegateBaseActivity.class).setup().get(), 0, "申购");
        assertTrue(Stand.until(() -> "92000.00".equals(text(again, R.id.tv_can)), 10000));
    }

    @Test
    public void purchaseAboveTheFundsLimitIsRefused() throws Exception {
        DelegateBaseActivity host = Robolectric.buildActivity(DelegateBaseActivity.class).setup().get();
        TianfuFundEntrust page = open(host, 0, "申购");
        // 250000 is above the 200000 limit named in the expected message.
        order(host, page, "250000");
        assertTrue(Stand.until(() -> "委托金额超过上限200000".equals(TradeStand.shownMessage(host)), 10000));
    }

    @Test
    public void redemptionShowsAndKeepsToTheSharesHeld() throws Exception {
        DelegateBaseActivity host = Robolectric.buildActivity(DelegateBaseActivity.class).setup().get();
        TianfuFundEntrust page = open(host, 1, "赎回");
        ((EditText) page.getView().findViewById(R.id.et_code)).setText("519888");
        // The redemption page shows 5000 shares held for 519888 once the code is typed.
        assertTrue(Stand.until(() -> "5000".equals(text(page, R.id.tv_can)), 10000));
        page.getView().findViewById(R.id.btn_allBack).performClick();
        // btn_allBack fills the count with the full held quantity, 5000.
        assertEquals("5000", ((EditText) page.getView().findViewById(R.id.et_count)).getText().toString());
        ((EditText) page.getView().findViewById(R.id.et_count)).setText("5001");
        page.getView().findViewById(R.id.btn_confirm).performClick();
        LOFFundEntrustTest.confirm(host);
        assertTrue(Stand.until(() -> "可赎回份额不足".equals(TradeStand.shownMessage(host)), 10000));
    }
}
