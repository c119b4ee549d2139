package com.android.dazhihui.ui.widget.adv.tssp;

import com.android.dazhihui.network.protocol.PostRequest;

public class BidHttpRequest extends PostRequest {

    public BidHttpRequest() {
        // The URL is read when the object is built, so BidParam.init must have run first.
        setUrl(BidParam.adUrl);
        addHeader("Content-Type", "application/json");
        addHeader("Connection", "Keep-Alive");
        addHeader("Charset", "UTF-8");
        addHeader("x-openrtb-version", "2.3");
        addHeader("tssp", "1.0");
    }
}
