/*
 * Holds one hand-entered deal of the day as five strings that only the constructor sets and the
 * getters read back; nothing here parses or checks them, so a changed deal has to be built as a
 * new object.
 */
package com.android.dazhihui.ui.screen.stock.offlinecapital;

/**
 * A deal of the day entered by hand, as kept in the offline_drcj table.
 */
public class OfflineDeal {
    private String buyOrSell;
    private String name;
    private String price;
    private String amount;
    private String code;

    public OfflineDeal(String buyOrSell, String name, String price, String amount, String code) {
        this.buyOrSell = buyOrSell;
        this.name = name;
        this.price = price;
        this.amount = amount;
        this.code = code;
    }

    public String getBuyOrSell() {
        return buyOrSell;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }
}
