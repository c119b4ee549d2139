/*
 * Exercises the HK-connect query tabs, corporate-action list, vote list and declaration results
 * under Robolectric against a TradeStand logged in before each test. Most screens are built from
 * the intent the previous screen started, read from its shadow, so the path menu → action list →
 * declaration follows what a tap would do. Helpers wait for table rows or list cards, tap the
 * image button of a card, restart the stand with extra data lines, and pull the card list up for
 * its next page, optionally with the trade server address set to a closed port. The paging tests
 * check that a page which failed to load is requested again by the next pull.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.TradeConnection;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.ggtnew.BehaviorDeclareNew;
import com.android.dazhihui.ui.delegate.screen.ggtnew.CompanyDeclareMenu;
import com.android.dazhihui.ui.delegate.screen.ggtnew.KeyMap;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The Hong Kong connect query tabs, the corporate-action and vote lists against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GgtScreensTest {
    /**
     * Replaced by standWith, so stop() always stops the current one.
     */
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
     * Waits up to 10000 ms for at least one row but ignores whether it came; callers assert the
     * row count themselves.
     */
    private static TableLayoutGroup rows(android.support.v4.app.Fragment page) throws Exception {
        TableLayoutGroup table = page.getView().findViewById(R.id.tableLayout);
        Stand.until(() -> !table.getDataModel().isEmpty(), 10000);
        return table;
    }

    @Test
    public void historyTabsListTheConnectOrdersAndDealsOfTheLastWeek() throws Exception {
        // sh_sz_type 0 is the value the 沪港通 channel carries, as the menu test below shows for 1
        // and 深港通.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GgtTabFragmentActivity.class)
                .putExtra("name_Mark", "历史查询").putExtra("sh_sz_type", 0);
        GgtTabFragmentActivity history = Robolectric.buildActivity(GgtTabFragmentActivity.class, intent).setup().get();
        // Lets the first tab's fragment attach before it is looked up.
        ShadowLooper.idleMainLooper();
        // 历史委托 (12662): the order of five days ago, not the one of thirty days ago
        TableLayoutGroup orders = rows(history.getSupportFragmentManager().findFragmentById(R.id.trade_fragment_content));
        assertEquals(1, orders.getDataModel().size());
        assertTrue(String.join(" ", orders.getDataModel().get(0).values).contains("H200001"));
        // 历史成交 (12664): its deal
        history.onTabChecked(null, 1, true);
        ShadowLooper.idleMainLooper();
        TableLayoutGroup deals = rows(history.getSupportFragmentManager().findFragmentById(R.id.trade_fragment_content));
        assertEquals(1, deals.getDataModel().size());
        assertTrue(String.join(" ", deals.getDataModel().get(0).values).contains("350.00"));
    }

    /** The cards of a list screen once its first draw has sent the query. */
    private static ListAdapter cards(Activity screen, int drawnView) throws Exception {
        // Robolectric does not draw, so the pre-draw is dispatched by hand; without it no query is
        // sent and the wait below would time out.
        screen.findViewById(drawnView).getViewTreeObserver().dispatchOnPreDraw();
        ListView list = ((DzhRefreshListView) screen.findViewById(R.id.cardlist_listview)).getRefreshableView();
        // the pull-to-refresh list wraps the cards with its loading header and footer
        assertTrue(Stand.until(() -> list.getAdapter() != null
                && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0, 10000));
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Taps the picture on card i (the card's button). */
    private static void tapCard(ListAdapter cards, int i) {
        // A new view is built for card i rather than using the one on screen; the tap reaches the
        // listener that view carries.
        ViewGroup card = (ViewGroup) cards.getView(i, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        // Only direct children are searched, and the first ImageView found is tapped.
        for (int c = 0; c < card.getChildCount(); c++) {
            View child = card.getChildAt(c);
            if (child instanceof android.widget.ImageView) {
                child.performClick();
                return;
            }
        }
        // Fails the test when the card has no ImageView child.
        throw new AssertionError("card without a button");
    }

    @Test
    public void corporateActionChosenFromTheListOpensItsDeclaration() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDeclareMenu.class).putExtra("sh_sz_type", 0);
        CompanyDeclareMenu menu = Robolectric.buildActivity(CompanyDeclareMenu.class, intent).setup().get();
        // The declare button starts the action list for the channel's account, checked next.
        menu.findViewById(R.id.iv_behaviour_declare).performClick();
        Intent list = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(BehaviorInfo.class.getName(), list.getComponent().getClassName());
        assertEquals("A100000001", list.getStringExtra("AccountCode"));

        BehaviorInfo actions = Robolectric.buildActivity(BehaviorInfo.class, list).setup().get();
        ListAdapter cards = cards(actions, R.id.behaviorInfo_line);
        // 12816 for 沪港通: the one action of market 17
        assertEquals(1, cards.getCount());
        // Tapping the action card starts the declaration with the row's values as extras.
        tapCard(cards, 0);
        Intent declare = Shadows.shadowOf(actions).getNextStartedActivity();
        assertEquals(BehaviorDeclareNew.class.getName(), declare.getComponent().getClassName());
        assertEquals("T0001", declare.getStringExtra("behaviorCode"));
        assertEquals("H64", declare.getStringExtra("bussType"));
        // The whole row travels in the serializable KeyMap, so the declaration can read fields
        // beyond the named extras.
        assertEquals("腾讯控股", ((KeyMap) declare.getSerializableExtra("keymap")).getMap().get("1037"));
    }

    @Test
    public void voteChosenFromTheProposalsGoesBackToTheOpener() throws Exception {
        // The account type and code as the opener would pass them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteInfo.class)
                .putExtra("AccountType", "17").putExtra("AccountCode", "A100000001");
        VoteInfo votes = Robolectric.buildActivity(VoteInfo.class, intent).setup().get();
        ListAdapter cards = cards(votes, R.id.voteInfo_inputCodeEdt);
        // 12814: the two proposals of 00700's meeting
        assertEquals(2, cards.getCount());
        // Picks the second proposal; the vote list answers its opener with result code 100 and
        // finishes instead of starting a screen.
        tapCard(cards, 1);
        ShadowActivity shadow = Shadows.shadowOf(votes);
        assertEquals(100, shadow.getResultCode());
        assertEquals("00700", shadow.getResultIntent().getStringExtra("code"));
        assertEquals("P02", shadow.getResultIntent().getStringExtra("proposalCode"));
        assertEquals("G2026001", shadow.getResultIntent().getStringExtra("announceCode"));
        assertTrue(votes.isFinishing());
    }

    @Test
    public void declarationResultsListTheDeclarationsMade() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDeclareMenu.class).putExtra("sh_sz_type", 0);
        CompanyDeclareMenu menu = Robolectric.buildActivity(CompanyDeclareMenu.class, intent).setup().get();
        menu.findViewById(R.id.iv_behaviour_declare).performClick();
        BehaviorInfo actions = Robolectric.buildActivity(BehaviorInfo.class, Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
        tapCard(cards(actions, R.id.behaviorInfo_line), 0);
        // The declaration is built from the intent the card tap started, so it has the same extras
        // as in the test above.
        BehaviorDeclareNew declare = Robolectric.buildActivity(BehaviorDeclareNew.class, Shadows.shadowOf(actions).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) declare.findViewById(R.id.behavior_declareNum)).setText("500");
        declare.findViewById(R.id.behavior_ok).performClick();
        // Presses the confirm button of the dialog the submit opened.
        TradeStand.confirm(declare);
        assertTrue(Stand.until(() -> TradeStand.shownMessage(declare) != null && TradeStand.shownMessage(declare).startsWith("委托成功"), 10000));

        // The results button opens the query screen with query id 12776.
        menu.findViewById(R.id.iv_behaviour_declare_info).performClick();
        Intent results = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(12776, results.getIntExtra("id_Mark", 0));
        GgtQuiryActivity query = Robolectric.buildActivity(GgtQuiryActivity.class, results).setup().get();
        ShadowLooper.idleMainLooper();
        TableLayoutGroup rows = rows(query.getSupportFragmentManager().findFragmentById(R.id.trade_fragment_content));
        assertEquals(1, rows.getDataModel().size());
        // The one result row holds the 500 just declared.
        assertTrue(String.join(" ", rows.getDataModel().get(0).values).contains("500"));
    }

    /** The stand-in serves its data and these lines too; the customer is logged in to it. */
    private void standWith(List<String> lines) throws Exception {
        // The running stand is stopped before a new one is built with the extra lines, and the
        // login is repeated on the new one.
        stand.stop();
        stand = new TradeStand(lines.toArray(new String[0]));
        stand.login("10001", "111111");
    }

    /** A finger pulls the card list up from its end (the list's next page), the trade server out of reach when offline. */
    private void pullUp(Activity screen, boolean offline) throws Exception {
        // Saved so the address can be restored after an offline pull.
        String address = System.getProperty("trade.server");
        if (offline) {
            // Closing the open connection makes the next request connect again through the
            // trade.server property.
            TradeConnection.getInstance().close();
            // Port 0 lets the system choose a free port, and the socket is closed when the try
            // block ends, so nothing listens there when the pull tries to connect.
            try (ServerSocket gone = new ServerSocket(0)) {
                System.setProperty("trade.server", "127.0.0.1:" + gone.getLocalPort());
            }
        }
        // The pull runs while the address points at the closed port, so its page request fails
        // when offline.
        TradeScreens.pullUp(screen.findViewById(R.id.cardlist_listview));
        if (offline) {
            System.setProperty("trade.server", address);
            // The restored address needs a fresh login, since the earlier connection was closed.
            stand.login("10001", "111111");
        }
    }

    @Test
    public void actionsPageThatFailedToLoadIsLoadedByTheNextPull() throws Exception {
        List<String> actions = new ArrayList<>();
        // Indices 10 through 34 give 25 extra actions, T0010 to T0034, all of market 17 and
        // business type H64; with the stand's own action that makes 26.
        for (int i = 10; i < 35; i++) {
            actions.add("hkaction|T00" + i + "|00700|腾讯控股|17|H64");
        }
        standWith(actions);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDeclareMenu.class).putExtra("sh_sz_type", 0);
        CompanyDeclareMenu menu = Robolectric.buildActivity(CompanyDeclareMenu.class, intent).setup().get();
        menu.findViewById(R.id.iv_behaviour_declare).performClick();
        BehaviorInfo screen = Robolectric.buildActivity(BehaviorInfo.class, Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
        ListAdapter cards = cards(screen, R.id.behaviorInfo_line);
        // 26 actions of market 17: the first 20, then the pull fails, the next pull brings the other 6
        assertEquals(20, cards.getCount());
        // The failed pull must not mark the second page as loaded, or the next pull would skip it.
        pullUp(screen, true);
        pullUp(screen, false);
        // 20 + 6 = 26: the second pull loads the rest.
        assertTrue(Stand.until(() -> cards.getCount() == 26, 10000));
    }

    @Test
    public void votePageThatFailedToLoadIsLoadedByTheNextPull() throws Exception {
        List<String> votes = new ArrayList<>();
        for (int i = 10; i < 35; i++) {
            // 25 extra proposals P10 to P34; with the two proposals already in the stand's data
            // that makes 27.
            votes.add("ggt.vote|G2026009|P" + i + "|00700|腾讯控股|17|20261231|议案" + i);
        }
        standWith(votes);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteInfo.class)
                .putExtra("AccountType", "17").putExtra("AccountCode", "A100000001");
        VoteInfo screen = Robolectric.buildActivity(VoteInfo.class, intent).setup().get();
        ListAdapter cards = cards(screen, R.id.voteInfo_inputCodeEdt);
        // 27 proposals of market 17: the first 20, then the pull fails, the next pull brings the other 7
        assertEquals(20, cards.getCount());
        pullUp(screen, true);
        pullUp(screen, false);
        // 20 + 7 = 27 after the retried pull.
        assertTrue(Stand.until(() -> cards.getCount() == 27, 10000));
    }
}
