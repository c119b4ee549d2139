package com.android.dazhihui.testing;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: opens the main screen and finds what it shows (drawer rows, texts). */
public final class MainScreens {
	private MainScreens() {
	}

	public static MainScreen open() {
		return Robolectric.buildActivity(MainScreen.class, new Intent(RuntimeEnvironment.getApplication(), MainScreen.class)).setup().get();
	}

	/** Lays the view out on a phone-sized area so its lists make their rows. */
	public static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 720, 3000);
	}

	/** The tab names of a market pager's tab indicator (R.id.market_tab), in order. */
	public static java.util.List<String> marketTabs(android.support.v4.app.Fragment pager) {
		ViewGroup row = (ViewGroup) ((ViewGroup) pager.getView().findViewById(R.id.market_tab)).getChildAt(0);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			names.add(((TextView) row.getChildAt(i)).getText().toString());
		}
		return names;
	}

	/** Taps the drawer row with this text; false when there is none. */
	public static boolean tapDrawerRow(MainScreen screen, String text) {
		ListView list = screen.findViewById(R.id.listview_func);
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (text.equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) {
				list.performItemClick(row, list.getPositionForView(row), 0);
				return true;
			}
		}
		return false;
	}

	/** The texts of the visible text views under v, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
