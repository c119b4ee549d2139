package com.android.dazhihui.ui.widget.adv.ssp.bean;

import java.util.List;

/** The device: type 1 phone, OS version, brand, model, screen and identifiers. */
public class Device {
    public int type;
    public Version os_version;
    public String brand;
    public String model;
    public Size screen_size;
    public double screen_density;
    public List<Device_Id> ids;
}
