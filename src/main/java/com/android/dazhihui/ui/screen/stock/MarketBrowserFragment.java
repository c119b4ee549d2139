/*
 * Browser fragment whose factory attaches the arguments and applies custom header colors for one
 * count id; on a theme change it reloads the current URL while the activity is still alive.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MarketBrowserFragment extends BrowserFragment implements
		DzhHeader.HeaderListener {

	public static BrowserFragment newInstance(Bundle bundl) {
		BrowserFragment fragment = new MarketBrowserFragment();
		fragment.setArguments(bundl);
		// bundl must be non-null because getInt is called on it; a missing key yields 0, so only
		// id 20111 changes the colors.
		int id = bundl.getInt("BROWSER_COUNT_ID", 0);
		switch (id) {
		case 20111: {
			// 该页面使用自定义的标题栏颜色
			fragment.setHeaderColors(R.color.white_color,
					R.color.theme_black_head_bg_color);
		}
			break;
		}
		return fragment;
	}

	@Override
	public void getTitle(final DzhHeader header) {

	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {

	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void changeLookFace(ThemeMode v) {
		super.changeLookFace(v);
		// Skips the reload when detached or finishing, where getActivity() may be null.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		final String url = getUrl();
		getWebView().loadUrl(url);
	}
}
