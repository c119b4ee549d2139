package com.android.dazhihui.ui.model.stock;

/**
 * One news item of a self-selected stock from the 3005 reply (JSON, read by Gson): the stock
 * (code and name), the time, title, source, page url, news type ("1" to "5") and id; zf is the
 * stock's change, filled in from the quote refresh.
 */
public class JsonNewsItem {
    private String stockcode;
    private String stockname;
    private String otime;
    private String title;
    private String source;
    private String url;
    private String type;
    private String id;
    private String advTypeShare;
    private String zf;

    public String getStockcode() {
        return stockcode;
    }

    public String getStockname() {
        return stockname;
    }

    public String getOtime() {
        return otime;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    /** How the news page may be shared. */
    public String getAdvTypeShare() {
        return advTypeShare;
    }

    public String getZf() {
        return zf;
    }

    public void setZf(String zf) {
        this.zf = zf;
    }
}
