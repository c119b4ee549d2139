/*
 * Starts FullScreenDialogActivity with Intents whose "type" extra picks a text page ("0") or a web
 * page ("1"), and checks which views are shown. With the "dtqxxy" flag the screen acts as a
 * permission notice: back is ignored, and confirming records a preference flag, starts the
 * launcher entry and finishes. The last test checks that the permission answer still leads on when
 * it reaches a recreated instance.
 */
package com.android.dazhihui.ui.screen;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.util.PreferenceStore;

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
public class FullScreenDialogActivityTest {

	private static FullScreenDialogActivity open(Intent intent) {
		return Robolectric.buildActivity(FullScreenDialogActivity.class, intent).setup().get();
	}

	/**
	 * Builds the base Intent; each test adds the extras its case needs.
	 */
	private static Intent page(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenDialogActivity.class);
		intent.putExtra("type", type);
		return intent;
	}

	@Test
	public void textPageShowsTheContentUnderItsTitle() {
		Intent intent = page("0");
		intent.putExtra("title", "《风险揭示书");
		intent.putExtra("content", "投资有风险，入市需谨慎。");
		FullScreenDialogActivity screen = open(intent);
		assertEquals("投资有风险，入市需谨慎。", ((TextView) screen.findViewById(R.id.content)).getText().toString());
		// A text page hides the web view and keeps the title header visible.
		assertEquals(View.GONE, screen.findViewById(R.id.webview).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.addTitle).getVisibility());
	}

	@Test
	public void webPageLoadsTheAddress() {
		Intent intent = page("1");
		intent.putExtra("nexturl", "http://agreement.example/risk.html");
		FullScreenDialogActivity screen = open(intent);
		WebView web = screen.findViewById(R.id.webview);
		assertEquals("http://agreement.example/risk.html", shadowOf(web).getLastLoadedUrl());
		// A web page hides the scrolling text container instead.
		assertEquals(View.GONE, screen.findViewById(R.id.content_sv).getVisibility());
	}

	@Test
	public void permissionNoticeBlocksBackAndConfirmGoesOnToTheMainEntry() {
		Application app = RuntimeEnvironment.getApplication();
		// Both permissions are granted beforehand, so confirming can go on at once without waiting
		// for a permission answer.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent intent = page("0");
		intent.putExtra("dtqxxy", true);
		intent.putExtra("content", "为了向您提供行情与交易服务，需要读取手机状态和存储权限。");
		FullScreenDialogActivity screen = open(intent);

		// In notice mode back is swallowed and the screen stays open.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.confirm).performClick();
		// Confirming stores this flag as true in PreferenceStore, read with false as its default.
		assertTrue(PreferenceStore.getInstance(app).getFunctionBoolean("KEY_SHAREDPREFERENCES_DTQXSM", false));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, next.getAction());
		assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theAnswerReachingTheScreenAfterItWasRebuiltStillGoesOn() {
		Intent intent = page("0");
		intent.putExtra("dtqxxy", true);
		org.robolectric.android.controller.ActivityController<FullScreenDialogActivity> controller =
				Robolectric.buildActivity(FullScreenDialogActivity.class, intent).setup();
		controller.get().findViewById(R.id.confirm).performClick();
		// No permissions are granted here, so confirming makes the activity request them; the
		// request code is kept to send the answer by hand.
		int code = shadowOf(controller.get()).getLastRequestedPermission().requestCode;
		// the screen is rebuilt (a rotation) while the system asks; the answer reaches the new one
		FullScreenDialogActivity screen = controller.recreate().get();
		// -1 is PERMISSION_DENIED, so even a refusal delivered to the recreated screen leads on to
		// the launcher entry.
		screen.onRequestPermissionsResult(code, new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { -1 });
		assertEquals(Intent.ACTION_MAIN, shadowOf(screen).getNextStartedActivity().getAction());
		assertTrue(screen.isFinishing());
	}
}
