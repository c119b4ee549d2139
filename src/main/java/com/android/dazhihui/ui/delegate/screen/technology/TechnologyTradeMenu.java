package com.android.dazhihui.ui.delegate.screen.technology;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** The STAR market menu (科创板): its rules and the board's functions on the broker's page. */
public class TechnologyTradeMenu extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.TechnologyBoardUrl), getString(R.string.TradeMenu_TechnologyBoard));
		super.init(savedInstanceState);
	}
}
