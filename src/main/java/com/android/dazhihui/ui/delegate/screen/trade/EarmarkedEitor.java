package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** Editing the reserved message (预留信息) that the login shows against fake pages, on the broker's page. */
public class EarmarkedEitor extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.EarmarkedUrl), getString(R.string.TradeStockMoreMenu_SecuritySetting));
		super.init(savedInstanceState);
	}
}
