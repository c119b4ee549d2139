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
	/** The page class a tab asks for (ActivityLauncher makes one); null for a screen route. */
	final Class<?> target;
	/** A request made with a context and a route alone: its caller leaves the result, so the launcher starts it. */
	boolean start;

	public DelegateRequest(Context context, Intent intent, int code) {
		this(context, intent, null, 0, code);
	}

	/** A request for a page (a fragment) of the class given; name is the page's name, "" for its default. */
	public DelegateRequest(int code, Class<?> target, String name) {
		this(code, target);
	}

	public DelegateRequest(int code, Class<?> target) {
		this.context = null;
		this.intent = null;
		this.bundle = null;
		this.flag = 0;
		this.code = code;
		this.target = target;
	}

	public DelegateRequest(Context context, int code) {
		this(context, null, null, 0, code);
		start = true;
	}

	public DelegateRequest(Context context, Intent intent, Bundle bundle, int flag, int code) {
		this.context = context;
		this.intent = intent;
		this.bundle = bundle;
		this.flag = flag;
		this.code = code;
		this.target = null;
	}
}
