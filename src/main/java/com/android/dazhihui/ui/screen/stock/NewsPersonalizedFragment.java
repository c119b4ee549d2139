package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.network.ServerUrls;

/**
 * The personalized news page of the news tabs: the user's news list from the user-news server,
 * mode 1 (recommended for the user) or 2 (of the user's stocks).
 */
public class NewsPersonalizedFragment extends NewsListFragment {

	public static NewsPersonalizedFragment newInstance(String name, boolean tabPage, int mode) {
		NewsPersonalizedFragment fragment = new NewsPersonalizedFragment();
		fragment.setArguments(arguments(mode, ServerUrls.USER_NEWS_URL + "?mode=" + mode, name, tabPage, false));
		return fragment;
	}
}
