package com.android.dazhihui.ui.widget.adv.ssp.bean;

/** A version as three numbers (app or OS). */
public class Version {
    public int major;
    public int minor;
    public int micro;
}
