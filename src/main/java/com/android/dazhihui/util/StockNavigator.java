package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Opens the app's pages from the links the screens hold.
 */
public class StockNavigator {

	/** The page mark set around an openUrl (setPageMark): the page it opens is marked with the id. */
	private static boolean pageMarked;
	private static int pageMarkId = -100;

	public static void setPageMark(boolean marked, int id) {
		pageMarked = marked;
		pageMarkId = id;
	}

	/** Shows a web page in BrowserActivity under the given title; extras, if any, go along. */
	public static void openUrl(String url, Context context, String title, Bundle extras) {
		Intent intent = new Intent(context, BrowserActivity.class);
		if (pageMarked) {
			intent.putExtra("page_mark", pageMarkId);
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("nexturl", url);
		intent.putExtra("names", title);
		context.startActivity(intent);
	}

	/**
	 * Opens the stock detail screen on stocks[index]; the whole list goes along ("stock_list",
	 * "stock_index") so the screen can page through it. Extras, if any, go along too.
	 */
	public static void openStock(Context context, Vector<StockVo> stocks, int index, Bundle extras) {
		Intent intent = new Intent(context, StockChartScreen.class);
		if (!(context instanceof Activity)) {
			// a widget or the application opens it: the screen needs a task of its own
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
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

	/** Opens the stock detail screen on one stock. */
	public static void openStock(Context context, StockVo stock, Bundle extras) {
		Vector<StockVo> stocks = new Vector<StockVo>();
		stocks.add(stock);
		openStock(context, stocks, 0, extras);
	}

	private static boolean hasKey(Bundle extras, String key) {
		return extras != null && extras.containsKey(key);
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

	/**
	 * Opens a function that carries its own page (an address in linkurl) in the browser screen;
	 * false when the function has none, so the caller opens its screen by number.
	 */
	public static boolean openFunction(Activity activity, int funId, com.android.dazhihui.ui.model.stock.FunctionItemInfo item) {
		if (item == null || item.getLinkurl() == null || item.getLinkurl().length() == 0) {
			return false;
		}
		openUrl(item.getLinkurl(), activity, item.getFunname(), null);
		return true;
	}

	/** Opens the screen of route code through ActivityLauncher; a route not in the program opens nothing. */
	public static void openScreen(Context context, Intent intent, int code) {
		Intent target = com.android.dazhihui.ui.delegate.query.ActivityLauncher.launch(
				new com.android.dazhihui.ui.delegate.query.DelegateRequest(context, intent, code));
		if (target != null && target.getComponent() != null) {
			context.startActivity(target);
		}
	}

	/**
	 * Follows an ad's or message's link: "1|address" in the phone's browser, any other link in the
	 * browser screen (extras go along). A countid counts the use under its statistics id.
	 */
	public static void navigate(String link, Context context, String countid, Bundle extras) {
		if (countid != null && countid.length() > 0) {
			Functions.statisticsCount(link, Functions.parseInt(countid));
		}
		String[] target = splitLinkUrl(link, "0");
		if ("1".equals(target[0])) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(target[1])));
		} else {
			openUrl(target[1], context, null, extras);
		}
	}
}
