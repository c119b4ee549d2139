package com.android.dazhihui.ui.widget.adv.ssp.bean;

import java.util.List;

/** The reply to an SSP ad request: success, how long the ads may be kept (seconds) and the ads. */
public class ResponseJSON {
    public boolean success;
    public long ad_cache_time;
    public List<Ads> ad_data;
}
