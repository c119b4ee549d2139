package com.android.dazhihui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;

import java.util.ArrayList;
import java.util.Vector;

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

	/** Class name of the stock detail screen (StockChartScreen). */
	static final String STOCK_CHART_SCREEN = "com.android.dazhihui.ui.screen.stock.StockChartScreen";

	/**
	 * Opens the stock detail screen on stocks[index]; the whole list goes along ("stock_list",
	 * "stock_index") so the screen can page through it. Extras, if any, go along too.
	 */
	public static void openStock(Context context, Vector<StockVo> stocks, int index, Bundle extras) {
		Intent intent = new Intent();
		intent.setClassName(context, STOCK_CHART_SCREEN);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putParcelableArrayListExtra("stock_list", new ArrayList<StockVo>(stocks));
		intent.putExtra("stock_index", index);
		if (!hasKey(extras, "stock_vo")) {
			intent.putExtra("stock_vo", stocks.get(index));
		}
		context.startActivity(intent);
	}

	private static boolean hasKey(Bundle extras, String key) {
		return extras != null && extras.containsKey(key);
	}
}
