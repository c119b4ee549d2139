package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** The authentication password (认证口令) on the broker's page. */
public class AuthenticationPass extends BrowserActivity {
	/** The kind of communication password the customer has; the default one must be changed (channel 8617). */
	public static int passwordType;
	public static int defaultPasswordType;

	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.AuthenticationPassUrl), getString(R.string.TradeAuthenticationPass));
		super.init(savedInstanceState);
	}
}
