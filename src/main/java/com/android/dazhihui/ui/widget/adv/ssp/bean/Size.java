package com.android.dazhihui.ui.widget.adv.ssp.bean;

/** A width and height in pixels (screen, ad slot, image). */
public class Size {
    public int width;
    public int height;
}
