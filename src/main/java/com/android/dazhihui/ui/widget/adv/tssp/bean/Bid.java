package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** One bid: its id, the impression it is for (the slot code), size and what to show. */
public class Bid {
    public String id;
    public String impid;
    public int w;
    public int h;
    public Ext ext;

    /** Image URLs, title, click URL and the click (cmurl) and impression (murl) monitor URLs. */
    public static class Ext {
        public String[] aurl;
        public String title;
        public String curl;
        public String[] cmurl;
        public String[] murl;
    }
}
