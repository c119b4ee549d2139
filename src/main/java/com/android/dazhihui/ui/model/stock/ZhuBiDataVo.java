package com.android.dazhihui.ui.model.stock;

/**
 * Big-order minute data of one stock from the push socket (ACE): per minute the time and the
 * two or three values asked for (big-order buy and sell, or entrust ratios and turnover).
 */
public class ZhuBiDataVo {
	public String mCode;
	/** One row per minute: time, value 1, value 2, value 3 (0 when only two were asked for). */
	public double[][] mData;
}
