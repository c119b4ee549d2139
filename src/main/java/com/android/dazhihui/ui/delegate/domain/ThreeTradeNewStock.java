package com.android.dazhihui.ui.delegate.domain;

import java.util.Hashtable;

/**
 * A new third-board (股转) share open to enquiry or subscription: code, name, price, the most one may ask for and
 * the last day.
 */
public class ThreeTradeNewStock {
    public final String code;
    public final String name;
    public final String price;
    public final String maxQuantity;
    public final String endDate;

    public ThreeTradeNewStock(Hashtable<String, String> row) {
        code = row.get("1036");
        name = row.get("1037");
        price = row.get("1041");
        maxQuantity = row.get("1040");
        endDate = row.get("1023");
    }

    public String getStockCode() {
        return code;
    }

    public String getStockName() {
        return name;
    }
}
