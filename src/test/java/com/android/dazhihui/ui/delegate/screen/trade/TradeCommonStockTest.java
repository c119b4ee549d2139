/*
 * Tests TradeCommonStock's five tabs, using a QuoteServer for stock lookups (its address is set
 * through DispatchStand) and a logged-in TradeStand for orders. The static helpers form the order
 * path that other test classes also call: open builds the screen for a type, enterCode waits for
 * the lookup, order fills and confirms the form and returns the answer notice, and table waits for
 * query rows. Lookups, dialogs and replies arrive asynchronously, so every helper polls with
 * Stand.until for up to 10000 ms and idles the main looper while it waits. The tests cover limit
 * and market buys, cancelling, sell quantities, input checks, the holding cards' quick menu and a
 * warrant buy.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.testing.TradeStand.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeEntrustMain;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Hashtable;

import stubs.quote.QuoteServer;

/** The stock trade screen's five tabs, opened as the trade menu opens them (extra "type" 0-4). */
@RunWith(RobolectricTestRunner.class)
public class TradeCommonStockTest {
    private TradeStand stand;
    private QuoteServer quote;

    @Before
    public void start() throws Exception {
        // The port the server listens on is read back with getPort, and DispatchStand is pointed
        // at that address before the trade stand logs in.
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        // the normal order form (a test before may have left the large font on)
        com.android.dazhihui.util.AppConfig.getInstance().setFontSizeMode(com.android.dazhihui.ui.screen.FontSizeMode.NORMAL);
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        // The trade stand is stopped first and the quote server last, the reverse of the order
        // they were started in.
        stand.stop();
        quote.stop();
    }

