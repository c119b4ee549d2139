/*
 * Robolectric tests drive the new-third-board trade screens against a TradeStand logged in as
 * account 10001. Each test opens a screen and acts on its widgets. It then checks the intents that
 * were started, the messages shown or the rows a table fills in. Teardown destroys the quotes
 * screen if this test built one, then stops the stand. The helpers do the shared waiting: rows()
 * polls a table until it holds an exact count, and submit() opens a transfer-menu row's order page
 * and fills its form in field order.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import static com.android.dazhihui.testing.TradeScreens.open;
import static com.android.dazhihui.testing.TradeScreens.page;
import static com.android.dazhihui.testing.TradeScreens.says;
import static com.android.dazhihui.testing.TradeScreens.started;
import static com.android.dazhihui.testing.TradeStand.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The new-third-board screens against the stand-in: the transfer menu, quotes (12518), queries and the cancel page (12600/12602). */
@RunWith(RobolectricTestRunner.class)
public class ThreeTradeScreensTest {
    /**
     * A new stand is built before each test and stopped after it. Several tests expect their first
     * accepted order to be N0004, which relies on every test starting from the same data.
     */
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        // Logs in before any screen is opened, so the screens' queries run under this account.
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        // JUnit makes a new instance of the class for each test, so this field is null unless
        // quotesScreen() ran in the current test.
        if (quotesController != null) quotesController.destroy();
        stand.stop();
    }

    /** The quotes screen, destroyed after the test so that its refresh thread ends. */
    private ActivityController<ThreeMarketTableNew> quotesController;

    /**
     * Builds ThreeMarketTableNew through setup() with its "name" extra. It keeps the controller in
     * the field so that stop() can destroy the screen.
     */
    private ThreeMarketTableNew quotesScreen() {
        quotesController = Robolectric.buildActivity(ThreeMarketTableNew.class,
                new Intent(RuntimeEnvironment.getApplication(), ThreeMarketTableNew.class).putExtra("name", "定价申报行情")).setup();
        return quotesController.get();
    }

    private static TableLayoutGroup rows(TableLayoutGroup table, int count) throws Exception {
        // Polls for up to 10 s and fails the test unless the row count becomes exactly count; a
        // table that stays short or overshoots fails alike. It returns the same table so a call
        // can be chained.
        assertTrue(Stand.until(() -> table.getDataModel().size() == count, 10000));
        return table;
    }

    private static TableLayoutGroup rows(Activity screen, int count) throws Exception {
        // Runs the main looper's pending tasks first, so posted work such as a tab switch has run
        // before the page's tableLayout is looked up.
        ShadowLooper.idleMainLooper();
        return rows((TableLayoutGroup) page(screen).getView().findViewById(R.id.tableLayout), count);
    }

    @Test
    public void threeTradeMenuRowsOpenTheirScreens() throws Exception {
        // Opened with has_new_stock set to true, the menu has eight rows, and the eighth (index 7)
        // carries the new-share entry checked below.
        ThreeTradeMenu menu = open(ThreeTradeMenu.class, new Intent().putExtra("has_new_stock", true));
        ListView list = menu.findViewById(R.id.FundMenu_ListView);
        // The expected target class of each row, in row order. Two rows go to
        // ThreeTradeFragmentActivity and two to ThreeTradeTabFragmentActivity, so the extras
        // checked after the loop tell those pairs apart.
        Class<?>[] screens = {ThreeTradeFragmentActivity.class, ThreeTradeFragmentActivity.class, OrderTransferMenu.class,
                ThreeMarketTableNew.class, NewThreeMarketCaptialHoldActivity.class, ThreeTradeTabFragmentActivity.class,
                ThreeTradeTabFragmentActivity.class, ThreeTradeSharePurchase.class};
        assertEquals(screens.length, list.getAdapter().getCount());
        assertEquals("新股申购询价 新", list.getAdapter().getItem(7));
        Intent[] started = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            // Each row is clicked with a fresh view from the adapter. started() then takes the
            // intent the menu started and checks its class, so the rows are matched to the array
            // strictly in order.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            started[i] = started(menu, screens[i]);
        }
        // 限价卖出: the order page's sell; 历史查询: the history orders and deals
        assertEquals(1, started[1].getIntExtra("screenId", 0));
        // Opening the started intent shows ThreeTradeEntrust as the page fragment.
        assertTrue(page(open(ThreeTradeFragmentActivity.class, started[1])) instanceof ThreeTradeEntrust);
        assertEquals("历史查询", started[6].getStringExtra("name_Mark"));
        assertTrue(page(open(ThreeTradeTabFragmentActivity.class, started[6])) instanceof ThreeTradeTableFragment);
    }

    @Test
    public void transferMenuRowsOpenTheirOrderPages() throws Exception {
        OrderTransferMenu menu = open(OrderTransferMenu.class, new Intent());
        ListView list = menu.findViewById(R.id.TradeMenu_ListView);
        // Of the six rows, rows 1, 2 and 5 are clicked here; they pass screenId 3, 4 and 7.
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent fixedSell = started(menu, ThreeTradeFragmentActivity.class);
        assertEquals(3, fixedSell.getIntExtra("screenId", 0));
        // The fixed-price sell row also passes id_Mark 11146 alongside screenId 3.
        assertEquals(11146, fixedSell.getIntExtra("id_Mark", 0));
        assertTrue(page(open(ThreeTradeFragmentActivity.class, fixedSell)) instanceof ThreeTradeEntrust);

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // Row 2 starts OrderConfirmEntrust rather than ThreeTradeFragmentActivity, yet its page is
        // still ThreeTradeEntrust.
        Intent confirmBuy = started(menu, OrderConfirmEntrust.class);
        assertEquals(4, confirmBuy.getIntExtra("screenId", 0));
        assertTrue(page(open(OrderConfirmEntrust.class, confirmBuy)) instanceof ThreeTradeEntrust);
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        assertEquals(7, started(menu, OrderWithEachOtherEntrust.class).getIntExtra("screenId", 0));
    }

    @Test
    public void quotesOfACodeOpenTheConfirmOrder() throws Exception {
        ThreeMarketTableNew quotes = quotesScreen();
        EditText code = quotes.findViewById(R.id.InputCodeEdt);
        // A five-digit code is refused with a message and fills no rows. The six-digit code that
        // follows is queried and fills two rows.
        code.setText("43000");
        quotes.findViewById(R.id.InputCodeBtn).performClick();
        says(quotes, "股票代码必须为6位");
        code.setText("430001");
        quotes.findViewById(R.id.InputCodeBtn).performClick();
        TableLayoutGroup table = rows((TableLayoutGroup) quotes.findViewById(R.id.entrustable_tableLayout), 2);
        // a buy quote (type 81) is confirmed by a sell, screen 5, at its price and quantity
        ((ListView) table.getChildAt(2)).performItemClick(null, 0, 0);
        // confirm() answers the dialog. Only after that does the screen start OrderConfirmEntrust
        // carrying the quote's code, price and quantity.
        confirm(quotes);
        Intent order = started(quotes, OrderConfirmEntrust.class);
        assertEquals(5, order.getIntExtra("screenId", 0));
        assertEquals("430001", order.getStringExtra("scode"));
        assertEquals("5.30", order.getStringExtra("sPrice"));
        assertEquals("10000", order.getStringExtra("snum"));
        // The opened order page's second form child (index 1) shows the price that arrived in
        // sPrice.
        assertEquals("5.30", ((EditText) ((android.view.ViewGroup) page(open(OrderConfirmEntrust.class, order)).getView()).getChildAt(1)).getText().toString());
    }

    @Test
    public void quotesAreQueriedAgainWhileTheScreenStaysOpen() throws Exception {
        ThreeMarketTableNew quotes = quotesScreen();
        ((EditText) quotes.findViewById(R.id.InputCodeEdt)).setText("430001");
        quotes.findViewById(R.id.InputCodeBtn).performClick();
        rows((TableLayoutGroup) quotes.findViewById(R.id.entrustable_tableLayout), 2);
        // The first row's value under key 1347 starts at 10000. The wait below expects it to
        // become 9000.
        assertEquals("10000", quotes.getRowData(0).get("1347"));
        // a sell of 1000 confirms S001's buy quote: after the refresh interval (12 s) the screen shows 9000 left
        Activity order = submit(open(OrderTransferMenu.class, new Intent()), 3, "430001", "5.30", "1000", "S001");
        confirm(order);
        says(order, "委托已提交，合同号：N0004");
        // Waits up to 20 s, which is longer than the 12 s refresh interval. getRowData(0) is
        // checked for null before it is read.
        assertTrue(Stand.until(() -> quotes.getRowData(0) != null && "9000".equals(quotes.getRowData(0).get("1347")), 20000));
    }

    /** The order page of the transfer menu's row: the fields filled in order (code, price, quantity, seat, agreement no.) and submitted. */
    private static Activity submit(OrderTransferMenu menu, int row, String... fields) throws Exception {
        ListView list = menu.findViewById(R.id.TradeMenu_ListView);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // getNextStartedActivity takes the menu's latest started intent. Its component class is
        // then opened, so one helper serves every row, whichever screen that row starts.
        Intent intent = Shadows.shadowOf(menu).getNextStartedActivity();
        Activity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        android.view.ViewGroup form = (android.view.ViewGroup) page(screen).getView();
        // Fields are set by child index, so the form's first children must be EditTexts in the
        // listed order. Passing fewer fields leaves the remaining inputs as they were.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.getChildAt(i)).setText(fields[i]);
        }
        // The form's last child is taken to be the submit button.
        form.getChildAt(form.getChildCount() - 1).performClick();
        return screen;
    }

    @Test
    public void eachTransferOrderIsAcceptedAndListed() throws Exception {
        OrderTransferMenu menu = open(OrderTransferMenu.class, new Intent());
        // 定价买入/卖出 stay open; 成交确认 takes the other side's quote from its seat, 互报成交确认 the agreed deal
        String[][] orders = {{"430001", "5.00", "1000"}, {"830002", "13.00", "500"}, {"430001", "5.10", "1000", "S002"},
                {"430001", "5.30", "1000", "S001"}, {"430001", "5.25", "2000", "S010", "A0001"}, {"830002", "12.60", "300", "S011", "A0002"}};
        // Row i submits orders[i] and expects contract N000(4+i): row 0 gives N0004, and row 5
        // gives N0009.
        for (int row = 0; row < orders.length; row++) {
            Activity screen = submit(menu, row, orders[row]);
            confirm(screen);
            says(screen, "委托已提交，合同号：N000" + (4 + row));
        }
        ThreeTradeTabFragmentActivity today = open(ThreeTradeTabFragmentActivity.class, new Intent().putExtra("name_Mark", "当日查询"));
        // After the six orders, the first query tab holds 8 rows, which is the query test's 2 plus
        // all six. The second tab goes from that test's 1 row to 5: the four confirmation orders
        // add rows there, while the two fixed-price orders stay open.
        rows(today, 8);
        today.onTabChecked(null, 1, true);
        rows(today, 5);
    }

    @Test
    public void transferOrderWithoutItsAgreementIsRefused() throws Exception {
        OrderTransferMenu menu = open(OrderTransferMenu.class, new Intent());
        // Without the fifth field (the agreement number), the page refuses with a message before
        // any confirm dialog appears.
        says(submit(menu, 4, "430001", "5.25", "2000", "S010"), "请输入对方席位和约定号");
        // With the same seat S010 but agreement A0002, where eachTransferOrderIsAcceptedAndListed
        // pairs S010 with A0001, the request reaches the stand and is refused.
        Activity screen = submit(menu, 4, "430001", "5.25", "2000", "S010", "A0002");
        confirm(screen);
        says(screen, "约定号、对方席位或成交要素不符");
    }

    @Test
    public void queryTabsListOrdersDealsEnquiriesAndAllotments() throws Exception {
        ThreeTradeTabFragmentActivity today = open(ThreeTradeTabFragmentActivity.class, new Intent().putExtra("name_Mark", "当日查询"));
        // values[7] of the first row of the day's orders holds the contract number N0001.
        assertEquals("N0001", rows(today, 2).getDataModel().get(0).values[7]);
        today.onTabChecked(null, 1, true);
        assertEquals("三板制造", rows(today, 1).getDataModel().get(0).values[0]);

        ThreeTradeTabFragmentActivity enquiries = open(ThreeTradeTabFragmentActivity.class,
                new Intent().putExtra("name_Mark", "询价结果").putExtra("mark_type", 0x1005));
        rows(enquiries, 1);
        // 历史询价 takes the same function (22078) over the last week
        enquiries.onTabChecked(null, 1, true);
        rows(enquiries, 2);

        ThreeTradeTabFragmentActivity allotments = open(ThreeTradeTabFragmentActivity.class,
                new Intent().putExtra("name_Mark", "中签查询").putExtra("mark_type", 0x1006));
        rows(allotments, 0);
        allotments.onTabChecked(null, 1, true);
        // Switching to tab 1 of the allotment page gives one row, whose values[4] is 1000.
        assertEquals("1000", rows(allotments, 1).getDataModel().get(0).values[4]);
    }

    @Test
    public void queryPageSendsNoCancelOnOpening() throws Exception {
        ThreeTradeTabFragmentActivity today = open(ThreeTradeTabFragmentActivity.class, new Intent().putExtra("name_Mark", "当日查询"));
        rows(today, 2);
        // no order was handed to the page: it sends no cancel (12602), whose refusal would show
        assertFalse(Stand.until(() -> TradeStand.shownMessage(today) != null, 2000));
    }

    @Test
    public void openOrderIsCancelledFromTheTablePageAndRefusedOnAnother() throws Exception {
        // One intent opens both pages: the cancel page, with id_Mark 12600 and mark_type 1.
        Intent open = new Intent().putExtra("name_Mark", "撤单").putExtra("id_Mark", 12600).putExtra("mark_type", 1);
        ThreeTradeFragmentActivity first = open(ThreeTradeFragmentActivity.class, open);
        ThreeTradeFragmentActivity second = open(ThreeTradeFragmentActivity.class, open);
        // The second page's table is kept as it loaded, still listing the order that the first
        // page is about to cancel.
        TableLayoutGroup stale = rows(second, 1);
        // no order was handed to the pages through the trade parameters: they sent no cancel of their own
        assertNull(TradeStand.shownMessage(first));
        ((ListView) rows(first, 1).getChildAt(2)).performItemClick(null, 0, 0);
        confirm(first);
        // After the cancel succeeds, the first page reloads and is expected to show no rows.
        says(first, "撤单成功，委托编号：N0001");
        rows(first, 0);
        ((ListView) stale.getChildAt(2)).performItemClick(null, 0, 0);
        confirm(second);
        // The second page still offers the cancelled order from its old row, and the stand refuses
        // the repeat cancel.
        says(second, "该委托已撤，不能撤单");
    }

    @Test
    public void capitalCardsAndHoldingsOpenTheOrderPage() throws Exception {
        NewThreeMarketCaptialHoldActivity screen = open(NewThreeMarketCaptialHoldActivity.class, new Intent());
        com.android.dazhihui.ui.widget.flip.ViewFlow cards = screen.findViewById(R.id.xc_viewpage);
        // the CNY card (11104, currency 0): cash 100000.00 and the stock holdings' value
        assertTrue(Stand.until(() -> "116100.00".equals(((android.widget.TextView) cards.getAdapter().getView(0, null, cards).findViewById(R.id.capital_text)).getText().toString()), 10000));
        // Card 1 is built from the same adapter; its available text is 2000.00.
        assertEquals("2000.00", ((android.widget.TextView) cards.getAdapter().getView(1, null, cards).findViewById(R.id.avaliable_text)).getText().toString());
        // the holdings (22032) in the table; a row's quick menu opens the third-board order page
        TableLayoutGroup holdings = rows((TableLayoutGroup) screen.findViewById(R.id.ll_old_table), 2);
        assertEquals("430001", holdings.getDataModel().get(0).code);
        ((ListView) holdings.getChildAt(2)).performItemClick(null, 0, 0);
        // Idles the main looper so that the row click's popup menu is showing before Robolectric's
        // latest popup is fetched.
        ShadowLooper.idleMainLooper();
        android.widget.PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_sell).performClick();
        Intent sell = started(screen, ThreeTradeFragmentActivity.class);
        // The sell intent carries mark_type 9 together with the held code and its account.
        assertEquals(9, sell.getIntExtra("mark_type", 0));
        assertEquals("430001", sell.getStringExtra("scode"));
        assertEquals("0900000001", sell.getStringExtra("saccount"));
        // a limit sell from the third-board account stays open
        Activity order = open(ThreeTradeFragmentActivity.class, sell);
        android.view.ViewGroup form = (android.view.ViewGroup) page(order).getView();
        ((EditText) form.getChildAt(1)).setText("5.50");
        ((EditText) form.getChildAt(2)).setText("100");
        // As in submit(), the form's last child is the submit button.
        form.getChildAt(form.getChildCount() - 1).performClick();
        confirm(order);
        says(order, "委托已提交，合同号：N0004");
    }

    private static android.support.v7.widget.RecyclerView.ViewHolder newShare(Fragment tab, int position) throws Exception {
        android.support.v7.widget.RecyclerView list = tab.getView().findViewById(R.id.rv);
        // Waits until the adapter exists and has more than position items. It then creates and
        // binds a holder straight from the adapter, so the row's click listener and text can be
        // used without the list laying out its children.
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position, 10000));
        android.support.v7.widget.RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(row, position);
        return row;
    }

    @Test
    public void sharePurchaseShowsTheCashAndSubscribesANewShare() throws Exception {
        ThreeTradeSharePurchase screen = open(ThreeTradeSharePurchase.class, new Intent());
        android.widget.TextView funds = screen.findViewById(R.id.tvFunds);
        // Polls until the funds text shows 95000.00.
        assertTrue(Stand.until(() -> "95000.00".equals(funds.getText().toString()), 10000));
        // 申购: the share open to subscription opens its form
        newShare(screen.getCurrentFragment(), 0).itemView.performClick();
        ThreeTradeIPOPurchase purchase = open(ThreeTradeIPOPurchase.class, started(screen, ThreeTradeIPOPurchase.class));
        assertEquals("申购", ((DzhHeader) purchase.findViewById(R.id.mainmenu_upbar)).getTitleObj().title);
        EditText quantity = purchase.findViewById(R.id.amount_et);
        quantity.setText("30000");
        purchase.findViewById(R.id.submit_btn).performClick();
        // 30000 exceeds the 20000 cap, so the form refuses it; 10000 is then accepted as SG103.
        says(purchase, "数量应大于0且不超过20000");
        quantity.setText("10000");
        purchase.findViewById(R.id.submit_btn).performClick();
        says(purchase, "提交成功，委托编号：SG103");

        // 询价: an enquiry shows among the day's enquiries
        ((android.support.v4.view.ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(1);
        // Idles the main looper after the tab switch so getCurrentFragment returns the enquiry
        // tab's fragment.
        ShadowLooper.idleMainLooper();
        newShare(screen.getCurrentFragment(), 0).itemView.performClick();
        ThreeTradeIPOPurchase enquiry = open(ThreeTradeIPOPurchase.class, started(screen, ThreeTradeIPOPurchase.class));
        assertEquals("询价", ((DzhHeader) enquiry.findViewById(R.id.mainmenu_upbar)).getTitleObj().title);
        ((EditText) enquiry.findViewById(R.id.amount_et)).setText("5000");
        enquiry.findViewById(R.id.submit_btn).performClick();
        says(enquiry, "提交成功，委托编号：XJ104");
        ((android.support.v4.view.ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ((ListView) screen.getCurrentFragment().getView()).performItemClick(null, 0, 0);
        // 询价结果: the day's enquiries, the data file's and this one
        rows(open(ThreeTradeTabFragmentActivity.class, started(screen, ThreeTradeTabFragmentActivity.class)), 2);

        screen.findViewById(R.id.llOneKeyPurchase).performClick();
        // The one-key purchase button opens ThreeTradeIPOBatchPurchase, which is checked through
        // its first tab.
        ThreeTradeIPOBatchPurchase batch = open(ThreeTradeIPOBatchPurchase.class, started(screen, ThreeTradeIPOBatchPurchase.class));
        // its first tab: the share open to enquiry
        assertTrue(((android.widget.TextView) newShare(batch.getCurrentFragment(), 0).itemView).getText().toString().startsWith("三板制造(830002)"));
    }
}
