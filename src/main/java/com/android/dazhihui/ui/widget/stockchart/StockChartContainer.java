package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.ui.widget.StockMinuteWidget;

/**
 * The chart area of the stock detail screen: tabs for the minute chart, the day K-line and
 * "more" (the stock's facts), over one chart that follows the tab and polls the quote server
 * while the screen shows.
 */
public class StockChartContainer extends LinearLayout implements View.OnClickListener {
    public enum ChartType {
        MIN_CHART, KLINE_CHART, MORE
    }

    private StockChartFragment.StockType stockType = StockChartFragment.StockType.OTHERS;
    private ChartType switchType = ChartType.MIN_CHART;
    private StockMinuteWidget chart;
    private TextView moreView;
    private View minTab;
    private View klineTab;
    private View moreTab;
    private boolean running;

    public StockChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        chart = (StockMinuteWidget) findViewById(R.id.stock_chart);
        moreView = (TextView) findViewById(R.id.stock_chart_more);
        minTab = findViewById(R.id.stock_chart_tab_min);
        klineTab = findViewById(R.id.stock_chart_tab_kline);
        moreTab = findViewById(R.id.stock_chart_tab_more);
        minTab.setOnClickListener(this);
        klineTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
    }

    /** Shows this stock (code with market prefix); "more" lists the facts given. */
    public void setStock(String code, String name, int type, StockChartFragment.StockType stockType, String facts) {
        this.stockType = stockType;
        chart.setStock(code, name, type);
        moreView.setText(facts);
        switchTo(ChartType.MIN_CHART);
    }

    public StockChartFragment.StockType getStockType() {
        return stockType;
    }

    public ChartType getSwitchType() {
        return switchType;
    }

    /** Shows the chart of the type; the minute and K-line charts poll while the screen shows. */
    public void switchTo(ChartType type) {
        switchType = type;
        minTab.setSelected(type == ChartType.MIN_CHART);
        klineTab.setSelected(type == ChartType.KLINE_CHART);
        moreTab.setSelected(type == ChartType.MORE);
        if (type == ChartType.MORE) {
            chart.stopRequests();
            chart.setVisibility(GONE);
            moreView.setVisibility(VISIBLE);
            return;
        }
        moreView.setVisibility(GONE);
        chart.setVisibility(VISIBLE);
        chart.setChartMode(type == ChartType.MIN_CHART, ChartConstants.PeriodType.PERIOD_DAY.getValue());
        if (running) {
            chart.start();
        }
    }

    /** The screen shows: the chart of the current tab starts polling. */
    public void start() {
        running = true;
        switchTo(switchType);
    }

    /** The screen is left: polling stops. */
    public void stop() {
        running = false;
        chart.stopRequests();
    }

    @Override
    public void onClick(View v) {
        if (v == minTab) {
            switchTo(ChartType.MIN_CHART);
        } else if (v == klineTab) {
            switchTo(ChartType.KLINE_CHART);
        } else if (v == moreTab) {
            switchTo(ChartType.MORE);
        }
    }
}
