/*
 * Robolectric tests of ActivityLauncher.launch, which turns a DelegateRequest of a context, an
 * intent and a number into the intent to start. Number 1 with a launcher intent gives an intent
 * for MainScreen that still carries the caller's extras, while 5013 gives back the caller's own
 * intent object with no component set.
 */
package com.android.dazhihui.ui.delegate.query;

import android.content.Context;
import android.content.Intent;

import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

	@Test
	public void mainLaunchKeepsTheLauncherIntentsExtras() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("isExsitContent", true);
		Intent main = ActivityLauncher.launch(new DelegateRequest(context, launcher, 1));
		assertEquals(MainScreen.class.getName(), main.getComponent().getClassName());
		assertEquals(true, main.getBooleanExtra("isExsitContent", false));
	}

	@Test
	public void routeWithoutAScreenGivesBackTheCallersIntent() {
		Context context = RuntimeEnvironment.getApplication();
		Intent caller = new Intent().putExtra("type", 1);
		Intent result = ActivityLauncher.launch(new DelegateRequest(context, caller, 5013));
		// assertSame checks identity, so a copy with the same extras would fail here.
		assertSame(caller, result);
		assertNull(result.getComponent());
	}
}
