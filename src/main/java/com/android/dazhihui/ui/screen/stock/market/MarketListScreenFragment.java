package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * The list page of one market, ranked by change: the page of a menu tab the app has no page class
 * for, of a market list screen and of a connect-market tab. Its arguments (newInstance's bundle)
 * hold "market_vo", whose id is the 2955 market id ("shown_market": the child market a menu
 * market's screen shows instead). Id -100 names a list: 股指 the indices, 板块综合/行业板块/概念板块 (the
 * plate heat map's 查看全部) the group's plates in the sort of "plate_list_sequence" (2990); without
 * a market it lists the 沪深 A shares.
 */
public class MarketListScreenFragment extends MarketBaseFragment {
	/** The plate groups of the lists named with id -100, by name. */
	private static final java.util.Map<String, Integer> PLATE_GROUPS = new java.util.HashMap<String, Integer>();

	static {
		PLATE_GROUPS.put("板块综合", 105);
		PLATE_GROUPS.put("行业板块", 113);
		PLATE_GROUPS.put("概念板块", 114);
	}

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
		} else if (market != null && market.getId() == -100 && PLATE_GROUPS.containsKey(market.getName())) {
			plateGroup = PLATE_GROUPS.get(market.getName());
			sortId = getArguments().getInt("plate_list_sequence", 1);
		} else if (market != null && market.getId() == -100) {
			// "股指": the market tab's index list, opened where the tab has no index page
			marketId = MARKET_INDEX;
		}
	}
}
