package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

/**
 * The 资金 page of the self-stock money screen for the 沪深 A shares: ranked by the day's net
 * capital inflow. ARG_TYPE names the list (TYPE_STOCK_LIST: stocks).
 */
public class ZiJinSecondFragment extends StockSecondFragment {
	public static final String ARG_TYPE = "zijin_type";
	public static final int TYPE_STOCK_LIST = 0;

	public static ZiJinSecondFragment newInstance(Bundle args) {
		return withArguments(new ZiJinSecondFragment(), args);
	}
}
