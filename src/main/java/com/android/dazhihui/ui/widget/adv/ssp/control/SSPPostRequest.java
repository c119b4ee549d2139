/*
 * POST request that fetches an ad for one slot. The constructor sets JSON headers and the shared
 * user agent, builds the body from AdRequestBuilder and registers itself as the listener. A
 * response is parsed into ResponseJSON, turned into advert data by SSPManager.handleResponse and
 * passed to the callback; a network error or timeout passes null instead.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import com.android.dazhihui.util.Functions;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.PostRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.widget.adv.ssp.bean.ResponseJSON;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class SSPPostRequest extends PostRequest implements ResponseListener {
    private AdCallback callback;
    /**
     * -1 marks a missing slot; configure rejects it.
     */
    private int adSlotId = -1;
    public interface AdCallback{
        void onAdvert(AdvertVo.AdvertData data);
    }


    /**
     * Throws RuntimeException when slotId is -1, because configure checks it before building the
     * body.
     */
    public SSPPostRequest(int slotId, AdCallback callback){
        adSlotId = slotId;
        this.callback = callback;

        configure();
    }

    private void configure() {
        setUrl("");

        setHeader("Content-Type", "application/json");
        setHeader("Connection", "Keep-Alive");
        setHeader("Charset", "UTF-8");
        setHeader("User-Agent", AdRequestBuilder.getInstance().getUserAgent());
        if (adSlotId == -1) {
            throw new RuntimeException("no ad in SSPPostRequest");
        }
        // The body is built when the request is constructed, so network and location data reflect
        // that moment, not when it is sent.
        String data = AdRequestBuilder.getInstance().buildRequestJson(adSlotId);

        try {
            // If the UTF-8 entity cannot be created the error is logged and no body is set.
            setEntity(new StringEntity(data, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            Functions.printException(e);
        }

        setResponseListener(this);
    }

    @Override
    public void handleResponse(Request request, Response response) {

        if ( response instanceof BinaryResponse){
            BinaryResponse resp = (BinaryResponse) response;

            String stringResp = new String(resp.getData());

            Gson gson = new Gson();

            ResponseJSON responseJSON = null;
            // Invalid JSON is logged and leaves responseJSON null, which is still handed to
            // SSPManager below.
            try {
                responseJSON = gson.fromJson(stringResp,ResponseJSON.class);
            }catch (JsonSyntaxException ex){
                Functions.printException(ex);
            }

            if (responseJSON!=null) {
                boolean isSuccess = responseJSON.success;


            }

            if (adSlotId!=-1){
                SSPManager aSSPManager = SSPManager.getInstance();
                // The callback receives whatever SSPManager returns for this slot, including for a
                // null parse result.
                AdvertVo.AdvertData advData = aSSPManager.handleResponse(adSlotId, responseJSON);
                if (callback != null) {
                    callback.onAdvert(advData);
                }
            }
        }
    }

    @Override
    public void netException(Request request, Exception e) {
        // Null tells the caller that no ad is available.
        if (callback!=null){
            callback.onAdvert(null);
        }
    }

    @Override
    public void handleTimeout(Request request) {
        if (callback!=null){
            callback.onAdvert(null);
        }
    }

    @Override
    public String toString(){
        return String.format("SSPPostRequest{url:%s}",getUrl());
    }
}
