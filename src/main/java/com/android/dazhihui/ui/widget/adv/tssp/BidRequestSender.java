/*
 * Sends the bid request and the tracking requests. sendRequest builds the JSON body for a slot
 * code, posts it, and passes the outcome to the caller's callback through TsspResponseHandler.
 * sendMonitorUrls sends one plain HttpRequest for each non-empty URL, and the results are only
 * logged.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import android.text.TextUtils;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.util.Functions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

public class BidRequestSender {
    public static void sendRequest(int pcode, TsspAdCallback callback) {
        BidHttpRequest request = new BidHttpRequest();
        // For an unsupported pcode the method returns without sending anything, so the callback is
        // never called.
        String requestContent = BidRequestBuilder.buildRequest(pcode);
        if (requestContent == null) {
            return;
        }
        Functions.logDebug("BidRequest", "params is :" + requestContent);

        // If the UTF-8 entity cannot be built, the exception is only printed and the callback is
        // never called.
        try {
            request.setEntity(new StringEntity(requestContent, "UTF-8"));
            TsspResponseHandler handler = new TsspResponseHandler(callback);
            request.setResponseListener(handler);
            NetworkManager.getInstance().sendRequest(request);
        } catch (UnsupportedEncodingException e) {
            Functions.printException(e);
        }
    }

    public static void sendMonitorUrls(ArrayList<String> urls) {
        if (urls == null || urls.size() == 0) {
         return;
        }
        // Null or empty entries are skipped. Each URL gets its own BidLogListener.
        for (int i = 0; i < urls.size(); i ++) {
            String url = urls.get(i);
            if (!TextUtils.isEmpty(url)) {
                HttpRequest httpRequest = new HttpRequest();
                httpRequest.setUrl(url);
                BidLogListener listener = new BidLogListener();
                httpRequest.setResponseListener(listener);
                NetworkManager.getInstance().sendRequest(httpRequest);
            }
        }
    }
}
