package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** Extension of an impression: the exchange's location of the slot. */
public class ImpExt {
    public Location location;
}
