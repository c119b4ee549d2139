package com.android.dazhihui.ui.widget.adv.ssp.bean;

/** The connection: its type, the SIM's IMSI, operator (first five IMSI digits) and cell id. */
public class Network {
    public int type;
    public String imsi;
    public int cellular_operator;
    public String cellular_id;
}
