/*
 * Opens the pledged-repo agreement screen against a TradeStand and follows its sign-state query.
 * For 10001 the unsigned state starts the CashBaoElectronSign screen, which signs. Once signed, a
 * new query shows 已签署 and starts nothing, and a second signing is refused with the server's
 * message. Account 10002 gets 不允许签约 and no sign screen. Each test logs in its own account, since
 * start() does not.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pledged-repo agreement: sign state (12376, 1026=1) and signing (1026=2) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfferRepurchaseProtocolActivityTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        // No login here: each test picks its account, 10001 or 10002, because the sign state
        // depends on it.
        stand = new TradeStand();
    }

    @After
    public void stop() {
        stand.stop();
    }

    /** Opened as the repo query menu opens it: extra name_Mark is the title. */
    private static OfferRepurchaseProtocolActivity open() {
        // The title travels in name_Mark, as the repo query menu passes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferRepurchaseProtocolActivity.class);
        intent.putExtra("name_Mark", "报价回购协议签署");
        return Robolectric.buildActivity(OfferRepurchaseProtocolActivity.class, intent).setup().get();
    }

    /**
     * Polls until the screen starts an activity, asserts it is the sign screen, and builds that
     * screen from the same intent. The intent is held in a one-element array because the lambda
     * cannot assign to a local variable.
     */
    private static CashBaoElectronSign waitForSignScreen(OfferRepurchaseProtocolActivity screen) throws Exception {
        final Intent[] next = {null};
        assertTrue(Stand.until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 10000));
        assertEquals(CashBaoElectronSign.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(CashBaoElectronSign.class, next[0]).setup().get();
    }

    @Test
    public void unsignedAgreementIsSignedOnTheSignScreen() throws Exception {
        stand.login("10001", "111111");
        // A fresh account is unsigned, so opening the agreement leads straight to the sign screen.
        CashBaoElectronSign sign = waitForSignScreen(open());
        assertEquals("请阅读并同意报价回购业务协议", ((TextView) sign.findViewById(R.id.tv_sign_prompt)).getText().toString());
        assertEquals("《报价回购业务协议》\n《风险揭示书》", ((TextView) sign.findViewById(R.id.tv_sign_documents)).getText().toString());
        sign.findViewById(R.id.btn_sign).performClick();
        assertTrue(Stand.until(() -> "协议签署成功".equals(TradeStand.shownMessage(sign)), 10000));

        // the server now has it signed: the state query stops with 已签署 and opens nothing
        OfferRepurchaseProtocolActivity again = open();
        // The message begins with two tab characters, which the comparison keeps.
        assertTrue(Stand.until(() -> "\t\t已签署".equals(TradeStand.shownMessage(again)), 10000));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void signingRefusedByTheServerShowsItsMessage() throws Exception {
        stand.login("10001", "111111");
        CashBaoElectronSign first = waitForSignScreen(open());
        // Both sign screens open while the agreement is still unsigned, so the second one's
        // signing reaches the server after the first has already succeeded.
        CashBaoElectronSign second = waitForSignScreen(open());
        first.findViewById(R.id.btn_sign).performClick();
        assertTrue(Stand.until(() -> "协议签署成功".equals(TradeStand.shownMessage(first)), 10000));
        second.findViewById(R.id.btn_sign).performClick();
        assertTrue(Stand.until(() -> "协议已签署，无需重复签署".equals(TradeStand.shownMessage(second)), 10000));
        // The refusal leaves the sign screen open instead of finishing it.
        assertTrue(!second.isFinishing());
    }

    @Test
    public void agreementThatMayNotBeSignedSaysSo() throws Exception {
        // Account 10002 is one whose state query replies that signing is not allowed.
        stand.login("10002", "222222");
        OfferRepurchaseProtocolActivity screen = open();
        assertTrue(Stand.until(() -> "不允许签约".equals(TradeStand.shownMessage(screen)), 10000));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
