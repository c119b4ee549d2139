/*
 * A plain record of one strategy appointment. It holds the stock code and name, date and time,
 * status, strategy name, contact phone, remark, note, order price, quantity and trade account.
 * Every value is kept as a String and passed through its setter and getter unchanged, with no
 * parsing or checks.
 */
package com.android.dazhihui.ui.strategy.model;

public class AppointmentRecord {
    /**
     * Each field stays null until its setter is called. Price and quantity are strings, so any
     * number formatting is whatever the caller supplied.
     */
    private String code;
    private String date;
    private String name;
    private String note;
    private String phone;
    private String remark;
    private String status;
    private String strategyName;
    private String time;
    private String price;
    private String quantity;
    private String userAcct;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStrategyName() {
        return this.strategyName;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** The order price the appointment gives. */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** The quantity the appointment orders. */
    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /** The trade account the appointment belongs to. */
    public void setUserAcct(String userAcct) {
        this.userAcct = userAcct;
    }
}
