package com.android.dazhihui.ui.advert;

import android.content.Intent;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;

/**
 * Holds the ads of the app's slots, fetched by load() from the advert config
 * (AppConfig.getAdvertUrl(): the slots' settings and their ads). When new ads have come,
 * refresh() tells the ad views (an app-internal broadcast) to show them.
 */
public class AdvertManager implements ResponseListener {
    /** Broadcast when the ads changed. */
    public static final String ACTION_ADVERT_REFRESH = "com.android.dazhihui.ADVERT_REFRESH";

    private static AdvertManager instance;
    private volatile AdvertVo advertVo = new AdvertVo();
    private HttpRequest configRequest;

    public static synchronized AdvertManager getInstance() {
        if (instance == null) {
            instance = new AdvertManager();
        }
        return instance;
    }

    public AdvertVo getAdvertVo() {
        return advertVo;
    }

    /** The settings of slot pcode, or null when the config has none. */
    public AdvertVo.AdvHeader getAdvHeader(int pcode) {
        String code = String.valueOf(pcode);
        for (AdvertVo.AdvHeader header : advertVo.headers) {
            if (code.equals(header.pcode)) {
                return header;
            }
        }
        return null;
    }

    /** Fetches the advert config; the ads it holds replace the current ones. */
    public void load() {
        configRequest = new HttpRequest();
        configRequest.setUrl(AppConfig.getAdvertUrl());
        configRequest.setResponseListener(this);
        NetworkManager.getInstance().sendRequest(configRequest);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        if (request != configRequest || !(response instanceof BinaryResponse)) {
            return;
        }
        try {
            AdvertVo vo = new Gson().fromJson(new String(((BinaryResponse) response).getData(), "UTF-8"), AdvertVo.class);
            if (vo != null) {
                advertVo = vo;
                refresh();
            }
        } catch (Exception e) {
            Functions.printException(e);
        }
    }

    @Override
    public void netException(Request request, Exception ex) {
    }

    @Override
    public void handleTimeout(Request request) {
    }

    public void refresh() {
        DzhApplication app = DzhApplication.getInstance();
        app.sendBroadcast(new Intent(ACTION_ADVERT_REFRESH).setPackage(app.getPackageName()));
    }
}
