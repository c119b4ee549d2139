package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model;

/**
 * One sector of the account's holdings in the sector ring (PlateMapView): its name and its share of
 * the market value as a fraction of 1 ("0.25").
 */
public class PlateItem {
    private String name;
    private String ratio;

    public PlateItem(String name, String ratio) {
        this.name = name;
        this.ratio = ratio;
    }

    public String getName() {
        return name;
    }

    public String getRatio() {
        return ratio;
    }
}
