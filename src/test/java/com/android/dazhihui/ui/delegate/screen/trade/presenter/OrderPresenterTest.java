/*
 * Tests OrderPresenter's requests against the trade server that TradeStand runs and logs in for
 * each test. Screen implements the view contract by adding each callback's argument to a list.
 * await() takes the oldest entry and fails unless it is of the asked type, so answers are read in
 * the order they came. Each test calls one presenter method and awaits the bean or ResponseResult
 * it expects. The later tests check how a filled or open order changes the holding and the buying
 * power, read back with queryMaxVolume and buyStock.
 */
package com.android.dazhihui.ui.delegate.screen.trade.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.response.ResponseResult;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.trade.contract.OrderContract;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.Bean11146_12130;
import com.android.dazhihui.ui.model.trade.Bean22010;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The order screen's requests (OrderPresenter) against the stand-in trade server. */
@RunWith(RobolectricTestRunner.class)
public class OrderPresenterTest {
    private TradeStand stand;

    /** The screen side of the orders, as GeneralEntrust implements it: every answer is kept. */
    private static final class Screen implements OrderContract.OrderView {
        /**
         * Answers are queued in arrival order. An unexpected answer, such as a refusal where a
         * bean was wanted, stays at the front and fails the next type check.
         */
        final List<Object> answers = new ArrayList<>();

        /**
         * Recorded as a plain string, so it takes a place in the queue just like a shown message.
         */
        @Override public void onLoadComplete() { answers.add("complete"); }
        @Override public void onStockInfo(Bean11102 bean) { answers.add(bean); }
        @Override public void onBuyResult(Bean11110 bean) { answers.add(bean); }
        @Override public void onAvailableInfo(Bean11146_12130 bean) { answers.add(bean); }
        @Override public void onEntrustDetail(Bean22010 bean) { answers.add(bean); }
        @Override public void onHistoryDetail(Bean22028 bean) { answers.add(bean); }
        @Override public void onEntrustDone(EntrustBean bean) { answers.add(bean); }
        @Override public void onRequestReady(ResponseResult config) { answers.add(config); }
        @Override public void onAvailableLoaded(Bean11146_12130 bean) { answers.add(bean); }
        @Override public void onCancelReady(ResponseResult config) { answers.add(config); }
        @Override public void onEntrustParamsReady(ResponseResult config) { answers.add(config); }
        @Override public void onDetailParamsReady(ResponseResult config) { answers.add(config); }
        /**
         * Loading toggles and resource-id messages are not recorded, so they never shift the
         * queue.
         */
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void displayDialog(String message) { answers.add(message); }
        @Override public void showMsg(String message) { answers.add(message); }
        @Override public void showMsg(int resId) { }

        <T> T await(Class<T> type) throws InterruptedException {
            assertTrue(Stand.until(() -> !answers.isEmpty(), 10000));
            Object first = answers.remove(0);
            // The failure text shows the answer that actually came, for example a ResponseResult
            // refusal in place of a bean.
            assertTrue("answer was " + first, type.isInstance(first));
            return type.cast(first);
        }
    }

    private Screen screen;
    private OrderPresenter presenter;

    @Before
    public void logIn() throws Exception {
        stand = new TradeStand();
        stand.login("10001", "111111");
        screen = new Screen();
        presenter = new OrderPresenter();
        presenter.setModel(screen);
    }

    @After
    public void stop() {
        presenter.detach();
        stand.stop();
    }

    /** A limit order as GeneralEntrust sends it (11116): direction, market, account, board, code, quantity, price. */
    private EntrustBean order(String direction, String market, String account, String code, String qty, String price) throws InterruptedException {
        // The board is sent empty. The reply is awaited as an EntrustBean, so a refused order
        // fails here rather than passing silently.
        presenter.sendOrder(11116, direction, market, account, "", code, qty, price, null, null, null, null);
        return screen.await(EntrustBean.class);
    }

    private Bean11146_12130 holding(String account, String code) throws InterruptedException {
        // The reply to queryMaxVolume comes back through onAvailableInfo or onAvailableLoaded,
        // both as Bean11146_12130.
        presenter.queryMaxVolume(account, code);
        return screen.await(Bean11146_12130.class);
    }

