/*
 * Drives FundHistorySearch. With jumpflag set, a code typed into the search bar is looked up, the
 * screen finishes, and FundEntrustNew is started for that code. A search screen opened later
 * without the flag lists the looked-up fund in its history, and tapping that entry starts
 * FundDetailProductActivity instead of the order screen. The second activity reads the history
 * left by the first.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fund product search: a code is looked up (11916) and opens the order screen for the fund's period; the fund joins the search history. */
@RunWith(RobolectricTestRunner.class)
public class FundHistorySearchTest {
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

    @Test
    public void aCodeOpensItsOrderAndIsRemembered() throws Exception {
        FundHistorySearch search = Robolectric.buildActivity(FundHistorySearch.class, new Intent().putExtra("jumpflag", true)).setup().get();
        LinearLayout view = search.findViewById(R.id.search_view);
        // The search bar is the first child of search_view, with the EditText at index 0 and the
        // search button at index 1.
        ViewGroup bar = (ViewGroup) view.getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText("008888");
        bar.getChildAt(1).performClick();
        // The lookup answers later, and the activity finishing marks that the reply has been
        // handled.
        assertTrue(Stand.until(search::isFinishing, 10000));
        Intent order = shadowOf(search).getNextStartedActivity();
        assertEquals(FundEntrustNew.class.getName(), order.getComponent().getClassName());
        assertEquals("008888", order.getStringExtra("codes"));
        // 008888 gets screenId 0, while the FundEntrustNew purchase tests open with 1.
        assertEquals(0, order.getIntExtra("screenId", -1));

        FundHistorySearch again = Robolectric.buildActivity(FundHistorySearch.class).setup().get();
        // The history list is the second child of the same container.
        ListView history = (ListView) ((LinearLayout) again.findViewById(R.id.search_view)).getChildAt(1);
        assertEquals(1, history.getCount());
        // Each entry reads as the fund name, two spaces and the code.
        assertEquals("富国新享债券  008888", history.getItemAtPosition(0));
        shadowOf(history).performItemClick(0);
        // The detail screen starts only after a reply, so the test polls with
        // peekNextStartedActivity, which leaves the intent queued for the line below.
        assertTrue(Stand.until(() -> shadowOf(again).peekNextStartedActivity() != null, 10000));
        Intent detail = shadowOf(again).getNextStartedActivity();
        assertEquals(FundDetailProductActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("可认购", detail.getStringExtra("productStatus"));
    }
}
