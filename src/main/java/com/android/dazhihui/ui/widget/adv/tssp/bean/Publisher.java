package com.android.dazhihui.ui.widget.adv.tssp.bean;

/** The publisher block of the request; sent empty. */
public class Publisher {
}
