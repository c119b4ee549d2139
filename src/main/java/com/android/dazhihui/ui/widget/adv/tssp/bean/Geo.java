package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** Where the device is. */
public class Geo {
    public float lat;
    public float lon;
}
