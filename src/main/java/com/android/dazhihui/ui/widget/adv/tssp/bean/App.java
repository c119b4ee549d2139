package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** The app asking: its name, version and publisher. */
public class App {
    public String name;
    public String ver;
    public Publisher publisher;
}
