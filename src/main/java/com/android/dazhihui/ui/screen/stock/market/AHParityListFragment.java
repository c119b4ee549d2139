package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

/**
 * The AH tab of the connect-market screen: the A shares that also trade as H shares (the 2955
 * ranking of market MARKET_AH), ranked by change.
 */
public class AHParityListFragment extends MarketBaseFragment {
	public AHParityListFragment() {
		super(MARKET_AH, SORT_CHANGE);
	}

	public static AHParityListFragment newInstance(Bundle args) {
		AHParityListFragment fragment = new AHParityListFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
