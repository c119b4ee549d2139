/*
 * Robolectric tests of AppropriatenessManager, the check an order screen runs before a buy,
 * against a trade server reached through TradeStand. Each test logs a customer in, calls
 * startCheck with a bare Activity and a recording callback, and waits for an outcome string; a
 * riskier product first shows a warning dialog whose buttons decide between passing and failing.
 * The manager from getInstance is reset before and after each test because that instance is shared
 * across tests.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The appropriateness check an order screen runs before a buy (22010 through AppropriatenessQuery). */
@RunWith(RobolectricTestRunner.class)
public class AppropriatenessManagerTest {
    private TradeStand stand;
    private Activity screen;

    /** The order screen's side: each outcome is kept. */
    private static final class Screen implements AppropriatenessManager.AppropriatenessCallback {
        /**
         * Each outcome is prefixed with its kind, so one list records the order of messages,
         * failures, errors and passes.
         */
        final List<String> outcomes = new ArrayList<>();

        @Override public void onCheckMessage(String message) { outcomes.add("message:" + message); }
        @Override public void onCheckFailed(String message) { outcomes.add("failed:" + message); }
        @Override public void onCheckError() { outcomes.add("error"); }
        @Override public void onCheckPassed(String value) { outcomes.add("passed:" + value); }
    }

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        AppropriatenessManager.getInstance().reset();
    }

    @After
    public void stop() {
        AppropriatenessManager.getInstance().reset();
        stand.stop();
    }

    private static String await(Screen s) throws InterruptedException {
        // Callbacks arrive later, so the first outcome is awaited for up to 10 seconds and then
        // removed, letting the next call read the one after it.
        assertTrue(Stand.until(() -> !s.outcomes.isEmpty(), 10000));
        return s.outcomes.remove(0);
    }

    private BaseDialog shownDialog() throws InterruptedException {
        // The wait's result is not asserted; if no dialog appears, the lookup below returns null
        // and the caller fails on it.
        Stand.until(() -> TradeStand.shownMessage(screen) != null, 10000);
        // The warning dialog is looked up under the empty tag.
        return (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
    }

    @Test
    public void aProductWithinTheCustomersLevelPassesWithTheValueSet() throws Exception {
        stand.login("10001", "111111");
        Screen s = new Screen();
        AppropriatenessManager.getInstance().startCheck(screen, s, "600000", "1", "A100000001", "1", "1", "0");
        // The value reported on passing is 1, the business code set here after the check has
        // started.
        AppropriatenessManager.getInstance().setBizCode("1");
        assertEquals("passed:1", await(s));
    }

    @Test
    public void aRiskierProductAsksTheUserWhoMayGoOnOrStop() throws Exception {
        stand.login("10001", "111111");
        Screen s = new Screen();
        AppropriatenessManager manager = AppropriatenessManager.getInstance();
        manager.startCheck(screen, s, "600001", "1", "A100000001", "32", "1", "0");
        BaseDialog warning = shownDialog();
        assertTrue(TradeStand.shownMessage(screen).contains("高于您的风险承受能力"));
        // While the warning is open nothing is reported, the callback is still the current one,
        // and no check counts as pending.
        assertTrue(s.outcomes.isEmpty());
        assertTrue(manager.isCurrentCallback(s));
        assertFalse(manager.hasPendingCheck());
        warning.getDialog().findViewById(R.id.confirm).performClick();
        // Confirming the warning reports a pass whose value is null.
        assertEquals("passed:null", await(s));

        // The same callback starts a second check; cancelling its warning reports a failure with a
        // null message.
        manager.startCheck(screen, s, "600001", "1", "A100000001", "32", "1", "0");
        shownDialog().getDialog().findViewById(R.id.cancel).performClick();
        assertEquals("failed:null", await(s));
    }

    @Test
    public void aFundIsJudgedByItsOwnLevelNotByItsProductType() throws Exception {
        stand.login("10001", "111111");
        // 161028 is an R4 fund; its product type (2, open-end funds) is R3, within the customer's C3
        AppropriatenessManager.getInstance().startCheck(screen, new Screen(), "161028", null, null, "2", "3", "0");
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).contains("富国新能源汽车指数的风险等级为R4"), 10000));
    }

    @Test
    public void anExpiredAssessmentIsRefused() throws Exception {
        stand.login("10002", "222222");
        Screen s = new Screen();
        // Customer 10002's assessment has expired, as the messages below show.
        AppropriatenessManager.getInstance().startCheck(screen, s, "601318", "1", "A100000002", "1", "1", "0");
        // the reason is told first (the margin home shows it there), then the check fails with it
        assertEquals("message:您的风险测评已过期或尚未测评，请先完成风险测评", await(s));
        assertEquals("failed:您的风险测评已过期或尚未测评，请先完成风险测评", await(s));
    }
}
