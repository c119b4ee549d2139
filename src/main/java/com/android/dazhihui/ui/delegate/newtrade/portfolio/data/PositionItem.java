package com.android.dazhihui.ui.delegate.newtrade.portfolio.data;

/**
 * One stock of a model portfolio setting: name, code, latest price, its share of the portfolio as a
 * fraction of 1 ("0.2500"), the shares it stands for and their average cost price.
 */
public class PositionItem {
    private String name;
    private String code;
    private String price;
    private String percent;
    private String shares;
    private String costPrice;
    private String profit;

    public PositionItem(String name, String code, String price, String percent, String shares, String costPrice) {
        this.name = name;
        this.code = code;
        this.price = price;
        this.percent = percent;
        this.shares = shares;
        this.costPrice = costPrice;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getPrice() {
        return price;
    }

    /** The position's profit when one is known; none is kept for a model portfolio. */
    public String getProfit() {
        return profit;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getShares() {
        return shares;
    }

    public void setShares(String shares) {
        this.shares = shares;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }
}
