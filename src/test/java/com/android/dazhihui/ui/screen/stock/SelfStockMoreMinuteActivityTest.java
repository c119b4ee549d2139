/*
 * Tests the screen that shows one minute chart per self-selected stock, with a QuoteServer made
 * the only dispatched host. Setup empties the self-stock list and adds two codes so the grid's
 * order and size are known. open() builds the activity and advances the main looper past the
 * widgets' start delay, and every test calls it, because teardown uses the controller it stores.
 * Teardown destroys the activity before stopping the server, because the charts keep polling while
 * the screen is shown. The tests check quote text, the switch to day bars, and the intents that a
 * tap on a cell starts, including the option list for SH510050.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;

import java.time.Duration;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.quote.QuoteServer;

/** "多股同列": a minute chart per self stock, quotes and charts from the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelfStockMoreMinuteActivityTest {
    private QuoteServer quote;
    /**
     * Set by open() and used by stop(), so each test must call open() before teardown runs.
     */
    private org.robolectric.android.controller.ActivityController<SelfStockMoreMinuteActivity> controller;

    @Before
    public void start() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        // Stocks left over from earlier state would add grid cells and break the count of two and
        // the cell order.
        clearSelfStocks();
        // newest first: the grid shows SH600000, then SZ000001
        SelfSelectedStockManager.getInstance().addSelfStock("SZ000001", "平安银行");
        SelfSelectedStockManager.getInstance().addSelfStock("SH600000", "浦发银行");
    }

    @After
    public void stop() {
        // the charts poll until the screen is left
        controller.pause().stop().destroy();
        // Cleared again so the self stocks of this test, including SH510050, do not reach the next
        // test.
        clearSelfStocks();
        quote.stop();
    }

    private static void clearSelfStocks() {
        // The vector is copied before the loop because each removeSelfStock call changes the list
        // being walked.
        for (String code : new Vector<>(SelfSelectedStockManager.getInstance().getSelfStockCodeVector())) {
            SelfSelectedStockManager.getInstance().removeSelfStock(code);
        }
    }

    private SelfStockMoreMinuteActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfStockMoreMinuteActivity.class);
        // setup() runs the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(SelfStockMoreMinuteActivity.class, intent).setup();
        SelfStockMoreMinuteActivity screen = controller.get();
        // the widgets start 200 ms after the screen shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return screen;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSelfStockGetsItsQuoteAndChart() throws Exception {
        SelfStockMoreMinuteActivity screen = open();
        GridView grid = (GridView) screen.findViewById(R.id.mgrid_view);
        // One cell for each of the two self stocks.
        assertEquals(2, grid.getChildCount());
        View first = grid.getChildAt(0);
        // The quote arrives asynchronously; 10.21 is the server's latest price for SH600000.
        assertTrue(Stand.until(() -> text(first, R.id.zxj_tv).length() > 0, 10000));
        assertEquals("浦发银行", text(first, R.id.name));
        assertEquals("10.21", text(first, R.id.zxj_tv));
        // The code cell shows the code without its SZ market prefix.
        assertEquals("000001", text(grid.getChildAt(1), R.id.code));

        // the day tab turns every chart into day bars
        screen.findViewById(R.id.tab_kline_day_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.tab_kline_day).isSelected());
        Object widget = first.findViewById(R.id.minute_widget);
        // minuteMode is a private field of the widget, read by reflection; false means it now
        // draws day bars.
        assertEquals(false, (boolean) ReflectionHelpers.getField(widget, "minuteMode"));
    }

    @Test
    public void tappingAChartOpensTheStockWithTheWholeList() {
        SelfStockMoreMinuteActivity screen = open();
        GridView grid = (GridView) screen.findViewById(R.id.mgrid_view);
        // Position 1 is SZ000001, the older of the two stocks.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.dazhihui.ui.screen.stock.StockChartScreen", next.getComponent().getClassName());
        assertEquals("SZ000001", ((StockVo) next.getParcelableExtra("stock_vo")).getCode());
        // stock_index matches the tapped position, and stock_list carries both grid stocks so the
        // chart screen can move between them.
        assertEquals(1, next.getIntExtra("stock_index", -1));
        assertEquals(2, next.getParcelableArrayListExtra("stock_list").size());
    }

    @Test
    public void the50EtfOpensItsOptionList() throws Exception {
        // Added after the setup stocks, so it is the newest and sits in cell 0, which the tap
        // below targets.
        SelfSelectedStockManager.getInstance().addSelfStock("SH510050", "50ETF");
        SelfStockMoreMinuteActivity screen = open();
        GridView grid = (GridView) screen.findViewById(R.id.mgrid_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OptionListNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("上证50ETF期权", next.getStringExtra("BUNDLE_OPTION_TITLE"));
        // the list of the SH option market (20296), ranked by change
        org.robolectric.android.controller.ActivityController<OptionListNewActivity> options = Robolectric.buildActivity(OptionListNewActivity.class, next).setup();
        try {
            // Reuses MarketListScreenActivityTest's helpers to reach the list page and to wait
            // until SH10007003 is listed.
            assertTrue(Stand.until(() -> MarketListScreenActivityTest.lists(MarketListScreenActivityTest.page(options.get()), "SH10007003"), 10000));
            assertEquals(4, MarketListScreenActivityTest.page(options.get()).getStocks().size());
            // With the list ranked by change, the first row's name comes from the server's option
            // data.
            assertEquals("50ETF购12月2700", MarketListScreenActivityTest.page(options.get()).getStocks().get(0).getName());
            assertTrue(com.android.dazhihui.testing.MainScreens.texts(options.get().findViewById(R.id.tablelayout_title)).contains("上证期权"));
        } finally {
            options.pause().stop().destroy();
        }
    }
}
