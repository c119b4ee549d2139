package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** The user: the logged-in account, if any. */
public class User {
    public String id;
}
