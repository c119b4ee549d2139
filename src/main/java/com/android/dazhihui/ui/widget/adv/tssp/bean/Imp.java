package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** One impression: its id (the app's slot code), a banner or a native ad, and where it shows. */
public class Imp {
    public String id;
    public Banner banner;
    public ImpExt ext;
    /** Sent as "native" (a Java keyword). */
    public Native Native;
}
