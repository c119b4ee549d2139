/*
 * Shows two check boxes preset from AppConfig's current modes. Each toggle writes the new mode to
 * AppConfig and its value to DatabaseManager under its key. The theme toggle also calls
 * changeLookFace so the look switches at once, while the font toggle only records its choice. The
 * header carries a back button that closes the screen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.FontSizeMode;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 系统设置: the app's look (dark theme on/off) and the large-font switch, stored as
 * "dzh_look_face" (0 black, 1 white) and "dzh_type_face" (0 normal, 1 large) like the drawer's rows.
 * Pages that redraw at once on a change listen through ThemeListener / TypeFaceListener.
 */
public class SystemSetingScreen extends BaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {

	public interface ThemeListener {
		void onThemeChanged();
	}

	public interface TypeFaceListener {
		void onTypeFaceChanged();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.system_setting_screen);
		((DzhHeader) findViewById(R.id.addTitle)).setup(this, this);
		CheckBox theme = (CheckBox) findViewById(R.id.cb_theme_black);
		// The box is preset before the listener is attached, so this initial setChecked does not
		// trigger a save.
		theme.setChecked(AppConfig.getInstance().getThemeMode() == ThemeMode.BLACK);
		theme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ThemeMode mode = isChecked ? ThemeMode.BLACK : ThemeMode.WHITE;
				AppConfig.getInstance().setThemeMode(mode);
				// Updated in AppConfig and in DatabaseManager alike, keeping the in-memory mode
				// and the stored int in step.
				DatabaseManager.getInstance().putInt("dzh_look_face", mode.getValue());
				// Unlike the font switch, the theme is applied at once through changeLookFace.
				changeLookFace(mode);
			}
		});
		CheckBox font = (CheckBox) findViewById(R.id.cb_large_font);
		font.setChecked(AppConfig.getInstance().getFontSizeMode() == FontSizeMode.LARGE);
		font.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FontSizeMode mode = isChecked ? FontSizeMode.LARGE : FontSizeMode.NORMAL;
				AppConfig.getInstance().setFontSizeMode(mode);
				// No redraw follows here, so the new font size is only recorded.
				DatabaseManager.getInstance().putInt("dzh_type_face", mode.getValue());
			}
		});
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		config.title = getString(R.string.DrawerSettingMenu_SystemSetting);
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
	}

	@Override
	public boolean OnChildClick(View view) {
		// The header tags its back button 0. Any other tag returns false, reporting the click as
		// not handled here.
		if ((Integer) view.getTag() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
