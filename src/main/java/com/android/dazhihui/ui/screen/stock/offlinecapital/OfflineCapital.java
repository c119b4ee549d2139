/*
 * Holds one holding as plain values. The full constructor fills every field at once. The empty
 * constructor and the setters build a holding step by step instead. The two profit fields have no
 * setter, so only the full constructor gives them a value.
 */
package com.android.dazhihui.ui.screen.stock.offlinecapital;

/**
 * A holding entered by hand for a broker (quanshang), as kept in the offline_capital table.
 */
public class OfflineCapital {
    private String quanshangName;
    private String name;
    private String code;
    /**
     * Cost stays text exactly as passed in; nothing here parses it.
     */
    private String cost;
    private int amount;
    /**
     * Kept apart from amount; the shown code never checks that it is at most amount.
     */
    private int availableAmount;
    private int type;
    private String profitOrLoss;
    private String profitOrLossDeviation;

    public OfflineCapital(String quanshangName, String name, String code, String cost, int amount, int availableAmount, int type, String profitOrLoss, String profitOrLossDeviation) {
        this.quanshangName = quanshangName;
        this.name = name;
        this.code = code;
        this.cost = cost;
        this.amount = amount;
        this.availableAmount = availableAmount;
        this.type = type;
        this.profitOrLoss = profitOrLoss;
        this.profitOrLossDeviation = profitOrLossDeviation;
    }

    public String getQuanshangName() {
        return quanshangName;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getCost() {
        return cost;
    }

    public int getAmount() {
        return amount;
    }

    public int getAvailableAmount() {
        return availableAmount;
    }

    public int getType() {
        return type;
    }

    public String getProfitOrLoss() {
        return profitOrLoss;
    }

    public String getProfitOrLossDeviation() {
        return profitOrLossDeviation;
    }

    /** A holding being entered: the account, stock, cost and quantity are set one by one. */
    public OfflineCapital() {
    }

    /**
     * Writes quanshangName, the value getQuanshangName returns.
     */
    public void setEntrustName(String entrustName) {
        this.quanshangName = entrustName;
    }

    public void setStockName(String name) {
        this.name = name;
    }

    public void setStockCode(String code) {
        this.code = code;
    }

    /**
     * Writes type, the value getType returns.
     */
    public void setMarket(int type) {
        this.type = type;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
