package com.android.dazhihui.ui.widget.adv.ssp.config;

import com.android.dazhihui.ui.widget.adv.ssp.bean.Size;

/**
 * The app's own SSP ad slots (176 to 180) as the ad server names them, and the size they share.
 */
public class AdSlotConstants {
    public static final String SLOT_ID_1 = "YOUR_SLOT_ID_1";
    public static final String SLOT_ID_2 = "YOUR_SLOT_ID_2";
    public static final String SLOT_ID_3 = "YOUR_SLOT_ID_3";
    public static final String SLOT_ID_4 = "YOUR_SLOT_ID_4";
    public static final String SLOT_ID_5 = "YOUR_SLOT_ID_5";
    public static final Size SLOT_SIZE = new Size();

    static {
        SLOT_SIZE.width = 640;
        SLOT_SIZE.height = 100;
    }
}
