/*
 * Exercises the self-stock grid's mini quote card against a local quote server. It covers the
 * header texts and colours, the minute chart's point count and price scale, and the week K-line
 * built from daily bars. Every test configures the widget through show(), which waits only for the
 * header. Chart checks therefore wait again on the private fields dataCount or klineData, read
 * through reflection, so renaming those fields breaks the tests. A separate test pins
 * ColorUtil.decodeLong, the decoding applied to compressed volumes.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.widget.stockchart.ChartConstants;
import com.android.dazhihui.util.ColorUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.quote.QuoteServer;

/**
 * The mini quote card of the self-stock grid against the quote stand-in: quote header (2955),
 * minute chart (2942) and K-line (2944).
 */
@RunWith(RobolectricTestRunner.class)
public class StockMinuteWidgetTest {
    private QuoteServer quote;
    private StockMinuteWidget widget;

    @Before
    public void startQuoteServer() throws Exception {
        // Port 0 lets the server take any free port; DispatchStand then points the app's quote
        // dispatch at that port.
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        widget = new StockMinuteWidget(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        // The widget's requests are stopped before the server they poll is shut down.
        widget.stopRequests();
        quote.stop();
    }

    private String text(int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private MinutePriceWidgetView minuteView() {
        return (MinutePriceWidgetView) widget.findViewById(R.id.minute_price);
    }

    /**
     * The order is stock, then chart mode, then start, so the first requests already carry the
     * chosen stock and period.
     */
    private void show(String code, boolean minute, int period) throws Exception {
        widget.setStock(code, "", 1);
        widget.setChartMode(minute, period);
        widget.start();
        // Only the latest-price text is awaited; the chart data may arrive after the header.
        assertTrue(Stand.until(() -> text(R.id.zxj_tv).length() > 0, 10000));
    }

    @Test
    public void showsQuoteAndMinuteChartOfTheStock() throws Exception {
        show("SH600000", true, ChartConstants.PeriodType.PERIOD_DAY.getValue());
        assertEquals("浦发银行", text(R.id.name));
        assertEquals("600000", text(R.id.code));
        assertEquals("10.21", text(R.id.zxj_tv));
        assertEquals("+0.09", text(R.id.zde_tv));
        // rounded as the market ranking shows it (9 / 10.12 = 0.889 %)
        assertEquals("0.89%", text(R.id.zdf_tv));
        // The chart counts are only meaningful once at least one minute point has been stored.
        assertTrue(Stand.until(() -> (int) ReflectionHelpers.getField(widget, "dataCount") > 0, 10000));
        // 09:30 to 15:00 is the whole day: 241 points.
        assertEquals(241, (int) ReflectionHelpers.getField(widget, "dataCount"));
        // sequence equals dataCount when the whole day arrived at once: 121 morning points (09:30
        // to 11:30 inclusive) plus 120 afternoon points (13:01 to 15:00).
        assertEquals(241, (int) ReflectionHelpers.getField(widget, "sequence"));
        // A stock's scale is symmetric around the close (10.12), as wide as the largest move (high 10.30).
        MinutePriceWidgetView view = minuteView();
        // Prices are in hundredths and 101 is the chart height. The high 1030 is 18 above the
        // close 1012, so the scale runs 994 to 1030: 1030 lands on row 0, the close on the middle
        // row 50, and 994 on row 100.
        assertEquals(0, view.priceToY(1030, 101));
        assertEquals(50, view.priceToY(1012, 101));
        assertEquals(100, view.priceToY(994, 101));
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void indexScaleIsRoundedToHalfPercentSteps() throws Exception {
        show("SH000001", true, ChartConstants.PeriodType.PERIOD_DAY.getValue());
        // 31 points are 09:30 through 10:00 inclusive.
        assertTrue(Stand.until(() -> (int) ReflectionHelpers.getField(widget, "dataCount") > 0, 10000));
        // 09:30 to 10:00 so far.
        assertEquals(31, (int) ReflectionHelpers.getField(widget, "dataCount"));
        // largest move 25.35 on a close of 3120.45 -> 1 % -> 3089.25 .. 3151.65
        assertEquals(315165, (int) ReflectionHelpers.getField(widget, "maxValue"));
        // 2535 / 312045 is about 0.81 %, the next half-percent step up is 1 %, and 1 % of 312045
        // is 3120 (truncated). That gives 312045 + 3120 = 315165 and 312045 − 3120 = 308925.
        assertEquals(308925, (int) ReflectionHelpers.getField(widget, "minValue"));
    }

    @Test
    public void headerColourFollowsTheChange() throws Exception {
        show("SZ000002", true, ChartConstants.PeriodType.PERIOD_DAY.getValue());
        assertEquals("-0.25", text(R.id.zde_tv));
        assertEquals("-2.45%", text(R.id.zdf_tv));
        // Colours are compared as ARGB ints. The falling stock's colour must differ from the
        // rising one checked after re-showing the same widget with another stock.
        assertEquals(-12746202, ((TextView) widget.findViewById(R.id.zxj_tv)).getCurrentTextColor());
        // show() is called again on the same widget, so switching stock must also recolour the
        // header.
        show("SH600000", true, ChartConstants.PeriodType.PERIOD_DAY.getValue());
        assertEquals(-1369560, ((TextView) widget.findViewById(R.id.zxj_tv)).getCurrentTextColor());
    }

    @Test
    public void lastTradeAtOnePmEndsTheMinuteChartAtTheHeadersPrice() throws Exception {
        show("SZ000002", true, ChartConstants.PeriodType.PERIOD_DAY.getValue());
        assertTrue(Stand.until(() -> (int) ReflectionHelpers.getField(widget, "dataCount") > 0, 10000));
        // 09:30 to 11:30, then the afternoon's first point (13:01) holds the 13:00 trade
        assertEquals(122, (int) ReflectionHelpers.getField(widget, "dataCount"));
        // Each row holds the time as HHMM in column 0 and the price in hundredths in column 1. Row
        // 121 is the 122nd point, the first one after the lunch break.
        int[][] table = ReflectionHelpers.getField(widget, "dataTable");
        assertEquals(1301, table[121][0]);
        assertEquals(995, table[121][1]);
        assertEquals("9.95", text(R.id.zxj_tv));
    }

    @Test
    public void longPricesLoseTheirLastDecimal() throws Exception {
        show("SZ399001", true, ChartConstants.PeriodType.PERIOD_DAY.getValue());
        // Prices with five integer digits are shown with one decimal instead of two.
        assertEquals("10187.3", text(R.id.zxj_tv));
    }

    @Test
    public void weekKLineComesFromTheDays() throws Exception {
        // Choosing the K-line mode with the week period hides the minute chart and shows the
        // K-line view instead.
        show("SH600000", false, ChartConstants.PeriodType.PERIOD_WEEK.getValue());
        KChartLineWidgetView kline = (KChartLineWidgetView) widget.findViewById(R.id.kline_view);
        assertEquals(View.VISIBLE, kline.getVisibility());
        assertEquals(View.GONE, minuteView().getVisibility());
        assertTrue(Stand.until(() -> ReflectionHelpers.getField(kline, "klineData") != null, 10000));
        // Two daily bars merge into the second week bar. Index 2 holds its highest value and index
        // 3 its lowest, across both days.
        int[][] bars = ReflectionHelpers.getField(kline, "klineData");
        // Fri 11th alone, then Mon 14th + Tue 15th.
        assertEquals(2, bars.length);
        assertEquals(20261215, bars[1][0]);
        assertEquals(1010, bars[1][1]);
        assertEquals(1020, bars[1][2]);
        assertEquals(1002, bars[1][3]);
        assertEquals(1012, bars[1][4]);
        // volume 608500 arrives compressed and is kept in units of 10000
        assertEquals(60, bars[1][5]);
    }

    @Test
    public void compressedLongKeepsItsDigitsShifted() {
        // The top two bits pick a shift on the low bits: 0 keeps 5, 1 shifts it left by 4, and 3
        // shifts it left by 12.
        assertEquals(5L, ColorUtil.decodeLong(5));
        assertEquals(5L << 4, ColorUtil.decodeLong((1 << 30) | 5));
        assertEquals(5L << 12, ColorUtil.decodeLong((3 << 30) | 5));
    }
}
