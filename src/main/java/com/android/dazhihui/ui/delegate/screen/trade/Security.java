package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** The trade account's security settings (安全设置) on the broker's page. */
public class Security extends BrowserActivity {
	/** The security notice, warning and advice some brokers show after a login; none in this build. */
	public static String noticeText;
	public static String warningText;
	public static String adviceText;

	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.SecuritySettingUrl), getString(R.string.TradeStockMoreMenu_SecuritySetting));
		super.init(savedInstanceState);
	}
}
