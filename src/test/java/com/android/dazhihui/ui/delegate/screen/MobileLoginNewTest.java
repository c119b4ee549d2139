/*
 * Tests MobileLoginNew, the phone login screen. The login helper enters the phone number, copies
 * the picture code from RandomCodeView, requests the SMS key, waits until TradeStand has a key for
 * PHONE, and then logs in with that key or with a given wrong one. start clears and saves
 * TradeSettings.mobileAccount, so each test begins with no stored phone account, and each test
 * then checks either the finished screen with the stored pair, or the toast and the empty stored
 * key.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.RandomCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Old-protocol phone login: SMS key by 13028 (packet 15), then the packet-13 handshake and its key check. */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginNewTest {
    /**
     * The same number is typed into the screen and used to look up the SMS key through
     * lastSmsCodeOrNull.
     */
    private static final String PHONE = "13800000001";
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        // The stored account is cleared and then saved, so a value kept from an earlier test
        // cannot satisfy the assertions.
        TradeSettings.mobileAccount = null;
        TradeSettings.getInstance().save(TradeSettings.MOBILE_ACCOUNT);
    }

    @After
    public void stop() {
        stand.stop();
    }

    /** Gets the SMS key through the screen and logs in with it (or with the given wrong key). */
    private MobileLoginNew login(String wrongKey) throws Exception {
        MobileLoginNew screen = Robolectric.buildActivity(MobileLoginNew.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone_num)).setText(PHONE);
        // The picture code is read from the widget and typed in lower case, so these tests depend
        // on the screen accepting it in that case.
        String picture = ((RandomCodeView) screen.findViewById(R.id.randomcodeview)).getRandomCode();
        ((EditText) screen.findViewById(R.id.et_randomcode)).setText(picture.toLowerCase());
        screen.findViewById(R.id.btn_getyzm).performClick();
        // The SMS key is read only after TradeStand has one for PHONE; before that
        // lastSmsCodeOrNull returns null.
        assertTrue(Stand.until(() -> stand.lastSmsCodeOrNull(PHONE) != null, 10000));
        // A null argument means the real key; any other value is typed in its place.
        String key = wrongKey != null ? wrongKey : stand.lastSmsCodeOrNull(PHONE);
        ((EditText) screen.findViewById(R.id.et_password)).setText(key);
        screen.findViewById(R.id.btn).performClick();
        return screen;
    }

    @Test
    public void smsKeyPassesTheHandshake() throws Exception {
        MobileLoginNew screen = login(null);
        assertTrue(Stand.until(screen::isFinishing, 10000));
        // On success the screen finishes and stores the pair of phone and key.
        assertArrayEquals(new String[]{PHONE, stand.lastSmsCodeOrNull(PHONE)}, TradeSettings.mobileAccount);
    }

    @Test
    public void wrongKeyFailsTheKeyCheck() throws Exception {
        MobileLoginNew screen = login("999999x");
        // The toast text, including its leading full-width spaces, must match exactly.
        assertTrue(Stand.until(() -> "　　验证码错误。".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(screen.isFinishing());
        // A failed check still leaves the array set, with an empty key in slot 1.
        assertEquals("", TradeSettings.mobileAccount[1]);
    }
}
