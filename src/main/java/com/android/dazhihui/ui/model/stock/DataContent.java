package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * One output row of an indicator calculated by the push server (RepDataZhiBiaoShuChu): the bar's
 * time and the indicator's values at that bar.
 */
public class DataContent {
	private long ShiJian;
	private List<Double> JieGuo;

	public long getShiJian() {
		return ShiJian;
	}

	public List<Double> getJieGuo() {
		return JieGuo;
	}
}
