/*
 * Drives the pledged-repo screens through Robolectric against a TradeStand that logs in as account
 * 10001 before each test and is stopped after it. Each test opens a screen with open, waits with
 * Stand.until for what it loads, presses its buttons, and checks the dialog text with says or the
 * activity it starts with started. The rows and holdings helpers block until asynchronously loaded
 * data has arrived, so no assertion reads a half-filled table or an empty total. Tests that place
 * or cancel orders also check the later state other screens report, such as the reservation list
 * or the available cash.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import static com.android.dazhihui.testing.TradeScreens.open;
import static com.android.dazhihui.testing.TradeScreens.page;
import static com.android.dazhihui.testing.TradeScreens.says;
import static com.android.dazhihui.testing.TradeScreens.started;
import static com.android.dazhihui.testing.TradeStand.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** The pledged-repo screens against the stand-in: holdings, early end, renewal, cancel, queries and settings. */
@RunWith(RobolectricTestRunner.class)
public class OfferRepurchaseScreensTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        // Each test gets its own TradeStand and logs in as 10001 with password 111111 before any
        // screen is opened, since the screens below query that account.
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        stand.stop();
    }

    /**
     * Builds the Intent whose name_Mark extra the tests use to pick the page an activity opens,
     * e.g. 持仓 or 预约提前终止查询.
     */
    private static Intent named(String nameMark) {
        return new Intent().putExtra("name_Mark", nameMark);
    }

    /**
     * Finds the page's tableLayout and waits, with the 10000 limit passed to Stand.until, for its
     * data model to hold exactly count rows, failing the test otherwise; with count 0 it also
     * waits for a table to empty after a cancel.
     */
    private static TableLayoutGroup rows(Fragment page, int count) throws Exception {
        TableLayoutGroup table = page.getView().findViewById(R.id.tableLayout);
        assertTrue(Stand.until(() -> table.getDataModel().size() == count, 10000));
        return table;
    }

    /** The holdings page's card at position, opened to its quick menu. */
    private static View card(OfferRepurchaseFragmentActivity holdings, int position) {
        ListView list = page(holdings).getView().findViewById(R.id.cardlist_listview).findViewById(android.R.id.list);
        // Adapter positions include the list's header views, so position 0 from the caller means
        // the first card, not the first header.
        position += list.getHeaderViewsCount();
        // The first view is clicked to open the card's quick menu, then the view at the same
        // position is fetched again and returned, and callers look up tv_advance or tv_continue on
        // that second view.
        list.getAdapter().getView(position, null, list).performClick();
        return list.getAdapter().getView(position, null, list);
    }

    private OfferRepurchaseFragmentActivity holdings() throws Exception {
        OfferRepurchaseFragmentActivity holdings = open(OfferRepurchaseFragmentActivity.class, named("持仓"));
        TextView pending = holdings.findViewById(R.id.cur_num_tv);
        // cur_num_tv stays empty until the holdings arrive, so waiting on it keeps the tests from
        // reading totals before the data is loaded.
        assertTrue(Stand.until(() -> pending.getText().length() > 0, 10000));
        return holdings;
    }

    @Test
    public void holdingsTotalTheContractsAndBookAnEarlyEnd() throws Exception {
        OfferRepurchaseFragmentActivity holdings = holdings();
        // 20000 + 50000 held; overdue interest to the end at the rate %: 20000 × 2.50 % × 7 / 365 + 50000 × 2.80 % × 14 / 365
        assertEquals("70000", ((TextView) holdings.findViewById(R.id.cur_num_tv)).getText().toString());
        // Per contract: 20000 × 0.025 × 7 / 365 ≈ 9.59 and 50000 × 0.028 × 14 / 365 ≈ 53.70,
        // summing to 63.29, shown with a leading plus.
        assertEquals("+63.29", ((TextView) holdings.findViewById(R.id.total_num_tv)).getText().toString());
        // only a renewable contract (1688 = 1) offers 续作
        assertEquals(View.GONE, card(holdings, 1).findViewById(R.id.tv_continue).getVisibility());
        card(holdings, 0).findViewById(R.id.tv_advance).performClick();

        Intent advance = started(holdings, OfferRepurchaseAdvanceActivity.class);
        // Card 0 hands contract H000101 to the advance screen under the callback extra.
        assertEquals("H000101", advance.getStringExtra("callback"));
        OfferRepurchaseAdvanceActivity screen = open(OfferRepurchaseAdvanceActivity.class, advance);
        EditText amount = screen.findViewById(R.id.amount_et);
        // The amount starts at the contract's full 20000.00, which is also the upper bound the
        // next submit is checked against.
        assertEquals("20000.00", amount.getText().toString());
        // 30000 is over the 20000.00 contract amount, so the submit is refused with the range
        // message.
        amount.setText("30000");
        screen.findViewById(R.id.submit_btn).performClick();
        says(screen, "提前购回金额应大于0且不超过20000.00");
        amount.setText("5000");
        screen.findViewById(R.id.submit_btn).performClick();
        says(screen, "提交成功，委托编号：Y000100");
        // Submitting the same contract again is refused because the 5000 reservation just booked
        // is still pending.
        screen.findViewById(R.id.submit_btn).performClick();
        says(screen, "该合约已有提前购回预约");

        // the reservation query lists it after the data file's one
        OfferRepurchaseFragmentActivity reserved = open(OfferRepurchaseFragmentActivity.class, named("预约提前终止查询"));
        // Two rows: the one already in the TradeStand data and the Y000100 reservation booked
        // above, which sits at index 1.
        TableLayoutGroup table = rows(page(reserved), 2);
        assertEquals("Y000100", table.getDataModel().get(1).values[0]);
    }

    @Test
    public void renewableContractIsRenewedOnce() throws Exception {
        OfferRepurchaseFragmentActivity holdings = holdings();
        // Card 0 is the renewable contract, unlike card 1 whose 续作 the first test finds hidden.
        card(holdings, 0).findViewById(R.id.tv_continue).performClick();
        OfferrepurchaseContinueActivity screen = open(OfferrepurchaseContinueActivity.class, started(holdings, OfferrepurchaseContinueActivity.class));
        screen.findViewById(R.id.submit_btn).performClick();
        says(screen, "提交成功，委托编号：H000101");
        // A second renewal of the contract just renewed is refused.
        screen.findViewById(R.id.submit_btn).performClick();
        says(screen, "该合约不能续作");
    }

    @Test
    public void homeProductOrdersAndTheDaysOrderIsCancelledWithTheCashBack() throws Exception {
        // the trade menu opens the home page with its name
        OfferRepurchaseMain home = open(OfferRepurchaseMain.class, named("报价回购"));
        // The home page lists two products, the first carrying the 2.50% rate.
        TableLayoutGroup products = rows(page(home), 2);
        assertTrue(java.util.Arrays.asList(products.getDataModel().get(0).values).contains("2.50%"));
        ((ListView) products.getChildAt(2)).performItemClick(null, 0, 0);
        // Clicking the first product row starts the order screen titled 回购申报; this Intent is kept
        // and reused later to reopen the same screen.
        Intent product = started(home, OfferRepurchaseEntrustActivity.class);
        assertEquals("回购申报", product.getStringExtra("title"));
        OfferRepurchaseEntrustActivity order = open(OfferRepurchaseEntrustActivity.class, product);
        // Available cash before the order is 95000.00.
        assertTrue(Stand.until(() -> "95000.00".equals(((TextView) order.findViewById(R.id.kyye_tv)).getText().toString()), 10000));
        ((EditText) order.findViewById(R.id.entrust_et)).setText("10000");
        order.findViewById(R.id.confirm_btn).performClick();
        // confirm answers the dialog raised by confirm_btn, and only then is the success message
        // shown.
        confirm(order);
        says(order, "委托请求提交成功。合同号为：H100001");

        // 撤单 of this build is the plain cancel page
        page(home).getView().findViewById(R.id.ll_cancel).performClick();
        OfferRepurchaseCancelActivity cancel = open(OfferRepurchaseCancelActivity.class, started(home, OfferRepurchaseCancelActivity.class));
        TableLayoutGroup table = rows(page(cancel), 1);
        // Column 2 of the cancel table holds the contract number, H100001 from the order just
        // placed.
        assertEquals("H100001", table.getDataModel().get(0).values[2]);
        ((ListView) table.getChildAt(2)).performItemClick(null, 0, 0);
        confirm(cancel);
        says(cancel, "赎回成功,委托编号为:H100001");
        // Waiting for zero rows shows the cancelled order has left the list.
        rows(page(cancel), 0);
        OfferRepurchaseEntrustActivity again = open(OfferRepurchaseEntrustActivity.class, product);
        // Reopening the order screen with the same Intent shows 95000.00 again, so the cancel gave
        // back the 10000 the order had taken.
        assertTrue(Stand.until(() -> "95000.00".equals(((TextView) again.findViewById(R.id.kyye_tv)).getText().toString()), 10000));
    }

    @Test
    public void tabCancelScreenCancelsAReservationWhichAnotherThenRefusesWithTheServersMessage() throws Exception {
        // Two screens load the same reservation before either cancels, so the second still lists a
        // row the first will remove.
        TableLayoutGroup[] tables = new TableLayoutGroup[2];
        OfferRepurchaseTabCancelActivity[] screens = new OfferRepurchaseTabCancelActivity[2];
        for (int i = 0; i < 2; i++) {
            screens[i] = open(OfferRepurchaseTabCancelActivity.class, new Intent());
            ((android.support.v4.view.ViewPager) screens[i].findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(1);
            // Switching the ViewPager to page 1 takes effect only once the main looper runs, after
            // which getCurrentFragment returns that page.
            ShadowLooper.idleMainLooper();
            tables[i] = rows(screens[i].getCurrentFragment(), 1);
        }
        assertEquals("Y000001", tables[0].getDataModel().get(0).values[0]);
        // Both cancels are sent: screen 0 succeeds, and screen 1's request, made from its stale
        // row, is refused with the server's message.
        for (int i = 0; i < 2; i++) {
            ((ListView) tables[i].getChildAt(2)).performItemClick(null, 0, 0);
            confirm(screens[i]);
        }
        says(screens[0], "预约赎回成功,委托编号为:Y000001");
        rows(screens[0].getCurrentFragment(), 0);
        // the second screen still showed it
        says(screens[1], "预约不存在");
    }

    @Test
    public void queryMenuOpensTheOrderAndDealTabsOfTheLastWeek() throws Exception {
        OfferRepurchaseQueryMenu menu = open(OfferRepurchaseQueryMenu.class, new Intent().putExtra("title", "查询"));
        ListView list = menu.findViewById(R.id.list);
        // Row 0 of the query menu opens orders and row 1 deals, both in
        // OfferRepurchaseTabFragmentActivity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        OfferRepurchaseTabFragmentActivity orders = open(OfferRepurchaseTabFragmentActivity.class, started(menu, OfferRepurchaseTabFragmentActivity.class));
        // 当日委托: none placed today; 历史委托: the two contracts of the week
        rows(page(orders), 0);
        // Tab 1 is the history page; the looper must idle before its table is read.
        orders.onTabChecked(null, 1, true);
        ShadowLooper.idleMainLooper();
        TableLayoutGroup week = rows(page(orders), 2);
        // The first history row is dated with what TradeManager.getDate(-3) returns.
        assertEquals(TradeManager.getDate(-3), week.getDataModel().get(0).values[0]);

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        OfferRepurchaseTabFragmentActivity deals = open(OfferRepurchaseTabFragmentActivity.class, started(menu, OfferRepurchaseTabFragmentActivity.class));
        rows(page(deals), 0);
        deals.onTabChecked(null, 1, true);
        ShadowLooper.idleMainLooper();
        // Column 1 of the second deal-history row names the 14-day product.
        assertEquals("报价回购14天", rows(page(deals), 2).getDataModel().get(1).values[1]);
    }

    @Test
    public void settingRowsOpenTheAgreementItsAmountAndItsCancelling() throws Exception {
        OfferRepurchaseSetting setting = open(OfferRepurchaseSetting.class, new Intent());
        setting.findViewById(R.id.rlAgreementSign).performClick();
        // The agreement row is only checked to start OfferRepurchaseProtocolActivity.
        started(setting, OfferRepurchaseProtocolActivity.class);

        setting.findViewById(R.id.rlAutoBalance).performClick();
        OfferRepurchaseAutoBalanceSetting balance = open(OfferRepurchaseAutoBalanceSetting.class, started(setting, OfferRepurchaseAutoBalanceSetting.class));
        TextView info = balance.findViewById(R.id.info_tv);
        // The quota line reads 1000000.00 available and 0.00 used before any change.
        assertTrue(Stand.until(() -> "可用额度 1000000.00  已用 0.00".equals(info.getText().toString()), 10000));
        ((EditText) balance.findViewById(R.id.amount_et)).setText("500000");
        balance.findViewById(R.id.submit_btn).performClick();
        says(balance, "设置成功");
        // After the 500000 setting the same line shows 500000.00 available.
        assertTrue(Stand.until(() -> "可用额度 500000.00  已用 0.00".equals(info.getText().toString()), 10000));

        setting.findViewById(R.id.rlAgreementCancel).performClick();
        OfferRepurchaseAuthorityLogoff logoff = open(OfferRepurchaseAuthorityLogoff.class, started(setting, OfferRepurchaseAuthorityLogoff.class));
        // The cancel-agreement screen hides amount_et, so only submit is pressed.
        assertEquals(View.GONE, logoff.findViewById(R.id.amount_et).getVisibility());
        logoff.findViewById(R.id.submit_btn).performClick();
        // the customer has not signed it yet
        says(logoff, "协议未签署，无需注销");
    }
}
