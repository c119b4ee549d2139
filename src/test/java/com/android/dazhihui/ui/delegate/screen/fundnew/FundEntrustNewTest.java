/*
 * Places OTC fund orders on the FundEntrustNew activity, whose screenId extra selects the order
 * kind. The type helper enters a code and waits until the available-cash field shows the expected
 * amount, which marks the end of the code lookup. Each order passes through a chain of dialogs
 * confirmed one at a time with LOFFundEntrustTest.confirm. Between steps the tests wait for the
 * loading dialog to close, because the next dialog appears only after a reply. The cases are a
 * purchase with a back-end charge, a fund above the customer's risk level, a fund whose company
 * has no account yet, and refusals of empty fields and an amount below the minimum.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.fund.LOFFundEntrustTest;
import com.android.dazhihui.ui.delegate.screen.fundnew.menu.ChargeTypeMenuFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** OTC fund subscribe/purchase: the code fills the form, the order goes through the checks (11924, risk tip, 22010) as 11900 and holds its cash. */
@RunWith(RobolectricTestRunner.class)
public class FundEntrustNewTest {
    /**
     * A fresh, logged-in TradeStand for each test, so cash spent in one test does not show up in
     * another.
     */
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
     * Builds and sets up the activity directly from an intent that carries only screenId; these
     * tests all pass 1.
     */
    private static FundEntrustNew open(int screenId) {
        return Robolectric.buildActivity(FundEntrustNew.class, new Intent().putExtra("screenId", screenId)).setup().get();
    }

    private static String text(FundEntrustNew screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Writing the code starts the lookup; the wait on fe_tx3 is what lets the assertions that
     * follow read the filled fields.
     */
    private static void type(FundEntrustNew screen, String code, String available) throws Exception {
        ((EditText) screen.findViewById(R.id.fe_tx1)).setText(code);
        assertTrue(Stand.until(() -> available.equals(text(screen, R.id.fe_tx3)), 10000));
    }

    @Test
    public void purchaseFillsTheFormAndIsRecordedHoldingTheCash() throws Exception {
        FundEntrustNew screen = open(1);
        type(screen, "161005", "95000.00");
        assertEquals("富国天惠成长混合", text(screen, R.id.fe_tx4));
        assertEquals("2.1530", text(screen, R.id.tv_value));
        assertEquals("中风险", text(screen, R.id.tv_level));
        // The held amount is polled on its own because it can still be empty when the name and
        // value are already filled.
        assertTrue(Stand.until(() -> "5000.00".equals(text(screen, R.id.tv_holdnum)), 10000));

        screen.findViewById(R.id.charge_type).performClick();
        ShadowLooper.idleMainLooper();
        // The charge-type menu is a fragment added under the tag BottomMenuFragment; its second
        // row selects the back-end charge.
        ChargeTypeMenuFragment menu = (ChargeTypeMenuFragment) screen.getFragmentManager().findFragmentByTag("BottomMenuFragment");
        ((LinearLayout) menu.getView()).getChildAt(1).performClick();
        assertEquals("后端收费", text(screen, R.id.charge_type));

        ((EditText) screen.findViewById(R.id.fe_tx2)).setText("1000");
        screen.findViewById(R.id.fe_btn).performClick();
        // The first confirmation, taken on the dialog the button click opens.
        LOFFundEntrustTest.confirm(screen);
        // the company account is open (11924); the risk tip, then the appropriateness check lets it go
        assertTrue(Stand.until(() -> screen.getFragmentManager().getFragments().size() > 0 && !screen.getLoadingDialog().isShowing(), 10000));
        LOFFundEntrustTest.confirm(screen);
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).startsWith("委托请求提交成功。合同号为：F"), 10000));

        // Typing the same code again refreshes the available cash: 95000.00 less the 1000 ordered
        // gives 94000.00.
        type(screen, "161005", "94000.00");
    }

    @Test
    public void aFundAboveTheCustomersLevelIsPlacedOnlyAfterItsWarning() throws Exception {
        FundEntrustNew screen = open(1);
        type(screen, "161028", "95000.00");
        ((EditText) screen.findViewById(R.id.fe_tx2)).setText("2000");
        screen.findViewById(R.id.fe_btn).performClick();
        LOFFundEntrustTest.confirm(screen);
        // Waits for the reply that leads to the next dialog; confirming before it closes would
        // find no new dialog to press.
        assertTrue(Stand.until(() -> !screen.getLoadingDialog().isShowing(), 10000));
        LOFFundEntrustTest.confirm(screen);
        // the appropriateness check (22010) warns of this R4 fund, then the order (11900) does
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).contains("的风险等级为R4"), 10000));
        LOFFundEntrustTest.confirm(screen);
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).contains("是否确认申购"), 10000));
        LOFFundEntrustTest.confirm(screen);
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).startsWith("委托请求提交成功。"), 10000));
        type(screen, "161028", "93000.00");
    }

    @Test
    public void aFundOfACompanyWithoutAnAccountOffersToOpenOne() throws Exception {
        FundEntrustNew screen = open(1);
        type(screen, "110022", "95000.00");
        ((EditText) screen.findViewById(R.id.fe_tx2)).setText("2000");
        screen.findViewById(R.id.fe_btn).performClick();
        LOFFundEntrustTest.confirm(screen);
        // For 110022 the open-account question appears in place of the risk steps.
        assertTrue(Stand.until(() -> "您购买的基金尚未开通基金公司账号，是否开通？".equals(TradeStand.shownMessage(screen)), 10000));
        LOFFundEntrustTest.confirm(screen);
        // Confirming the question starts TipActivity with the company code and directopen set; the
        // tip's own confirm then starts FundOpenFormNew with the same code under cid.
        Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(com.android.dazhihui.ui.screen.stock.TipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("80000223", next.getStringExtra("fundcompanycode"));
        assertTrue(next.getBooleanExtra("directopen", false));
        com.android.dazhihui.ui.screen.stock.TipActivity tip = Robolectric.buildActivity(com.android.dazhihui.ui.screen.stock.TipActivity.class, next).setup().get();
        tip.findViewById(R.id.tip_confirm).performClick();
        Intent form = org.robolectric.Shadows.shadowOf(tip).getNextStartedActivity();
        assertEquals(FundOpenFormNew.class.getName(), form.getComponent().getClassName());
        assertEquals("80000223", form.getStringExtra("cid"));
    }

    @Test
    public void emptyFieldsAndAnAmountBelowTheMinimumAreRefused() throws Exception {
        FundEntrustNew screen = open(1);
        screen.findViewById(R.id.fe_btn).performClick();
        // With both fields empty, only a toast is raised. The expected text begins with two
        // full-width spaces, which must match exactly.
        assertEquals("　　基金代码和申购金额都必须填写。", ShadowToast.getTextOfLatestToast());

        // a fund in its subscription period turns the screen to 认购
        type(screen, "008888", "95000.00");
        // Code 008888 relabels the button, so the messages that follow speak of subscription.
        assertEquals("认购", text(screen, R.id.fe_btn));
        ((EditText) screen.findViewById(R.id.fe_tx2)).setText("500");
        screen.findViewById(R.id.fe_btn).performClick();
        LOFFundEntrustTest.confirm(screen);
        assertTrue(Stand.until(() -> !screen.getLoadingDialog().isShowing(), 10000));
        LOFFundEntrustTest.confirm(screen);
        // The 500 entered is below the minimum, but the refusal shows only after both
        // confirmations, not when the button is pressed.
        assertTrue(Stand.until(() -> "认购金额不能低于1000元".equals(TradeStand.shownMessage(screen)), 10000));
    }
}
