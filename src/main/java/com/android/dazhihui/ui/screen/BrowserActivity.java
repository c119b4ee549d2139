package com.android.dazhihui.ui.screen;

import android.os.Bundle;

/**
 * Shows a web page full screen: the intent's extras ("nexturl", "names") go to a BrowserFragment.
 */
public class BrowserActivity extends BaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, BrowserFragment.newInstance(extras == null ? new Bundle() : extras))
					.commit();
		}
	}

	/** For a screen that is one of the broker's web pages: the page and title it shows (set before init). */
	protected void setPage(String url, String title) {
		getIntent().putExtra("nexturl", url).putExtra("names", title);
	}
}
