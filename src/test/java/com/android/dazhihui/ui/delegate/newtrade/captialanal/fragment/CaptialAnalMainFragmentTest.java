package com.android.dazhihui.ui.delegate.newtrade.captialanal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DrawnTexts;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.AccountDiagnosisMainScreen;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.EmptyStockActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

/** 资金分析 in the diagnosis screen's fragment area, for customer 10002: 20000 in two days ago, 5000 out yesterday. */
@RunWith(RobolectricTestRunner.class)
public class CaptialAnalMainFragmentTest {
    private static final int WIDTH = 1800;
    private static final int HEIGHT = 600;
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        stand.login("10002", "222222");
    }

    @After
    public void stop() {
        stand.stop();
    }

    @Test
    public void trendAndFlowShowTheDaysOfTheTransfers() throws Exception {
        AccountDiagnosisMainScreen screen = Robolectric.buildActivity(AccountDiagnosisMainScreen.class).setup().get();
        // no control of the first commit selects the fourth page: the screen's own switch shows it
        screen.onTabSelected(3);
        ShadowLooper.idleMainLooper();
        View trend = screen.findViewById(R.id.captial_trend_view);
        screen.findViewById(R.id.btn_mode_assets).performClick();
        screen.findViewById(R.id.btn_period_2).performClick();
        // three months: from the first of the month two months back, a date label every 21 days
        LocalDate start = LocalDate.now().withDayOfMonth(1).minusMonths(2);
        String firstLabel = start.format(DateTimeFormatter.ofPattern("|MM-dd|"));
        assertTrue(Stand.until(() -> DrawnTexts.of(trend, WIDTH, HEIGHT).contains(firstLabel), 10000));

        // 50000 cash and 200 中国平安 at 48.00 now; before yesterday 5000 more, before two days ago 20000 less
        assertTrue(touch(trend, start, 3).contains("|总资产：44600.00|股票市值：9600.00|"));
        assertTrue(touch(trend, start, 2).contains("|总资产：64600.00|股票市值：9600.00|"));
        assertTrue(touch(trend, start, 1).contains("|总资产：59600.00|"));

        screen.findViewById(R.id.tv_captial_flow).performClick();
        View flow = screen.findViewById(R.id.captial_flow_view);
        assertTrue(flow.isShown());
        assertTrue(Stand.until(() -> DrawnTexts.of(flow, WIDTH, HEIGHT).contains(
                "|银证转入|20000.00|银证转出|5000.00|期初资产|44600.00|净流入|15000.00|账户盈亏|0.00|期末资产|59600.00|"), 10000));
        // back returns to the trend, then the cleared stocks open from it
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        assertTrue(trend.isShown());
        screen.findViewById(R.id.tv_empty_stock).performClick();
        assertEquals(EmptyStockActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Touches the trend at the day daysAgo and returns the texts it draws then (its tooltip). */
    private static String touch(View trend, LocalDate start, int daysAgo) {
        ShadowLegacyCanvas drawn = DrawnTexts.drawn(trend, WIDTH, HEIGHT);
        List<Float> labels = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            if (drawn.getDrawnTextEvent(i).text.matches("\\d\\d-\\d\\d")) {
                labels.add(drawn.getDrawnTextEvent(i).x);
            }
        }
        float perDay = (labels.get(labels.size() - 1) - labels.get(0)) / (21f * (labels.size() - 1));
        float x = labels.get(0) + perDay * ChronoUnit.DAYS.between(start, LocalDate.now().minusDays(daysAgo));
        trend.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, HEIGHT / 2f, 0));
        return DrawnTexts.of(trend, WIDTH, HEIGHT);
    }
}
