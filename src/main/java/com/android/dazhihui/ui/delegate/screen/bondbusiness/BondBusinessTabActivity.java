package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** Bond business (债券业务) on the broker's page. */
public class BondBusinessTabActivity extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.BondBusinessUrl), getString(R.string.TradeMenu_BondBusiness));
		super.init(savedInstanceState);
	}
}
