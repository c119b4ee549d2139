package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** The authentication password (认证口令) on the broker's page. */
public class AuthenticationPass extends BrowserActivity {
	/** The password's state as the server gave it, and the state once it has been changed: they differ while a change is owed. */
	public static int passState;
	public static int updatedState;

	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.AuthenticationPassUrl), getString(R.string.TradeAuthenticationPass));
		super.init(savedInstanceState);
	}
}
