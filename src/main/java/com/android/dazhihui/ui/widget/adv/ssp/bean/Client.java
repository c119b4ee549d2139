package com.android.dazhihui.ui.widget.adv.ssp.bean;

/** The client block of the request; the protocol sends it empty. */
public class Client {
}
