/*
 * Drives the one-key mobile registration screen under Robolectric. Pressing the one-key button
 * makes the screen send an SMS. The test reads that SMS back from the shadow SmsManager, hands it
 * to the TradeStand server, and reports it as sent by broadcasting the SMS's own sent intent. The
 * first test waits until TradeSettings.loginInfo holds the phone and a six-digit code, and checks
 * that the login survives closing TradeSettings. The second reports two failed sends and expects
 * the screen to hand over to MobileLoginJz and finish. Each test starts with a null loginInfo and
 * with SEND_SMS granted in start().
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;


/** One-key registration: 13048, the SMS the phone sends, then 13050 polled until registered. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyMobileLoginTest {
    /**
     * Sender number the test passes to the server along with the SMS; the registered login must
     * come back with this same value in loginInfo[0].
     */
    private static final String PHONE = "13700000007";
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        // loginInfo is static, so it is reset here; otherwise a value left by an earlier test
        // would satisfy the wait for registration at once.
        TradeSettings.loginInfo = null;
        // Granted before any screen is built, since both tests wait for the screen to send an SMS.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    @After
    public void stop() {
        stand.stop();
    }

    @Test
    public void smsToTheOperatorRegistersThePhone() throws Exception {
        OneKeyMobileLogin screen = Robolectric.buildActivity(OneKeyMobileLogin.class).setup().get();
        screen.findViewById(R.id.btn_one_key).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Polls rather than reading at once, because the message need not be sent within
        // performClick itself.
        assertTrue(Stand.until(() -> sms.getLastSentTextMessageParams() != null, 10000));
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("10690000001", sent.getDestinationAddress());
        // The body is dash-separated: field 0 must be the literal dzh and field 4 a six-character
        // value, so the body has at least five fields.
        String[] body = sent.getText().split("-");
        assertEquals("dzh", body[0]);
        assertEquals(6, body[4].length());

        // the operator gateway hands the SMS to the server, and the phone reports it as sent
        stand.server.receiveSms(PHONE, sent.getText());
        // The saved intent is the one the screen placed in its sent PendingIntent; broadcasting it
        // with RESULT_OK mimics the system reporting the message as sent.
        Intent sentIntent = shadowOf(sent.getSentIntent()).getSavedIntent();
        screen.sendOrderedBroadcast(sentIntent, null, null, null, Activity.RESULT_OK, null, null);
        // Runs queued main-looper work for up to 3 seconds so the screen acts on the broadcast
        // before the wait below.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        // Registration counts as done once loginInfo is set; it holds the phone at index 0 and a
        // six-digit password at index 1.
        assertTrue(Stand.until(() -> TradeSettings.loginInfo != null, 10000));
        assertEquals(PHONE, TradeSettings.loginInfo[0]);
        assertTrue(TradeSettings.loginInfo[1].matches("\\d{6}"));
        // Closing TradeSettings and getting it again checks that the login outlives the instance:
        // loginInfo must still name the phone afterwards.
        TradeSettings.getInstance().close();
        assertNotNull(TradeSettings.getInstance());
        assertEquals(PHONE, TradeSettings.loginInfo[0]);
    }

    @Test
    public void secondFailedSmsFallsBackToThePhoneLogin() throws Exception {
        OneKeyMobileLogin screen = Robolectric.buildActivity(OneKeyMobileLogin.class).setup().get();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Two rounds; each clears the last sent message first, so the wait sees this attempt's SMS
        // rather than the previous one.
        for (int attempt = 0; attempt < 2; attempt++) {
            sms.clearLastSentTextMessageParams();
            screen.findViewById(R.id.btn_one_key).performClick();
            assertTrue(Stand.until(() -> sms.getLastSentTextMessageParams() != null, 10000));
            Intent sentIntent = shadowOf(sms.getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
            // 1: the operator refused the SMS (generic failure)
            screen.sendOrderedBroadcast(sentIntent, null, null, null, 1, null, null);
            // Lets the screen handle the failure before the next click.
            ShadowLooper.idleMainLooper();
        }
        // After the second failure the screen must have started MobileLoginJz and be finishing
        // itself.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.android.dazhihui.ui.delegate.screen.jzlogin.MobileLoginJz.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
