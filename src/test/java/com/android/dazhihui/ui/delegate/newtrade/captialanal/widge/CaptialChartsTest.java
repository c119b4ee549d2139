/*
 * Robolectric tests that render the capital analysis widgets at a fixed size and read back the
 * texts they draw, and that scroll a scroll view to check its listener. DrawnTexts.of draws a view
 * at the given width and height and returns its drawn strings, and the assertions expect each
 * string to be bounded by pipe characters. The trend test builds its dates from
 * TradeManager.getDate(0), so the month label it expects follows the day the test runs.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.TrendEntry;

import com.android.dazhihui.testing.DrawnTexts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The capital analysis charts draw the data they are given; its scroll view reports scrolling. */
@RunWith(RobolectricTestRunner.class)
public class CaptialChartsTest {

    @Test
    public void assetFlowShowsTheSixAmounts() {
        MyCaptialZctjView flow = new MyCaptialZctjView(RuntimeEnvironment.getApplication());
        // The six amounts are given in the order of the labels checked below: transfer in,
        // transfer out, opening assets, net inflow, account profit or loss, closing assets.
        flow.setValues("5000.00", "1200.00", "100000.00", "3800.00", "-2500.50", "101299.50");
        String drawn = DrawnTexts.of(flow, 720, 600);
        for (String text : new String[] {"银证转入", "5000.00", "银证转出", "1200.00", "期初资产", "100000.00",
                "净流入", "3800.00", "账户盈亏", "-2500.50", "期末资产", "101299.50"}) {
            // Matching with a pipe on each side keeps a value from being found inside a longer
            // drawn string, such as 0000.00 inside 100000.00.
            assertTrue(drawn, drawn.contains("|" + text + "|"));
        }
    }

    @Test
    public void trendShowsTheMonthsDaysAndAmountTicks() {
        MyCaptialTrendView trend = new MyCaptialTrendView(RuntimeEnvironment.getApplication());
        // The date is read as eight digits of year, month and day: substring(0, 6) gives year and
        // month, and substring(4, 6) the month alone.
        String today = TradeManager.getDate(0);
        List<TrendEntry> entries = new ArrayList<>();
        // The first entry falls on day 01 of the current month, so the axis can be labelled with
        // the month's first day.
        entries.add(new TrendEntry(today.substring(0, 6) + "01", "25000", "25000"));
        entries.add(new TrendEntry(today, "40000", "15000"));
        trend.setPeriodDate(0);
        trend.setData(entries, 0);
        String drawn = DrawnTexts.of(trend, 720, 600);
        // The month's first day labels the axis; the ticks reach the largest total, counted in 万.
        assertTrue(drawn, drawn.contains("|" + today.substring(4, 6) + "-01|"));
        assertTrue(drawn, drawn.contains("|0|"));
        // Only the unit suffix is checked, so the exact ticks chosen for a 40000 maximum are left
        // open.
        assertTrue(drawn, drawn.contains("万|"));
        // setData works on the list it is given and puts a zero-total entry in front, so index 0
        // no longer holds the 25000 entry added first.
        assertEquals("the zero entry before the month starts the line", "0", entries.get(0).total);
    }

    @Test
    public void scrollViewReportsOffsets() {
        NormalScrollView scroll = new NormalScrollView(RuntimeEnvironment.getApplication());
        // Holds the new and the old vertical offset; an array lets the anonymous listener write to
        // it.
        final int[] seen = new int[2];
        scroll.setScrollViewListener(new NormalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged2(int l, int t, int oldl, int oldt) {
                seen[0] = t;
                seen[1] = oldt;
            }
        });
        android.widget.TextView content = new android.widget.TextView(RuntimeEnvironment.getApplication());
        // A 3000-pixel child in a 600-pixel view leaves 2400 pixels of scroll range, so an offset
        // of 400 lies within it.
        content.setHeight(3000);
        scroll.addView(content);
        // Measure and layout come before scrollTo so the view and its child have sizes when the
        // scroll is applied.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 720, 600);
        scroll.scrollTo(0, 400);
        assertEquals(400, seen[0]);
        // The old offset is 0 because this is the first scroll since layout.
        assertEquals(0, seen[1]);
    }
}
