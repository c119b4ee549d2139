/*
 * Binds a phone through MobileLoginJz against a fresh TradeStand. bind types the phone number and
 * asks for an SMS code, waits until the server has recorded a code for that phone, then types that
 * code or a given wrong one and submits. A correct code must finish the screen with RESULT_OK and
 * store phone and code in TradeSettings.mobileAccount. A wrong one leaves the screen open and
 * mobileAccount null. bind is static and package-visible because TradeLoginJzTest uses it to bind
 * before logging in.
 */
package com.android.dazhihui.ui.delegate.screen.jzlogin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Phone binding on the new protocol (13028 SMS, 13016 verify) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginJzTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
    }

    @After
    public void stop() {
        stand.stop();
    }

    /** Binds phone through the screen with the code from the server's SMS (or the given one). */
    static MobileLoginJz bind(TradeStand stand, String phone, String wrongCode) throws Exception {
        MobileLoginJz screen = Robolectric.buildActivity(MobileLoginJz.class).setup().get();
        ViewGroup form = (ViewGroup) screen.findViewById(android.R.id.content);
        // Fields are reached by child index in order: 0 phone, 1 send button, 2 code field, 3
        // submit. Reordering the layout breaks this helper.
        ViewGroup layout = (ViewGroup) form.getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(phone);
        layout.getChildAt(1).performClick();
        assertTrue(Stand.until(() -> stand.lastSmsCodeOrNull(phone) != null, 10000));
        // A null wrongCode means the server's real code is typed.
        String code = wrongCode != null ? wrongCode : stand.lastSmsCodeOrNull(phone);
        ((EditText) layout.getChildAt(2)).setText(code);
        layout.getChildAt(3).performClick();
        return screen;
    }

    @Test
    public void smsCodeBindsThePhone() throws Exception {
        MobileLoginJz screen = bind(stand, "13800000001", null);
        assertTrue(Stand.until(screen::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        assertArrayEquals(new String[]{"13800000001", stand.lastSmsCodeOrNull("13800000001")}, TradeSettings.mobileAccount);
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        MobileLoginJz screen = bind(stand, "13800000001", "000000x");
        assertTrue(Stand.until(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(screen.isFinishing());
        assertNull(TradeSettings.mobileAccount);
    }
}
