/*
 * Tests SecurityPolicy.checkSendInterval, the check an order screen runs before each send. Before
 * each test, the policy singleton is reset through reflection. With a login, the policy arrives
 * among the login's replies, so awaitEarlierReplies() waits for a later request's answer before
 * any check is made. An immediate second check is then refused, shows a message, and confirming
 * that message ends the login. Without a login there is no policy, and every check passes.
 */
package com.android.dazhihui.ui.delegate.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The send-interval check an order screen runs before each order, with the policy the trade server gives at login. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPolicyTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        // the policy and the time of the last send belong to the login of this test
        java.lang.reflect.Field f = SecurityPolicy.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        stand = new TradeStand();
    }

    @After
    public void stop() {
        stand.stop();
    }

    /** One more call after the login: its answer comes after the policy's (one connection, in order). */
    private static void awaitEarlierReplies() throws InterruptedException {
        final boolean[] done = {false};
        // Only the reply's arrival matters: on one in-order connection, it comes after the policy
        // that login requested.
        TradeRequest2 request = new TradeRequest2(new TradePacket[]{new TradePacket(TradeManager.createRequest("11104").toBytes())});
        request.setResponseListener(new ResponseListener() {
            // Any outcome ends the wait, so a timeout or network error does not leave the loop
            // running until the limit.
            @Override public void handleResponse(Request r, Response s) { done[0] = true; }
            @Override public void handleTimeout(Request r) { done[0] = true; }
            @Override public void netException(Request r, Exception e) { done[0] = true; }
        });
        NetworkManager.getInstance().sendRequest(request);
        assertTrue(Stand.until(() -> done[0], 10000));
    }

    @Test
    public void aSecondSendWithinThePolicyIntervalIsBlockedAndEndsTheLogin() throws Exception {
        // Built before the login, so the activity is up when the refusal dialog is shown on it.
        Activity screen = Robolectric.buildActivity(com.android.dazhihui.ui.screen.BaseActivity.class).setup().get();
        stand.login("10001", "111111");
        awaitEarlierReplies();

        SecurityPolicy policy = SecurityPolicy.getInstance();
        // The first check passes and becomes the last send. The second follows at once, inside the
        // policy's interval, and is refused.
        assertTrue(policy.checkSendInterval());
        assertFalse(policy.checkSendInterval());
        // The result of this wait is not asserted; the next line checks the message itself.
        Stand.until(() -> TradeStand.shownMessage(screen) != null, 2000);
        assertEquals("委托过于频繁，请稍后再试", TradeStand.shownMessage(screen));

        ((com.android.dazhihui.ui.widget.BaseDialog) screen.getFragmentManager().findFragmentByTag(""))
                .getDialog().findViewById(R.id.confirm).performClick();
        // Tapping confirm on the refusal dialog ends the trade login, which may take a moment.
        Stand.until(() -> !TradeManager.isLoggedIn(), 2000);
        assertFalse(TradeManager.isLoggedIn());
    }

    @Test
    public void withoutAPolicyNothingIsBlocked() {
        SecurityPolicy policy = SecurityPolicy.getInstance();
        // No login took place, so there is no interval, and two immediate checks both pass.
        assertTrue(policy.checkSendInterval());
        assertTrue(policy.checkSendInterval());
    }
}
