/*
 * Places a structured-fund purchase through the StructuredFundShengouOrRengou fragment hosted in a
 * bare DelegateBaseActivity, against the TradeStand of account 10001. Typing the fund code loads
 * its name and the available cash; submitting then raises a chain of dialogs, which the test
 * answers one at a time with LOFFundEntrustTest.confirm after waiting for each message. The tag
 * argument decides the purchase kind, and the second test checks that the 认购 variant refuses an
 * empty form.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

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
import org.robolectric.shadows.ShadowToast;

/** Structured-fund purchase: 11102, 18010, 11104, 22028 risk flag, the appropriateness check, 12906 with its warnings. */
@RunWith(RobolectricTestRunner.class)
public class StructuredFundShengouOrRengouTest {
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

    /** The page as the structured-fund tabs make it: tag shengou or rengou. */
    private static StructuredFundShengouOrRengou open(DelegateBaseActivity host, String tag) {
        StructuredFundShengouOrRengou page = new StructuredFundShengouOrRengou();
        Bundle arg = new Bundle();
        arg.putString("tag", tag);
        page.setArguments(arg);
        // commitNow attaches the fragment at once, so getView can be used as soon as open returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private static String text(StructuredFundShengouOrRengou page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static void typeCode(StructuredFundShengouOrRengou page, String cash) throws Exception {
        ((EditText) page.getView().findViewById(R.id.if_tx2)).setText("502056");
        // Waits for the available cash to reach the expected text, then checks the name loaded for
        // 502056.
        assertTrue(Stand.until(() -> cash.equals(text(page, R.id.tv_canBuyBack)), 10000));
        assertEquals("医疗分级", text(page, R.id.tv_fundName));
    }

    @Test
    public void purchaseIsPlacedAfterEachWarningIsConfirmed() throws Exception {
        DelegateBaseActivity host = Robolectric.buildActivity(DelegateBaseActivity.class).setup().get();
        StructuredFundShengouOrRengou page = open(host, "shengou");
        typeCode(page, "95000.00");
        ((EditText) page.getView().findViewById(R.id.if_tx3)).setText("10000");
        page.getView().findViewById(R.id.if_btn).performClick();
        // The first confirm answers the order confirmation; the risk tip only follows it.
        LOFFundEntrustTest.confirm(host);
        // the fund's risk flag (22028) asks for the risk tip first
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(host)).contains("属于高风险品种"), 10000));
        LOFFundEntrustTest.confirm(host);
        // warning level 1, then 2: each confirmed warning sends the order again one level up
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(host)).startsWith("分级基金B份额具有杠杆"), 10000));
        LOFFundEntrustTest.confirm(host);
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(host)).startsWith("认购资金在基金成立前冻结"), 10000));
        LOFFundEntrustTest.confirm(host);
        // The last message carries the contract number, which starts with 7.
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(host)).startsWith("委托请求提交成功。合同号为：7"), 10000));
        LOFFundEntrustTest.confirm(host);
        // After the success message is dismissed the code field is empty, so the code is typed
        // again to read the cash: 95000.00 − 10000 = 85000.00.
        assertEquals("", ((EditText) page.getView().findViewById(R.id.if_tx2)).getText().toString());
        // the purchase holds its cash
        typeCode(page, "85000.00");
    }

    @Test
    public void codeAndAmountAreRequired() {
        DelegateBaseActivity host = Robolectric.buildActivity(DelegateBaseActivity.class).setup().get();
        StructuredFundShengouOrRengou page = open(host, "rengou");
        assertEquals("认购", text(page, R.id.if_btn));
        // Pressing 认购 with neither field filled shows the toast asserted next.
        page.getView().findViewById(R.id.if_btn).performClick();
        assertEquals("　　基金代码和认购金额都必须填写。", ShadowToast.getTextOfLatestToast());
    }
}
