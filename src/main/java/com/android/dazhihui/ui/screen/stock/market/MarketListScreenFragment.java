package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * The list page of one market, ranked by change: the page of a menu tab the app has no page class
 * for, of a market list screen and of a connect-market tab. Its arguments (newInstance's bundle)
 * hold "market_vo", whose id is the 2955 market id ("shown_market": the child market a menu
 * market's screen shows instead). Id -100 (股指) lists the indices; without a market it lists the
 * 沪深 A shares.
 */
public class MarketListScreenFragment extends MarketBaseFragment {
	public static MarketListScreenFragment newInstance(Bundle args) {
		MarketListScreenFragment fragment = new MarketListScreenFragment();
		fragment.setArguments(args != null ? args : new Bundle());
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MarketVo market = getArguments() != null ? (MarketVo) getArguments().getParcelable("market_vo") : null;
		if (getArguments() != null && getArguments().getParcelable("shown_market") != null) {
			market = getArguments().getParcelable("shown_market");
		}
		if (market != null && market.getId() >= 0) {
			marketId = market.getId();
		} else if (market != null && market.getId() == -100) {
			// "股指": the market tab's index list, opened where the tab has no index page
			marketId = MARKET_INDEX;
		}
	}
}
