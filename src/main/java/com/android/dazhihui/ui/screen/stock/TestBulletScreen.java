/*
 * Reads the three extras once in init and shows the URL as the page text and the title in the
 * header. The download button appears only when screenId is 2 and a URL exists, and it opens that
 * URL with an ACTION_VIEW intent.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * A notice page for testers: extras "title" and "nexturl"; with "screenId" 2 it is the new-version
 * notice, whose button hands the installer address to the system to download.
 */
public class TestBulletScreen extends BaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
	private String title;
	private String nextUrl;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.test_bullet_screen);
		Bundle extras = getIntent().getExtras();
		// With no extras, screenId stays 0 and title and nextUrl stay null, which keeps the button
		// hidden.
		int screenId = 0;
		if (extras != null) {
			screenId = extras.getInt("screenId");
			title = extras.getString("title");
			nextUrl = extras.getString("nexturl");
		}
		((DzhHeader) findViewById(R.id.addTitle)).setup(this, this);
		((TextView) findViewById(R.id.content)).setText(nextUrl);
		View download = findViewById(R.id.confirm);
		download.setVisibility(screenId == 2 && nextUrl != null ? View.VISIBLE : View.GONE);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nextUrl)));
			}
		});
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		// Relies on title already being set, since init reads the extras before calling setup on
		// the header.
		config.title = title;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
	}

	@Override
	public boolean OnChildClick(View view) {
		if ((Integer) view.getTag() == 0) {
			finish();
		}
		// Every header click counts as handled, though only tag 0 closes the page.
		return true;
	}
}
