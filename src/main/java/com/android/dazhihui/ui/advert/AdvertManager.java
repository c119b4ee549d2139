package com.android.dazhihui.ui.advert;

import android.content.Intent;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.model.stock.AdvertVo;

/**
 * Holds the ads of the app's slots. When new ads have come, refresh() tells the ad views (an
 * app-internal broadcast) to show them.
 */
public class AdvertManager {
    /** Broadcast when the ads changed. */
    public static final String ACTION_ADVERT_REFRESH = "com.android.dazhihui.ADVERT_REFRESH";

    private static AdvertManager instance;
    private final AdvertVo advertVo = new AdvertVo();

    public static synchronized AdvertManager getInstance() {
        if (instance == null) {
            instance = new AdvertManager();
        }
        return instance;
    }

    public AdvertVo getAdvertVo() {
        return advertVo;
    }

    public void refresh() {
        DzhApplication app = DzhApplication.getInstance();
        app.sendBroadcast(new Intent(ACTION_ADVERT_REFRESH).setPackage(app.getPackageName()));
    }
}
