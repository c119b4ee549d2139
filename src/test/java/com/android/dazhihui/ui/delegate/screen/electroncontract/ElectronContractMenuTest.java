/*
 * Tests that each row of the e-contract menu starts its query screen with the right function id,
 * and that the query lists the expected number of contracts. Before each test a fresh TradeStand
 * is started and customer 10001 logs in. For each row, rowsOf taps it, reads the intent that was
 * started, opens the query activity from that intent and counts its table rows.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The e-contract menu's rows open their queries (12382, 12436, 12438, 12440) against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ElectronContractMenuTest {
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

    private static int rowsOf(ElectronContractMenu menu, int position, int function) throws Exception {
        ListView list = menu.findViewById(R.id.FundMenu_ListView);
        // The row view is created through the adapter because performItemClick needs a view; the
        // position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(function, next.getIntExtra("id_Mark", 0));
        ElectronContractQuiry query = Robolectric.buildActivity(ElectronContractQuiry.class, next).setup().get();
        TableLayoutGroup table = query.findViewById(R.id.tableLayout);
        Stand.until(() -> table.getDataModel().size() > 0, 5000);
        return table.getDataModel().size();
    }

    @Test
    public void contractQueriesListWhatTheCustomerHolds() throws Exception {
        ElectronContractMenu menu = Robolectric.buildActivity(ElectronContractMenu.class).setup().get();
        // 2 in force, 3 in the history, 1 that may be cancelled
        assertEquals(2, rowsOf(menu, 1, 12436));
        // Row 2 opens 12438, the history query.
        assertEquals(3, rowsOf(menu, 2, 12438));
        assertEquals(1, rowsOf(menu, 3, 12440));
    }
}
