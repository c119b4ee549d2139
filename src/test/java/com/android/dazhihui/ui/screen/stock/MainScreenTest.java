/*
 * Drives MainScreen under Robolectric with a local StubHttpServer, started on its default data
 * directory and installed through useAsProxy, so the pages that load over HTTP read its files.
 * Each test builds the screen from scratch, through MainScreens.open, or from an Intent captured
 * with shadowOf(...).getNextStartedActivity(). It then clicks views, or delivers a new Intent, and
 * asserts on the tab bar, the current MainContainer page, the SlideableFrame's current item and
 * the next started activity. Content that arrives later is awaited with Stand.until, which takes a
 * condition and a timeout in milliseconds and whose true result is asserted. The server is created
 * before and stopped after every test, so no test shares another's server.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.PrivateAgreementActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhMainHeader;
import com.android.dazhihui.ui.widget.MainTabBar;
import com.android.dazhihui.ui.widget.SlideableFrame;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.http.StubHttpServer;

import static com.android.dazhihui.testing.MainScreens.layout;
import static com.android.dazhihui.testing.MainScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Holds the current test's server, created in startStub and stopped in stopStub.
	 */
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
	}

	@Test
	public void agreeingAtTheGateOpensTheMainScreen() throws Exception {
		// The gate activity is launched as an ACTION_MAIN entry, and setup() runs it through
		// create, start and resume so that its AgreementDialog gets added.
		Activity gate = Robolectric.buildActivity(PrivateAgreementActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The dialog is looked up by the empty tag, and its Dialog exists only once it is shown,
		// so both must be non-null before the confirm button can be reached; the wait is capped at
		// 10 s.
		assertTrue(Stand.until(() -> gate.getFragmentManager().findFragmentByTag("") != null
				&& ((AgreementDialog) gate.getFragmentManager().findFragmentByTag("")).getDialog() != null, 10000));
		Button agree = ((AgreementDialog) gate.getFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.confirm);
		agree.performClick();

		// Robolectric only records the activities that are started, so the Intent is read back
		// from the shadow and MainScreen is then built from it by hand.
		Intent next = shadowOf(gate).getNextStartedActivity();
		assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
		MainScreen screen = Robolectric.buildActivity(MainScreen.class, next).setup().get();
		SlideableFrame frame = screen.findViewById(R.id.slideable_frame);
		// Item 1 of the frame is expected at start, together with the home page; item 0 is what
		// selectTab(0) brings forward in the other tests.
		assertEquals(1, frame.getCurrentItem());
		MainContainer container = screen.getMainContainer();
		assertTrue(container.getCurrentPage() instanceof HomeFragment);
		assertEquals(MainContainer.TAB_HOME, container.getTabBar().getCurrentIndex());
		// Each label in the expected string is followed by a newline, so this check pins both the
		// five labels and their order.
		assertEquals("首页\n行情\n资讯\n交易\n我的\n", texts(container.getTabBar()));
	}

	@Test
	public void newsTabListsTheNewsOfItsFirstTab() throws Exception {
		// switchTab moves straight to the news tab without a click on the tab bar.
		MainScreen screen = MainScreens.open();
		screen.switchTab(MainContainer.TAB_NEWS);
		NewsListRight news = (NewsListRight) screen.getMainContainer().getPage(MainContainer.TAB_NEWS);
		// The list arrives over HTTP, so each check lays the view out again (ListView rows exist
		// only after a layout pass) until the headline served by the server shows.
		assertTrue(Stand.until(() -> {
			layout(news.getView());
			return texts(news.getView()).contains("沪深两市成交额连续三日超万亿");
		}, 10000));
		String shown = texts(news.getView());
		// The sub-tab titles are checked on the same text dump that held the headline.
		assertTrue(shown.contains("要闻"));
		assertTrue(shown.contains("公司"));

		ListView list = news.getView().findViewById(R.id.news_list);
		// Row 0 is clicked with position 0 and id 0; its article must open in BrowserActivity with
		// the row's detail URL in the "nexturl" extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent article = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://news.example/wap/news/detail/yw1.html", article.getStringExtra("nexturl"));
	}

	@Test
	public void route2OpensTheTabAndSubTabItNames() throws Exception {
		// The controller is kept so that newIntent can later deliver Intents to the same running
		// MainScreen.
		ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), MainScreen.class)).setup();
		MainScreen screen = controller.get();
		// The request carries a TAB_ID and a fragment_index; ActivityLauncher.launch with code 2
		// turns it into an Intent aimed at MainScreen, as the next assertion checks.
		Intent intent = new Intent();
		intent.putExtra("TAB_ID", 0x20000000);
		intent.putExtra("fragment_index", 1);
		Intent launch = ActivityLauncher.launch(new DelegateRequest(screen, intent, 2));
		assertEquals(MainScreen.class.getName(), launch.getComponent().getClassName());
		// Item 0 is brought forward first, so the later check for item 1 proves the new Intent
		// brought the main page back.
		screen.selectTab(0);
		controller.newIntent(launch);
		// With TAB_ID 0x20000000 the current page is expected to be NewsListRight, and
		// fragment_index 1 is expected to select item 1 of its browser_pager.
		assertEquals(1, ((SlideableFrame) screen.findViewById(R.id.slideable_frame)).getCurrentItem());
		NewsListRight news = (NewsListRight) screen.getMainContainer().getCurrentPage();
		assertEquals(1, ((ViewPager) news.getView().findViewById(R.id.browser_pager)).getCurrentItem());

		// A second Intent carrying only TAB_ID 0x30000000 is expected to land on the trade tab
		// with its DelegateMainFragment.
		controller.newIntent(ActivityLauncher.launch(new DelegateRequest(screen, new Intent().putExtra("TAB_ID", 0x30000000), 2)));
		assertTrue(screen.getMainContainer().getCurrentPage() instanceof DelegateMainFragment);
		assertEquals(MainContainer.TAB_TRADE, screen.getMainContainer().getTabBar().getCurrentIndex());
	}

	@Test
	public void freshStartOpensTheTabAndSubTabItNames() throws Exception {
		// Here the tab and sub-tab come in the launch Intent itself, under the MainScreen key
		// constants, so they take effect during creation and not through newIntent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainScreen.class)
				.putExtra(MainScreen.TAB_ID, 0x10000000).putExtra(MainScreen.FRAGMENT_INDEX, 1);
		MainScreen screen = Robolectric.buildActivity(MainScreen.class, intent).setup().get();
		MarketMainFragment market = (MarketMainFragment) screen.getMainContainer().getCurrentPage();
		assertEquals(1, ((DzhHeader) market.getView().findViewById(R.id.main_header)).getCurrentPostion());
	}

	@Test
	public void switchingTabsHidesTheOldPageAndShowsTheNewOne() throws Exception {
		MainScreen screen = MainScreens.open();
		MainTabBar bar = screen.getMainContainer().getTabBar();
		// Tabs are switched by clicking the tab bar's children, which are indexed by the
		// MainContainer tab constants.
		bar.getChildAt(MainContainer.TAB_NEWS).performClick();
		NewsListRight news = (NewsListRight) screen.getMainContainer().getCurrentPage();
		// the news page's header menu answers only while the page is shown (show / beforeHidden)
		View menu = ((DzhMainHeader) news.getView().findViewById(R.id.dzhMainHeader)).getChildAt(1);
		// The same menu View is held across both switches: leaving the news page must disable it,
		// and coming back must enable it again.
		bar.getChildAt(MainContainer.TAB_MARKET).performClick();
		assertTrue(screen.getMainContainer().getCurrentPage() instanceof MarketMainFragment);
		assertFalse(menu.isEnabled());
		bar.getChildAt(MainContainer.TAB_NEWS).performClick();
		assertTrue(menu.isEnabled());
		assertEquals(MainContainer.TAB_NEWS, bar.getCurrentIndex());
	}

	@Test
	public void drawerRowOpensItsPageAndClosesTheDrawer() throws Exception {
		MainScreen screen = MainScreens.open();
		SlideableFrame frame = screen.findViewById(R.id.slideable_frame);
		// selectTab(0) brings item 0 of the frame forward, which is where tapDrawerRow is then
		// asked to find the row.
		screen.selectTab(0);
		assertEquals(0, frame.getCurrentItem());
		// The true result is asserted, so a row that is not found fails here rather than at the
		// Intent check.
		assertTrue(MainScreens.tapDrawerRow(screen, "公司简介"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.broker.example/profile.html", next.getStringExtra("nexturl"));
		// After the page has been started, the frame is back on item 1.
		assertEquals(1, frame.getCurrentItem());
	}

	@Test
	public void themeRowSwitchesTheThemeAndKeepsTheDrawerOpen() throws Exception {
		// The theme is forced to WHITE first, so that one tap has a known result.
		AppConfig.getInstance().setThemeMode(ThemeMode.WHITE);
		MainScreen screen = MainScreens.open();
		screen.selectTab(0);
		assertTrue(MainScreens.tapDrawerRow(screen, "外观风格"));
		// One tap moves the theme from WHITE to BLACK, and the value stored under "dzh_look_face"
		// is expected to be 0 afterwards.
		assertEquals(ThemeMode.BLACK, AppConfig.getInstance().getThemeMode());
		assertEquals(0, DatabaseManager.getInstance().getInt("dzh_look_face"));
		// This row starts no activity and leaves the frame on item 0, unlike the row in the
		// previous test.
		assertEquals(0, ((SlideableFrame) screen.findViewById(R.id.slideable_frame)).getCurrentItem());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void headerMenuButtonOpensTheDrawer() throws Exception {
		MainScreen screen = MainScreens.open();
		screen.switchTab(MainContainer.TAB_NEWS);
		NewsListRight news = (NewsListRight) screen.getMainContainer().getCurrentPage();
		DzhMainHeader header = news.getView().findViewById(R.id.dzhMainHeader);
		// Child 1 of the DzhMainHeader is the same menu child checked in
		// switchingTabsHidesTheOldPageAndShowsTheNewOne; clicking it must move the frame to item
		// 0.
		header.getChildAt(1).performClick();
		assertEquals(0, ((SlideableFrame) screen.findViewById(R.id.slideable_frame)).getCurrentItem());
	}

	@Test
	public void recreatedScreenKeepsOneOfEachPage() throws Exception {
		ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), MainScreen.class)).setup();
		// recreate destroys the activity and rebuilds it from saved state; the counts below would
		// catch restored fragments being added a second time beside newly created ones.
		controller.recreate();
		MainScreen screen = controller.get();
		int containers = 0;
		int drawers = 0;
		// Only the activity's top-level fragments are counted here; the container's own children
		// are checked separately below.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			containers += f instanceof MainContainer ? 1 : 0;
			drawers += f instanceof SettingFragment ? 1 : 0;
		}
		assertEquals(1, containers);
		assertEquals(1, drawers);
		MainContainer container = screen.getMainContainer();
		// After recreation the container holds exactly one child, and == checks that this child is
		// the very object reported as the current page.
		assertEquals(1, container.getChildFragmentManager().getFragments().size());
		assertEquals(MainContainer.TAB_HOME, container.getTabBar().getCurrentIndex());
		assertTrue(container.getCurrentPage() == container.getChildFragmentManager().getFragments().get(0));
	}

	@Test
	public void tapOnTheCurtainsEdgeClosesTheDrawer() throws Exception {
		MainScreen screen = MainScreens.open();
		SlideableFrame frame = screen.findViewById(R.id.slideable_frame);
		// The frame is measured and laid out at 1000 x 1600, so the touch point below falls within
		// known bounds.
		frame.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		frame.layout(0, 0, 1000, 1600);
		screen.selectTab(0);
		assertEquals(0, frame.getCurrentItem());
		long now = SystemClock.uptimeMillis();
		// A down and an up at x 950, y 800, 50 ms apart, near the right edge at mid-height, make a
		// tap that is expected to return the frame to item 1.
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 950, 800, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 950, 800, 0));
		assertEquals(1, frame.getCurrentItem());
	}
}
