package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The risk-level screen as the trade menus open it (no extras: the stock account's level, 12282). */
@RunWith(RobolectricTestRunner.class)
public class RiskAbilityQueryTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
    }

    @After
    public void stop() {
        stand.stop();
    }

    private static String text(RiskAbilityQuery screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCustomersRiskLevel() throws Exception {
        stand.login("10001", "111111");
        RiskAbilityQuery screen = Robolectric.buildActivity(RiskAbilityQuery.class).setup().get();
        assertTrue(Stand.until(() -> text(screen, R.id.tv_test_date).length() > 0, 10000));
        assertEquals("C3稳健型", RiskAbilityQuery.riskLevel);
        assertEquals("20250102", text(screen, R.id.tv_test_date));
        assertEquals("20991231", text(screen, R.id.tv_dq_date));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_invest_term).getVisibility());
        assertEquals("3-5年", text(screen, R.id.tv_invest_term));
    }

    @Test
    public void anExpiredAssessmentAsksForANewTest() throws Exception {
        stand.login("10002", "222222");
        RiskAbilityQuery screen = Robolectric.buildActivity(RiskAbilityQuery.class).setup().get();
        assertTrue(Stand.until(() -> text(screen, R.id.tv_dq_date).length() > 0, 10000));
        assertEquals("您的风险测评已过期，请再次参加测评。", ShadowToast.getTextOfLatestToast());
    }
}
