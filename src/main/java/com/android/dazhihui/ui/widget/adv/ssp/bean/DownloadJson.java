package com.android.dazhihui.ui.widget.adv.ssp.bean;

/** The reply to a click of an ad_src 2 download ad: the download link and the click id it carries. */
public class DownloadJson {
    public Data data;

    public static class Data {
        public String dstlink;
        public String clickid;
    }
}
