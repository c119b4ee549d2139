/*
 * Shows the STAR market entries from a string array and dispatches a tapped row by comparing its
 * text with three known menu strings. The array's order can change freely. A row whose text
 * matches none of the three does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeListMenu;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;

/**
 * The STAR market menu (科创板专区, R.array.TechnologyTradeMenu): its trading (TechnologyCommonStock),
 * the opening of its right (TechnologyAuthorityActivity) and its market list (MarketListScreenActivity).
 */
public class TechnologyTradeMenu extends TradeListMenu {
	private String[] items;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// items is kept because open() maps a position back to its text. It must be the same array
		// that showRows is given, or positions would point at the wrong entries.
		items = getResources().getStringArray(R.array.TechnologyTradeMenu);
		showRows(items);
	}

	@Override
	protected void open(int position) {
		if (items[position].equals(getString(R.string.TradeMenu_TechnologyTrade))) {
			startActivity(TechnologyCommonStock.class);
		} else if (items[position].equals(getString(R.string.TradeMenu_TechnologyOpen))) {
			startActivity(TechnologyAuthorityActivity.class);
		} else if (items[position].equals(getString(R.string.TradeMenu_TechnologyMarket))) {
			Bundle bundle = new Bundle();
			// The market list opens at the STAR board through the "market_vo" extra. The two false
			// flags are passed as they stand.
			bundle.putParcelable("market_vo", new MarketVo("科创板", false, false, MarketBaseFragment.MARKET_KC));
			startActivity(MarketListScreenActivity.class, bundle);
		}
	}

	@Override
	protected String title() {
		return getString(R.string.TradeMenu_TechnologyBoard);
	}
}
