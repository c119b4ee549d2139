package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** Changes a password of the trade account (extra type: 0 trade, 1 fund, 2 authentication, 3 communication password) on the broker's password page. */
public class AccountPass extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		int type = getIntent().getIntExtra("type", 0);
		setPage(getString(R.string.AccountPassUrl) + "?type=" + type, getResources().getStringArray(R.array.AccountPassTitles)[type]);
		super.init(savedInstanceState);
	}
}
