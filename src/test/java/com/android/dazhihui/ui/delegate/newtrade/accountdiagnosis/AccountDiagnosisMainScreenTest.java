/*
 * Runs the account diagnosis screen under Robolectric against the stub trade server, logged in as
 * 10001, and checks what its pages draw from the server's replies and how its share dialog behaves
 * with and without WeChat installed. TradeSession.diagnosisVerified is static, so it is reset both
 * before and after each test to keep one test from seeing another's verification. The second test
 * drops the logged-in flag before building the screen to check that the screen finishes itself.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DrawnTexts;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.PlateMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Account diagnosis, logged in: the diagnosis flag, the position gauge, the holdings ring, the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class AccountDiagnosisMainScreenTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        stand.login("10001", "111111");
        TradeSession.diagnosisVerified = false;
    }

    @After
    public void stop() {
        TradeSession.diagnosisVerified = false;
        stand.stop();
    }

    @Test
    public void pagesDrawTheAccountAndTheScreenShares() throws Exception {
        AccountDiagnosisMainScreen screen = Robolectric.buildActivity(AccountDiagnosisMainScreen.class).setup().get();
        // The static flag must turn true within the limit, or the test fails here before any page
        // is checked.
        assertTrue(Stand.until(() -> TradeSession.diagnosisVerified, 10000));
        // 11104: stocks 16100.00 of 116100.00 CNY assets
        TextView position = screen.findViewById(R.id.tv_position);
        // 16100.00 / 116100.00 = 0.13867, shown with two decimals as 13.87%.
        assertTrue(Stand.until(() -> "13.87%".equals(position.getText().toString()), 10000));

        // btn_stock switches to the holdings page; the ring is looked up inside the condition
        // because it may appear only after the switch.
        screen.findViewById(R.id.btn_stock).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Stand.until(() -> {
            PlateMapView ring = screen.findViewById(R.id.plate_map);
            // The two shares add up to 100%: 65.2 + 34.8.
            return ring != null && DrawnTexts.of(ring, 600, 600).contains("|浦发银行:65.2%|平安银行:34.8%|");
        }, 10000));

        // the behaviour page's request fields are blank in this copy: the page opens with its radar only
        screen.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        // Only the presence of R.id.radio is checked, not what it draws.
        assertNotNull(screen.findViewById(R.id.radio));

        // share: without WeChat the dialog stays; with it, WeChat's chat page gets the share
        screen.findViewById(R.id.main_header).findViewWithTag(3).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // With no activity registered for the WeChat package, the click starts nothing and the
        // dialog stays open.
        share.findViewById(R.id.ll_wx).performClick();
        assertTrue(share.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // WeChat on the device: its chat share page
        ComponentName chat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        // The package manager shadow registers the chat activity and an ACTION_SEND text/plain
        // filter, so the share intent now resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat,
                IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        share.findViewById(R.id.ll_wx).performClick();
        // Once the share intent starts, the dialog is closed.
        assertFalse(share.isShowing());
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
    }

    @Test
    public void notLoggedInItCloses() {
        // This overrides the login done in start(); stop() still runs afterwards.
        com.android.dazhihui.ui.delegate.model.TradeManager.setLoggedIn(false);
        AccountDiagnosisMainScreen screen = Robolectric.buildActivity(AccountDiagnosisMainScreen.class).setup().get();
        assertTrue(screen.isFinishing());
    }
}
