/*
 * Drives FundNewFragmentActivity under Robolectric against a TradeStand logged in before each
 * test, opening it with a query type and page extra and reading the FundNormalQueryFragment it
 * hosts. One test narrows history orders with the date bar and then switches the header to the
 * table form. The other opens the date picker and feeds the chosen range back through the
 * fragment's onActivityResult. Teardown stops the stand and puts the query display mode in the
 * AppConfig singleton back to 0, so a mode set by one test does not carry into the next.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.fund.FundTableFragment;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fund query host: fund orders and deals as cards with the date bar, and the switch to the table form. */
@RunWith(RobolectricTestRunner.class)
public class FundNewFragmentActivityTest {
    /**
     * Built fresh for each test and stopped in stop().
     */
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        // Every test starts logged in as this customer, so the screens can query at once.
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        stand.stop();
        // AppConfig outlives each activity, so the display mode is reset here rather than with the
        // screen.
        AppConfig.getInstance().setQueryDisplayMode(0);
    }

    /**
     * The query type goes under id_Mark and the page under mark_type; setup() runs the activity to
     * resumed, so the fragment already exists when the screen is returned.
     */
    private static FundNewFragmentActivity open(int queryType, int page) {
        Intent intent = new Intent().putExtra("name_Mark", "基金查询").putExtra("id_Mark", queryType).putExtra("mark_type", page);
        return Robolectric.buildActivity(FundNewFragmentActivity.class, intent).setup().get();
    }

    /**
     * The cast assumes the card form is in trade_fragment_content; once the header switches to the
     * table form the same slot holds a FundTableFragment instead.
     */
    private static FundNormalQueryFragment cards(FundNewFragmentActivity screen) {
        return (FundNormalQueryFragment) screen.getSupportFragmentManager().findFragmentById(R.id.trade_fragment_content);
    }

    /** History orders: a week holds the order of 3 days ago, a month also the one of 20 days ago; the header button turns them into a table and keeps that form. */
    @Test
    public void historyOrdersByDateBarThenAsTable() throws Exception {
        FundNewFragmentActivity screen = open(1, 20);
        FundNormalQueryFragment query = cards(screen);
        // Stand.until polls the condition for up to 10000 ms; the default range yields exactly one
        // order.
        assertTrue(Stand.until(() -> query.adapter.getCount() == 1, 10000));
        assertEquals("F000102", query.adapter.getItem(0).getData().get("1800"));
        assertEquals("申购", query.adapter.getItem(0).getData().get("1111"));

        // The month button queries again over a wider range, which adds the older order.
        query.rootView.findViewById(R.id.one_month).performClick();
        assertTrue(Stand.until(() -> query.adapter.getCount() == 2, 10000));
        // The month button leaves the screen's tab position at 1.
        assertEquals(1, screen.fundTabPosition);

        screen.findViewById(R.id.mainmenu_upbar).findViewWithTag(3).performClick();
        // Idling the main looper commits the fragment swap started by the header button before the
        // fragment is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FundTableFragment table = (FundTableFragment) screen.getSupportFragmentManager().findFragmentById(R.id.trade_fragment_content);
        TableLayoutGroup rows = table.getView().findViewById(R.id.tableLayout);
        // The table shows the same two rows as the month cards, so the chosen range carries over
        // to the new form.
        assertTrue(Stand.until(() -> rows.getDataModel().size() == 2, 10000));
        assertEquals(0, AppConfig.getDisplayMode());
    }

    /** Deals of a custom range: the date button opens the date picker with the range, and the dates it returns are searched and shown. */
    @Test
    public void dealsOfACustomRange() throws Exception {
        FundNewFragmentActivity screen = open(5, 24);
        FundNormalQueryFragment query = cards(screen);
        // Waiting for the empty result and the closed loading dialog makes sure the first query
        // has finished before the custom range is set.
        assertTrue(Stand.until(() -> query.adapter.getCount() == 0 && !screen.getLoadingDialog().isShowing(), 10000));

        query.rootView.findViewById(R.id.img_date).performClick();
        // Robolectric records the picker start without running it, so the test plays the picker's
        // reply itself below.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(HistoryDateSelecteActivity.class.getName(), picker.getComponent().getClassName());
        // The compact form from getDate is cut by position 0–4, 4–6 and 6 onward; Integer.parseInt
        // drops leading zeros, so a month "01" is sent as "1".
        String from = TradeManager.getDate(-25);
        String to = TradeManager.getDate(-15);
        // Request code 1 and result code 1 are what the fragment accepts as a picker reply.
        query.onActivityResult(1, 1, new Intent()
                .putExtra("startdate", Integer.parseInt(from.substring(0, 4)) + "-" + Integer.parseInt(from.substring(4, 6)) + "-" + Integer.parseInt(from.substring(6)))
                .putExtra("enddate", Integer.parseInt(to.substring(0, 4)) + "-" + Integer.parseInt(to.substring(4, 6)) + "-" + Integer.parseInt(to.substring(6))));
        assertTrue(Stand.until(() -> query.adapter.getCount() == 1, 10000));
        assertEquals("已确认", query.adapter.getItem(0).getData().get("1045"));
        assertEquals("5050.51", query.adapter.getItem(0).getData().get("1044"));
        // A custom range sets the tab position to -1, unlike the 1 left by the month button.
        assertEquals(-1, screen.fundTabPosition);
        // The screen keeps the start date in the compact form, although the picker sent it with
        // dashes.
        assertEquals(from, screen.querySdate);
        // Only the year and the dash after it are checked against the shown range text.
        assertTrue(((TextView) query.rootView.findViewById(R.id.date_show_tv)).getText().toString().startsWith(from.substring(0, 4) + "-"));
    }
}
