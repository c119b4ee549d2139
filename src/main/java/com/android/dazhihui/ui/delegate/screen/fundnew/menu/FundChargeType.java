package com.android.dazhihui.ui.delegate.screen.fundnew.menu;

/** A charge type of a fund order (1255 id, 1256 name) and what choosing it in the menu does. */
public class FundChargeType {
    private String name;
    private String id;
    private ChargeTypeCallback callback;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ChargeTypeCallback getCallback() {
        return callback;
    }

    public void setCallback(ChargeTypeCallback callback) {
        this.callback = callback;
    }
}
