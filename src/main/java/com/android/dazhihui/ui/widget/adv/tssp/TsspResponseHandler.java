/*
 * Turns the outcome of a bid request into advert data for the callback. A network failure or
 * timeout delivers null. A binary response is parsed by Gson into BidReponse and then converted by
 * toAdvertData, which reads only the first bid of the first seat and returns null when any needed
 * part is missing. Each image URL of that bid becomes one TsspAdvItem with the bid's title, click
 * URL, size and tracking URLs. The bid's impid, which is the slot code, chooses the close type and
 * the count ID.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Bid;
import com.android.dazhihui.ui.widget.adv.tssp.bean.BidReponse;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;

public class TsspResponseHandler implements ResponseListener {

    /**
     * This may be null, and every path checks it before calling it.
     */
    private TsspAdCallback callback;

    public TsspResponseHandler(TsspAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void netException(Request request, Exception exception) {
        Functions.logDebug("BidRequest", exception.toString());
        Functions.printException(exception);
        if (callback != null) {
            callback.onResult(null);
        }
        BidRequestBuilder.logEvent("netException while getting data:" + exception.toString());

    }

    @Override
    public void handleTimeout(Request request) {
        Functions.logDebug("BidRequest", "handleTimeout");
        if (callback != null) {
            callback.onResult(null);
        }
        BidRequestBuilder.logEvent("handleTimeout while getting data");
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // A response that is not a BinaryResponse produces no callback at all.
        if (response instanceof BinaryResponse) {
            BinaryResponse httpResponse = (BinaryResponse) response;
            String resData = new String(httpResponse.getData());
            Functions.logDebug("BidRequest", "response is :" + resData);

            Gson gson = new Gson();
            BidReponse reponse = null;
            try {
                reponse = gson.fromJson(resData, BidReponse.class);
            } catch (JsonSyntaxException e) {
                Functions.printException(e);
                BidRequestBuilder.logEvent("exception while parsing data :" + e.toString());
            }

            // A nonzero nbr is only logged, and the conversion below still runs.
            if (reponse != null && reponse.nbr != 0) {
                BidRequestBuilder.logEvent("error! response is :" + reponse.toString());
            }

            // A parse failure leaves reponse null, so toAdvertData returns null and the callback
            // receives null.
            AdvertVo.AdvertData data = toAdvertData(reponse);
            if (callback != null) {
                callback.onResult(data);
            }
        }
    }


    private AdvertVo.AdvertData toAdvertData(BidReponse response) {
        // Checks every step on the way to the first bid's image URL array, so a partial response
        // returns null instead of throwing.
        if (response == null ||
                response.id == null || response.seatbid == null || response.seatbid.length == 0 ||
                response.seatbid[0] == null || response.seatbid[0].bid == null || response.seatbid[0].bid.length == 0 ||
                response.seatbid[0].bid[0] == null || response.seatbid[0].bid[0].ext == null || response.seatbid[0].bid[0].ext.aurl == null) {
            return null;
        }

        AdvertVo.AdvertData data = new AdvertVo.AdvertData();
        data.advList = new ArrayList<AdvertVo.AdvItem>();
        // impid is the impression ID that BidRequestBuilder sent, which is the slot code as a
        // string.
        data.pcode = response.seatbid[0].bid[0].impid;
        // Slot 105 gets close type "0" and every other slot gets "3". For example, impid "138"
        // gives "3".
        data.closetype = String.valueOf(105).equals(data.pcode) ? "0" : "3";
        data.vs = response.seatbid[0].bid[0].id;
        Bid bid = response.seatbid[0].bid[0];

        // Null image URLs are skipped, so advList can end up empty even though data is still
        // returned.
        for (int i = 0; i < bid.ext.aurl.length; i++) {
            TsspAdvItem item = new TsspAdvItem();
            String imgUrl = bid.ext.aurl[i];
            if (imgUrl == null) {
                continue;
            }
            item.img = new ArrayList<String>();
            item.img.add(imgUrl);
            item.text = bid.ext.title;
            item.imgpx = new ArrayList<String>();

            // This runs on every pass, but it changes the bid only on the first pass that finds a
            // zero dimension. For example, w 0 and h 0 with impid "112" become 640 and 96, so
            // imgpx holds "640*96".
            fillBannerSize(bid);
            item.imgpx.add(bid.w + "*" + bid.h);
            item.callurl = bid.ext.curl;
            item.calltype = "0";

            // A null cmurl or murl is skipped, because Arrays.asList rejects a null array.
            if (bid.ext.cmurl != null) {
                item.clickMonitorUrls.addAll(Arrays.asList(bid.ext.cmurl));
            }
            if (bid.ext.murl != null) {
                item.impMonitorUrls.addAll(Arrays.asList(bid.ext.murl));
            }

            data.advList.add(item);

            item.countid = getAdSlotId(data.pcode);
        }

        // Uses "2" when more than one item was added and "0" otherwise, which includes an empty
        // list.
        data.playstyle = data.advList.size() > 1 ? "2" : "0";
        data.displayType = AdvertVo.DisplayType.TENCENT;
        Functions.logDebug("BidRequest", "data is :" + data.toString());
        return data;
    }

    /**
     * Maps each of the three slot codes to its fixed count ID. Any other code gives "0".
     */
    private String getAdSlotId(String pcode) {
        String slotId = "0";
        switch (pcode) {
            case "112":
                slotId = "20345";
                break;
            case "105":
                slotId = "20344";
                break;
            case "138":
                slotId = "20343";
                break;
        }
        return slotId;
    }

    // Falls back to the default size of the slot when the bid has no size
    private void fillBannerSize(Bid bid) {
        // A product of zero means the width or height is missing. Codes other than the three slots
        // leave the bid unchanged.
        if (bid.w * bid.h == 0) {
            switch (bid.impid) {
                case "112":
                    bid.h = 96;
                    bid.w = 640;
                    break;
                case "105":
                case "138":
                    bid.h = 246;
                    bid.w = 640;
                    break;
            }
        }
    }


}
