/*
 * HTTP request used to hit ad event tracking URLs. The constructor encodes the URL, allows one
 * retry for three specific tracking hosts, sets the shared WebView user agent and registers the
 * object as its own response listener. On a response the body is passed as a string to the
 * callback; on a network exception the same request is resent while retries remain.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.util.Functions;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 用于广告事件上传接口的网络请求类
 */
public class SSPEventRequest extends HttpRequest implements ResponseListener {
    private int slotId; //广告位的值
    private EventCallback listener;

    public static interface EventCallback{
        void onResult(String response);
    }



    /**
     * With the default of 0 a failed event is never resent; retryCount counts the resends already
     * made.
     */
    private int maxRetries = 0;
    private int retryCount = 0;

    public void setMaxRetries(int maxRetries){
        this.maxRetries = maxRetries;
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // Only binary responses reach the callback; the body is decoded with the platform default
        // charset.
        if ( response instanceof BinaryResponse){
            BinaryResponse resp = (BinaryResponse) response;

            String stringResp = new String(resp.getData());

            if (listener!=null) {
                listener.onResult(stringResp);
            }

        }
    }

    @Override
    public void handleTimeout(Request request) {

    }

    /**
     * Retry limits are chosen from the host of the encoded URL; a URL that cannot be parsed is
     * logged and keeps zero retries.
     */
    public SSPEventRequest(String url,EventCallback callback){
        if ( url!=null ) {
            setUrl(Functions.encodeUrl(url));
        }

        try {
            URL aUrl = new URL(getUrl());
            String host = aUrl.getHost();
            if ("events.adserver.example".equals(host)||"e.adtrack.example".equals(host)||"e.adtest.example".equals(host)){
                setMaxRetries(1);
            }
        }catch (MalformedURLException ex){
            Functions.printException(ex);
        }

        setHeader("User-Agent", AdRequestBuilder.getInstance().getUserAgent());

        this.listener = callback;
        setResponseListener(this);
    }

    /**
     * Resends this same request object; with maxRetries of 1 the event is sent at most twice in
     * total.
     */
    public void retry(){
        if (retryCount<maxRetries){
            NetworkManager.getInstance().sendRequest(this);
            retryCount++;
        }
    }

    @Override
    public void netException(Request request, Exception e) {
        retry();
    }

    /**
     * Delegates to the main constructor, then records the slot.
     */
    public SSPEventRequest(int slotId, String url,EventCallback listener) {
        this(url,listener);
        this.slotId = slotId;
    }

    private String eventName;

    /** The ad event the request reports (show_ad, click_ad, start_download_app ...), for the log. */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
