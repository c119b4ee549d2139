package com.android.dazhihui.ui.widget.adv.ssp.bean;

/** The medium the ad shows in: type 1 is an Android app. */
public class Media {
    public int type;
    public App app;
}
