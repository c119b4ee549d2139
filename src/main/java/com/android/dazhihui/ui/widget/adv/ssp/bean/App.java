package com.android.dazhihui.ui.widget.adv.ssp.bean;

/** The app asking for ads: its version and distribution channel. */
public class App {
    public Version app_version;
    public String channel_id;
}
