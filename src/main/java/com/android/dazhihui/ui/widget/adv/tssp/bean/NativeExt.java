package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** Size of a native impression. */
public class NativeExt {
    public int h;
    public int w;
}
