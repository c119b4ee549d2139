/*
 * Tests the screen that moves the bound mobile number to a new one, run under Robolectric against
 * a TradeStand. Before each test, TradeSettings.mobileAccount is set to an old number and code and
 * saved, so every test starts from the same stored pair. The submit helper is the path two tests
 * share: it enters the new number, asks for an SMS code, types that code or a wrong one, sends the
 * form and confirms the dialog. The tests then check whether the stored account changed, which
 * toast appeared and whether the screen finishes.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Changing the bound phone: SMS code to the new number (13028), then 13016 confirms it. */
@RunWith(RobolectricTestRunner.class)
public class MobileModifyScreenTest {
    /**
     * The number the tests rebind to; the refused-request test appends a digit to it, making it
     * twelve digits long.
     */
    private static final String NEW_PHONE = "13900000002";
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        // The static array is replaced and then saved under MOBILE_ACCOUNT, so its first element,
        // "13800000001", is what the wrong-code test expects to stay unchanged.
        TradeSettings.mobileAccount = new String[]{"13800000001", "123456"};
        TradeSettings.getInstance().save(TradeSettings.MOBILE_ACCOUNT);
    }

    @After
    public void stop() {
        stand.stop();
    }

    /**
     * Passing null types the code the stand last sent to NEW_PHONE; any other string is typed as
     * given. The stand answers the SMS request asynchronously, so the helper waits up to 10000 ms
     * for a code before typing. It idles the main looper after sending so the confirmation dialog
     * exists before its confirm button is clicked.
     */
    private MobileModifyScreen submit(String wrongCode) throws Exception {
        MobileModifyScreen screen = Robolectric.buildActivity(MobileModifyScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_mobile)).setText(NEW_PHONE);
        screen.findViewById(R.id.btn_get_yzm).performClick();
        assertTrue(Stand.until(() -> stand.lastSmsCodeOrNull(NEW_PHONE) != null, 10000));
        ((EditText) screen.findViewById(R.id.et_yzm)).setText(wrongCode != null ? wrongCode : stand.lastSmsCodeOrNull(NEW_PHONE));
        screen.findViewById(R.id.btn).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        return screen;
    }

    @Test
    public void smsCodeToTheNewNumberRebindsThePhone() throws Exception {
        MobileModifyScreen screen = submit(null);
        // The stored account changes only after the server answers the confirmation, so the test
        // polls before comparing the whole pair: the new number and the SMS code that was sent to
        // it.
        assertTrue(Stand.until(() -> NEW_PHONE.equals(TradeSettings.mobileAccount[0]), 10000));
        assertArrayEquals(new String[]{NEW_PHONE, stand.lastSmsCodeOrNull(NEW_PHONE)}, TradeSettings.mobileAccount);
        Dialog done = ShadowDialog.getLatestDialog();
        // The screen finishes only after the success dialog is confirmed and the looper has run.
        done.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongCodeKeepsTheOldNumber() throws Exception {
        // "000000x" can never equal a code the stand sent, so the change is refused: the stored
        // number stays the seeded one and the screen stays open.
        MobileModifyScreen screen = submit("000000x");
        assertTrue(Stand.until(() -> "验证失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("13800000001", TradeSettings.mobileAccount[0]);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refusedSmsRequestShowsTheServersMessage() throws Exception {
        MobileModifyScreen screen = Robolectric.buildActivity(MobileModifyScreen.class).setup().get();
        // twelve digits pass the screen's length check, the server refuses the number
        ((EditText) screen.findViewById(R.id.et_mobile)).setText(NEW_PHONE + "9");
        screen.findViewById(R.id.btn_get_yzm).performClick();
        assertTrue(Stand.until(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
