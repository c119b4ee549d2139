package com.android.dazhihui.ui.delegate.model;

import java.util.Hashtable;

/** One row of a trade query reply: its fields by field number. */
public class FundRecord {
    private final Hashtable<String, String> data;

    public FundRecord(Hashtable<String, String> data) {
        this.data = data == null ? new Hashtable<String, String>() : data;
    }

    public Hashtable<String, String> getData() {
        return data;
    }

    /** Buy ("0") or sell ("1"): the row's direction field (1026). */
    public String getDirection() {
        return data.get("1026");
    }
}