    /**
     * Each call builds a fresh activity and idles the looper so the tab fragment, tagged with its
     * type, exists when tab looks it up.
     */
    static TradeCommonStock open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class);
        intent.putExtra("type", type);
        TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static Fragment tab(TradeCommonStock screen, int type) {
        return screen.getSupportFragmentManager().findFragmentByTag("" + type);
    }

    /** Types the code into the order form and waits for the stock's name and a price. */
    public static void enterCode(TradeCommonStock screen, String code) throws Exception {
        TradeStockFuzzyQueryView query = screen.findViewById(R.id.tradestock_fuzzyquery);
        String before = query.getStockName(); // another stock's name until the new one's lookup answers
        query.getmEtCode().setText(code);
        android.widget.EditText price = screen.findViewById(R.id.et_price);
        // The wait requires a non-empty name that differs from the earlier one, and a filled
        // price. Entering the code that is already shown never changes the name, so that wait
        // times out and the assertion fails.
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return query.getStockName().length() > 0 && !query.getStockName().equals(before) && price.getText().length() > 0;
        }, 10000));
    }

    /** The text of the dialog the screen shows, once it shows one (with text, when withText); null if none comes. */
    static String dialogText(android.app.Activity screen, boolean withText) throws Exception {
        final String[] text = {null};
        Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            android.app.Fragment d = screen.getFragmentManager().findFragmentByTag("");
            if (d instanceof BaseDialog && ((BaseDialog) d).getDialog() != null) {
                TextView content = ((BaseDialog) d).getDialog().findViewById(R.id.content);
                text[0] = content == null ? "" : content.getText().toString();
                return !withText || text[0].length() > 0;
            }
            return false;
        }, 10000);
        return text[0];
    }

    /** The text of the notice the screen shows next. */
    public static String notice(android.app.Activity screen) throws Exception {
        // Asks for text, so the helper waits past an empty dialog until one with content appears.
        return dialogText(screen, true);
    }

    /** Focuses the field (as a tap does) and types the text into it. */
    static void type(TradeCommonStock screen, int id, String text) {
        android.widget.EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
        ShadowLooper.idleMainLooper();
    }

    /** Fills price and quantity and confirms the order; the notice that answers it. */
    public static String order(TradeCommonStock screen, String price, String count) throws Exception {
        if (price != null) {
            type(screen, R.id.et_price, price);
        }
        type(screen, R.id.et_num, count);
        screen.findViewById(R.id.btn_entrust).performClick();
        dialogText(screen, false);
        confirm(screen);
        return notice(screen);
    }

    /** The rows of the query table of the tab's TradeQueryFragment, once it has some. */
    static TableLayoutGroup table(Fragment page) throws Exception {
        TableLayoutGroup table = page.getView().findViewById(R.id.tableLayout);
        Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return !table.getDataModel().isEmpty();
        }, 10000);
        return table;
    }

    @Test
    public void limitBuyAtTheLastPriceIsFilledAndJoinsTheHoldings() throws Exception {
        TradeCommonStock screen = open(0);
        enterCode(screen, "600000");
        assertEquals("浦发银行", ((TradeStockFuzzyQueryView) screen.findViewById(R.id.tradestock_fuzzyquery)).getStockName());
        // the best offer of the stock lookup (11102) is the buy price offered
        assertEquals("10.51", ((EditText) screen.findViewById(R.id.et_price)).getText().toString());
        // 601318 follows 600000, so enterCode's check for a changed name is met.
        enterCode(screen, "601318");
        assertEquals("委托请求提交成功。合同号为：300001", order(screen, "48.00", "100"));

        // the holding tab lists the new stock beside the two held before (11146)
        CapitalHoldNewFragment holdings = (CapitalHoldNewFragment) tab(open(3), 3);
        ListView positions = holdings.getView().findViewById(R.id.xc_listView);
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return positions.getAdapter().getCount() == 3;
        }, 10000));
        // 当日委托 names the order's side
        Intent today = new Intent(RuntimeEnvironment.getApplication(), TradeQueryActivity.class).putExtra("id_Mark", 11134);
        TradeQueryActivity orders = Robolectric.buildActivity(TradeQueryActivity.class, today).setup().get();
        // values[2] of the first row of the day's orders holds the side, 买入.
        assertEquals("买入", table(orders.getSupportFragmentManager().getFragments().get(0)).getDataModel().get(0).values[2]);
    }

    @Test
    public void limitBuyBelowTheLastPriceStaysOpenUntilCancelled() throws Exception {
        TradeCommonStock screen = open(0);
        enterCode(screen, "600000");
        // 10.40 is below the offered price of 10.51 seen above, so the order is not filled and
        // stays open; the cancel tab (type 2) lists it as its only row.
        assertEquals("委托请求提交成功。合同号为：300001", order(screen, "10.40", "200"));

        TradeCommonStock cancelTab = open(2);
        TableLayoutGroup open = table(tab(cancelTab, 2));
        assertEquals(1, open.getDataModel().size());
        // The last child of the TableLayoutGroup is taken as the ListView holding its rows;
        // clicking row 0 brings up the cancel confirmation.
        ListView rows = (ListView) open.getChildAt(open.getChildCount() - 1);
        rows.performItemClick(null, 0, 0);
        dialogText(cancelTab, false);
        confirm(cancelTab);
        assertEquals("撤单请求已提交", notice(cancelTab));
        // the held cash is freed: the day's open orders are empty again
        TableLayoutGroup after = table(tab(open(2), 2));
        assertEquals(0, after.getDataModel().size());
    }

    @Test
    public void marketBuyIsFilledAtTheLastPrice() throws Exception {
        TradeCommonStock screen = open(0);
        enterCode(screen, "600000");
        Button orderType = screen.findViewById(R.id.btnTradeType);
        // One click switches the order type to 市, so order is called with a null price.
        orderType.performClick();
        assertEquals("市", orderType.getText().toString());
        assertEquals("委托请求提交成功。合同号为：300001", order(screen, null, "100"));
    }

    @Test
    public void sellOffersTheHoldingsAvailableQuantity() throws Exception {
        TradeCommonStock screen = open(1);
        enterCode(screen, "600000");
        TextView available = screen.findViewById(R.id.tv_ava_num);
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return available.getText().toString().contains("1000");
        }, 10000));
        // With 1000 shares available, btnAll fills the quantity with 1000 and btnFour fills it
        // with 200.
        screen.findViewById(R.id.btnAll).performClick();
        assertEquals("1000", ((EditText) screen.findViewById(R.id.et_num)).getText().toString());
        screen.findViewById(R.id.btnFour).performClick();
        assertEquals("200", ((EditText) screen.findViewById(R.id.et_num)).getText().toString());
    }

    @Test
    public void ordersWithoutCodeOrQuantityAreRefused() throws Exception {
        TradeCommonStock screen = open(0);
        screen.findViewById(R.id.btn_entrust).performClick();
        // The toast text starts with two full-width spaces, and the comparison is exact.
        assertEquals("　　股票代码、价格、数量都必须填写。", ShadowToast.getTextOfLatestToast());
        enterCode(screen, "600000");
        // A quantity of 0 passes the screen's empty-field check and is refused by the notice that
        // answers the order.
        assertEquals("委托数量必须为100股的整数倍", order(screen, "10.50", "0"));
    }

    /** The list's own adapter (the pull-to-refresh list wraps it with its loading rows). */
    static android.widget.ListAdapter wrapped(ListView list) {
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void holdingCardQuickMenuOpensTheBuyFormWithItsCode() throws Exception {
        TradeCommonStock screen = open(3);
        // the header's card/list button shows the holdings as cards
        screen.header.findViewWithTag(3).performClick();
        ListView cards = ((com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView)
                tab(screen, 3).getView().findViewById(R.id.cardlist_listview)).getRefreshableView();
        assertEquals(android.view.View.VISIBLE, tab(screen, 3).getView().findViewById(R.id.cardlist_listview).getVisibility());
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return cards.getAdapter() != null && wrapped(cards).getCount() == 2;
        }, 10000));
        // a card opens its quick menu; 买入 takes its code to the buy tab
        android.widget.ListAdapter adapter = wrapped(cards);
        // The card is built, clicked, and then built again from the adapter, so the second view is
        // the one that shows the quick menu whose 买入 is clicked.
        android.view.View card = adapter.getView(0, null, cards);
        card.performClick();
        android.view.View opened = adapter.getView(0, null, cards);
        opened.findViewById(R.id.tv_buy).performClick();
        ShadowLooper.idleMainLooper();
        TradeStockFuzzyQueryView query = screen.findViewById(R.id.tradestock_fuzzyquery);
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return "600000".equals(query.getmEtCode().getText().toString());
        }, 10000));
    }

    @Test
    public void warrantRowBuysAWarrantOnTheBuyTab() throws Exception {
        // The warrant screen is reached through TradeChecklistMenuTest's helpers. Its first row
        // starts TradeCommonStock, which is then built from that intent.
        Warrant warrant = TradeScreens.open(Warrant.class, TradeChecklistMenuTest.tap(TradeChecklistMenuTest.open(0), "权证业务"));
        ListView rows = warrant.findViewById(R.id.FundMenu_ListView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent buy = TradeScreens.started(warrant, TradeCommonStock.class);
        TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, buy).setup().get();
        enterCode(screen, "580999");
        assertEquals("浦发认购权证", ((TradeStockFuzzyQueryView) screen.findViewById(R.id.tradestock_fuzzyquery)).getStockName());
        assertEquals("委托请求提交成功。合同号为：300001", order(screen, "1.25", "1000"));
    }

    @Test
    public void eachTypeOpensItsTab() throws Exception {
        // Types 0 and 1 both give TradeEntrustMain; types 2, 3 and 4 each give a different
        // fragment, each found under its own type as tag.
        assertTrue(tab(open(0), 0) instanceof TradeEntrustMain);
        assertTrue(tab(open(1), 1) instanceof TradeEntrustMain);
        assertTrue(tab(open(2), 2) instanceof TradeQueryFragment);
        assertTrue(tab(open(3), 3) instanceof CapitalHoldNewFragment);
        assertTrue(tab(open(4), 4) instanceof TradeQueryMenu);
    }
}
