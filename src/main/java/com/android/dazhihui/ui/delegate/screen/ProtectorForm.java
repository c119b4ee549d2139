package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** The investor-protection form (投资者保护) on the broker's page. */
public class ProtectorForm extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.ProtectorFormUrl), getString(R.string.TradeStockMoreMenu_ProtectorForm));
		super.init(savedInstanceState);
	}
}
