/*
 * Holds a named group with an id and its list of position history records, filled through setters;
 * getItems returns the stored list itself.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.data;

import java.util.ArrayList;

public class PortfolioGroup {

    private String name;
    private String id;
    private ArrayList<PosHistoryRecord> items;

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(ArrayList<PosHistoryRecord> items) {
        this.items = items;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public ArrayList<PosHistoryRecord> getItems() {
        return items;
    }
}
