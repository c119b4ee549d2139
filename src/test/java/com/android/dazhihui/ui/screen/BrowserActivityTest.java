/*
 * Opens BrowserActivity with an Intent carrying the page address in "nexturl" and the title in
 * "names", then checks the WebView's last loaded URL, the header's texts, the back control and the
 * theme redraw. texts walks the header's view tree so the title is found whichever child holds it.
 */
package com.android.dazhihui.ui.screen;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	/**
	 * setup takes the activity through create, start and resume before it is returned.
	 */
	private static BrowserActivity open(String url, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
		intent.putExtra("nexturl", url);
		intent.putExtra("names", title);
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	@Test
	public void opensThePageUnderItsTitle() {
		BrowserActivity activity = open("http://news.example/ipo/today.html", "新股日历");
		WebView web = activity.findViewById(R.id.webview);
		assertEquals("http://news.example/ipo/today.html", shadowOf(web).getLastLoadedUrl());
		DzhHeader header = activity.findViewById(R.id.addTitle);
		// contains is used because texts joins every TextView in the header, each followed by a
		// newline.
		assertTrue(texts(header).contains("新股日历"));
	}

	@Test
	public void backTagClosesTheScreenWhenThePageHasNoHistory() {
		BrowserActivity activity = open("http://news.example/a.html", "A");
		DzhHeader header = activity.findViewById(R.id.addTitle);
		// The view tagged 0 in the header acts as back; a freshly loaded page has no history, so
		// the click finishes the activity.
		header.findViewWithTag(0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageRedrawsItsHeaderWhenTheThemeChangedWhileAway() {
		// Set explicitly because AppConfig is shared across tests and may hold another theme.
		AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
		intent.putExtra("nexturl", "http://news.example/a.html");
		ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
		DzhHeader header = controller.get().findViewById(R.id.addTitle);
		int white = RuntimeEnvironment.getApplication().getResources().getColor(R.color.theme_white_head_bg_color);

		controller.pause().stop();
		AppConfig.getInstance().setThemeMode(ThemeMode.WHITE);
		controller.restart().resume();
		assertEquals(white, ((ColorDrawable) header.getBackground()).getColor());
		// Puts BLACK back for later tests; this runs only when the assertion above passes.
		AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
	}

	/**
	 * Depth-first: a view's own text comes before its children's, and views that are neither
	 * TextView nor ViewGroup add nothing.
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(texts(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
