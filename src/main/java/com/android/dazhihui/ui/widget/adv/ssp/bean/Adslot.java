package com.android.dazhihui.ui.widget.adv.ssp.bean;

/** The ad slot asked for: its id at the ad server and its size. */
public class Adslot {
    public String id;
    public Size adslot_size;
}
