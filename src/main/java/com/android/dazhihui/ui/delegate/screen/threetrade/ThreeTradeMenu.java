package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** The new three board's trade functions (股转系统) on the broker's page. */
public class ThreeTradeMenu extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.ThreeTradeUrl), getString(R.string.TradeMenu_ThreeTrade));
		super.init(savedInstanceState);
	}
}
