package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.util.StockNavigator;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.quote.QuoteServer;

import static org.robolectric.Shadows.shadowOf;

/** The stock detail screen as StockNavigator.openStock opens it, against the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StockChartScreenTest {
    private QuoteServer quote;
    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @Before
    public void start() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
    }

    @After
    public void stop() {
        // the charts poll until their screen is left
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        quote.stop();
    }

    private <T extends android.app.Activity> ActivityController<T> show(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** The intent StockNavigator.openStock starts for the stock. */
    private static Intent openStockIntent(String name, String code) {
        Context app = RuntimeEnvironment.getApplication();
        Vector<StockVo> list = new Vector<>();
        list.add(new StockVo(name, code, 1, false));
        StockNavigator.openStock(app, list, 0, new Bundle());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(StockChartScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStockQuoteAndChartsAndJoinsTheBrowsedStocks() throws Exception {
        Intent intent = openStockIntent("浦发银行", "SH600000");
        ActivityController<StockChartScreen> controller = Robolectric.buildActivity(StockChartScreen.class, intent).setup();
        StockChartScreen screen = controller.get();
        assertTrue(Stand.until(() -> text(screen, R.id.zxj_tv).length() > 0, 10000));
        assertEquals("浦发银行", text(screen, R.id.name));
        assertEquals("10.21", text(screen, R.id.zxj_tv));
        assertEquals("SH600000", SelfSelectedStockManager.getInstance().getBrowseStockCodeVector().get(0));

        StockChartContainer chart = screen.getChartFragment().getStockChartContainer();
        screen.findViewById(R.id.stock_chart_tab_kline).performClick();
        assertEquals(StockChartContainer.ChartType.KLINE_CHART, chart.getSwitchType());
        screen.findViewById(R.id.stock_chart_tab_more).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stock_chart_more).getVisibility());
        // an A share's "more" is a page of its own: back leaves the screen
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        controller.pause();
        controller.stop().destroy();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("screen_duration", Context.MODE_PRIVATE)
                .getLong("SCREEN_STOCKCHART", -1) >= 0);
    }

    @Test
    public void backFromMoreOfAnotherSecurityReturnsToTheMinuteChart() {
        Intent intent = openStockIntent("腾讯控股", "HK00700");
        StockChartScreen screen = show(StockChartScreen.class, intent).get();
        StockChartContainer chart = screen.getChartFragment().getStockChartContainer();
        screen.findViewById(R.id.stock_chart_tab_more).performClick();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(StockChartContainer.ChartType.MIN_CHART, chart.getSwitchType());
    }

    @Test
    public void aBrowsedStockIsOfferedByTheSearchScreen() throws Exception {
        Intent intent = openStockIntent("中国平安", "SH601318");
        show(StockChartScreen.class, intent);
        SearchStockScreen search = show(SearchStockScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchStockScreen.class)).get();
        android.widget.ListView list = (android.widget.ListView) search.findViewById(R.id.searchstock_listview);
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        assertEquals("SH601318", ((com.android.dazhihui.ui.model.stock.SearchStockVo.SearchItem) list.getAdapter().getItem(0)).ucode);
    }
}
