/*
 * Holds one stock quote row: code, name, price, change rate, volume and turnover, each stored as a
 * String exactly as set.
 */
package com.android.dazhihui.ui.strategy.model;

public class StockItem {
    /**
     * No value is parsed or validated; a field never set stays null and its getter returns null.
     */
    private String changeRate;
    private String code;
    private String name;
    private String price;
    private String turnover;
    private String volume;

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getChangeRate() {
        return this.changeRate;
    }

    public void setChangeRate(String changeRate) {
        this.changeRate = changeRate;
    }

    public String getVolume() {
        return this.volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getTurnover() {
        return this.turnover;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }
}
