package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Makes the app's small stock dialogs.
 */
public class DialogFactory {

	public enum DialogStyle {
		/** A spinner shown while a request is out. */
		COMMON
	}

	public static Dialog createDialog(Context context, DialogStyle style) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		return dialog;
	}
}
