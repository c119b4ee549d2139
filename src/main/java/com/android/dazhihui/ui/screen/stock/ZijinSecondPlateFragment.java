package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

/** The 资金 page of the self-stock money screen for a plate kind (行业板块, 概念板块): plates by net inflow. */
public class ZijinSecondPlateFragment extends ZiJinSecondFragment {
	public static ZijinSecondPlateFragment newInstance(Bundle args) {
		return withArguments(new ZijinSecondPlateFragment(), args);
	}
}
