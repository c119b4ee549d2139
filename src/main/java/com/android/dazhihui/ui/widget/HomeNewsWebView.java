/*
 * Hosts a MyWebView that loads a single web page into a home-screen slot, with the page URL set by
 * setWebUrl. On refreshTheme the view compares the global theme with its cached one: on a change
 * it rewrites the theme parameter in the URL and loads the page, otherwise it simply reloads the
 * same URL.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;

public class HomeNewsWebView extends RelativeLayout{

	private Context context;
	private View rootView;
	private MyWebView webView;
	private String webUrl;
	//主题
	private ThemeMode theme;

	public HomeNewsWebView(Context context) {
		super(context);
		init(context);
	}

	public HomeNewsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context content) {
		this.context = content;
		LayoutInflater inflater = LayoutInflater.from(getContext().getApplicationContext());
		rootView = inflater.inflate(R.layout.homenews_webview, null);

		webView=(MyWebView) rootView.findViewById(R.id.homeNews_webview);
		// The cast requires the constructing context to be an Activity.
		webView.setActivity((Activity)context);

		// A zero colour is fully transparent, so the container's background shows through the
		// page.
		webView.setBackgroundColor(0);
		webView.setLayerType(View.LAYER_TYPE_NONE, null);
		
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		addView(rootView);
	}
	
	//设置需要显示的网页地址
	public void setWebUrl(String url) {
		this.webUrl = url;
	}

	public void loadPage() {
		// webUrl must already be set through setWebUrl.
		webView.loadUrl(webUrl);
	}

	/**
	 * 刷新主题
	 */
	public void refreshTheme() {
		if (theme != AppConfig.getInstance().getThemeMode()) {
			theme = AppConfig.getInstance().getThemeMode();
			reloadWithTheme();
		} else {
			loadPage();
		}
	}

	/**
	 * 主题重载
	 */
	public void reloadWithTheme() {
		applyThemeToUrl();
	}

	/**
	 * 将主题作用到url参数上去
	 */
	private void applyThemeToUrl() {
		if (theme == ThemeMode.BLACK) {
			// For app code 8650 the opposite flag is removed and the new one appended, so
			// "...&themeStyleVs=1" becomes "...&themeStyleVs=0". This relies on the URL already
			// having a query, since the flag is added with "&".
			if (AppConfig.getAppCode() == 8650) {
				webUrl = webUrl.replace("&themeStyleVs=1", "");
				webUrl += ("&themeStyleVs=0");
			} else {
				webUrl = MyWebView.addThemeParam(webUrl, theme,
						true);
			}
		} else {
			if (AppConfig.getAppCode() == 8650) {
				webUrl = webUrl.replace("&themeStyleVs=0", "");
				webUrl += ("&themeStyleVs=1");
			} else {
				webUrl = MyWebView.addThemeParam(webUrl, theme,
						true);
			}
		}
		loadPage();
	}
}
