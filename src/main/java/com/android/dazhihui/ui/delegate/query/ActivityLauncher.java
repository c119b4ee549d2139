package com.android.dazhihui.ui.delegate.query;

import android.content.Intent;

import com.android.dazhihui.ui.screen.stock.MainScreen;

/**
 * Turns a route code into the screen it names.
 * Route 1 is the main entry after the start gate: the main screen, keeping the launcher intent's extras.
 * Route 2 is the main screen brought to the front at the tab its TAB_ID extra names.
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
		}
		return (T) intent;
	}
}
