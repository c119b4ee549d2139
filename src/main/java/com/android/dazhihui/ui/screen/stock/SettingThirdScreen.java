/*
 * Fills a text page and its header title from one screenType read in init. createTitleObj reads
 * the same field, and a header view tagged 0 closes the screen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * A settings text page chosen by extra "screenType"; 3 is the disclaimer (免责声明).
 */
public class SettingThirdScreen extends BaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
	public static final int SCREEN_DISCLAIMER = 3;

	private int screenType;

	@Override
	protected void init(Bundle savedInstanceState) {
		// An absent extra defaults to the disclaimer; any other type leaves both the text and the
		// title unset.
		screenType = getIntent().getIntExtra("screenType", SCREEN_DISCLAIMER);
		setContentView(R.layout.setting_third_screen);
		((DzhHeader) findViewById(R.id.addTitle)).setup(this, this);
		TextView content = (TextView) findViewById(R.id.tv_content);
		if (screenType == SCREEN_DISCLAIMER) {
			content.setText(R.string.disclaimer_text);
		}
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		if (screenType == SCREEN_DISCLAIMER) {
			config.title = getString(R.string.DrawerSettingMenu_Disclaimer);
		}
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
	}

	@Override
	public boolean OnChildClick(View view) {
		// The tag is unboxed, so every header view that reaches here must carry an Integer tag.
		if ((Integer) view.getTag() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
