package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.widget.adv.ssp.bean.Ads;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of the app's ad slots: one AdvertData per slot code (pcode), each with its items.
 */
public class AdvertVo {
    private final List<AdvertData> adverts = new ArrayList<AdvertData>();
    /** The settings of the slots (which exchange fills a slot). */
    public final List<AdvHeader> headers = new ArrayList<AdvHeader>();

    /** Where an ad comes from: the app's own SSP server, or the Tencent exchange. */
    public enum DisplayType {
        SSP,
        TENCENT,
        /** Chosen per showing by the real-time-bidding server among the slot's items. */
        HY_DSY
    }

    /** The settings of one slot: dsp "2" gives it to the TSSP exchange. */
    public static class AdvHeader {
        public String pcode;
        public String dsp;
    }

    /** An item's picture, loaded, with the slot and item it belongs to. */
    public static class AdvertBitmap {
        public final byte[] bytes;
        public final AdvertData advData;
        public final AdvItem advItem;

        public AdvertBitmap(byte[] bytes, AdvertData advData, AdvItem advItem) {
            this.bytes = bytes;
            this.advData = advData;
            this.advItem = advItem;
        }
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
        /** Larger pictures of the item, for fast networks. */
        public List<String> img_ext;

        /**
         * The item's picture addresses: [0] the first of img, [3] the first of img_ext (null when
         * there is none); null when the item has no picture.
         */
        public String[] getMatchImg() {
            if (img == null || img.isEmpty()) {
                return null;
            }
            String[] urls = new String[4];
            for (int i = 0; i < 3; i++) {
                urls[i] = img.get(Math.min(i, img.size() - 1));
            }
            urls[3] = img_ext == null || img_ext.isEmpty() ? null : img_ext.get(0);
            return urls;
        }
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
