package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.widget.adv.ssp.bean.Ads;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of the app's ad slots: one AdvertData per slot code (pcode), each with its items.
 */
public class AdvertVo {
    private final List<AdvertData> adverts = new ArrayList<AdvertData>();

    /** Where an ad comes from: the app's own SSP server, or the Tencent exchange. */
    public enum DisplayType {
        SSP,
        TENCENT
    }

    /** The ad of one slot. */
    public static class AdvertData {
        /** True for an ad of the app's own SSP server. */
        public boolean ssp;
        /** The slot code. */
        public String pcode;
        public String closetype;
        public String countid;
        public DisplayType displayType;
        public String playstyle;
        /** Seconds between two items of a rotating slot. */
        public String intervals;
        public String viewtype;
        public List<AdvItem> advList;
        /** A stamp of the contents: views redraw when it changes. */
        public String vs;
    }

    /** One item of a slot. */
    public static class AdvItem {
        public boolean ssp;
        /** The SSP ad the item shows. */
        public Ads sspAdvertData;
        public String countid;
        /** Image URLs of the item. */
        public List<String> img;
        /** Text shown with it. */
        public String text;
        /** Image sizes, "w*h", one per image. */
        public List<String> imgpx;
        /** Where a tap leads, and how (calltype "0": a web page). */
        public String callurl;
        public String calltype;
    }

    /** The ad of slot pcode, or null when the slot has none. */
    public AdvertData getAdvert(int pcode) {
        String code = String.valueOf(pcode);
        for (AdvertData data : adverts) {
            if (code.equals(data.pcode)) {
                return data;
            }
        }
        return null;
    }

}
