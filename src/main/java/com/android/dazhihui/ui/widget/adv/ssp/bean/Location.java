package com.android.dazhihui.ui.widget.adv.ssp.bean;

/** Where the user was last seen and when (seconds). */
public class Location {
    public double longitude;
    public double latitude;
    public int timestamp;
}
