package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** Warrant business (权证; extra TYPE 2: the independent-director page) on the broker's page. */
public class Warrant extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		int type = getIntent().getIntExtra("TYPE", 0);
		setPage(getString(R.string.WarrantUrl) + "?type=" + type, getString(type == 2 ? R.string.TradeMenu_Independent : R.string.TradeMenu_Warrant));
		super.init(savedInstanceState);
	}
}
