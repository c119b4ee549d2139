package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** Opening trade rights (交易权限服务开通): the rights and their agreements, on the broker's page. */
public class TradeSignProtocolScreen extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.TradeRightUrl), getString(R.string.TradeRightSet));
		super.init(savedInstanceState);
	}
}
