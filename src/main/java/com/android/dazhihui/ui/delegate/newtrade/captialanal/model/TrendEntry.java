package com.android.dazhihui.ui.delegate.newtrade.captialanal.model;

/**
 * One day of the capital trend chart (MyCaptialTrendView): the date (yyyyMMdd) and two amounts, the
 * accumulated profit and the day's profit (line chart) or the total assets and the stock value
 * (column chart).
 */
public class TrendEntry {
    public String date;
    public String total;
    public String dayValue;

    public TrendEntry(String date, String total, String dayValue) {
        this.date = date;
        this.total = total;
        this.dayValue = dayValue;
    }
}
