/*
 * Checks ScrectScreen's build information and its two address overrides, which it saves through
 * DatabaseManager and shows again when it is reopened. The database outlives a test. For that
 * reason the first test blanks both keys before it opens the screen, and the second test compares
 * against whatever value was stored before.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScrectScreenTest {

	/**
	 * Builds and starts a new activity on each call, so a second call reads the saved values
	 * afresh.
	 */
	private static ScrectScreen open() {
		return Robolectric.buildActivity(ScrectScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), ScrectScreen.class)).setup().get();
	}

	private static String text(ScrectScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheBuildAndSavesTheAddressOverrides() {
		// the database outlives a test: start with no override, as the clear buttons leave it
		DatabaseManager.getInstance().putString("dispatch_address", "");
		DatabaseManager.getInstance().putString("max911_wt_address", "");
		ScrectScreen screen = open();
		// Expects the build number 8600, the DISPATCH_URL resource, 否 (no) in sce_tx4 and an empty
		// address box, since the override was blanked.
		assertEquals("8600", text(screen, R.id.sce_tx1));
		assertEquals(screen.getString(R.string.DISPATCH_URL), text(screen, R.id.tv_public_json));
		assertEquals("否", text(screen, R.id.sce_tx4));
		assertEquals("", text(screen, R.id.sce_et));

		((EditText) screen.findViewById(R.id.sce_et)).setText("127.0.0.1:12345");
		screen.findViewById(R.id.sce_btn_hq).performClick();
		((EditText) screen.findViewById(R.id.sce_et_trade)).setText("fe80::1/9310/9311");
		screen.findViewById(R.id.sce_btn_wt).performClick();
		// Only the latest toast is read, so this checks the success message of the trade save.
		assertEquals(screen.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1:12345", DatabaseManager.getInstance().getString("dispatch_address"));

		ScrectScreen again = open();
		assertEquals("127.0.0.1:12345", text(again, R.id.sce_et));
		assertEquals("fe80::1/9310/9311", text(again, R.id.sce_et_trade));
	}

	@Test
	public void addressWithoutAPortIsRefusedAndNotSaved() {
		ScrectScreen screen = open();
		// Read before the click, so the check holds whatever an earlier test left in the database.
		String before = DatabaseManager.getInstance().getString("dispatch_address");
		((EditText) screen.findViewById(R.id.sce_et)).setText("dispatch.example");
		screen.findViewById(R.id.sce_btn_hq).performClick();
		// A host without a port is refused with a toast, and the stored value stays as it was.
		assertEquals("非法地址!", ShadowToast.getTextOfLatestToast());
		assertEquals(before, DatabaseManager.getInstance().getString("dispatch_address"));
	}
}
