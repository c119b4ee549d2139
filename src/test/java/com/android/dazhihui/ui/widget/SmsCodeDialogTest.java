/*
 * Drives the voice-code dialog end to end against the trade server through TradeStand. It checks
 * both a granted request and one refused by the per-phone send counter. The counter lives in
 * PreferenceStore under the phone number, so each test resets or seeds it before showing the
 * dialog. show() must run before any view lookup, because the dialog's view exists only after the
 * main looper has run its fragment transaction.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The voice-code dialog that phone verification offers after repeated SMS sends. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeDialogTest {
    private static final String PHONE = "13800000001";
    private TradeStand stand;
    private Activity host;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // the send counter of an earlier test is not this test's
        PreferenceStore.getInstance(host).setString(PHONE, "");
    }

    @After
    public void stop() {
        stand.stop();
    }

    /** Shown as MobileVerifyJz shows it. */
    private SmsCodeDialog show() {
        SmsCodeDialog dialog = new SmsCodeDialog();
        // Non-cancelable and shown through showSafely, the way the verification screen shows it,
        // so the test covers the same path.
        dialog.setCancelable(false);
        dialog.setPhoneNumber(PHONE);
        dialog.showSafely(host);
        // Runs the pending fragment transaction; without it getView() would still be null.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void voiceCodeIsRequested() throws Exception {
        SmsCodeDialog dialog = show();
        Button send = dialog.getView().findViewById(R.id.btn_get);
        send.performClick();
        // Stand.until polls for up to 10000 ms, because the send completes asynchronously and the
        // toast only appears once the server has answered.
        assertTrue(Stand.until(() -> "语音短信已发送,请查收密钥。".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNotNull(stand.lastSmsCodeOrNull(PHONE));
        // A successful send records the phone as the first mobile account in TradeSettings.
        assertEquals(PHONE, TradeSettings.mobileAccount[0]);
        // the button counts down before it can be used again
        assertTrue(!send.isEnabled());
    }

    @Test
    public void fifthRequestInTheWindowIsRefused() throws Exception {
        // The stored counter is "phone,count,timestamp", with the timestamp in yyyyMMddHHmmss. A
        // count of 4 stamped now puts the window's fourth send at this moment, so the click is the
        // fifth.
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        PreferenceStore.getInstance(host).setString(PHONE, PHONE + ",4," + now);
        SmsCodeDialog dialog = show();
        dialog.getView().findViewById(R.id.btn_get).performClick();
        ShadowLooper.idleMainLooper();
        // A refusal shows a dialog fragment (tag "") instead of sending.
        assertTrue(host.getFragmentManager().findFragmentByTag("") != null);
        // The sleep gives any background send time to start, so the null code below proves that
        // none happened rather than that it was slow.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(stand.lastSmsCodeOrNull(PHONE));
        // With no send, there is no countdown and the button stays usable.
        assertTrue(((Button) dialog.getView().findViewById(R.id.btn_get)).isEnabled());
    }
}
