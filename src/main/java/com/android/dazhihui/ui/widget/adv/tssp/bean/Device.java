package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** The device: place, addresses, make and model, OS, screen, carrier, connection and hashed ids. */
public class Device {
    public Geo geo;
    public String ip;
    public String ipv6;
    public String make;
    public String model;
    public String os;
    public String osv;
    public String hwv;
    public int h;
    public int w;
    public int ppi;
    public float pxratio;
    public String carrier;
    public int connectiontype;
    public String didmd5;
    public String dpidmd5;
    public String macmd5;
}
