/*
 * Tests the trade menu's business rows and its 日日盈 button. A customer logs into a TradeStand,
 * MainScreen's trade tab is opened, a row is tapped, and the tabbed screen it opened is driven. A
 * StubHttpServer is started and installed as proxy before the trade stand is created, and
 * OtcState.status is cleared so that state from an earlier test does not decide whether the OTC
 * market opens. Helpers are used in order: openRow to reach a screen, page to switch tab and wait
 * for an exact row count, tapRow to open a row's form, and send to submit an amount and check the
 * notice.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.testing.TradeScreens.says;
import static com.android.dazhihui.testing.TradeScreens.started;
import static com.android.dazhihui.testing.TradeScreens.tapSectionRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bondbusiness.BondBusinessTabActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRMenu;
import com.android.dazhihui.ui.delegate.screen.financial.FinancialMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcEntrust;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcState;
import com.android.dazhihui.ui.delegate.screen.tenderoffer.TenderOfferEntrust;
import com.android.dazhihui.ui.delegate.screen.tenderoffer.TenderOfferMenu;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import stubs.http.StubHttpServer;

/** The trade menu's business rows (要约收购, 场外市场, 理财产品, 债券业务, CDR交易) and its 日日盈 button against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TradeMenuBusinessTest {
    private StubHttpServer http;
    private TradeStand trade;

    @Before
    public void start() throws Exception {
        // The server is started and set as proxy before TradeStand is built, so requests from the
        // screens reach it.
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        trade = new TradeStand();
        // status is static and outlives a test, so it is reset for every test.
        OtcState.status = null;
    }

    @After
    public void stop() {
        // Shutdown runs in the reverse order of start.
        trade.stop();
        http.stop();
    }

    /** Logs the customer in, opens the trade tab and taps the menu's row; the screen it opened. */
    private <T extends Activity> T openRow(String account, String password, String label, Class<T> screen) throws Exception {
        trade.login(account, password);
        MainScreen main = MainScreens.open();
        Intent next = tapSectionRow(main, TradeScreens.openTradeTab(main).getView(), label);
        return TradeScreens.open(screen, next != null ? next : TradeScreens.nextStarted(main));
    }

    /** The table of the tab host's page at index, once it shows count rows. */
    private static TableLayoutGroup page(TradeTabBaseActivity host, int index, int count) throws Exception {
        ((ViewPager) host.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(index);
        ShadowLooper.idleMainLooper();
        TableLayoutGroup table = host.getCurrentFragment().getView().findViewById(R.id.tableLayout);
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return table.getDataModel().size() == count;
        }, 10000));
        return table;
    }

    /** Taps the table's row; the screen it opened. */
    private static <T extends Activity> T tapRow(Activity host, TableLayoutGroup table, int row, Class<T> screen) {
        ((ListView) table.getChildAt(2)).performItemClick(null, row, 0);
        return TradeScreens.open(screen, started(host, screen));
    }

    /** Enters the amount into the one-request form and sends it; the notice it shows. */
    private static void send(Activity form, String amount, String notice) throws Exception {
        ((EditText) form.findViewById(R.id.amount_et)).setText(amount);
        form.findViewById(R.id.submit_btn).performClick();
        says(form, notice);
    }

    @Test
    public void tenderOfferAcceptedIsListedAndWithdrawnInPart() throws Exception {
        TenderOfferMenu menu = openRow("10001", "111111", "要约收购", TenderOfferMenu.class);
        // the offer for 600000, of which 1000 shares are held
        TableLayoutGroup offers = page(menu, 0, 1);
        assertEquals("1000", offers.getDataModel().get(0).values[3]);
        TenderOfferEntrust accept = tapRow(menu, offers, 0, TenderOfferEntrust.class);
        assertEquals("浦发银行要约(706001)", ((TextView) accept.findViewById(R.id.product_tv)).getText().toString());
        send(accept, "600", "提交成功，委托编号：700001");
        // Page 2 lists the declarations made, the first being 预受要约.
        assertEquals("预受要约", page(menu, 2, 1).getDataModel().get(0).values[3]);

        // Page 1 lists the 600 shares accepted. Withdrawing 200 adds a second record, 解除预受, on
        // page 2 and leaves 400 on page 1.
        TenderOfferEntrust withdraw = tapRow(menu, page(menu, 1, 1), 0, TenderOfferEntrust.class);
        send(withdraw, "200", "提交成功，委托编号：700002");
        assertEquals("解除预受", page(menu, 2, 2).getDataModel().get(1).values[3]);
        assertEquals("400", page(menu, 1, 1).getDataModel().get(0).values[3]);
    }

    @Test
    public void tenderOfferRefusesMoreThanHeldOrDeclared() throws Exception {
        TenderOfferMenu menu = openRow("10001", "111111", "要约收购", TenderOfferMenu.class);
        TenderOfferEntrust accept = tapRow(menu, page(menu, 0, 1), 0, TenderOfferEntrust.class);
        // 1001 is one share more than the 1000 held. After 100 are accepted, withdrawing 101 is
        // one share more than was declared.
        send(accept, "1001", "可预受数量不足");
        send(accept, "100", "提交成功，委托编号：700001");
        TenderOfferEntrust withdraw = tapRow(menu, page(menu, 1, 1), 0, TenderOfferEntrust.class);
        send(withdraw, "101", "解除数量超过已预受数量");
    }

    @Test
    public void otcMarketOfAnOtcAccountSellsAProductThenHoldsIt() throws Exception {
        // 12376 (1026 = 6) says the account is open: the OTC market opens
        OtcMenu menu = openRow("10001", "111111", "场外市场", OtcMenu.class);
        // Row 1 of the two products on page 0 is SA0002.
        OtcEntrust order = tapRow(menu, page(menu, 0, 2), 1, OtcEntrust.class);
        assertEquals("示例集合资管计划(SA0002)", ((TextView) order.findViewById(R.id.product_tv)).getText().toString());
        // 5000 is below the product's 10000.00 minimum, and 10520 is accepted.
        send(order, "5000", "低于产品起购金额10000.00");
        send(order, "10520", "提交成功，委托编号：800001");
        // 10520 at NAV 1.0520: 10000 shares more than the 20000 held
        assertEquals("30000.00", page(menu, 1, 1).getDataModel().get(0).values[2]);
        // Page 2 lists one record for the purchase just made.
        assertEquals(1, page(menu, 2, 1).getDataModel().size());
        OtcEntrust redeem = tapRow(menu, page(menu, 1, 1), 0, OtcEntrust.class);
        // 30000.01 is one cent more than the 30000.00 shares now held.
        send(redeem, "30000.01", "可赎回份额不足");
    }

    @Test
    public void otcMarketWithoutAnOtcAccountSignsItsAgreementThenOpensAsTheBookOfFundsLists() throws Exception {
        trade.login("10002", "222222");
        MainScreen main = MainScreens.open();
        View root = TradeScreens.openTradeTab(main).getView();
        // For 10002 the row opens no screen directly; the stand shows an empty message, and
        // confirming it starts CashBaoQuirys.
        assertNull(tapSectionRow(main, root, "场外市场"));
        assertTrue(Stand.until(() -> "".equals(TradeStand.shownMessage(main)), 10000));
        TradeStand.confirm(main);
        // the agreement whose state 12376 (1026 = 6) reads; once signed, 场外市场 opens
        CashBaoQuirys agreements = TradeScreens.open(CashBaoQuirys.class, started(main, CashBaoQuirys.class));
        assertEquals("未签署", TradeScreens.agreements(agreements, 1).getDataModel().get(0).values[1]);
        TradeScreens.signRow(agreements, 0, "场外市场业务协议签署成功");
        // Once the agreement is signed, the row still returns null, but the screen started next is
        // OtcMenu.
        assertNull(tapSectionRow(main, root, "场外市场"));
        assertEquals(OtcMenu.class.getName(), TradeScreens.nextStarted(main).getComponent().getClassName());
        // 资金分配承诺书 (str1026 6) lists that agreement, not the 定增 receipts
        Intent book = TradeChecklistMenuTest.tap(TradeChecklistMenuTest.open(0), "资金分配承诺书");
        TableLayoutGroup table = TradeScreens.agreements(TradeScreens.open(FundsCommitment.class, book), 1);
        // The row's values are the agreement name, its state and its code.
        assertEquals(Arrays.asList("场外市场业务协议", "已签署", "OT0001"), Arrays.asList(table.getDataModel().get(0).values));
    }

    @Test
    public void wealthProductsAreListed() throws Exception {
        FinancialMenu menu = openRow("10001", "111111", "理财产品", FinancialMenu.class);
        // Both products are listed on page 0 in this order.
        TableLayoutGroup products = page(menu, 0, 2);
        assertEquals("天天理财A", products.getDataModel().get(0).values[0]);
        assertEquals("稳健理财90天", products.getDataModel().get(1).values[0]);
    }

    @Test
    public void wealthProductsHeldListNoOtcProduct() throws Exception {
        // 10001 holds the OTC product SA0002 and buys the wealth product 天天理财A
        FinancialMenu menu = openRow("10001", "111111", "理财产品", FinancialMenu.class);
        // Inside FinancialMenu, row 0 opens OtcEntrust. The purchase then appears on page 1 (name
        // in column 0) and page 2 (name in column 1).
        send(tapRow(menu, page(menu, 0, 2), 0, OtcEntrust.class), "1000", "提交成功，委托编号：800001");
        assertEquals("天天理财A", page(menu, 1, 1).getDataModel().get(0).values[0]);
        assertEquals("天天理财A", page(menu, 2, 1).getDataModel().get(0).values[1]);
    }

    @Test
    public void bondIsBoughtFromTheBondTabsAndListedThere() throws Exception {
        BondBusinessTabActivity bonds = openRow("10001", "111111", "债券业务", BondBusinessTabActivity.class);
        // The bond row opens the stock trade screen with type 0, the buy tab.
        TradeCommonStock buy = tapRow(bonds, page(bonds, 0, 1), 0, TradeCommonStock.class);
        assertEquals(0, buy.getIntent().getIntExtra("type", -1));
        // the bond's lookup (11102) fills the form
        EditText price = buy.findViewById(R.id.et_price);
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return price.getText().length() > 0;
        }, 10000));
        assertEquals("22国债01", ((com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView) buy.findViewById(R.id.tradestock_fuzzyquery)).getStockName());
        // The order is sent with TradeCommonStockTest's helper, and the bond then appears on page
        // 2 of the bond tabs.
        assertEquals("委托请求提交成功。合同号为：300001", TradeCommonStockTest.order(buy, "100.50", "100"));
        assertEquals("22国债01", page(bonds, 2, 1).getDataModel().get(0).values[0]);
    }

    @Test
    public void cdrRowListsTheDepositaryReceipts() throws Exception {
        CDRMenu menu = openRow("10001", "111111", "CDR交易", CDRMenu.class);
        // The whole first row of page 1 is compared as one string built by Arrays.toString.
        assertEquals("[九号公司CDR, 689009, 45.00, Ninebot Limited, 10]", java.util.Arrays.toString(page(menu, 1, 1).getDataModel().get(0).values));
    }

    /** Opens the trade tab of the customer logged in, waits for the notice it shows after the login, taps 日日盈; the screen it opened. */
    private <T extends Activity> T openDailyEarning(String notice, Class<T> screen) throws Exception {
        MainScreen main = MainScreens.open();
        View root = TradeScreens.openTradeTab(main).getView();
        // told after the login steps' check (22036), which the button waits for
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(main)).startsWith(notice), 10000));
        root.findViewById(R.id.btn_tty).performClick();
        return TradeScreens.open(screen, TradeScreens.nextStarted(main));
    }

    @Test
    public void dailyEarningShowsTheFiguresOfACustomerWhoJoined() throws Exception {
        trade.login("10001", "111111");
        // 10001's notice starts with 往期科技, and because this customer has joined, the button opens
        // the figures screen.
        DailyEarning earning = openDailyEarning("往期科技", DailyEarning.class);
        TableLayoutGroup table = TradeScreens.page(earning).getView().findViewById(R.id.tableLayout);
        assertTrue(Stand.until(() -> table.getDataModel().size() == 1, 10000));
        assertEquals("[日日盈, 30000.00, 1.73, 256.40, 2.10]", java.util.Arrays.toString(table.getDataModel().get(0).values));
    }

    @Test
    public void dailyEarningIsJoinedOnceThenShowsItsFigures() throws Exception {
        trade.login("10002", "222222");
        // 10002 has not joined, so the button opens the joining form.
        DailyEarningsCanYu join = openDailyEarning("您的风险测评", DailyEarningsCanYu.class);
        TextView product = join.findViewById(R.id.product_tv);
        assertTrue(Stand.until(() -> "日日盈(DE0001)".equals(product.getText().toString()), 10000));
        join.findViewById(R.id.submit_btn).performClick();
        says(join, "日日盈参与成功");
        TradeStand.confirm(join);
        started(join, DailyEarning.class);

        // The form is opened again with the same intent. Submitting once more is refused because
        // the customer has already joined.
        DailyEarningsCanYu again = TradeScreens.open(DailyEarningsCanYu.class, join.getIntent());
        assertTrue(Stand.until(() -> ((TextView) again.findViewById(R.id.product_tv)).getText().length() > 0, 10000));
        again.findViewById(R.id.submit_btn).performClick();
        says(again, "您已参与日日盈，无需重复参与");
    }
}
