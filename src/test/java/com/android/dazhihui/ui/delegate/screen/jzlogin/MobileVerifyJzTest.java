/*
 * Opens MobileVerifyJz for one phone under Robolectric. Opening sends an SMS code unless the send
 * history stored in PreferenceStore under the phone number shows too many recent sends. Tests fill
 * the VerificationCodeView one character per cell. They seed the history as
 * "phone,count,yyyyMMddHHmmss" to reach the send limits. A correct code finishes the screen,
 * stores phone and code, logs in and empties the history. A wrong code shows the tip and leaves
 * the screen open.
 */
package com.android.dazhihui.ui.delegate.screen.jzlogin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.widget.SmsCodeDialog;
import com.android.dazhihui.util.PreferenceStore;
import com.jyn.vcview.VerificationCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The SMS-code page of the phone login: the code sent on opening, its check (13016), the send limit. */
@RunWith(RobolectricTestRunner.class)
public class MobileVerifyJzTest {
    private static final String PHONE = "13800000001";
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        // Clears the phone's send history so counts from earlier tests do not trigger the limits.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).remove(PHONE);
    }

    @After
    public void stop() {
        stand.stop();
    }

    private static MobileVerifyJz open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileVerifyJz.class);
        intent.putExtra("phone", PHONE);
        intent.putExtra("type", 0);
        return Robolectric.buildActivity(MobileVerifyJz.class, intent).setup().get();
    }

    private static void type(MobileVerifyJz screen, String code) {
        VerificationCodeView cells = screen.findViewById(R.id.verify_code);
        // Each character goes into the cell with the same index. A code longer than the number of
        // cells makes getChildAt return null and the cast fails.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) cells.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void codeFromTheSmsBindsThePhoneAndLogsIn() throws Exception {
        MobileVerifyJz screen = open();
        assertTrue(Stand.until(() -> stand.lastSmsCodeOrNull(PHONE) != null, 10000));
        String code = stand.lastSmsCodeOrNull(PHONE);
        type(screen, code);
        assertTrue(Stand.until(screen::isFinishing, 10000));
        assertArrayEquals(new String[]{PHONE, code}, TradeSettings.mobileAccount);
        assertTrue(TradeManager.isLoggedIn());
        // a verified phone starts its send count again
        assertEquals("", PreferenceStore.getInstance(screen).getString(PHONE));
    }

    @Test
    public void wrongCodeShowsTheErrorTip() throws Exception {
        MobileVerifyJz screen = open();
        assertTrue(Stand.until(() -> stand.lastSmsCodeOrNull(PHONE) != null, 10000));
        // Types a code that cannot equal the one the server sent: 111111 if the sent code happens
        // to be 000000, otherwise 000000.
        type(screen, "000000".equals(stand.lastSmsCodeOrNull(PHONE)) ? "111111" : "000000");
        assertTrue(Stand.until(() -> screen.findViewById(R.id.tv_wrong_tip).getVisibility() == View.VISIBLE, 10000));
        assertFalse(screen.isFinishing());
        assertFalse(TradeManager.isLoggedIn());
    }

    @Test
    public void thirdSendInAShortTimeOffersTheVoiceCodeInstead() throws Exception {
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // A count of 2 with the current time means the send made on opening would be the third
        // within the window.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setString(PHONE, PHONE + ",2," + now);
        MobileVerifyJz screen = open();
        // The condition is never true, so this call only waits 1500 ms for the screen to react;
        // its result is ignored.
        Stand.until(() -> false, 1500);
        assertTrue(screen.getFragmentManager().findFragmentByTag("") instanceof SmsCodeDialog);
        // No code was recorded, so no SMS went out.
        assertNull(stand.lastSmsCodeOrNull(PHONE));
    }

    @Test
    public void fifthSendInAShortTimeIsRefused() throws Exception {
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // A count of 4 with the current time makes the send on opening the fifth, which is refused
        // with a notice.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setString(PHONE, PHONE + ",4," + now);
        MobileVerifyJz screen = open();
        Stand.until(() -> false, 1500);
        android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(texts(notice.getWindow().getDecorView()).contains("您的操作太频繁"));
        assertNull(stand.lastSmsCodeOrNull(PHONE));
    }

    /**
     * Collects text recursively: a TextView gives its text, and a ViewGroup gives its children's
     * texts, each followed by a newline. Any other view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i))).append('\n');
            }
        }
        return all.toString();
    }
}
