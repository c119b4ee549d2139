package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * The list page of one market ("market_vo": its id is the 2955 market id), ranked by change; the
 * page of a menu tab the app has no page class for. Id -100 (股指) lists the indices; without a market it lists the 沪深 A shares.
 */
public class MarketListScreenFragment extends MarketBaseFragment {
	public static MarketListScreenFragment newInstance(MarketVo market) {
		MarketListScreenFragment fragment = new MarketListScreenFragment();
		Bundle args = new Bundle();
		args.putParcelable("market_vo", market);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MarketVo market = getArguments() != null ? (MarketVo) getArguments().getParcelable("market_vo") : null;
		if (getArguments() != null && getArguments().getParcelable("shown_market") != null) {
			// a menu market's "more" screen: the child market shown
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
