package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** A banner impression's size and id. */
public class Banner {
    public int h;
    public int w;
    public String id;
}
