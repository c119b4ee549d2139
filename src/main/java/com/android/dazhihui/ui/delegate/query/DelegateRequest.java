package com.android.dazhihui.ui.delegate.query;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A navigation request for ActivityLauncher: a route code with the context, intent and extras it
 * carries, or the page class that a tab asks for.
 */
public class DelegateRequest {
	final Context context;
	final Intent intent;
	final Bundle bundle;
	final int flag;
	final int code;

	public DelegateRequest(Context context, Intent intent, int code) {
		this(context, intent, null, 0, code);
	}

	public DelegateRequest(Context context, int code) {
		this(context, null, null, 0, code);
	}

	public DelegateRequest(Context context, Intent intent, Bundle bundle, int flag, int code) {
		this.context = context;
		this.intent = intent;
		this.bundle = bundle;
		this.flag = flag;
		this.code = code;
	}
}
