/*
 * Places LOF fund orders through the LOFFundEntrust fragment hosted by FundMSTest.open, with
 * id_Mark choosing purchase or redemption. typeCode enters a fund code and waits until the limit
 * field shows the expected figure, which is how the tests know the lookups have answered. confirm
 * finds the showing BaseDialog and presses its confirm button, so each dialog in the chain needs
 * its own call, made in order. A purchase lowers the cash shown afterwards, a redemption of more
 * than the held shares is turned down, and an order without an amount is refused.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** LOF purchase (id_Mark 0) and redemption (1): 11102, 12124 limit, the risk tip and appropriateness check, 12896. */
@RunWith(RobolectricTestRunner.class)
public class LOFFundEntrustTest {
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

    /**
     * Reads any TextView of the fragment's form by id.
     */
    private static String text(LOFFundEntrust page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * The code is always 161005; only the expected limit differs, for example 95000.00 before a
     * 10000 purchase and 85000.00 after it.
     */
    private static void typeCode(LOFFundEntrust page, String limit) throws Exception {
        ((EditText) page.getView().findViewById(R.id.if_tx2)).setText("161005");
        assertTrue(Stand.until(() -> limit.equals(text(page, R.id.tv_limit)), 10000));
    }

    /** Presses the confirm button of the dialog on top. */
    public static void confirm(DelegateBaseActivity host) {
        // Idled first so that a dialog committed by the preceding click is attached before the
        // fragment list is read.
        ShadowLooper.idleMainLooper();
        BaseDialog dialog = null;
        // Keeps the last showing dialog in fragment order, taken as the one on top. If none is
        // showing, dialog stays null and the click below throws NullPointerException, which fails
        // the test.
        for (android.app.Fragment f : host.getFragmentManager().getFragments()) {
            if (f instanceof BaseDialog && ((BaseDialog) f).getDialog() != null && ((BaseDialog) f).getDialog().isShowing()) {
                dialog = (BaseDialog) f;
            }
        }
        dialog.getDialog().findViewById(R.id.confirm).performClick();
        // Idled again so that whatever the confirm triggers, whether the next dialog or the
        // request, is posted before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void purchaseGoesThroughTheChecksAndHoldsTheCash() throws Exception {
        LOFFundEntrust page = new LOFFundEntrust();
        DelegateBaseActivity host = FundMSTest.open(page, "id_Mark", 0);
        typeCode(page, "95000.00");
        assertEquals("富国天惠LOF", text(page, R.id.tv_fundName));
        assertEquals("深A 0100000001", ((com.android.dazhihui.ui.widget.DropDownEditTextView) page.getView().findViewById(R.id.sp_account)).getCurrentItem());
        ((EditText) page.getView().findViewById(R.id.if_tx3)).setText("10000");
        page.getView().findViewById(R.id.if_btn).performClick();
        confirm(host);
        // the risk tip, then the appropriateness check (R3 LOF for a C3 customer) lets the order go
        confirm(host);
        // The submission reply arrives later, so the message is polled; only the prefix up to the
        // leading 7 of the contract number is checked.
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(host)).startsWith("委托请求提交成功。合同号为：7"), 10000));

        // the order holds its cash
        ((EditText) page.getView().findViewById(R.id.if_tx2)).setText("");
        // Retyping the code makes the form look it up again; the limit falls by the 10000 just
        // ordered, from 95000.00 to 85000.00.
        typeCode(page, "85000.00");
        assertEquals("85000.00", text(page, R.id.tv_can));
    }

    @Test
    public void redemptionIsLimitedToTheSharesHeld() throws Exception {
        LOFFundEntrust page = new LOFFundEntrust();
        DelegateBaseActivity host = FundMSTest.open(page, "id_Mark", 1);
        assertEquals("赎回", text(page, R.id.if_btn));
        typeCode(page, "20000");
        // The all-shares button copies the redeemable 20000 into the amount field.
        page.getView().findViewById(R.id.btn_allBack).performClick();
        assertEquals("20000", ((EditText) page.getView().findViewById(R.id.if_tx3)).getText().toString());
        ((EditText) page.getView().findViewById(R.id.if_tx3)).setText("20001");
        page.getView().findViewById(R.id.if_btn).performClick();
        confirm(host);
        assertTrue(Stand.until(() -> "可赎回份额不足".equals(TradeStand.shownMessage(host)), 10000));
    }

    @Test
    public void anAmountIsAskedFor() throws Exception {
        LOFFundEntrust page = new LOFFundEntrust();
        DelegateBaseActivity host = FundMSTest.open(page, "id_Mark", 0);
        typeCode(page, "95000.00");
        // No amount was typed, so the button is refused before any dialog appears, and a single
        // looper idle is enough for the message to show.
        page.getView().findViewById(R.id.if_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入金额", TradeStand.shownMessage(host));
    }
}
