/*
 * Tests the rows of MainScreen's drawer with a StubHttpServer started on an ephemeral port and set
 * as proxy. Each test opens MainScreen, taps a row by its label through MainScreens.tapDrawerRow
 * and checks the intent that the tap started. The disclaimer and system settings tests then build
 * the target screen from that intent and check it. Teardown stops the server and resets the font
 * size mode, which the large-font test changes in the shared AppConfig instance.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.net.Uri;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.FontSizeMode;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.http.StubHttpServer;

import static com.android.dazhihui.testing.MainScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's rows: each opens its screen (or dials), through the stand-ins where they need data. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
	private StubHttpServer server;

	@Before
	public void startStub() throws Exception {
		server = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		server.start();
		server.useAsProxy();
	}

	@After
	public void stopStub() {
		server.stop();
		// AppConfig is a singleton that outlives the test, so the LARGE mode set below would
		// otherwise carry into later tests.
		AppConfig.getInstance().setFontSizeMode(FontSizeMode.NORMAL);
	}

	@Test
	public void hotlineRowAsksTheConfigServerForTheNumberAndDials() throws Exception {
		MainScreen screen = MainScreens.open();
		// tapDrawerRow reports whether a row with that label was found and tapped.
		assertTrue(MainScreens.tapDrawerRow(screen, "客服热线"));
		// The number comes back from the config server after the tap, so the dial intent appears
		// later; peek leaves it queued for the getNextStartedActivity call below.
		assertTrue(Stand.until(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// 95500 is the number in the stub's config data.
		assertEquals(Uri.parse("tel:95500"), dial.getData());
	}

	@Test
	public void feedbackRowOpensTheDispatchedFeedbackPage() throws Exception {
		// initApp triggers the dispatch request; the feedback row needs the dispatched URL, so the
		// test waits for it before opening the screen.
		DzhApplication.getInstance().initApp();
		assertTrue(Stand.until(() -> DispatchManager.getInstance().getFeedbackUrl() != null, 10000));
		MainScreen screen = MainScreens.open();
		assertTrue(MainScreens.tapDrawerRow(screen, "意见反馈"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://feedback.example/feedback.html", next.getStringExtra("nexturl"));
	}

	@Test
	public void disclaimerRowShowsTheDisclaimer() throws Exception {
		MainScreen screen = MainScreens.open();
		assertTrue(MainScreens.tapDrawerRow(screen, "免责声明"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SettingThirdScreen.class.getName(), next.getComponent().getClassName());
		// The intent is replayed into a real SettingThirdScreen so that the page's shown text can
		// be checked.
		SettingThirdScreen page = Robolectric.buildActivity(SettingThirdScreen.class, next).setup().get();
		String shown = texts(page.getWindow().getDecorView());
		assertTrue(shown.contains("免责声明"));
		// Checks for the full disclaimer string resource, not only its title.
		assertTrue(shown.contains(page.getString(R.string.disclaimer_text)));
	}

	@Test
	public void largeFontSwitchInSystemSettingsIsStored() throws Exception {
		MainScreen screen = MainScreens.open();
		assertTrue(MainScreens.tapDrawerRow(screen, "系统设置"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(next);
		SystemSetingScreen settings = Robolectric.buildActivity(SystemSetingScreen.class, next).setup().get();
		// One click on the large-font box both stores the choice and applies it.
		settings.findViewById(R.id.cb_large_font).performClick();
		// The choice is stored as the int 1 under dzh_type_face and is mirrored in AppConfig's
		// mode.
		assertEquals(1, DatabaseManager.getInstance().getInt("dzh_type_face"));
		assertEquals(FontSizeMode.LARGE, AppConfig.getInstance().getFontSizeMode());
	}
}
