/*
 * Runs MinChartDataManager against a local QuoteServer on a free port, with the app's dispatch
 * address pointed at it by DispatchStand, and checks what the manager writes into the StockVo it
 * was started with. Each test starts the manager, waits up to ten seconds for the listener's first
 * call, stops it, and then reads the stock's minute rows, current data, price limits and latest
 * price. The listener records its first argument in the shared updates list, which the wait polls.
 */
package com.android.dazhihui.ui.delegate.view.minchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.StockVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.quote.QuoteServer;

/** The order screen's intraday chart data: minute data (2942) and the day's detail (2940) polled from the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MinChartDataManagerTest {
    private QuoteServer quote;
    /**
     * Filled by the listener and polled by Stand.until; JUnit makes a fresh test instance per
     * test, so it starts empty each time.
     */
    private final List<Boolean> updates = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the server bind any free port, and getPort gives the one it took, so the
        // dispatch address below always matches.
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
    }

    @After
    public void stop() {
        quote.stop();
    }

    @Test
    public void theMinutesAndTheDetailOfTheStockReachTheListener() throws Exception {
        StockVo stock = new StockVo("浦发银行", "SH600000", 1, false);
        // The previous close 1012 fits the detail checks below: 1113 and 911 are 1012 raised and
        // lowered by a tenth and rounded, and 0.89% is (1021 - 1012) / 1012 rounded to two places.
        stock.setCp(1012);
        MinChartDataManager manager = new MinChartDataManager((first, vo) -> {
            assertTrue(vo == stock);
            updates.add(first);
        });
        manager.start(stock);
        // Waits until the listener has fired once or 10000 ms pass; stopping only after that keeps
        // the data from being cut off.
        assertTrue(Stand.until(() -> !updates.isEmpty(), 10000));
        manager.stop();
        // The first update the listener sees carries TRUE as its first flag.
        assertEquals(Boolean.TRUE, updates.get(0));

        // 09:30 to 15:00 of the MIN line: 241 points; the price of a minute without a trade repeats the one before
        assertEquals(241, stock.getMinTotalPoint());
        assertEquals(241, stock.getMinLength());
        int[][] rows = stock.getMinData();
        assertEquals(930, rows[0][0]);
        assertEquals(1015, rows[0][1]);
        assertEquals(1019, rows[3][1]);
        assertEquals(3100, rows[1][3]);
        // Index 240 is the last of the 241 points, so this is the price at 15:00.
        assertEquals(1021, stock.getCurrentData()[240]);
        // the detail: limits of the previous close, and the latest price as shown
        assertEquals(1113, stock.getmUp());
        assertEquals(911, stock.getmDp());
        assertEquals("10.21", stock.getCurrentValue());
        assertEquals("0.89%", stock.getZf());
    }

    @Test
    public void aFundsLatestPriceKeepsItsThreeDecimals() throws Exception {
        StockVo fund = new StockVo("银华深证100", "SZ161812", 11, false);
        fund.setCp(1018);
        // With three decimals set, the latest price is shown with three places, trailing zero
        // kept.
        fund.setmDecimalLen(3);
        MinChartDataManager manager = new MinChartDataManager((first, vo) -> updates.add(first));
        manager.start(fund);
        assertTrue(Stand.until(() -> !updates.isEmpty(), 10000));
        manager.stop();
        assertEquals("1.020", fund.getCurrentValue());
    }
}