    @Test
    public void stockLookupGivesNameMarketAndLimits() throws Exception {
        presenter.queryStock("", "600519");
        Bean11102 bean = screen.await(Bean11102.class);
        assertEquals("贵州茅台", bean.getStr1037());
        assertEquals("1", bean.getStr1021());
        // Per the test's name, 1172 and 1173 carry the stock's daily limits, upper then lower.
        assertEquals("1639.00", bean.getStr1172());
        assertEquals("1341.00", bean.getStr1173());
    }

    @Test
    public void maximumBuyIsWholeLotsOfTheAvailableCash() throws Exception {
        // 95000.00 available at 1500.00 a share: 63 shares, no whole lot; at 10.50: 9000 shares
        presenter.buyStock("1", "A100000001", "", "600519", "1500.00", null);
        assertEquals("0", screen.await(Bean11110.class).getStr1061());
        presenter.buyStock("1", "A100000001", "", "600000", "10.50", null);
        // 95000.00 / 10.50 is about 9047 shares, rounded down to whole lots to give 9000.
        assertEquals("9000", screen.await(Bean11110.class).getStr1061());
    }

    @Test
    public void filledBuyAddsToTheHoldingAndTakesTheCash() throws Exception {
        EntrustBean done = order("0", "1", "A100000001", "600000", "1000", "10.60");
        // The order number the server gives this filled buy.
        assertEquals("300001", done.getStr1042());
        Bean11146_12130 h = holding("A100000001", "600000");
        assertEquals("2000", h.getDataHolder().getString(0, "1060"));
        assertEquals("2000", h.getStr1061());
        // 10.50 a share was paid (the last price): 95000.00 - 10500.00 left to buy with
        presenter.buyStock("1", "A100000001", "", "600000", "10.50", null);
        // 84500.00 / 10.50 is about 8047 shares, which becomes 8000 in whole lots.
        assertEquals("8000", screen.await(Bean11110.class).getStr1061());
    }

    @Test
    public void openSellHoldsTheSharesItOffers() throws Exception {
        // 11.50 is above the last price (11.20): the sell stays open and holds 300 of the 500 shares
        order("1", "2", "0100000001", "000001", "300", "11.50");
        // 500 held minus the 300 offered leaves 200 that can still be sold.
        assertEquals("200", holding("0100000001", "000001").getStr1061());
        // Lists every holding of the login rather than one stock's. The second row still shows all
        // 500 shares, because the open sell only lowered what can be sold.
        presenter.queryAvailable(false);
        Bean11146_12130 all = screen.await(Bean11146_12130.class);
        assertEquals(2, all.getDataHolder().getRowCount());
        assertEquals("500", all.getDataHolder().getString(1, "1060"));
    }

    @Test
    public void sellingMoreThanHeldIsRefusedWithTheServersMessage() throws Exception {
        presenter.sendOrder(11116, "1", "1", "A100000001", "", "600000", "5000", "10.50", null, null, null, null);
        ResponseResult refused = screen.await(ResponseResult.class);
        // A refusal comes back as a ResponseResult with code 3 and the server's own text, instead
        // of an EntrustBean.
        assertEquals(3, refused.getCode());
        assertEquals("可卖数量不足", refused.getMessage());
    }

    @Test
    public void priceOutsideTheDailyLimitsIsRefused() throws Exception {
        presenter.sendOrder(11116, "0", "1", "A100000001", "", "600000", "100", "11.50", null, null, null, null);
        // 11.50 lies outside 600000's daily limits, so the buy is refused before any cash or
        // holding changes.
        assertEquals("委托价格超出涨跌停范围", screen.await(ResponseResult.class).getMessage());
    }

    @Test
    public void orderUnitOfTheStock() throws Exception {
        presenter.queryHistory("1", "600000");
        Bean22028 unit = screen.await(Bean22028.class);
        // 600000 is ordered in 股, with field 1123 at 0.
        assertEquals("股", unit.getStr6203());
        assertEquals("0", unit.getStr1123());
    }
}
