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

	/**
	 * Splits a menu link into {browser type, address}. A link may start with its browser type and
	 * "|" ("0|http://..." the app's browser screen, "1|..." the phone's browser); without one the
	 * type is defaultType.
	 */
	public static String[] splitLinkUrl(String link, String defaultType) {
		if (link == null) {
			return new String[]{defaultType, ""};
		}
		int bar = link.indexOf('|');
		if (bar > 0 && bar < link.length() - 1 && link.substring(0, bar).matches("\\d+")) {
			return new String[]{link.substring(0, bar), link.substring(bar + 1)};
		}
		return new String[]{defaultType, link};
	}
}
