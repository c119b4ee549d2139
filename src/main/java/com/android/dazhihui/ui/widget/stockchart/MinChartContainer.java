package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * The minute-chart page of the stock screen: the minute chart and, under it, the ten-speed
 * switch (TenSpeedControlView), which reports to the screen through this page's holder, and for
 * SH000001 the short-thread events (MinShortThreadListView), refreshed while the page shows;
 * today's cost distribution (StockCostView) beside the chart.
 */
public class MinChartContainer extends LinearLayout {
    private StockChartContainer holder;

    public MinChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHolder(StockChartContainer holder) {
        this.holder = holder;
        ((TenSpeedControlView) findViewById(R.id.stock_chart_ten_speed)).setHolder(this);
        ((MinShortThreadListView) findViewById(R.id.stock_chart_short_thread)).setHolder(this);
        getCostView().bindChart(holder, StockChartContainer.ChartType.MIN_CHART);
    }

    /** The page shows (again): the short-thread list asks for the stock shown. */
    public void resume() {
        ((MinShortThreadListView) findViewById(R.id.stock_chart_short_thread)).resume();
    }

    /** The page is left: the short-thread list stops asking. */
    public void stop() {
        ((MinShortThreadListView) findViewById(R.id.stock_chart_short_thread)).stop();
    }

    public StockCostView getCostView() {
        return (StockCostView) findViewById(R.id.stock_chart_min_cost);
    }

    /** Shows or hides today's cost distribution beside the minute chart. */
    public void setCostViewVisibility(int visibility, boolean refresh) {
        getCostView().setVisibility(visibility);
        if (refresh) {
            getCostView().refresh();
        }
    }

    /** The minute under a cursor; the minute chart has none, so the newest minute counts. */
    public int getScreenIndex() {
        return -1;
    }

    public StockChartContainer getHolder() {
        return holder;
    }

    public StockVo getStockVo() {
        return holder == null ? null : holder.getDataModel();
    }
}
