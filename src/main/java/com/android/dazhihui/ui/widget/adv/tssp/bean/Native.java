package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** A native (feed) impression: its label and size. */
public class Native {
    public String request;
    public NativeExt ext;
}
