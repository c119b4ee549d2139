package com.android.dazhihui.util;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;

/**
 * The distribution channel this build is for: its code (branches in the screens compare it with
 * the broker builds' codes), the broker's name and its customer-service config key.
 */
public class ChannelConfig {
	public static int getChannelCode() {
		return AppConfig.getChannelId();
	}

	public static String getCompanyName() {
		return DzhApplication.getInstance().getString(R.string.company_name);
	}

	/** The config server key of the channel's customer-service hotline. */
	public static String getCustomerServiceId() {
		return "customer_service_" + getChannelCode();
	}

	/** Whether the market tab's plate page shows the abnormal plates (R.bool.SHOW_ABNORMAL_PLATE of the build). */
	public static boolean showAbnormalPlate() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SHOW_ABNORMAL_PLATE);
	}
}
