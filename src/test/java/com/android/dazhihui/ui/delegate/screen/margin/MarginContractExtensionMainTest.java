/*
 * Tests the contract extension flow end to end on Robolectric activities, with a trade session
 * logged in before each test and stopped after it. The first test stores rule text in
 * PreferenceStore, reads it on the rule screen, and follows that screen's button into the main
 * screen. There it confirms the first-visit dialog, waits for the due contracts, extends all of
 * them and checks the extensions on the query tab. The second test checks that when the list
 * reuses a row view, a tap on a detail area expands only that row's contract.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Contract extension: the stored rule text, the first-run rule dialog, contracts due (12952), extending them (18404) and the extensions made (12958). */
@RunWith(RobolectricTestRunner.class)
public class MarginContractExtensionMainTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        // Each screen below sends requests that need this session, so the login must come before
        // any activity is built.
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        // Stopping here keeps one test's session from reaching the next.
        stand.stop();
    }

    @Test
    public void theRulesLeadToTheContractsDueWhichAreExtendedAndListed() throws Exception {
        // The rule screen reads its text from the "hyzq" entry of this stored JSON, so it must be
        // written before the activity is built.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setString("TIP_JSON",
                "[{\"data\":{\"hyzq\":[{\"flag_id\":\"合约展期规则\",\"info\":\"展期每次六个月\"}]}}]");
        MarginContractExtensionRuleScreen rules = Robolectric.buildActivity(MarginContractExtensionRuleScreen.class).setup().get();
        assertEquals("展期每次六个月", ((TextView) rules.findViewById(R.id.tv_tip)).getText().toString());
        rules.findViewById(R.id.btn).performClick();
        // The intent the button started is used to build the next screen, so any extras it carries
        // reach that screen as they would on a device.
        Intent next = shadowOf(rules).getNextStartedActivity();

        MarginContractExtensionMain screen = Robolectric.buildActivity(MarginContractExtensionMain.class, next).setup().get();
        // the deduction rules show on the first visit
        TradeStand.confirm(screen);
        // The refresh widget wraps the real ListView, and getRefreshableView unwraps it so its
        // adapter can be read.
        ListView list = ((com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView) screen.getCurrentFragment().getView().findViewById(R.id.listView)).getRefreshableView();
        // HT0001 and HT0002 end within 30 days, HT0003 later
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 2, 10000));

        // Selecting all before pressing the extend button sends both due contracts in one request,
        // which is why the success message counts 2.
        screen.getCurrentFragment().getView().findViewById(R.id.allSelectIv).performClick();
        screen.getCurrentFragment().getView().findViewById(R.id.contractBtn).performClick();
        TradeStand.confirm(screen);
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).contains("成功2笔"), 15000));

        ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(1);
        // Page 1 of the pager is the query tab, and its fragment only exists once the pager has
        // moved there.
        MarginQueryFragment query = (MarginQueryFragment) screen.getCurrentFragment();
        // The table is found by searching the fragment's view tree, because the query fragment
        // holds it somewhere inside its layout.
        TableLayoutGroup rows = MarginDebtQueryMenuTest.table(query.getView());
        assertTrue(Stand.until(() -> rows.getDataModel().size() == 2, 10000));
    }

    @Test
    public void theDetailAreaTappedExpandsItsOwnContractWhenTheListReusesRowViews() throws Exception {
        MarginContractExtensionMain screen = Robolectric.buildActivity(MarginContractExtensionMain.class).setup().get();
        // the store outlives the test: the next visit is again a first one, with its rules dialog
        PreferenceStore.getInstance(screen).setBoolean("ContractExtensionMain", true);
        ListView list = ((com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView) screen.getCurrentFragment().getView().findViewById(R.id.listView)).getRefreshableView();
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 2, 10000));
        // The unwrapped adapter counts from the first contract, so positions 0 and 1 skip the
        // header rows that the outer adapter's count of 2 + 2 includes.
        ListAdapter contracts = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Both row views are built with no view to recycle, so each starts out bound to its own
        // contract.
        View first = contracts.getView(0, null, list);
        View second = contracts.getView(1, null, list);
        // the list binds the first contract again in its row view, as scrolling back does
        contracts.getView(0, first, list);
        // This tap comes after the first view was bound to position 0 again, so it checks that the
        // second view still expands its own contract and leaves the other collapsed.
        second.findViewById(R.id.detailsRL).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.content_fl).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.content_fl).getVisibility());
    }
}
