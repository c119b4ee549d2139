package com.android.dazhihui.ui.delegate.query;

import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageWarnNewsScreen;

/**
 * Turns a route code into the screen it names.
 * Route 1 is the main entry after the start gate: the main screen, keeping the launcher intent's extras.
 * Route 2 is the main screen brought to the front at the tab its TAB_ID extra names.
 * Routes 5000 (open an account: the broker's page), 5002 (the business outlets, once the location may be
 * used: the outlets page) and 5003 (limit-up notices: the message screen at its 新股涨停打开 tab) name their
 * screen; a request made with a context and a route alone is started here, as its caller leaves the result.
 * A route whose screen is not part of the program yet gives back the caller's intent unchanged.
 * A request for a page class (the main screen's tabs: 10004 home, 10006 my) gives a new page of it.
 */
public class ActivityLauncher {
	@SuppressWarnings("unchecked")
	public static <T> T launch(DelegateRequest request) {
		if (request.target != null) {
			try {
				return (T) request.target.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("no page " + request.target, e);
			}
		}
		Intent intent = request.intent != null ? request.intent : new Intent();
		if (request.bundle != null) {
			intent.putExtras(request.bundle);
		}
		switch (request.code) {
			case 1:
				intent.setClass(request.context, MainScreen.class);
				break;
			case 2:
				intent.setClass(request.context, MainScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			case 5000:
				intent.setClass(request.context, BrowserActivity.class)
						.putExtra("nexturl", request.context.getString(R.string.OpenAccountUrl))
						.putExtra("names", request.context.getString(R.string.item_gupiaokaihu));
				break;
			case 5002:
				intent.setClass(request.context, BrowserActivity.class)
						.putExtra("nexturl", request.context.getString(R.string.BusinessOutletsUrl))
						.putExtra("names", request.context.getString(R.string.item_sales));
				break;
			case 5003:
				intent.setClass(request.context, MessageWarnNewsScreen.class).putExtra("type", 10);
				break;
		}
		if (request.start && intent.getComponent() != null) {
			request.context.startActivity(intent);
		}
		return (T) intent;
	}
}
