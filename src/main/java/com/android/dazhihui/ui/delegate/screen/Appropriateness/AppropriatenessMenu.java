package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** Appropriateness (适当性管理) on the broker's page; the statics keep the customer's risk level as the last 12282 answered it. */
public class AppropriatenessMenu extends BrowserActivity {
	public static String riskLevelNo;
	public static String riskLevelDesc;
	public static String riskLevel;
	public static String riskTestTime;
	public static String riskExpireDate;

	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.AppropriatenessUrl), getString(R.string.TradeMenu_Appropriateness));
		super.init(savedInstanceState);
	}
}
