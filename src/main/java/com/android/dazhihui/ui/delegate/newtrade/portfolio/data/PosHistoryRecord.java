/*
 * Holds one change of a model portfolio as six strings that are set once in the constructor and
 * only read afterwards. Nothing here parses or checks them, so their formats depend on whoever
 * builds the record.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.data;

/** One change of a model portfolio: when (yyyy年MM月dd日HH:mm:ss), which stock, its old and new share (fractions of 1), the price then. */
public class PosHistoryRecord {
    private final String date;
    private final String stockName;
    private final String stockCode;
    /**
     * The old and new shares are written as fractions. For example, a stock raised from a quarter
     * to two fifths reads "0.25" and "0.4".
     */
    private final String oldScale;
    private final String nowScale;
    private final String nowPrice;

    public PosHistoryRecord(String date, String stockName, String stockCode, String oldScale, String nowScale, String nowPrice) {
        this.date = date;
        this.stockName = stockName;
        this.stockCode = stockCode;
        this.oldScale = oldScale;
        this.nowScale = nowScale;
        this.nowPrice = nowPrice;
    }

    public String getDate() {
        return date;
    }

    public String getStockName() {
        return stockName;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getOldScale() {
        return oldScale;
    }

    public String getNowScale() {
        return nowScale;
    }

    public String getNowPrice() {
        return nowPrice;
    }
}
