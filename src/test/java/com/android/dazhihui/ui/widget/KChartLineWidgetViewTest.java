package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The small K-line chart: how many bars it asks for, its moving averages and its price range. */
@RunWith(RobolectricTestRunner.class)
public class KChartLineWidgetViewTest {

    private static int[][] bars(int... closes) {
        int[][] k = new int[closes.length][8];
        for (int i = 0; i < closes.length; i++) {
            k[i] = new int[]{20261201 + i, closes[i], closes[i] + 2, closes[i] - 2, closes[i], 100, 1000, 0};
        }
        return k;
    }

    @Test
    public void asksForTheVisibleBarsPlusTheLongestAverage() {
        KChartLineWidgetView view = new KChartLineWidgetView(RuntimeEnvironment.getApplication());
        // before layout nothing is known: the most
        assertEquals(150, view.getRequestKDataLen());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        // (400 - 30 right margin) / 4 per bar = 92 bars, and 30 more for MA30
        assertEquals(122, view.getRequestKDataLen());
        view.layout(0, 0, 1000, 200);
        assertEquals(150, view.getRequestKDataLen());
    }

    @Test
    public void averagesKeepOneMoreDigitAndRangeCoversBarsAndAverages() {
        KChartLineWidgetView view = new KChartLineWidgetView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 200);
        view.setData(bars(10, 11, 12, 13, 14), 2);
        long[][] ma = ReflectionHelpers.getField(view, "maValues");
        // MA5 of 10..14 is 12, kept as 120; MA10 has no full period yet
        assertEquals(120, ma[4][0]);
        assertEquals(0, ma[4][1]);
        // highs reach 16, lows go down to 8
        assertEquals(16L, (long) ReflectionHelpers.getField(view, "maxValue"));
        assertEquals(8L, (long) ReflectionHelpers.getField(view, "minValue"));
    }

    @Test
    public void flatRangeIsWidenedToFour() {
        KChartLineWidgetView view = new KChartLineWidgetView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 200);
        int[][] k = bars(10, 10);
        for (int[] bar : k) {
            bar[2] = 10;
            bar[3] = 10;
        }
        view.setData(k, 2);
        assertEquals(10L, (long) ReflectionHelpers.getField(view, "maxValue"));
        assertEquals(6L, (long) ReflectionHelpers.getField(view, "minValue"));
    }
}
