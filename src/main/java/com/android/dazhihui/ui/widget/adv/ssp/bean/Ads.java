package com.android.dazhihui.ui.widget.adv.ssp.bean;

/**
 * One ad of a reply: material type (2 native), its native material, where it comes from
 * (ad_src 2: the download address is asked for on click) and its slot.
 */
public class Ads {
    public int material_type;
    public Native_Material native_material;
    public int ad_src;
    public Adslot adslot;
}
