/*
 * Drives the trade screen's query menu under Robolectric against the stub trade server. Each test
 * starts a TradeStand, logs in account 10001, and stops the stand afterwards, so the connection,
 * login flag and account fields don't leak into later tests. The history test follows the menu
 * click to the intent it starts, builds the tab activity from that intent, and reads both tabs'
 * tables once the server's rows arrive. rows() is the shared wait: it idles the main looper inside
 * the polling condition so replies posted to the UI thread reach the table.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The query tab's menu and the query tabs it opens (today's and the history pair, 11134/11140, 11136/11142). */
@RunWith(RobolectricTestRunner.class)
public class TradeTabFragmentActivityTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        // A stand built with no records uses the default data file; its constructor also closes
        // the previous test's connection and settings.
        stand = new TradeStand();
        // login throws an AssertionError when the stub does not accept the password within its
        // 30000 wait, so the test does not run logged out.
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        // stop also clears the static account fields and the current account, so the next test's
        // login starts without this one's.
        stand.stop();
    }

    private static TableLayoutGroup rows(Fragment page) throws Exception {
        TableLayoutGroup table = page.getView().findViewById(R.id.tableLayout);
        // The result of until is not checked here: on a timeout the empty table is returned and
        // the size assertions that follow fail instead.
        Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return !table.getDataModel().isEmpty();
        }, 10000);
        return table;
    }

    @Test
    public void historyQueryListsTheOrdersAndDealsOfTheLastWeek() throws Exception {
        // the query tab's menu opens the history tabs with the menu's name
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtra("type", 4);
        TradeCommonStock trade = Robolectric.buildActivity(TradeCommonStock.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        // The menu fragment is tagged "4", the same value as the type extra above; R.id.lv holds
        // its entries.
        ListView menu = trade.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.lv);
        // Position 1 is the second entry; it starts an activity, so the result is read from the
        // shadow's started intents.
        menu.performItemClick(null, 1, 1);
        Intent started = Shadows.shadowOf(trade).getNextStartedActivity();
        assertEquals(TradeTabFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("历史查询", started.getStringExtra("name_Mark"));

        // Building from the started intent keeps its extras, name_Mark among them.
        TradeTabFragmentActivity history = Robolectric.buildActivity(TradeTabFragmentActivity.class, started).setup().get();
        // 历史委托: of the data file's earlier orders only the one of three days ago is within the week
        TableLayoutGroup orders = rows(history.currentFragment);
        assertEquals(1, orders.getDataModel().size());
        assertEquals("贵州茅台", orders.getDataModel().get(0).values[1]);
        // 历史成交: its deal
        history.onTabChecked(null, 1, true);
        ShadowLooper.idleMainLooper();
        TableLayoutGroup deals = rows(history.currentFragment);
        assertEquals(1, deals.getDataModel().size());
        // values[4] is the fifth column of the only deal row.
        assertEquals("1480.00", deals.getDataModel().get(0).values[4]);
    }
}
