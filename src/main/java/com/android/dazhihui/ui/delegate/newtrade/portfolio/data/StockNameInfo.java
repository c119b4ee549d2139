package com.android.dazhihui.ui.delegate.newtrade.portfolio.data;

/** The note given with one save of a model portfolio: its time and the text (ChangePosScreen's tip). */
public class StockNameInfo {
    private final String date;
    private final String name;

    public StockNameInfo(String date, String name) {
        this.date = date;
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }
}
