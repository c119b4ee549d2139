package com.android.dazhihui.ui.widget.adv.tssp;

import com.android.dazhihui.ui.model.stock.AdvertVo;

/** Told the ad a bid request brought, or null when none came. */
public interface TsspAdCallback {
    void onResult(AdvertVo.AdvertData data);
}
