package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;

/**
 * The authentication password (认证口令, AccountPass's form of type 2); opened with UPDATE_FORCE, as channel
 * 8617's menus do after a login, the communication password (通讯密码, type 3) that they ask to change.
 */
public class AuthenticationPass extends AccountPass {
	/** The state of the communication password; while it is not defaultPasswordType (changed), channel 8617's menus ask to change it. */
	public static int passwordType;
	public static int defaultPasswordType;

	@Override
	protected int type() {
		return extras.getBoolean("UPDATE_FORCE") ? 3 : 2;
	}

	@Override
	protected void onReply(Request req, TradeResult result) {
		if (type() == 3) {
			passwordType = defaultPasswordType;
		}
		super.onReply(req, result);
	}
}
