/*
 * Opens the pledged-repo order screen the way the repo home does, with a product Hashtable and a
 * title in the extras, against a TradeStand logged in as 10001. Every screen waits in open() until
 * the balance loads, and order() types an amount and confirms it through the dialog. The tests
 * read the reply with TradeStand.shownMessage or a toast, and cover the balance dropping after an
 * order, the renewal end date, the estimated yield, a rejected amount and an empty amount.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Hashtable;

/** Pledged-repo order (balance 12328, order 12192) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfferRepurchaseEntrustActivityTest {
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
     * Opened as the repo home opens it for a tapped product row: extras title and the row
     * (Serializable Hashtable) as product.
     */
    private static OfferRepurchaseEntrustActivity open() throws Exception {
        // Opens with renewal off, value "0".
        return open("0");
    }

    /**
     * The product row is keyed by numeric field codes, and only the value under "1688" varies,
     * taking renew.
     */
    private static OfferRepurchaseEntrustActivity open(String renew) throws Exception {
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("1036", "205001");
        product.put("1037", "报价回购7天");
        product.put("1683", "2.50");
        product.put("1686", "7");
        product.put("1684", "BJHG");
        product.put("1869", "1000");
        product.put("1021", "1");
        product.put("1688", renew);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferRepurchaseEntrustActivity.class);
        intent.putExtra("title", "报价回购");
        intent.putExtra("product", product);
        // Builds the activity directly from the intent, as the repo home would start it.
        OfferRepurchaseEntrustActivity screen = Robolectric.buildActivity(OfferRepurchaseEntrustActivity.class, intent).setup().get();
        TextView balance = screen.findViewById(R.id.kyye_tv);
        // Callers read the balance right away, so open returns only once its text is non-empty.
        assertTrue(Stand.until(() -> balance.getText().length() > 0, 10000));
        return screen;
    }

    /**
     * Types the amount, taps confirm, idles so the confirmation BaseDialog is attached, and
     * confirms it. The reply is not awaited here, so callers poll shownMessage.
     */
    private static void order(OfferRepurchaseEntrustActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.entrust_et)).setText(amount);
        screen.findViewById(R.id.confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The confirmation dialog sits under the empty tag in the platform fragment manager.
        BaseDialog confirm = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        confirm.getDialog().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void orderTakesTheAmountFromTheAvailableCash() throws Exception {
        OfferRepurchaseEntrustActivity screen = open();
        assertEquals("95000.00", ((TextView) screen.findViewById(R.id.kyye_tv)).getText().toString());
        assertEquals("沪A A100000001", ((DropDownEditTextView) screen.findViewById(R.id.sp_account)).getCurrentItem());
        order(screen, "10000");
        assertTrue(Stand.until(() -> "委托请求提交成功。合同号为：H100001".equals(TradeStand.shownMessage(screen)), 10000));

        OfferRepurchaseEntrustActivity again = open();
        // A second screen queries the balance again: 95000 less the 10000 ordered gives 85000.00.
        assertEquals("85000.00", ((TextView) again.findViewById(R.id.kyye_tv)).getText().toString());
    }

    @Test
    public void renewableProductOrdersWithTheEndDateWhenRenewalStaysOn() throws Exception {
        // Opens with renew "1", the renewable case.
        OfferRepurchaseEntrustActivity screen = open("1");
        // renewal starts on, ending 359 days ahead; the order carries that date (1688=1, 1023)
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.continue_rl).getVisibility());
        // The expected date has no zero padding, and the month gets 1 added because Calendar
        // months count from 0: month index 0, day 5 gives "-1-5".
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.add(java.util.Calendar.DAY_OF_MONTH, 359);
        assertEquals(end.get(java.util.Calendar.YEAR) + "-" + (end.get(java.util.Calendar.MONTH) + 1) + "-" + end.get(java.util.Calendar.DAY_OF_MONTH),
                ((TextView) screen.findViewById(R.id.end_date_tv)).getText().toString());
        // 2000 is above the 1000 minimum cited in the rejection test, so the order is accepted.
        order(screen, "2000");
        assertTrue(Stand.until(() -> "委托请求提交成功。合同号为：H100001".equals(TradeStand.shownMessage(screen)), 10000));
    }

    @Test
    public void estimatedYieldFollowsTheAmount() throws Exception {
        OfferRepurchaseEntrustActivity screen = open();
        ((EditText) screen.findViewById(R.id.entrust_et)).setText("10000");
        // amount × rate % × days / 365, cut to 2 places: 10000 × 2.50 % × 7 / 365 = 4.794...
        assertEquals("4.79元", ((TextView) screen.findViewById(R.id.yqsy_tv)).getText().toString());
    }

    @Test
    public void amountBelowTheMinimumShowsTheServersMessageAndClearsTheInput() throws Exception {
        OfferRepurchaseEntrustActivity screen = open();
        // 500 is below the 1000 minimum, so the reply is the rejection message.
        order(screen, "500");
        assertTrue(Stand.until(() -> "委托金额低于最低买入金额1000元".equals(TradeStand.shownMessage(screen)), 10000));
        BaseDialog notice = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        // Confirming the notice is what empties the amount field, which the looper idle lets take
        // effect.
        notice.getDialog().findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", ((EditText) screen.findViewById(R.id.entrust_et)).getText().toString());
    }

    @Test
    public void emptyAmountIsNotSent() throws Exception {
        OfferRepurchaseEntrustActivity screen = open();
        // With no amount typed, the confirm tap shows a toast and no dialog, so nothing is idled
        // or confirmed.
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入委托金额", ShadowToast.getTextOfLatestToast());
    }
}
