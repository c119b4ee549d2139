package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * How an order form drives the intraday chart of the screen that holds it (TradeEntrustMain).
 */
public interface EntrustPanelCallback {
    /** The form's stock is known: chart it. */
    void showMinChart(StockVo vo);

    /** Starts refreshing the chart. */
    void showTrendChart();

    /** The form was cleared: empty the chart. */
    void hideTrendChart();

    /** The user is typing in the form: fold the chart away. */
    void collapseLayout();
}
