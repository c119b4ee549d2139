package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;

/**
 * The app's web view: pages open inside it, with JavaScript on.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		this(context, null);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}

	/** Whether loadUrl adds the current theme to the page address (themeStyleVs); off until a screen turns it on. */
	private boolean addThemeStyleVs;

	public void setAddThemeStyleVs(boolean add) {
		this.addThemeStyleVs = add;
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(addThemeStyleVs && url != null && url.startsWith("http") ? addThemeParam(url, AppConfig.getInstance().getThemeMode(), true) : url);
	}

	/**
	 * The page address with the theme the page is to draw in: themeStyleVs=0 black, 1 white. With
	 * replace, a themeStyleVs already in the address is taken out first.
	 */
	public static String addThemeParam(String url, ThemeMode mode, boolean replace) {
		if (url == null) {
			return null;
		}
		if (replace) {
			url = url.replaceAll("([?&])themeStyleVs=[0-9]*&?", "$1").replaceAll("[?&]$", "");
		}
		String value = mode == ThemeMode.WHITE ? "1" : "0";
		return url + (url.contains("?") ? "&" : "?") + "themeStyleVs=" + value;
	}

	/** Told of the page's load errors and progress (0-100); the page is its WebViewClient. */
	public static class WebViewLoadListener extends WebViewClient {
		public void onProgressChanged(WebView view, int newProgress) {
		}
	}

	public void setWebViewLoadListener(final WebViewLoadListener listener) {
		setWebViewClient(listener);
		setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				listener.onProgressChanged(view, newProgress);
			}
		});
	}

	/** The screen the page is shown in; pages that open other screens start them from it. */
	private android.app.Activity activity;

	public void setActivity(android.app.Activity activity) {
		this.activity = activity;
	}
}
