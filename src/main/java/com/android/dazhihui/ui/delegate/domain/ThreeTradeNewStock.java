package com.android.dazhihui.ui.delegate.domain;

/** A new third-board (股转) stock open for public subscription today: its code (1036) and name (1037). */
public class ThreeTradeNewStock {
    private final String stockCode;
    private final String stockName;

    public ThreeTradeNewStock(String stockCode, String stockName) {
        this.stockCode = stockCode;
        this.stockName = stockName;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }
}
