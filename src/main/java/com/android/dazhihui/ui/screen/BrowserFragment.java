package com.android.dazhihui.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebView;

/**
 * A web page with the app's header: arguments "nexturl" (the page) and "names" (the title).
 * Back goes back in the page's history first, then closes the screen.
 */
public class BrowserFragment extends BaseFragment implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
	private DzhHeader header;
	private MyWebView webView;
	private String url;
	private String title;
	/** The header's own colours (text, background), 0 for the theme's. */
	private int headerTextColorRes;
	private int headerBgColorRes;

	public static BrowserFragment newInstance(Bundle args) {
		BrowserFragment fragment = new BrowserFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.browser_layout, container, false);
		Bundle args = getArguments();
		if (args != null) {
			url = args.getString("nexturl");
			title = args.getString("names");
		}
		header = (DzhHeader) view.findViewById(R.id.addTitle);
		header.setup(getActivity(), this);
		if (headerBgColorRes != 0) {
			header.setColors(headerTextColorRes, headerBgColorRes);
		}
		webView = (MyWebView) view.findViewById(R.id.webview);
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
		return view;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		config.title = title;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean OnChildClick(View view) {
		if ((Integer) view.getTag() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				getActivity().finish();
			}
			return true;
		}
		return false;
	}

	@Override
	public void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		if (header != null) {
			header.changeLookFace();
		}
	}

	/** The header's text and background colours for this page (resource ids), in place of the theme's. */
	public void setHeaderColors(int textColorRes, int bgColorRes) {
		headerTextColorRes = textColorRes;
		headerBgColorRes = bgColorRes;
	}

	public String getUrl() {
		return url;
	}

	public MyWebView getWebView() {
		return webView;
	}

	/** The page shows news of the self stocks (its address carries their codes). */
	public boolean selfStockPage;

	/** Scrolls the page back to its top, smoothly or at once. */
	public void scrollToTop(boolean smooth) {
		if (webView == null) {
			return;
		}
		if (smooth) {
			webView.pageUp(true);
		} else {
			webView.scrollTo(0, 0);
		}
	}

	@Override
	public void refresh() {
		if (webView != null) {
			webView.reload();
		}
	}
}
