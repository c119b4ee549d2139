package com.android.dazhihui.ui.delegate.screen.otc;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** The OTC market (场外市场): products, subscription and redemption on the broker's page. */
public class OtcMenu extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.OtcUrl), getString(R.string.TradeMenu_Otc));
		super.init(savedInstanceState);
	}
}
