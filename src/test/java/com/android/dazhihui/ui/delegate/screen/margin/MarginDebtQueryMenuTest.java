/*
 * Tests the credit account's debt query menu: each row tapped starts MarginQueryActivity with that
 * row's function id, and the page fills a table with the replies. The helpers open a row's page,
 * check the id it carries, and wait for the table to hold a given number of rows. A tablet test
 * also toggles the header button between table and card views.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The credit account's debt queries: a row of the debt menu opens MarginQueryActivity with the stand-in's contracts. */
@RunWith(RobolectricTestRunner.class)
public class MarginDebtQueryMenuTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        stand.stop();
    }

    /**
     * Searches depth first in child order and returns the first TableLayoutGroup found, the view
     * itself included. It returns null when the tree holds none, so callers that wait on the
     * result's model expect one to exist.
     */
    static TableLayoutGroup table(View view) {
        if (view instanceof TableLayoutGroup) {
            return (TableLayoutGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TableLayoutGroup t = table(((ViewGroup) view).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Opens the query page that the menu row at position starts. */
    private static MarginQueryActivity openRow(int position) {
        // Each call builds a new menu, so a row can be opened again in a later test with no state
        // left from an earlier one.
        MarginDebtQueryMenu menu = Robolectric.buildActivity(MarginDebtQueryMenu.class).setup().get();
        ListView list = menu.findViewById(R.id.lv);
        shadowOf(list).performItemClick(position);
        Intent next = shadowOf(menu).getNextStartedActivity();
        // The page is built from the started intent so that the row's extras, such as id_Mark,
        // reach it.
        return Robolectric.buildActivity(MarginQueryActivity.class, next).setup().get();
    }

    /** The query of the menu row at position (function id), once it lists count rows. */
    private static MarginQueryFragment listed(int position, int id, int count) throws Exception {
        MarginQueryActivity page = openRow(position);
        // The default of 0 makes a missing id fail the check instead of throwing.
        assertEquals(id, page.getIntent().getIntExtra("id_Mark", 0));
        TableLayoutGroup rows = table(page.findViewById(R.id.trade_fragment_content));
        // The rows arrive through a request, so the table's model is polled until it holds exactly
        // count rows.
        assertTrue(Stand.until(() -> rows.getDataModel().size() == count, 10000));
        // The query fragment sits in the same container the table was searched in, which lets
        // tests read its rows by index.
        return (MarginQueryFragment) page.getSupportFragmentManager().findFragmentById(R.id.trade_fragment_content);
    }

    @Test
    public void openFinancingDebtsListTheOpenFinancingContracts() throws Exception {
        // Row 0 of the menu asks with function 12126, and the two rows come back in contract
        // order, with HT0001 first.
        MarginQueryFragment query = listed(0, 12126, 2);
        assertEquals("HT0001", query.getRowData(0).get("1800"));
        assertEquals("HT0002", query.getRowData(1).get("1800"));
        assertEquals("11500.00", query.getRowData(1).get("1921"));
    }

    @Test
    public void debtFlowListsTheDebtChangesOfTheWeek() throws Exception {
        // 负债变动流水 (12320) asks for the last week: the short sale opened three days ago (HT0004)
        java.util.Hashtable<String, String> row = listed(4, 12320, 1).getRowData(0);
        assertEquals("HT0004 融券卖出 4700.00", row.get("1800") + " " + row.get("1043") + " " + row.get("1921"));
    }

    /** On a tablet the header's right button switches the query between table and cards, and the choice is kept. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void theHeaderButtonSwitchesTableAndCards() throws Exception {
        MarginQueryActivity page = openRow(1);
        TableLayoutGroup rows = table(page.findViewById(R.id.trade_fragment_content));
        assertTrue(Stand.until(() -> rows.getDataModel().size() == 1, 10000));
        // The button is found by its Integer tag 3 within the header bar, and on a sw600dp screen
        // it must be visible.
        View button = page.findViewById(R.id.mainmenu_upbar).findViewWithTag(3);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The chart style lives in the app-wide AppConfig, so each click is read back there before
        // and after.
        ChartStyle before = AppConfig.getInstance().getChartStyle();
        button.performClick();
        ChartStyle after = AppConfig.getInstance().getChartStyle();
        assertTrue(before != after);
        // The table is hidden in the ORIGINAL style and shown in the other one, so its visibility
        // follows whichever style the click chose.
        assertEquals(after == ChartStyle.ORIGINAL ? View.GONE : View.VISIBLE, rows.getVisibility());
        button.performClick();
        // A second click must restore both the first style and the table's visibility.
        assertEquals(before, AppConfig.getInstance().getChartStyle());
        assertEquals(before == ChartStyle.ORIGINAL ? View.GONE : View.VISIBLE, rows.getVisibility());
    }
}
