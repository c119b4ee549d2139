package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.PrivateAgreementActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.MainTabBar;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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

	private static MainScreen open(Intent intent) {
		return Robolectric.buildActivity(MainScreen.class, intent).setup().get();
	}

	private static Intent mainIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), MainScreen.class);
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 720, 3000);
	}

	/** The drawer row with this text, in the settings menu list. */
	private static View drawerRow(MainScreen screen, String text) {
		ListView list = screen.findViewById(R.id.listview_func);
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (text.equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static void tapDrawerRow(MainScreen screen, String text) {
		View row = drawerRow(screen, text);
		assertNotNull(text, row);
		ListView list = screen.findViewById(R.id.listview_func);
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void agreeingAtTheGateOpensTheMainScreen() throws Exception {
		Activity gate = Robolectric.buildActivity(PrivateAgreementActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertTrue(Stand.until(() -> gate.getFragmentManager().findFragmentByTag("") != null
				&& ((AgreementDialog) gate.getFragmentManager().findFragmentByTag("")).getDialog() != null, 10000));
		Button agree = ((AgreementDialog) gate.getFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.confirm);
		agree.performClick();

		Intent next = shadowOf(gate).getNextStartedActivity();
		assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
		MainScreen screen = open(next);
		SlideableFrame frame = screen.findViewById(R.id.slideable_frame);
		assertEquals(1, frame.getCurrentItem());
		MainTabBar bar = screen.getMainContainer().getTabBar();
		assertEquals(MainContainer.TAB_NEWS, bar.getCurrentIndex());
		assertTrue(screen.getMainContainer().getCurrentPage() instanceof NewsListRight);
	}

	@Test
	public void newsTabListsTheNewsOfItsFirstTab() throws Exception {
		MainScreen screen = open(mainIntent());
		NewsListRight news = (NewsListRight) screen.getMainContainer().getPage(MainContainer.TAB_NEWS);
		assertTrue(Stand.until(() -> {
			layout(news.getView());
			return texts(news.getView()).contains("沪深两市成交额连续三日超万亿");
		}, 10000));
		String shown = texts(news.getView());
		assertTrue(shown.contains("要闻"));
		assertTrue(shown.contains("公司"));

		ListView list = news.getView().findViewById(R.id.news_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent article = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://news.example/wap/news/detail/yw1.html", article.getStringExtra("nexturl"));
	}

	@Test
	public void route2OpensTheTabAndSubTabItNames() throws Exception {
		ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class, mainIntent()).setup();
		MainScreen screen = controller.get();
		Intent intent = new Intent();
		intent.putExtra("TAB_ID", 0x20000000);
		intent.putExtra("fragment_index", 1);
		Intent launch = ActivityLauncher.launch(new DelegateRequest(screen, intent, 2));
		assertEquals(MainScreen.class.getName(), launch.getComponent().getClassName());
		screen.selectTab(0);
		controller.newIntent(launch);
		assertEquals(1, ((SlideableFrame) screen.findViewById(R.id.slideable_frame)).getCurrentItem());
		NewsListRight news = (NewsListRight) screen.getMainContainer().getCurrentPage();
		assertEquals(1, ((ViewPager) news.getView().findViewById(R.id.browser_pager)).getCurrentItem());
	}

	@Test
	public void drawerRowOpensItsPageAndClosesTheDrawer() throws Exception {
		MainScreen screen = open(mainIntent());
		SlideableFrame frame = screen.findViewById(R.id.slideable_frame);
		screen.selectTab(0);
		assertEquals(0, frame.getCurrentItem());
		tapDrawerRow(screen, "公司简介");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.broker.example/profile.html", next.getStringExtra("nexturl"));
		assertEquals(1, frame.getCurrentItem());
	}

	@Test
	public void themeRowSwitchesTheThemeAndKeepsTheDrawerOpen() throws Exception {
		AppConfig.getInstance().setThemeMode(ThemeMode.WHITE);
		MainScreen screen = open(mainIntent());
		screen.selectTab(0);
		tapDrawerRow(screen, "外观风格");
		assertEquals(ThemeMode.BLACK, AppConfig.getInstance().getThemeMode());
		assertEquals(0, DatabaseManager.getInstance().getInt("dzh_look_face"));
		assertEquals(0, ((SlideableFrame) screen.findViewById(R.id.slideable_frame)).getCurrentItem());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
