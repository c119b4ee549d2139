/*
 * Robolectric tests of MobileVerifier's SMS check of the phone bound to the logged-in customer.
 * The bound number is placed in TradeSettings.mobileAccount before the activity is built and
 * cleared afterwards; verify opens the dialog, which makes the trade server record a code for that
 * number, and the test reads the code back from TradeStand. The typed code is then confirmed and
 * the callback's outcome is recorded as a string.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.SmsVerifyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The SMS check of the logged-in customer's phone (22014): a code is sent, then the one typed is checked. */
@RunWith(RobolectricTestRunner.class)
public class MobileVerifierTest {
    private TradeStand stand;
    private BaseActivity screen;
    /**
     * JUnit makes a new test instance per test, so this list starts empty in each.
     */
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        // The first element is the bound phone number that the dialog masks and sends the code to.
        TradeSettings.mobileAccount = new String[]{"13800000001", ""};
        screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        // The field is static, so it is cleared to keep the number from reaching other tests.
        TradeSettings.mobileAccount = null;
        stand.stop();
    }

    private SmsVerifyDialog verify() throws InterruptedException {
        MobileVerifier verifier = new MobileVerifier();
        verifier.setCallback(new MobileVerifier.VerifyCallback() {
            @Override public void onVerified(String code, String serial) { outcomes.add("verified:" + serial); }
            @Override public void onFailed(String error) { outcomes.add("failed:" + error); }
        });
        verifier.showVerifyDialog();
        // A code recorded for the number shows the send request reached the trade server.
        assertTrue(Stand.until(() -> stand.lastSmsCodeOrNull("13800000001") != null, 10000));
        // The dialog is found in the activity built in start, under the empty tag.
        SmsVerifyDialog dialog = (SmsVerifyDialog) screen.getFragmentManager().findFragmentByTag("");
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void theCodeSentToThePhoneIsAccepted() throws Exception {
        SmsVerifyDialog dialog = verify();
        // The middle four digits of 13800000001 are masked, giving 138****0001.
        assertEquals("您当前绑定的手机号码为：138****0001", ((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString());
        // The send toast may come after the dialog appears, so it is awaited for up to 5 seconds.
        Stand.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("验证码已发送至 138****0001", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.getView().findViewById(R.id.et_code)).setText(stand.lastSmsCodeOrNull("13800000001"));
        dialog.getView().findViewById(R.id.confirm).performClick();
        assertTrue(Stand.until(() -> !outcomes.isEmpty(), 10000));
        // The outcome records the serial, not the typed code, and it is checked only for being six
        // digits.
        assertTrue(outcomes.get(0), outcomes.get(0).matches("verified:\\d{6}"));
    }

    @Test
    public void aWrongCodeFails() throws Exception {
        SmsVerifyDialog dialog = verify();
        ((EditText) dialog.getView().findViewById(R.id.et_code)).setText("000000".equals(stand.lastSmsCodeOrNull("13800000001")) ? "111111" : "000000");
        dialog.getView().findViewById(R.id.confirm).performClick();
        assertTrue(Stand.until(() -> !outcomes.isEmpty(), 10000));
        assertEquals("failed:验证码错误，请重新输入", outcomes.get(0));
    }
}
