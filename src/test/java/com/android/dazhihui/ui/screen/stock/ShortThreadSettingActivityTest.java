/*
 * Tests the short-thread settings screen, whose switches are ImageViews whose drawable resource
 * shows on or off. Switch state outlives the activity and is reflected in AppSession. Turning on
 * the paid alert without an account opens the about page in BrowserActivity.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.widget.ImageView;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.R;
import com.android.dazhihui.network.ServerUrls;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortThreadSettingActivityTest {

	private static ShortThreadSettingActivity open() {
		// Each call builds a new activity, so the second call in the first test reads stored
		// state, not leftover view state.
		return Robolectric.buildActivity(ShortThreadSettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShortThreadSettingActivity.class)).setup().get();
	}

	private static int image(ShortThreadSettingActivity screen, int id) {
		// The drawable's shadow records the resource it was created from, which tells the on image
		// from the off image.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void togglesAreKeptForTheNextVisit() {
		ShortThreadSettingActivity screen = open();
		// The hjfs switch starts in the on state.
		assertEquals(R.drawable.dzh_setting_switch_on, image(screen, R.id.hjfs_sw));
		screen.findViewById(R.id.hjfs_sw).performClick();
		screen.findViewById(R.id.setting_sw).performClick();
		assertEquals(R.drawable.dzh_setting_switch_off, image(screen, R.id.hjfs_sw));
		assertEquals(R.drawable.dzh_setting_switch_off, image(screen, R.id.setting_sw));

		// A fresh instance shows both clicked switches off, while the untouched jsxd switch is
		// still on.
		ShortThreadSettingActivity again = open();
		assertEquals(R.drawable.dzh_setting_switch_off, image(again, R.id.hjfs_sw));
		assertEquals(R.drawable.dzh_setting_switch_off, image(again, R.id.setting_sw));
		assertEquals(R.drawable.dzh_setting_switch_on, image(again, R.id.jsxd_sw));
		// The stored hjfs setting also reaches the AppSession flag.
		assertFalse(AppSession.getInstance().isHjfsEnabled());
	}

	@Test
	public void paidAlertWithoutAnAccountOpensTheAboutPageInstead() {
		ShortThreadSettingActivity screen = open();
		screen.findViewById(R.id.dbmr_sw).performClick();

		// The flag is set even though the tap leads to the about page rather than to a purchase.
		assertTrue(AppSession.getInstance().isDbmrEnabled());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ServerUrls.SHORT_THREAD_ABOUT_URL, next.getStringExtra("nexturl"));
	}
}
