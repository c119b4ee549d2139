package com.android.dazhihui.ui.delegate.query;

import android.content.Intent;

/**
 * Turns a route code into the screen it names.
 * Route 1 is the main entry after the start gate: it keeps the launcher intent and its extras.
 * A route whose screen is not part of the program yet gives back the caller's intent unchanged.
 */
public class ActivityLauncher {
	@SuppressWarnings("unchecked")
	public static <T> T launch(DelegateRequest request) {
		Intent intent = request.intent != null ? request.intent : new Intent();
		if (request.bundle != null) {
			intent.putExtras(request.bundle);
		}
		return (T) intent;
	}
}
