/*
 * Listens for the results of tracking-URL requests and only records them. A response body is
 * written to debug output, while network failures and timeouts are also written to the file log
 * through BidRequestBuilder.logEvent. Nothing is passed back to any caller.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.util.Functions;

public class BidLogListener implements ResponseListener {
    @Override
    public void handleResponse(Request request, Response response) {
        // A response that is not a BinaryResponse is ignored without any log entry.
        if (response instanceof BinaryResponse) {
            BinaryResponse httpResponse = (BinaryResponse) response;
            String resData = new String(httpResponse.getData());
            Functions.logDebug("BidRequest", "response is :" + resData);
        }
    }

    @Override
    public void netException(Request request, Exception exception) {
        Functions.logDebug("BidRequest", exception.toString());
        BidRequestBuilder.logEvent("netException :"+ exception.toString());
    }

    @Override
    public void handleTimeout(Request request) {
        Functions.logDebug("BidRequest", "handleTimeout");
        BidRequestBuilder.logEvent("handleTimeout");
    }
}
