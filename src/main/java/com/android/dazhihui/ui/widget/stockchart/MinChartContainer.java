package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * The minute-chart page of the stock screen: the minute chart and, under it, the ten-speed
 * switch (TenSpeedControlView), which reports to the screen through this page's holder.
 */
public class MinChartContainer extends LinearLayout {
    private StockChartContainer holder;

    public MinChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHolder(StockChartContainer holder) {
        this.holder = holder;
        ((TenSpeedControlView) findViewById(R.id.stock_chart_ten_speed)).setHolder(this);
    }

    public StockChartContainer getHolder() {
        return holder;
    }

    public StockVo getStockVo() {
        return holder == null ? null : holder.getDataModel();
    }
}
