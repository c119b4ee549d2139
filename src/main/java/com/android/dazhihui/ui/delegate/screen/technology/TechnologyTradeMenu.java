package com.android.dazhihui.ui.delegate.screen.technology;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.TradeFormActivity;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The STAR market menu (科创板专区, R.array.TechnologyTradeMenu): its trading (TechnologyCommonStock),
 * the opening of its right (TechnologyAuthorityActivity) and its market list (MarketListScreenActivity).
 */
public class TechnologyTradeMenu extends TradeFormActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trademenu_layout);
		((DzhHeader) findViewById(R.id.addTitle)).setup(this, this);
		final String[] items = getResources().getStringArray(R.array.TechnologyTradeMenu);
		ListView list = (ListView) findViewById(R.id.TradeMenu_ListView);
		list.setAdapter(new StringListAdapter(this, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (items[position].equals(getString(R.string.TradeMenu_TechnologyTrade))) {
					startActivity(TechnologyCommonStock.class);
				} else if (items[position].equals(getString(R.string.TradeMenu_TechnologyOpen))) {
					startActivity(TechnologyAuthorityActivity.class);
				} else if (items[position].equals(getString(R.string.TradeMenu_TechnologyMarket))) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("market_vo", new MarketVo("科创板", false, false, MarketBaseFragment.MARKET_KC));
					startActivity(MarketListScreenActivity.class, bundle);
				}
			}
		});
	}

	@Override
	protected void onReply(Request req, TradeResult result) {
	}

	@Override
	protected String title() {
		return getString(R.string.TradeMenu_TechnologyBoard);
	}
}
