/*
 * Tests StaticHomeFragment attached to MainScreen's content view, with a StubHttpServer as proxy
 * for the home config and the version server. show() opens a new MainScreen on each call and keeps
 * it in the static screen field, which tests use to read the started intents. It then adds the
 * fragment with commitNow and lays its view out so list items exist. Teardown stops the server and
 * clears the stored TIP_JSON and JP_NEWS_JSON, the price unit mode and AppState's function items,
 * which otherwise carry into later tests.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.view.View;

import com.android.dazhihui.AppState;
import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.PriceUnitManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.http.StubHttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fixed-config home page: functions from its asset, banners from the home config, TIP_JSON from the version server. */
@RunWith(RobolectricTestRunner.class)
public class StaticHomeFragmentTest {
	private StubHttpServer http;

	@Before
	public void startStand() throws Exception {
		http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		http.start();
		http.useAsProxy();
	}

	@After
	public void reset() {
		http.stop();
		// Empty values make the next test start again from the asset config rather than a stored
		// server answer.
		PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setString("TIP_JSON", "");
		PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setString("JP_NEWS_JSON", "");
		// Resets the unit mode, which the newer TIP_JSON in the first test changes to 万.
		PriceUnitManager.getInstance().setModeFromString("1");
		AppState.getInstance().clearFunctionItems();
	}

	/**
	 * Holds the MainScreen of the latest show() call; the banner test calls show() twice and reads
	 * the second one.
	 */
	private static MainScreen screen;

	private static StaticHomeFragment show() {
		screen = MainScreens.open();
		StaticHomeFragment home = new StaticHomeFragment();
		// commitNow runs the transaction at once, so getView() is non-null on the next line.
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		MainScreens.layout(home.getView());
		return home;
	}

	@Test
	public void showsTheAssetFunctionsAndTakesTheNewerTipConfig() throws Exception {
		StaticHomeFragment home = show();
		// Runs posted main-looper work so the function list is filled before the second layout
		// reads its text.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MainScreens.layout(home.getView());
		String texts = MainScreens.texts(home.getView());
		assertTrue(texts, texts.contains("要闻") && texts.contains("公告"));
		// a function without an icon is left out
		assertFalse(texts.contains("无图标"));
		// the asset TIP_JSON (1.00) gives normal units; the version server offers 1.01, whose unit is 万
		assertTrue(Stand.until(() -> PreferenceStore.getInstance(screen).getString("TIP_JSON").contains("1.01"), 10000));
		assertTrue(PriceUnitManager.isWanUnit());
	}

	@Test
	public void aWebFunctionOpensItsPageWithTheSchemeAdded() throws Exception {
		StaticHomeFragment home = show();
		// The item is looked up by its key in AppState's function map, which show() filled from
		// the asset.
		home.onItemClick(AppState.getInstance().getFunctionItems().get("31003要闻"));
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://news.example/wap/news/list/yw.json", page.getStringExtra("nexturl"));
	}

	@Test
	public void bannersComeFromTheStoredHomeConfig() throws Exception {
		show();
		// the first opening asks the server and keeps its answer; the next shows the two banners with a picture
		assertTrue(Stand.until(() -> PreferenceStore.getInstance(screen).getString("JP_NEWS_JSON").contains("jpnews"), 10000));
		// The second fragment reads the stored config, so its banners are available at once.
		StaticHomeFragment home = show();
		ViewFlow flow = home.getView().findViewById(R.id.vf_ad);
		assertEquals(2, flow.getAdapter().getCount());
		// The banner area is the ViewFlow's parent; it is shown only because banners exist.
		assertEquals(View.VISIBLE, ((View) flow.getParent()).getVisibility());
	}

	@Test
	public void searchOpensTheStockSearch() {
		StaticHomeFragment home = show();
		home.getView().findViewById(R.id.edit).performClick();
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchStockScreen.class.getName(), search.getComponent().getClassName());
		// searchType 0 is the extra the home search box sends.
		assertEquals(0, search.getExtras().getInt("searchType"));
	}
}
