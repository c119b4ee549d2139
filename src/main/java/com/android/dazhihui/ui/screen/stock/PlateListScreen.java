package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * A plate (sector, code "BI...") opened by code: extras "code" and "market_vo" (named by the plate).
 * No request of the app asks for a plate's member stocks, so the screen shows the plate as the
 * plate heat map's taps open it: the detail screen (StockChartScreen) of the plate.
 */
public class PlateListScreen extends StockChartScreen {
    @Override
    protected void init(Bundle savedInstanceState) {
        MarketVo vo = getIntent().getParcelableExtra("market_vo");
        getIntent().putExtra("stock_vo", new StockVo(vo == null ? "" : vo.getName(), getIntent().getStringExtra("code"), 0, false));
        super.init(savedInstanceState);
    }
}
