/*
 * Tests StockChartScreen and its chart widgets against a QuoteServer that setup makes the only
 * dispatched host. openStockIntent lets StockNavigator.openStock start the screen from the
 * application and takes the intent Robolectric recorded. Activities built through show() are kept
 * in opened and torn down in stop() before the server stops, because charts poll while shown. Most
 * tests wait with Stand.until for quote data, idle the main looper, then lay out and draw the
 * decor view on a 720 by 3000 bitmap so the chart views get sizes. Values are then checked against
 * the server's data.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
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
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.widget.stockchart.FiveDayChartContainer;
import com.android.dazhihui.ui.widget.stockchart.KChartContainer;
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

/** The stock detail screen and its chart views as StockNavigator.openStock opens it (a market row, a search result), against the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StockChartScreenTest {
    private QuoteServer quote;
    /**
     * Every controller built through show(), so stop() can end each one's polling; an activity
     * built directly is not in this list.
     */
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
            // Pause, stop and destroy follow the lifecycle order.
            controller.pause().stop().destroy();
        }
        quote.stop();
    }

    private <T extends android.app.Activity> ActivityController<T> show(Class<T> cls, Intent intent) {
        // setup() drives the activity through create, start, resume and visible before it is
        // recorded.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** The intent StockNavigator.openStock starts for the stock. */
    private static Intent openStockIntent(String name, String code, int type) {
        Context app = RuntimeEnvironment.getApplication();
        Vector<StockVo> list = new Vector<>();
        // The type argument is the security type the caller passes: the tests use 1 for stocks and
        // 0 for the index.
        list.add(new StockVo(name, code, type, false));
        StockNavigator.openStock(app, list, 0, new Bundle());
        // openStock starts the activity from the application context, so the intent is queued on
        // the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(StockChartScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStockQuoteAndChartsAndJoinsTheBrowsedStocks() throws Exception {
        Intent intent = openStockIntent("浦发银行", "SH600000", 1);
        // Built directly rather than through show(), because the test ends this activity itself
        // and then checks what it stored.
        ActivityController<StockChartScreen> controller = Robolectric.buildActivity(StockChartScreen.class, intent).setup();
        StockChartScreen screen = controller.get();
        assertTrue(Stand.until(() -> text(screen, R.id.zxj_tv).length() > 0, 10000));
        assertEquals("浦发银行", text(screen, R.id.name));
        assertEquals("10.21", text(screen, R.id.zxj_tv));
        // Index 0 of the browse vector holds the code of the stock opened last.
        assertEquals("SH600000", SelfSelectedStockManager.getInstance().getBrowseStockCodeVector().get(0));

        StockChartContainer chart = screen.getChartFragment().getStockChartContainer();
        screen.findViewById(R.id.stock_chart_tab_kline).performClick();
        // The kline tab switches the shared container rather than opening a new view.
        assertEquals(StockChartContainer.ChartType.KLINE_CHART, chart.getSwitchType());
        screen.findViewById(R.id.stock_chart_tab_more).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stock_chart_more).getVisibility());
        // an A share's "more" is a page of its own: back leaves the screen
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // After teardown the screen_duration preferences must hold a SCREEN_STOCKCHART value; -1
        // is the default passed in, so the check fails if nothing was stored.
        controller.pause();
        controller.stop().destroy();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("screen_duration", Context.MODE_PRIVATE)
                .getLong("SCREEN_STOCKCHART", -1) >= 0);
    }

    @Test
    public void backFromMoreOfAnotherSecurityReturnsToTheMinuteChart() {
        Intent intent = openStockIntent("腾讯控股", "HK00700", 1);
        // An HK code, so the more tab here is shown inside the chart rather than as a page of its
        // own.
        StockChartScreen screen = show(StockChartScreen.class, intent).get();
        StockChartContainer chart = screen.getChartFragment().getStockChartContainer();
        screen.findViewById(R.id.stock_chart_tab_more).performClick();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(StockChartContainer.ChartType.MIN_CHART, chart.getSwitchType());
    }

    @Test
    public void aBrowsedStockIsOfferedByTheSearchScreen() throws Exception {
        Intent intent = openStockIntent("中国平安", "SH601318", 1);
        // Opening the chart adds SH601318 to the browsed stocks, which the search screen lists
        // first before any query is typed.
        show(StockChartScreen.class, intent);
        SearchStockScreen search = show(SearchStockScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchStockScreen.class)).get();
        android.widget.ListView list = (android.widget.ListView) search.findViewById(R.id.searchstock_listview);
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        assertEquals("SH601318", ((com.android.dazhihui.ui.model.stock.SearchStockVo.SearchItem) list.getAdapter().getItem(0)).ucode);
    }

    private static StockChartContainer chart(StockChartScreen screen) {
        return screen.getChartFragment().getStockChartContainer();
    }

    @Test
    public void fiveDayChartShowsTheLastFiveDaysAndTheCursorMinute() throws Exception {
        StockChartScreen screen = show(StockChartScreen.class, openStockIntent("浦发银行", "SH600000", 1)).get();
        // Waiting for the server's price 10.21 makes sure the quote has arrived before the
        // five-day tab is opened.
        assertTrue(Stand.until(() -> "10.21".equals(chart(screen).getDataModel().getCurrentValue()), 10000));
        screen.findViewById(R.id.stock_chart_tab_five).performClick();
        StockVo stock = chart(screen).getDataModel();
        // Five-day data is requested when the tab opens and arrives later.
        assertTrue(Stand.until(() -> stock.getHasFiveDayData(), 10000));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FiveDayChartContainer fiveDay = chart(screen).getFiveDayChart();
        assertEquals(View.VISIBLE, fiveDay.getVisibility());
        // the four MINDAY days, then today (the trading day after the last K-line bar)
        int[] dates = new int[5];
        for (int i = 0; i < 5; i++) {
            dates[i] = stock.getFiveDayDatas()[i].dateTime;
        }
        // The last entry is the trading day after the newest K-line bar, and the four before it
        // come from MINDAY.
        assertArrayEquals(new int[]{20261210, 20261211, 20261214, 20261215, 20261216}, dates);
        assertEquals(1005, stock.getFiveCp());
        // Prices are ints in hundredths: 1012 is a close of 10.12 and 1005 is 10.05.
        assertEquals(1012, stock.getFiveDayDatas()[4].closePrice);
        // range: symmetric about the close before the five days, to the farthest price or average
        assertEquals(1005 + 17, fiveDay.getFiveDayChartMaxShowPrice());
        assertEquals(1005 - 17, fiveDay.getFiveDayChartMinShowPrice());

        // drawn on a phone-sized screen, then long-pressed
        View decor = screen.getWindow().getDecorView();
        com.android.dazhihui.testing.MainScreens.layout(decor);
        // Drawing gives the chart views sizes, which the long press and the cursor need.
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 3000, android.graphics.Bitmap.Config.ARGB_8888)));
        fiveDay.getTreadPriceView().performLongClick();
        assertTrue(fiveDay.isMoveViewVisible());
        // Puts the cursor on minute 30 of the first of the five days, which reads 10:00 below.
        fiveDay.setCursorPosition(0, 30);
        // The detail view is reached through the first child of each nested group in the five-day
        // container.
        String[] texts = ((com.android.dazhihui.ui.widget.stockchart.MinChartLandDetailView) ((android.view.ViewGroup)
                ((android.view.ViewGroup) ((android.view.ViewGroup) fiveDay.getChildAt(0)).getChildAt(0))).getChildAt(0)).getDetailTexts();
        assertEquals("12-10 10:00", texts[0]);
        assertEquals("现 10.09", texts[2]);
        // (1009 - 1005) / 1005 = 0.398 %, shown rounded as 0.40%.
        assertEquals("幅 0.40%", texts[3]);
        assertEquals("量3600", texts[4]);
    }

    @Test
    public void aLongPressOnTheFiveDayVolumeShowsTheCursor() throws Exception {
        StockChartScreen screen = show(StockChartScreen.class, openStockIntent("浦发银行", "SH600000", 1)).get();
        assertTrue(Stand.until(() -> "10.21".equals(chart(screen).getDataModel().getCurrentValue()), 10000));
        screen.findViewById(R.id.stock_chart_tab_five).performClick();
        assertTrue(Stand.until(() -> chart(screen).getDataModel().getHasFiveDayData(), 10000));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FiveDayChartContainer fiveDay = chart(screen).getFiveDayChart();
        View decor = screen.getWindow().getDecorView();
        com.android.dazhihui.testing.MainScreens.layout(decor);
        // Long-pressing the volume view, not the price view, must also show the cursor.
        fiveDay.getTradeVolumnView().performLongClick();
        assertTrue(fiveDay.isMoveViewVisible());
        // drawn before a minute is picked
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 3000, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void landscapeBarSwitchesChartsAndTheSelfStock() throws Exception {
        // The land qualifier makes Robolectric use landscape resources, which show the bottom
        // control bar.
        RuntimeEnvironment.setQualifiers("+land");
        StockChartScreen screen = show(StockChartScreen.class, openStockIntent("平安银行", "SZ000001", 1)).get();
        StockChartContainer chart = chart(screen);
        assertEquals(View.VISIBLE, chart.getLandView().getVisibility());
        screen.findViewById(R.id.ctrl_bottom_weeksLine).performClick();
        assertEquals(StockChartContainer.ChartType.KLINE_CHART, chart.getSwitchType());
        assertEquals(8, chart.getKLinePeriod());
        // the weeks' range statistics in the landscape panel
        assertTrue(Stand.until(() -> chart.getDataModel().getKData() != null, 10000));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        KChartContainer k = chart.getKChartContainer();
        // STATS mode makes the panel at child 5 show range figures once it is drawn.
        k.setDisplayModel(KChartContainer.DisplayMode.STATS);
        View decor = screen.getWindow().getDecorView();
        com.android.dazhihui.testing.MainScreens.layout(decor);
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 3000, android.graphics.Bitmap.Config.ARGB_8888)));
        int[][] weeks = chart.getDataModel().getKData();
        assertEquals(View.VISIBLE, k.getChildAt(5).getVisibility());
        // Column 4 of a K-line row is the close, so value 3 is the close of the newest week with
        // two decimals.
        assertEquals(com.android.dazhihui.ui.widget.stockchart.ChartFormat.formatValue(weeks[weeks.length - 1][4], 2),
                ((String[]) field(k.getChildAt(5), "values"))[3]);
        // Back to normal mode before the minute-period selector is used.
        k.setDisplayModel(KChartContainer.DisplayMode.NORMAL);
        // the minute-period selector: five-minute bars of today's minutes
        screen.findViewById(R.id.ctrl_bottom_fenzhong_layout).performClick();
        // Item 1 of the selector's dialog is the five-minute period, which changes the period and
        // the label.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, chart.getKLinePeriod());
        assertEquals("5分", ((TextView) screen.findViewById(R.id.ctrl_bottom_fenzhong)).getText().toString());
        // The five-minute bars are built from today's minutes, giving 49 of them.
        assertTrue(Stand.until(() -> chart.getDataModel().getKData() != null && chart.getDataModel().getKData().length == 49, 10000));
        assertEquals(12160934, chart.getDataModel().getKData()[0][0]);
        screen.findViewById(R.id.ctrl_bottom_5day).performClick();
        assertEquals(StockChartContainer.ChartType.FIVE_DAY_CHART, chart.getSwitchType());
        assertTrue(Stand.until(() -> chart.getDataModel().getHasFiveDayData(), 10000));
        // Index 3 of the five days is the same day as in the portrait five-day test.
        assertEquals(20261215, chart.getDataModel().getFiveDayDatas()[3].dateTime);
        screen.findViewById(R.id.ctrl_bottom_minute).performClick();
        assertEquals(StockChartContainer.ChartType.MIN_CHART, chart.getSwitchType());

        TextView self = (TextView) screen.findViewById(R.id.ctrl_bottom_add_selfstock);
        // The starting state is read rather than assumed, and two clicks bring it back to that
        // state.
        boolean before = SelfGroupManager.getInstance().containsStock("SZ000001");
        self.performClick();
        assertEquals(!before, SelfGroupManager.getInstance().containsStock("SZ000001"));
        // The label names the next action: after an add it reads -自选.
        assertEquals(before ? "+自选" : "-自选", self.getText().toString());
        self.performClick();
        assertEquals(before, SelfGroupManager.getInstance().containsStock("SZ000001"));
    }

    @Test
    public void fastDealOpensTheOrderFormAtItsTabAfterTheLoginOfANormalAccount() throws Exception {
        // TradeStand serves the trade login and is stopped in the finally block even when an
        // assertion fails.
        com.android.dazhihui.testing.TradeStand stand = new com.android.dazhihui.testing.TradeStand();
        try {
            StockChartScreen screen = show(StockChartScreen.class, openStockIntent("浦发银行", "SH600000", 1)).get();
            screen.findViewById(R.id.stock_chart_fast_deal_button).performClick();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.fastdeal_menu_layout).getVisibility());
            // logged out, 卖出 asks for the login of a normal account (not the credit one)
            screen.findViewById(R.id.fastmenu_sell).performClick();
            // The login screen is built from the intent so its title can show the normal-account
            // login.
            TradeLoginJz login = show(TradeLoginJz.class, shadowOf(screen).getNextStartedActivity()).get();
            assertEquals("登录客户号", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
            // Logs the account in, so the next trade button opens the order form rather than the
            // login.
            stand.login("10001", "111111");
            screen.findViewById(R.id.fast_gototrade_id).performClick();
            TradeCommonStock form = show(TradeCommonStock.class, shadowOf(screen).getNextStartedActivity()).get();
            // 去交易: the buy tab, the stock's code in its order form
            assertEquals(View.VISIBLE, form.findViewById(R.id.vBuy).getVisibility());
            TextView code = ((com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView) form.findViewById(R.id.tradestock_fuzzyquery)).getmEtCode();
            // The code field is filled after the form starts; idling the looper on each check runs
            // the posted work that fills it.
            assertTrue(Stand.until(() -> { shadowOf(android.os.Looper.getMainLooper()).idle(); return "600000".equals(code.getText().toString()); }, 10000));
        } finally {
            stand.stop();
        }
    }

    @Test
    public void anHkStockShowsItsStripAndGetsTheLevel2OfferInPlaceOfTheFastDealMenu() throws Exception {
        // security type 1, as the quote server gives HK stocks: the market is the code's
        StockChartScreen hk = show(StockChartScreen.class, openStockIntent("腾讯控股", "HK00700", 1)).get();
        StockVo stock = chart(hk).getDataModel();
        // Waits for the 2939 data and a non-zero opening price, which the drawn strip needs.
        assertTrue(Stand.until(() -> stock.getmData2939() != null && stock.getmOp() != 0, 10000));
        // DrawnTexts.of renders the view at 720 by 3000 and joins the drawn texts with bars, which
        // the contains checks below match.
        String drawn = com.android.dazhihui.testing.DrawnTexts.of(hk.getWindow().getDecorView(), 720, 3000);
        // the HK labels, the day's prices; 振幅 780 / 38240 = 2.0397 % rounded
        assertTrue(drawn, drawn.contains("|最高|388.80|最低|381.00|今开|383.00|昨收|382.40|均价|386.20|振幅|2.04%|"));
        hk.findViewById(R.id.stock_chart_fast_deal_button).performClick();
        assertEquals(View.VISIBLE, hk.findViewById(R.id.fastmenu_hk_limit_text).getVisibility());
        // For an HK stock the limit offer takes the fast-deal menu's place, and the menu stays
        // INVISIBLE.
        assertEquals(View.INVISIBLE, hk.findViewById(R.id.fastdeal_menu_layout).getVisibility());
        hk.findViewById(R.id.fastmenu_hk_limit_text).performClick();
        assertEquals(BrowserActivity.class.getName(), shadowOf(hk).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads a private field declared on the target's own class; getDeclaredField does not search
     * superclasses.
     */
    private static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void touch(View view, int action, float x, long time) {
        // The event's down time is 0 and its y is fixed at 100, so only x and the event time
        // change from call to call.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, time, action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void kLineMovesZoomsAndShowsTheCrosshairAndTheRangeStatistics() throws Exception {
        StockChartScreen screen = show(StockChartScreen.class, openStockIntent("平安银行", "SZ000001", 1)).get();
        screen.findViewById(R.id.stock_chart_tab_kline).performClick();
        StockChartContainer chart = chart(screen);
        StockVo vo = chart.getDataModel();
        assertTrue(Stand.until(() -> vo.getKData() != null, 10000));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The server sends 43 day bars for SZ000001.
        assertEquals(43, vo.getKData().length);
        View decor = screen.getWindow().getDecorView();
        com.android.dazhihui.testing.MainScreens.layout(decor);
        KChartContainer k = chart.getKChartContainer();
        // zoomed in to the widest bars: the newest bar stays on screen
        for (int i = 0; i < 20; i++) {
            k.zoomIn();
        }
        int size = k.getKLineSize();
        // The bars on screen fill the 720-pixel width: with bars 24 wide, for example, 30 are
        // shown.
        assertEquals(720 / k.getKLineWidth(), size);
        // The offset keeps the newest bar last on screen: with 30 bars shown, for example, the
        // offset is 13.
        assertEquals(43 - size, vo.getKLineOffset());
        // a slow drag of five bars to the right shows five older bars
        View content = k.getChildAt(0);
        int w = k.getKLineWidth();
        // Ten seconds between events makes this a slow drag rather than a fling; moving right by
        // five bar widths lowers the offset by 5.
        touch(content, android.view.MotionEvent.ACTION_DOWN, 400, 0);
        touch(content, android.view.MotionEvent.ACTION_MOVE, 400 + 5 * w, 10000);
        touch(content, android.view.MotionEvent.ACTION_UP, 400 + 5 * w, 20000);
        assertEquals(43 - size - 5, vo.getKLineOffset());
        k.zoomOut();
        // Zooming out keeps the rightmost bar, so offset plus size stays the same: new offset =
        // old offset + old size - new size.
        assertEquals(43 - size - 5 + size - k.getKLineSize(), vo.getKLineOffset());
        // A large move to the right stops at offset 0, the oldest bar, after which canMove(1) is
        // false.
        k.moveKLine(100);
        assertEquals(0, vo.getKLineOffset());
        assertFalse(k.canMove(1));
        // A large move to the left stops where the newest bar is last on screen.
        k.moveKLine(-100);
        assertEquals(43 - k.getKLineSize(), vo.getKLineOffset());
        assertFalse(k.canMove(-1));

        // holding the third bar on screen shows the crosshair and the bar's values
        k.setMoveLine(2.5f * k.getKLineWidth());
        assertEquals(2, k.getScreenIndex());
        int[] bar = vo.getKData()[vo.getKLineOffset() + 2];
        String[] detail = (String[]) field(k.getChildAt(3), "values");
        // The bar's date int is shown as year-month-day with dashes.
        assertEquals(String.valueOf(bar[0]).replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1-$2-$3"), detail[0]);
        assertEquals(com.android.dazhihui.ui.widget.stockchart.ChartFormat.formatValue(bar[4], 2), detail[1]);
        String drawn = com.android.dazhihui.testing.DrawnTexts.of(k.getChildAt(3), 720, 200);
        assertTrue(drawn, drawn.contains("|开盘:|" + com.android.dazhihui.ui.widget.stockchart.ChartFormat.formatValue(bar[1], 2) + "|"));
        k.resetMoveLine();
        // -1 means no bar is held.
        assertEquals(-1, k.getScreenIndex());

        // the range picker starts on the last ten bars on screen and counts them up
        for (int i = 0; i < k.getChildCount(); i++) {
            if (k.getChildAt(i) instanceof TextView && "区间统计".contentEquals(((TextView) k.getChildAt(i)).getText())) {
                k.getChildAt(i).performClick();
            }
        }
        assertEquals(KChartContainer.DisplayMode.STATS, k.getDisplayModel());
        com.android.dazhihui.testing.MainScreens.layout(decor);
        // The stats panel fills its values when drawn.
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 3000, android.graphics.Bitmap.Config.ARGB_8888)));
        String[] stats = (String[]) field(k.getChildAt(4), "values");
        int[][] kd = vo.getKData();
        // The range is the last ten bars on screen, last - 9 to last; stats[2] is compared with
        // the close of bar last - 10, just before the range.
        int last = vo.getKLineOffset() + k.getKLineSize() - 1;
        int high = 0;
        int low = Integer.MAX_VALUE;
        long closes = 0;
        long volume = 0;
        for (int i = last - 9; i <= last; i++) {
            high = Math.max(high, kd[i][2]);
            low = Math.min(low, kd[i][3]);
            closes += kd[i][4];
            volume += vo.getKVolData()[i];
        }
        assertEquals(com.android.dazhihui.ui.widget.stockchart.ChartFormat.formatValue(kd[last - 10][4], 2), stats[2]);
        assertEquals(com.android.dazhihui.ui.widget.stockchart.ChartFormat.formatValue(kd[last][4], 2), stats[3]);
        assertEquals(com.android.dazhihui.ui.widget.stockchart.ChartFormat.formatValue(high, 2), stats[6]);
        assertEquals(com.android.dazhihui.ui.widget.stockchart.ChartFormat.formatValue(low, 2), stats[7]);
        // The mean close is rounded to the nearest hundredth: a sum of 10105 over ten bars gives
        // (10105 + 5) / 10 = 1011.
        assertEquals(com.android.dazhihui.ui.widget.stockchart.ChartFormat.formatValue((int) ((closes + 5) / 10), 2), stats[8]);
        // turnover of the range: its volume against the circulating lots (2939)
        long lots = com.android.dazhihui.util.ColorUtil.decodeLong(vo.getmData2939()[6]);
        // The expected turnover passes the range volume plus the lots, and the lots, to
        // formatRatio.
        assertEquals(com.android.dazhihui.util.ColorUtil.formatRatio(volume + lots, lots), stats[9]);
        // an A share's volume in lots, as the landscape panel shows it
        String drawnStats = com.android.dazhihui.testing.DrawnTexts.of(k.getChildAt(4), 720, 200);
        // VolumeFormat.format with true writes the A share volume in lots, as the landscape panel
        // shows it.
        assertTrue(drawnStats, drawnStats.contains("|成交量|" + com.android.dazhihui.util.VolumeFormat.format(String.valueOf(volume), true) + "|"));
    }

    @Test
    public void tenSpeedSwitchIsKeptPerUserAndTellsTheScreen() throws Exception {
        StockChartScreen screen = show(StockChartScreen.class, openStockIntent("浦发银行", "SH600000", 1)).get();
        // The switch is stored under the current user's name, so the check reads that user's
        // setting.
        String user = com.android.dazhihui.UserManager.getInstance().getUserName();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.close_des).getVisibility());
        screen.findViewById(R.id.switch_iv).performClick();
        // The first tap turns the setting on, stores true and shows the open description.
        assertTrue(com.android.dazhihui.SettingsStore.getInstance().getBoolean("keyboard_ten_speed_name", user, false));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.open_des).getVisibility());
        assertEquals("已开启十档行情", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.switch_iv).performClick();
        assertFalse(com.android.dazhihui.SettingsStore.getInstance().getBoolean("keyboard_ten_speed_name", user, false));
        assertEquals("已关闭十档行情", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortThreadEventsUnderTheShanghaiIndexBeforeTheCloseOpenTheirScreens() throws Exception {
        // the clock set to a trading hour (10 o'clock local time): the list polls (from 15:00 it asks once)
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        int offset = ((10 - utcHour) % 24 + 24) % 24;
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        try {
            shortThreadEventsOpenTheirScreens();
        } finally {
            // The default zone is JVM-wide, so it is restored in the finally block whatever the
            // test's outcome.
            java.util.TimeZone.setDefault(zone);
        }
    }

    private void shortThreadEventsOpenTheirScreens() throws Exception {
        // Confirms that the changed zone really makes the app's clock read 10.
        assertEquals(10, com.android.dazhihui.util.Functions.getCurrentHour());
        // Type 0 and SH000001, the index whose screen carries the short-thread list.
        StockChartScreen screen = show(StockChartScreen.class, openStockIntent("上证指数", "SH000001", 0)).get();
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.stock_chart_short_thread);
        // header, the events, footer
        assertTrue(Stand.until(() -> { shadowOf(android.os.Looper.getMainLooper()).idle(); return list.getAdapter().getCount() == 5; }, 10000));
        // Position 0 is the header, so position 1 is the newest of the three events.
        com.android.dazhihui.ui.model.stock.ShortThreadVo newest = (com.android.dazhihui.ui.model.stock.ShortThreadVo) list.getAdapter().getItem(1);
        assertEquals("10:30", newest.time);
        assertEquals("SZ000002", newest.code);
        assertEquals(8, newest.type);
        com.android.dazhihui.testing.MainScreens.layout(screen.getWindow().getDecorView());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent stock = shadowOf(screen).getNextStartedActivity();
        assertEquals("SZ000002", ((StockVo) stock.getParcelableExtra("stock_vo")).getCode());
        // The last child is the footer, which opens the full event list.
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent more = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShortThreadListActivity.class.getName(), more.getComponent().getClassName());
        ShortThreadListActivity all = show(ShortThreadListActivity.class, more).get();
        android.widget.ListView rows = (android.widget.ListView) all.findViewById(android.R.id.list);
        // The full list shows the three events with no header or footer.
        assertTrue(Stand.until(() -> { shadowOf(android.os.Looper.getMainLooper()).idle(); return rows.getAdapter().getCount() == 3; }, 10000));
    }

    @Test
    public void shortThreadListStaysEmptyForOtherStocks() {
        StockChartScreen screen = show(StockChartScreen.class, openStockIntent("浦发银行", "SH600000", 1)).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.stock_chart_short_thread);
        // Two items are only the header and the footer: this stock gets no events.
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given string, or
     * null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void costDistributionShowsTheBarsCostsAndWithoutTheServiceOffersItsPage() throws Exception {
        // The land qualifier is set again so the landscape bar with right_layout is shown.
        RuntimeEnvironment.setQualifiers("+land");
        StockChartScreen screen = show(StockChartScreen.class, openStockIntent("浦发银行", "SH600000", 1)).get();
        StockChartContainer chart = chart(screen);
        // the minute chart's cost view: the service is not held, so its overlay leads to the page
        screen.findViewById(R.id.right_layout).performClick();
        com.android.dazhihui.ui.widget.stockchart.StockCostView minuteCost = chart.getMinChartContainer().getCostView();
        assertEquals(View.VISIBLE, minuteCost.getVisibility());
        View open = withText(minuteCost, "去开启");
        // The 去开启 button's parent is the overlay, which shows while the service is not held.
        assertEquals(View.VISIBLE, ((View) open.getParent()).getVisibility());
        open.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(com.android.dazhihui.network.ServerUrls.ZLCM_URL, page.getStringExtra("nexturl"));

        // the day K-line's: the distribution after the newest bar, from the stand-in's 3010
        screen.findViewById(R.id.ctrl_bottom_dayskLine).performClick();
        StockVo vo = chart.getDataModel();
        // Waits for the day bars and for the 3010 item of the newest day bar, which the cost view
        // draws.
        assertTrue(Stand.until(() -> vo.getKData() != null && vo.getKChart3010Item(20261215) != null, 10000));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.right_layout).performClick();
        com.android.dazhihui.ui.widget.stockchart.StockCostView kCost = chart.getKChartContainer().getCostView();
        assertEquals(View.VISIBLE, kCost.getVisibility());
        // With the 3010 data present, the K-line cost view hides the overlay.
        assertEquals(View.GONE, ((View) withText(kCost, "去开启").getParent()).getVisibility());
        assertEquals("10.09", vo.getKChart3010Item(20261215).averageCost);
        String[] figures = null;
        // Scans the cost view's first child for visible StockCostDetailsTable views; if several
        // are visible, the last one's texts are kept.
        for (int i = 0; i < ((android.view.ViewGroup) kCost.getChildAt(0)).getChildCount(); i++) {
            View table = ((android.view.ViewGroup) kCost.getChildAt(0)).getChildAt(i);
            if (table instanceof com.android.dazhihui.ui.widget.stockchart.StockCostDetailsTable && table.getVisibility() == View.VISIBLE) {
                figures = ((com.android.dazhihui.ui.widget.stockchart.StockCostDetailsTable) table).getTexts();
            }
        }
        assertEquals("平均成本 10.09", figures[0]);
        assertTrue(figures[1].startsWith("获利比例 ") && figures[1].endsWith("%"));
    }

    @Test
    public void detailStripShowsTheDayAndItsButtonTogglesTheDetailPopUp() throws Exception {
        StockChartScreen screen = show(StockChartScreen.class, openStockIntent("宁德时代", "SZ300750", 1)).get();
        StockVo stock = chart(screen).getDataModel();
        // The strip is drawn from the 2939 data and the opening price, so both must arrive first.
        assertTrue(Stand.until(() -> stock.getmData2939() != null && stock.getmOp() != 0, 10000));
        String drawn = com.android.dazhihui.testing.DrawnTexts.of(screen.getWindow().getDecorView(), 720, 3000);
        // 最高/最低: the day's range of the quote (2955), not the limits; 换手: the day's volume against the
        // circulating lots (0.4756 %, rounded); 市值: total shares (2939, in lots) at the latest price
        assertTrue(drawn, drawn.contains("|最高|201.50|最低|196.10|"));
        assertTrue(drawn, drawn.contains("|换手|0.48%|市值|8668.23亿|"));
        // getTopValue reads one labelled figure of the top strip by its label.
        assertEquals("199.00", com.android.dazhihui.util.StockChartValues.getTopValue(stock, "今开"));

        View strip = screen.findViewById(R.id.stock_chart_details);
        android.view.ViewGroup parent = (android.view.ViewGroup) strip.getParent();
        // The pop-up is the sibling laid out right after the strip in the same parent.
        com.android.dazhihui.ui.widget.stockchart.MinChartLandDetailView pop = (com.android.dazhihui.ui.widget.stockchart.MinChartLandDetailView)
                parent.getChildAt(parent.indexOfChild(strip) + 1);
        strip.performClick();
        assertEquals(View.VISIBLE, pop.getVisibility());
        String[] texts = pop.getDetailTexts();
        assertEquals("涨停 218.02", texts[2]);
        assertEquals("跌停 178.38", texts[3]);
        assertEquals("振幅 2.72%", texts[5]);
        // A second tap on the strip hides the pop-up again.
        strip.performClick();
        assertEquals(View.GONE, pop.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void abnormalPlatesMarkTheIndexLineAndATapSelectsOne() throws Exception {
        // as the plate page's 异动板块 opens it
        PlateAbnormalChangeActivity screen = show(PlateAbnormalChangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlateAbnormalChangeActivity.class)).get();
        View chart = screen.findViewById(R.id.plate_abnormal_chart);
        TextView selected = (TextView) screen.findViewById(R.id.plate_abnormal_selected);
        // drawn as the line and the moves arrive: the last marker drawn is selected first
        assertTrue(Stand.until(() -> {
            // The markers are computed while drawing, so each check lays out and redraws the
            // chart.
            chart.layout(0, 0, 720, 480);
            chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 480, android.graphics.Bitmap.Config.ARGB_8888)));
            return selected.getText().length() > 0;
        }, 10000));
        // the index line reaches 10:00: the 09:45 moves show (the first plate's marker), those of 10:30 not yet
        assertEquals("09:45  房地产板块", selected.getText().toString());
        // labelRects is a private field holding the markers' hit areas; one marker means only the
        // 09:45 time is shown so far.
        java.lang.reflect.Field rects = chart.getClass().getDeclaredField("labelRects");
        rects.setAccessible(true);
        assertEquals(1, ((java.util.List<android.graphics.RectF>) rects.get(chart)).size());

        // another plate of 09:45 chosen, a tap on the marker selects the marker's plate again
        ((com.android.dazhihui.ui.widget.stockchart.PlateAbnormalChangeView) screen.findViewById(R.id.plate_abnormal_view)).setSelectedChangeTime("945+BI0801");
        assertEquals("09:45  证券", selected.getText().toString());
        android.graphics.RectF first = ((java.util.List<android.graphics.RectF>) rects.get(chart)).get(0);
        long now = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP at the marker's centre, 50 ms apart, make a tap.
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, first.centerX(), first.centerY(), 0));
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, first.centerX(), first.centerY(), 0));
        assertEquals("09:45  房地产板块", selected.getText().toString());
        // Runs work the tap posted before teardown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void moreListsTheStocksCommentFloorsAndANameOpensItsAuthor() throws Exception {
        // This test starts its own HTTP stub for the comment floors and stops it at the end.
        stubs.http.StubHttpServer http = new stubs.http.StubHttpServer(stubs.http.StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        StockChartScreen screen = show(StockChartScreen.class, openStockIntent("浦发银行", "SH600000", 1)).get();
        screen.findViewById(R.id.stock_chart_tab_more).performClick();
        com.android.dazhihui.ui.widget.CommentViewBZTJ floors = chart(screen).getComments();
        // The comment floors are added once the comment data arrives, three in all.
        assertTrue(Stand.until(() -> floors.getChildCount() == 3, 10000));
        View first = floors.getChildAt(0);
        assertEquals("价值投资者", ((TextView) first.findViewById(R.id.floor_name)).getText().toString());
        assertEquals("12-15 14:32", ((TextView) first.findViewById(R.id.floor_date_bztj)).getText().toString());
        assertEquals("L3", ((TextView) first.findViewById(R.id.floor_lvl)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.floor_user_icon_v).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.floor_bz).getVisibility());
        assertTrue(((android.widget.ImageView) first.findViewById(R.id.floor_user_icon)).getDrawable() != null);
        View second = floors.getChildAt(1);
        // The second floor's level, level label and cap are shown or hidden from its own data.
        assertEquals(View.GONE, second.findViewById(R.id.floor_lvl).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.floor_hg).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.floor_cap).getVisibility());

        first.findViewById(R.id.floor_name).performClick();
        Intent author = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("http://news.example/wap/user/1001.html", author.getStringExtra("nexturl"));
        // a floor without an author page opens nothing
        floors.getChildAt(2).findViewById(R.id.floor_name).performClick();
        // null means the tap on the third floor's name started no activity.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        http.stop();
    }
}
