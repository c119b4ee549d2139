package com.android.dazhihui.ui.widget.adv.ssp.bean;

/** The body of an SSP ad request. */
public class RequestJSON {
    public Media media;
    public Device device;
    public Network network;
    public Client client;
    public Location location;
    public Adslot adslot;
}
