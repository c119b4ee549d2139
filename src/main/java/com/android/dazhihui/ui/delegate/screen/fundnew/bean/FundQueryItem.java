package com.android.dazhihui.ui.delegate.screen.fundnew.bean;

/** One fund query row as a card shows it: its key fields, and "title: value" lines for the card and its detail. */
public class FundQueryItem {
    public String code;
    public String name;
    public String status;
    public String entrustTime;
    public String entrustType;
    public String entrustAmount;
    public String quantity;
    public String entrustNo;
    public String direction;
    public String[] mainValues;
    public String[] detailValues;
    public boolean checked;
}
