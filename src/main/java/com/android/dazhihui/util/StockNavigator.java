package com.android.dazhihui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.screen.BrowserActivity;

/**
 * Opens the app's pages from the links the screens hold.
 */
public class StockNavigator {

	/** Shows a web page in BrowserActivity under the given title; extras, if any, go along. */
	public static void openUrl(String url, Context context, String title, Bundle extras) {
		Intent intent = new Intent(context, BrowserActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("nexturl", url);
		intent.putExtra("names", title);
		context.startActivity(intent);
	}
}
