package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * An open-end fund (code "OF...") opened from the search: extras "code", "name" and
 * "is_currency" (a money fund). It is the stock screen on the fund: its NAV quote and charts.
 */
public class FundStockChartScreen extends StockChartScreen {
    @Override
    protected void init(Bundle bundle) {
        getIntent().putExtra("stock_vo", new StockVo(getIntent().getStringExtra("name"), getIntent().getStringExtra("code"), 1, false));
        super.init(bundle);
    }
}
