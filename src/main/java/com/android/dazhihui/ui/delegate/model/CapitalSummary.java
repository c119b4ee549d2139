/*
 * Carries five figures of one capital card as plain strings, set through setters and read back
 * through getters with no parsing or checks, so any field never set stays null.
 */
package com.android.dazhihui.ui.delegate.model;

/** One currency's capital card of the holding page (fund query 11104): texts as the server sent them. */
public class CapitalSummary {
    /**
     * Every getter returns the stored text unchanged, so a caller that needs a number must parse
     * it and handle null or non-numeric text itself.
     */
    private String capital;
    private String marketValue;
    private String profit;
    private String available;
    private String withdrawable;

    public String getCapital() {
        return capital;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getWithdrawable() {
        return withdrawable;
    }

    public void setWithdrawable(String withdrawable) {
        this.withdrawable = withdrawable;
    }
}
