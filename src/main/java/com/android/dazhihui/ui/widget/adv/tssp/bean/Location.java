package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** The exchange's ids of an ad location. */
public class Location {
    public String loc;
    public String loid;
}
