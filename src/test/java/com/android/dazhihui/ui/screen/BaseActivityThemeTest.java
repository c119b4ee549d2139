/*
 * Drives ShortThreadSettingActivity through its lifecycle with an ActivityController and checks
 * that its header background follows the theme held in AppConfig. The theme is switched while the
 * screen is stopped, and the header's colour is compared with the black and white head colours
 * from resources.
 */
package com.android.dazhihui.ui.screen;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.ShortThreadSettingActivity;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityThemeTest {

	/**
	 * AppConfig is a shared singleton, so a theme left at WHITE would carry into later tests;
	 * resetting to BLACK restores the start they expect.
	 */
	@After
	public void backToBlack() {
		AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
	}

	private static int headerColor(ShortThreadSettingActivity screen) {
		// Assumes the header's background is a ColorDrawable; any other drawable throws
		// ClassCastException here.
		return ((ColorDrawable) screen.findViewById(R.id.header).getBackground()).getColor();
	}

	@Test
	public void themeChangedWhileAwayRedrawsTheScreenOnReturn() {
		AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
		ActivityController<ShortThreadSettingActivity> controller = Robolectric.buildActivity(
				ShortThreadSettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShortThreadSettingActivity.class)).setup();
		ShortThreadSettingActivity screen = controller.get();
		int black = RuntimeEnvironment.getApplication().getResources().getColor(R.color.menutem_bg_color);
		int white = RuntimeEnvironment.getApplication().getResources().getColor(R.color.theme_white_head_bg_color);
		assertEquals(black, headerColor(screen));

		// Pause and stop, then restart and resume, mirror leaving the screen and coming back, the
		// point where the redraw is expected.
		controller.pause().stop();
		AppConfig.getInstance().setThemeMode(ThemeMode.WHITE);
		controller.restart().resume();
		assertEquals(white, headerColor(screen));

		// back in front again with no change: the screen keeps what it drew
		controller.pause().resume();
		assertEquals(white, headerColor(screen));
	}
}
