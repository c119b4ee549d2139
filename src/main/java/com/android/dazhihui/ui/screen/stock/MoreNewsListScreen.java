package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * The whole list of a home news module ("more"): extras "url" (the list address), "type" (its
 * navigation type, 1 when absent) and "name" (the title), shown as a NewsListFragment under the
 * title; with "self_news_all" (the home tab's self-stock news) the self stocks' news.
 */
public class MoreNewsListScreen extends BaseActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.more_news_list_screen);
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		String name = extras.getString("name");
		((TextView) findViewById(R.id.more_news_title)).setText(name);
		if (savedInstanceState == null) {
			NewsListFragment list = NewsListFragment.newInstance(extras.getInt("type", 1), extras.getString("url"), name, false, false);
			list.getArguments().putBoolean(NewsListFragment.SELF_NEWS_ALL, extras.getBoolean(NewsListFragment.SELF_NEWS_ALL));
			getSupportFragmentManager().beginTransaction().add(R.id.more_news_content, list).commit();
		}
	}
}
