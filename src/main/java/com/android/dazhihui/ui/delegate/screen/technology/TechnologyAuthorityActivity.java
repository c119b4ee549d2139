package com.android.dazhihui.ui.delegate.screen.technology;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** Opening the 科创板 trading right: its agreement and check on the broker's page. */
public class TechnologyAuthorityActivity extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.TechnologyOpenUrl), getString(R.string.TradeMenu_TechnologyOpen));
		super.init(savedInstanceState);
	}
}
