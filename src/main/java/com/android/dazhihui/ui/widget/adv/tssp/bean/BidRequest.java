package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** An OpenRTB-style bid request: one impression, the device, the app and the user. */
public class BidRequest {
    public String id;
    public Device device;
    public Imp[] imp;
    public App app;
    public User user;
    public boolean test;
}
