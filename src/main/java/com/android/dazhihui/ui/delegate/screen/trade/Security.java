package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** The trade account's security settings (安全设置) on the broker's page. */
public class Security extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.SecuritySettingUrl), getString(R.string.TradeStockMoreMenu_SecuritySetting));
		super.init(savedInstanceState);
	}
}
