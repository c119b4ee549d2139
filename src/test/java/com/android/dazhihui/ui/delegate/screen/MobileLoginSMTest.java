/*
 * Tests MobileLoginSM, phone binding on the newer path. The bind helper enters the phone, requests
 * the code, waits for TradeStand to hold it, enters it or a wrong code, ticks the agreements and
 * taps verify. Further tests cover a code request refused for a malformed number, verifying before
 * the agreements are ticked, and the hotline. Only the hotline test starts a StubHttpServer, which
 * it stops in a finally block.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubs.http.StubHttpServer;

/** Phone binding on the new protocol through MobileLoginSM: SMS code (13028), agreements, verify (13016). */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginSMTest {
    private static final String PHONE = "13800000001";
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
    }

    @After
    public void stop() {
        stand.stop();
    }

    /** Asks for the code, accepts the agreements and verifies with the SMS code (or the given one). */
    private MobileLoginSM bind(String wrongCode) throws Exception {
        // The real code is taken from TradeStand after the wait, just as in MobileLoginNewTest.
        MobileLoginSM screen = Robolectric.buildActivity(MobileLoginSM.class).setup().get();
        ((EditText) screen.findViewById(R.id.ml_phone)).setText(PHONE);
        screen.findViewById(R.id.ml_sendpassword).performClick();
        assertTrue(Stand.until(() -> stand.lastSmsCodeOrNull(PHONE) != null, 10000));
        String code = wrongCode != null ? wrongCode : stand.lastSmsCodeOrNull(PHONE);
        ((EditText) screen.findViewById(R.id.ml_password)).setText(code);
        // Without this tick the verify tap is refused; see verifyingWaitsForTheAgreements.
        screen.findViewById(R.id.img_protocol_check).performClick();
        screen.findViewById(R.id.ml_btn).performClick();
        return screen;
    }

    @Test
    public void smsCodeBindsThePhone() throws Exception {
        MobileLoginSM screen = bind(null);
        assertTrue(Stand.until(screen::isFinishing, 10000));
        // A successful verify finishes the screen and stores the phone together with the code that
        // was sent.
        assertArrayEquals(new String[]{PHONE, stand.lastSmsCodeOrNull(PHONE)}, TradeSettings.mobileAccount);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        MobileLoginSM screen = bind("000000x");
        // A wrong code shows this toast, keeps the screen open and leaves an empty code in the
        // stored pair.
        assertTrue(Stand.until(() -> "验证失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(screen.isFinishing());
        assertEquals("", TradeSettings.mobileAccount[1]);
    }

    @Test
    public void refusedCodeRequestShowsTheServersMessage() throws Exception {
        MobileLoginSM screen = Robolectric.buildActivity(MobileLoginSM.class).setup().get();
        ((EditText) screen.findViewById(R.id.ml_phone)).setText("23800000001");
        screen.findViewById(R.id.ml_sendpassword).performClick();
        assertTrue(Stand.until(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(TradeSettings.mobileAccount);
    }

    @Test
    public void verifyingWaitsForTheAgreements() throws Exception {
        MobileLoginSM screen = Robolectric.buildActivity(MobileLoginSM.class).setup().get();
        ((EditText) screen.findViewById(R.id.ml_phone)).setText(PHONE);
        ((EditText) screen.findViewById(R.id.ml_password)).setText("123456");
        screen.findViewById(R.id.ml_btn).performClick();
        assertEquals("请先阅读并勾选以下协议内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.protocol_tv).getVisibility());
    }

    @Test
    public void hotlineComesFromTheChannelConfigAndIsDialled() throws Exception {
        // This test alone needs HTTP, because the hotline number is fetched from the channel
        // config.
        StubHttpServer http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        try {
            MobileLoginSM screen = Robolectric.buildActivity(MobileLoginSM.class).setup().get();
            TextView call = screen.findViewById(R.id.tv_call);
            // The hotline text fills asynchronously; once it ends with the number, the call row is
            // visible.
            assertTrue(Stand.until(() -> call.getText().toString().endsWith("95500"), 10000));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.phoneNumberL).getVisibility());
            screen.findViewById(R.id.img_call).performClick();
            Intent dial = Shadows.shadowOf(screen).getNextStartedActivity();
            // The tap starts ACTION_DIAL, which only opens the dialer with the number and does not
            // place a call.
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:95500", dial.getDataString());
        } finally {
            http.stop();
        }
    }
}
