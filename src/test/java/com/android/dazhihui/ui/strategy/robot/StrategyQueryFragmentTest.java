/*
 * Drives the strategy query page against a local HTTP stub and a logged-in trade session. It
 * checks the row count and the date banner for the default week, then one month and three months,
 * and finally a range handed back through onActivityResult. start brings up the stub, routes HTTP
 * through it and then logs in, and stop shuts these down in reverse order. The helpers read the
 * list and the date label from the fragment's view, and shows polls because the records arrive
 * after the page's requests complete.
 */
package com.android.dazhihui.ui.strategy.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.strategy.model.AppointmentRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.http.StubHttpServer;

/**
 * The strategy execution records, from the strategy server's stand-in, for the last week (today and
 * 6 days back), month (30 back), three months (90 back) and a range picked in HistoryDateSelecteActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyQueryFragmentTest {
    private StubHttpServer http;
    private TradeStand trade;

    @Before
    public void start() throws Exception {
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        trade = new TradeStand();
        trade.login("10001", "111111");
    }

    @After
    public void stop() {
        trade.stop();
        http.stop();
    }

    /**
     * Looks the list up once, then polls for up to 10000 ms until the adapter count equals rows
     * exactly; a timeout returns false, so the caller's assertTrue fails rather than hangs.
     */
    private static boolean shows(StrategyQueryFragment page, int rows) throws InterruptedException {
        final ListView list = page.getView().findViewById(R.id.listview);
        return Stand.until(() -> list.getAdapter().getCount() == rows, 10000);
    }

    private static String dates(StrategyQueryFragment page) {
        return ((TextView) page.getView().findViewById(R.id.date_show_tv)).getText().toString();
    }

    /**
     * Turns yyyyMMdd into the banner's 年/月/日 form; parseInt drops leading zeros, so a month of
     * "03" shows as 3 and a day of "05" as 5.
     */
    private static String shown(String yyyyMMdd) {
        return Integer.parseInt(yyyyMMdd.substring(0, 4)) + "年" + Integer.parseInt(yyyyMMdd.substring(4, 6)) + "月"
                + Integer.parseInt(yyyyMMdd.substring(6)) + "日";
    }

    @Test
    public void recordsOfAWeekAMonthThreeMonthsAndAPickedRange() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StrategyQueryFragment page = new StrategyQueryFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // The default range is the last week, which holds two records.
        assertTrue(shows(page, 2));
        // The banner joins the range's start and end with "——".
        assertEquals(shown(TradeManager.getDate(-6)) + "——" + shown(TradeManager.getDate(0)), dates(page));
        AppointmentRecord first = (AppointmentRecord) ((ListView) page.getView().findViewById(R.id.listview)).getAdapter().getItem(0);
        assertEquals("浦发银行", first.getName());
        // The quantity is compared as a string.
        assertEquals("1000", first.getQuantity());

        // Switching to one month widens the range to 30 days back and adds one row.
        page.getView().findViewById(R.id.one_month).performClick();
        assertTrue(shows(page, 3));
        assertEquals(shown(TradeManager.getDate(-30)) + "——" + shown(TradeManager.getDate(0)), dates(page));
        page.getView().findViewById(R.id.three_month).performClick();
        assertTrue(shows(page, 4));

        page.getView().findViewById(R.id.img_date).performClick();
        // Tapping the date icon starts the picker, seeded with the current range's start (90 days
        // back after the last switch) in yyyy-MM-dd form.
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertEquals(HistoryDateSelecteActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(TradeManager.getDate(-90).substring(0, 4) + "-" + TradeManager.getDate(-90).substring(4, 6) + "-"
                + TradeManager.getDate(-90).substring(6), picker.getStringExtra("parm_sDate"));
        String from = TradeManager.getDate(-25);
        String to = TradeManager.getDate(-15);
        // Builds the result the picker would return: a start 25 days back and an end 15 days back,
        // both dashed like the seed.
        Intent picked = new Intent().putExtra("startdate", from.substring(0, 4) + "-" + from.substring(4, 6) + "-" + from.substring(6))
                .putExtra("enddate", to.substring(0, 4) + "-" + to.substring(4, 6) + "-" + to.substring(6));
        // The intent is fed straight into the fragment with request and result codes of 1, as if
        // the picker had returned.
        page.onActivityResult(1, 1, picked);
        // Only one record falls in that ten-day window.
        assertTrue(shows(page, 1));
    }
}
