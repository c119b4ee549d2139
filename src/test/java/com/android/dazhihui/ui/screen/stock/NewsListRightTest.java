/*
 * Runs the main screen's news tab under Robolectric, with a StubHttpServer started before each
 * test and set as the HTTP proxy so that the tab's menu and pages come from the stub's data
 * directory. Each test opens the main screen and switches to the news tab. It then drives the
 * tab's load tip, its tab indicator or its pager. The newsTab helper hands the tab back only once
 * the pager adapter has pages. After each test the server stops and AdvCache.redPointMap is
 * emptied, because that static map outlives a test.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.SettingsStore;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.MenuManager;
import com.android.dazhihui.ui.model.stock.RedPointVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.ui.widget.adv.AdvCache;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;

import stubs.http.StubHttpServer;

import static com.android.dazhihui.testing.MainScreens.layout;
import static com.android.dazhihui.testing.MainScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab's rules: the menu that did not arrive, link tabs, red points. */
@RunWith(RobolectricTestRunner.class)
public class NewsListRightTest {
	/**
	 * Made anew for each test; stopStub stops it, so no stub keeps running between tests.
	 */
	private StubHttpServer server;

	@Before
	public void startStub() throws Exception {
		// Port 0 lets the system choose any free port, so tests never clash over a fixed one.
		server = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		server.start();
		// Routes the app's HTTP traffic through the stub; the retry test moves the proxy away and
		// calls this again to bring it back.
		server.useAsProxy();
	}

	@After
	public void stopStub() {
		server.stop();
		// Without this the red point entry put in by the red point test would still be drawn in
		// later tests, because the map is static.
		AdvCache.redPointMap.clear();
	}

	/**
	 * The tab list arrives over HTTP, so this waits up to ten seconds for the view and a non-empty
	 * pager adapter. The layout pass then gives the tab views their sizes before the tests read or
	 * select them.
	 */
	private static NewsListRight newsTab(MainScreen screen) throws Exception {
		screen.switchTab(MainContainer.TAB_NEWS);
		NewsListRight news = (NewsListRight) screen.getMainContainer().getPage(MainContainer.TAB_NEWS);
		assertTrue(Stand.until(() -> news.getView() != null
				&& ((ViewPager) news.getView().findViewById(R.id.browser_pager)).getAdapter().getCount() > 0, 10000));
		layout(news.getView());
		return news;
	}

	@Test
	public void menuThatDidNotArriveShowsARetryThatLoadsTheTabs() throws Exception {
		// Binds a free port and closes it at once, so the port is known to have no listener and
		// any request sent to it fails to connect.
		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// Points the http.proxyPort property at the closed port, so the menu request fails until
		// useAsProxy is called again.
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		// a program start without a news menu yet (the menu manager lives as long as the process)
		ReflectionHelpers.setStaticField(MenuManager.class, "instance", null);
		MainScreen screen = MainScreens.open();
		screen.switchTab(MainContainer.TAB_NEWS);
		// The condition is never true, so this is a plain one-second wait for the failed request
		// to bring up the tip.
		Stand.until(() -> false, 1000);
		NewsListRight news = (NewsListRight) screen.getMainContainer().getPage(MainContainer.TAB_NEWS);
		PageLoadTip tip = news.getView().findViewById(R.id.pageLoadTip);
		assertTrue(tip.isShown());
		assertTrue(texts(tip).contains("数据读取失败,点击重试!"));

		// With the proxy back on the stub, tapping the tip retries; the tip hides once the menu
		// loads, and 要闻 is a tab label the stub menu provides.
		server.useAsProxy();
		tip.performClick();
		assertTrue(Stand.until(() -> !tip.isShown(), 10000));
		layout(news.getView());
		assertTrue(texts(news.getView()).contains("要闻"));
	}

	@Test
	public void linkTabOpensTheBrowserAndTheFormerTabStays() throws Exception {
		MainScreen screen = MainScreens.open();
		NewsListRight news = newsTab(screen);
		NewsTabPageIndicator tabs = news.getView().findViewById(R.id.newsTabPageIndicator);
		// Selecting index 3 starts BrowserActivity with the tab's address in the nexturl extra,
		// instead of showing that tab's page.
		tabs.setCurrentItem(3);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://news.example/wap/news/yb/index.html", next.getStringExtra("nexturl"));
		// After 600 ms of main looper time the pager is still on page 0, so choosing a link tab
		// leaves the pager on the former tab.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0, ((ViewPager) news.getView().findViewById(R.id.browser_pager)).getCurrentItem());
	}

	@Test
	public void seeingATabClearsItsRedPointAndKeepsItsVersion() throws Exception {
		// Puts a red point under key 20102 with version 7, parsed through Gson into a RedPointVo;
		// the checks below show this key belongs to tab 1.
		AdvCache.redPointMap.put("20102", new Gson().fromJson("{\"vs\": \"7\"}", RedPointVo.class));
		MainScreen screen = MainScreens.open();
		NewsListRight news = newsTab(screen);
		NewsTabPageIndicator tabs = news.getView().findViewById(R.id.newsTabPageIndicator);
		// The right compound drawable (index 2) is the red point: tab 1 has one and tab 0 has
		// none.
		assertNotNull(((TextView) tabs.getTabView(1)).getCompoundDrawables()[2]);
		assertNull(((TextView) tabs.getTabView(0)).getCompoundDrawables()[2]);

		// Selecting the tab removes its key from the map and clears the drawable. It also stores
		// version 7 under DzhPublicRedPoint in SettingsStore.
		tabs.setCurrentItem(1);
		assertFalse(AdvCache.redPointMap.containsKey("20102"));
		assertNull(((TextView) tabs.getTabView(1)).getCompoundDrawables()[2]);
		assertEquals("7", SettingsStore.getInstance().getString("DzhPublicRedPoint", "20102"));
	}
}
