package com.android.dazhihui.ui.widget.adv.ssp.bean;

/** One identifier of the device: type 1 IMEI, 2 the app's device id, 4 ANDROID_ID. */
public class Device_Id {
    public int type;
    public String id;
}
