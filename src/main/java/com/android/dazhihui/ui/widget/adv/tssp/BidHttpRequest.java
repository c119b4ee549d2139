/*
 * Prepares a POST request that carries a JSON bid body to the ad endpoint held in BidParam.adUrl,
 * so BidParam.init must run first or the URL is null.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import com.android.dazhihui.network.protocol.PostRequest;

public class BidHttpRequest extends PostRequest {

    public BidHttpRequest() {
        setUrl(BidParam.adUrl);
        setHeader("Content-Type", "application/json");
        setHeader("Connection", "Keep-Alive");
        setHeader("Charset", "UTF-8");
        setHeader("x-openrtb-version", "2.3");
        setHeader("tssp", "1.0");
    }
}
