/*
 * Checks the home tab against a QuoteServer and a StubHttpServer used as HTTP proxy, both on free
 * ports. show opens MainScreen, gets the HomeFragment from ActivityLauncher with request 10004,
 * attaches it to the content view and lays it out. Content arrives asynchronously, so the helpers
 * lay the view out again before reading its texts or function grid, and tests poll with
 * Stand.until. After each test, the static notices, function items, stored config JSON, the user's
 * function list and the self stocks are reset so no state carries over.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.AppState;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.JpNewsCache;
import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.delegate.view.HomeNewsView;
import com.android.dazhihui.ui.delegate.view.SelfStockNewsView;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.HomeNewsItemView;
import com.android.dazhihui.ui.widget.VerticalMarqueeView;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.http.StubHttpServer;
import stubs.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab (HomeFragment, made as FragmentSwitcher makes it) against the HTTP stand-in (home
 * config: functions, news modules, banners; notices; pop-up messages) and the quote stand-in
 * (self-stock news 3005 and their quotes 2955).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	private QuoteServer quote;
	private StubHttpServer http;
	/**
	 * Set by show, so tests can read the intents the main screen starts.
	 */
	private MainScreen screen;

	@Before
	public void startStands() throws Exception {
		quote = new QuoteServer(0, QuoteServer.defaultDataFile());
		DispatchStand.use("127.0.0.1:" + quote.getPort());
		http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		http.start();
		// The stub serves files stored under its data dir by host and path, as the notice test's
		// temporary file shows.
		http.useAsProxy();
	}

	@After
	public void stopStands() {
		http.stop();
		quote.stop();
		// topNotices is static, so notices from one test would otherwise show in the next.
		HomeFragment.topNotices = null;
		AppState.getInstance().clearFunctionItems();
		// Emptying the stored JP_NEWS_JSON keeps a home config cached by one test from serving the
		// next.
		PreferenceStore.getInstance(DzhApplication.getInstance()).setString("JP_NEWS_JSON", "");
		PreferenceStore.getInstance(DzhApplication.getInstance()).putList("USER_SELF_DATE", new ArrayList<FunctionItemInfo>());
		// The loop iterates a copy so removing codes cannot disturb it.
		for (String code : new ArrayList<>(SelfSelectedStockManager.getInstance().getSelfStockCodeVector())) {
			SelfSelectedStockManager.getInstance().removeSelfStock(code);
		}
	}

	private HomeFragment show() {
		screen = MainScreens.open();
		// The fragment is made through request 10004 of the launcher, not by a direct constructor
		// call.
		HomeFragment home = (HomeFragment) (BaseFragment) ActivityLauncher.launch(new DelegateRequest(10004, HomeFragment.class, ""));
		// commitNow attaches the fragment synchronously, so getView is ready when this returns.
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		MainScreens.layout(home.getView());
		return home;
	}

	private static boolean shows(HomeFragment home, String text) {
		MainScreens.layout(home.getView());
		return MainScreens.texts(home.getView()).contains(text);
	}

	/** The cell of the function grid's first page that shows this name. */
	private static View function(HomeFragment home, String name) {
		MainScreens.layout(home.getView());
		ViewFlow pages = home.getView().findViewById(R.id.xc_viewpage);
		// With no pages yet there is no grid, and the method returns null so Stand.until can keep
		// polling.
		RecyclerView grid = pages.getChildCount() == 0 ? null : pages.getChildAt(0).findViewById(R.id.recyclerView);
		// Only laid-out cells are children of the RecyclerView, so a function scrolled off the
		// first page is not found.
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tvFunction)).getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void bannersComeFromTheHomeConfigTheStartFetches() throws Exception {
		// initApp starts the home config fetch, and waiting for JpNewsCache to hold it makes the
		// banners available when the tab is built.
		DzhApplication.getInstance().initApp();
		assertTrue(Stand.until(() -> JpNewsCache.getInstance().getJpNews() != null, 10000));
		HomeFragment home = show();
		ViewFlow flow = home.getView().findViewById(R.id.vf_ad);
		// The served config has two banners, and the count is polled for up to 5 s.
		assertTrue(Stand.until(() -> flow.getAdapter().getCount() == 2, 5000));
		assertEquals(View.VISIBLE, ((View) flow.getParent()).getVisibility());
		// the banner's picture comes from the address the config names
		MainScreens.layout(home.getView());
		assertTrue(Stand.until(() -> flow.getChildCount() > 0
				&& ((android.widget.ImageView) flow.getChildAt(0).findViewById(R.id.iv_adv)).getDrawable() != null, 10000));
		// a tap on the second banner
		MainScreens.layout(home.getView());
		// Selecting index 1 makes the second banner the current one, so the tap below lands on it.
		flow.setSelection(1);
		long t = android.os.SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap rather than a fling.
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 50, 0));
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://news.example/wap/news/yb/index.html", page.getStringExtra("nexturl"));
	}

	@Test
	public void theMarqueeShowsTheFirstNoticeWhenNoneIsTodaysAndOpensIt() throws Exception {
		HomeFragment home = show();
		VerticalMarqueeView marquee = home.getView().findViewById(R.id.verticalMarquee);
		assertTrue(Stand.until(() -> !marquee.getNotices().isEmpty(), 10000));
		// Only this one notice shows when none is dated today.
		assertEquals(Arrays.asList("元旦休市安排"), marquee.getNotices());
		marquee.getChildAt(0).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals("http://news.example/wap/news/yb/index.html", page.getStringExtra("nexturl"));
	}

	@Test
	public void functionsOfTheHomeConfigOpenTheirPagesAndMoreBringsTheEditsBack() throws Exception {
		HomeFragment home = show();
		assertTrue(Stand.until(() -> function(home, "公告") != null, 10000));
		// The config item named 无图标 must not appear in the grid.
		assertFalse(shows(home, "无图标"));
		function(home, "要闻").performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://news.example/wap/news/list/yw.json", page.getStringExtra("nexturl"));

		function(home, "更多").performClick();
		Intent more = shadowOf(screen).getNextStartedActivity();
		assertEquals(MoreFunctionFragment.class.getName(), more.getComponent().getClassName());
		// the user adds 新股日历 there; the result 222 brings it to the grid beside the home config's
		ArrayList<FunctionItemInfo> mine = new ArrayList<>(PreferenceStore.getInstance(screen).getList("USER_SELF_DATE", FunctionItemInfo.class));
		mine.add(item("31007", "新股日历", true));
		PreferenceStore.getInstance(screen).putList("USER_SELF_DATE", mine);
		shadowOf(screen).receiveResult(more, 222, null);
		assertTrue(Stand.until(() -> function(home, "新股日历") != null, 2000));
		// The config's own item must still be there beside the added one.
		assertNotNull(function(home, "要闻"));
	}

	/**
	 * Builds a stored function entry; removable marks it as the user's own in the grid-merge test,
	 * while the other fields are fixed values.
	 */
	private static FunctionItemInfo item(String funid, String name, boolean removable) {
		FunctionItemInfo item = new FunctionItemInfo();
		item.setFunid(funid);
		item.setFunname(name);
		item.setSgamer("-1");
		item.setImgurl("icon");
		item.setLinktype("");
		item.setLinkurl("http://news.example/wap/news/xgfx/index.html");
		item.setRemovable(removable);
		return item;
	}

	@Test
	public void aNewHomeConfigReplacesTheOldDefaultsAndKeepsTheUsersOwn() throws Exception {
		// kept from before: the defaults 要闻 and 旧功能 (no longer served) and the user's 新股日历
		PreferenceStore.getInstance(DzhApplication.getInstance()).putList("USER_SELF_DATE",
				new ArrayList<>(Arrays.asList(item("31003", "要闻", false), item("31099", "旧功能", false), item("31007", "新股日历", true))));
		HomeFragment home = show();
		assertTrue(Stand.until(() -> function(home, "公告") != null, 10000));
		RecyclerView grid = (RecyclerView) function(home, "公告").getParent();
		// The expected order is the kept default 要闻, the user's 新股日历, the config's 公告, then 更多.
		// 旧功能 is dropped because the new config no longer has it.
		assertEquals(Arrays.asList("要闻", "新股日历", "公告", "更多"), Arrays.asList(name(grid, 0), name(grid, 1), name(grid, 2), name(grid, 3)));
	}

	private static String name(RecyclerView grid, int position) {
		// findViewByPosition gives null for positions that are not laid out, so all four must be
		// on screen.
		return ((TextView) grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.tvFunction)).getText().toString();
	}

	@Test
	public void theMarqueeShowsAllOfTodaysNotices() throws Exception {
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("notices");
		java.nio.file.Path file = dir.resolve("news.example/wap/data/qs/common/notice862.json");
		java.nio.file.Files.createDirectories(file.getParent());
		// Dating two notices today keeps the test independent of the day it runs.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// The file holds one old notice and two from today, in that order.
		java.nio.file.Files.write(file, ("[{\"data\":[{\"title\":\"旧公告\",\"otime\":\"2025-01-02 09:00:00\"},"
				+ "{\"title\":\"今日公告一\",\"otime\":\"" + today + " 08:00:00\"},{\"title\":\"今日公告二\",\"otime\":\"" + today + " 09:00:00\"}]}]")
				.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		// The server is restarted on the temporary dir so the tab's notice request gets this file.
		http.stop();
		http = new StubHttpServer(dir, 0);
		http.start();
		http.useAsProxy();
		VerticalMarqueeView marquee = show().getView().findViewById(R.id.verticalMarquee);
		assertTrue(Stand.until(() -> !marquee.getNotices().isEmpty(), 10000));
		// Only today's two notices show, in file order, and the old one is dropped.
		assertEquals(Arrays.asList("今日公告一", "今日公告二"), marquee.getNotices());
	}

	@Test
	public void newsModulesComeFromTheHomeConfigsNewsAddressAndTheConfigIsCached() throws Exception {
		HomeFragment home = show();
		HomeNewsView news = home.getView().findViewById(R.id.home_news);
		assertTrue(Stand.until(() -> shows(home, "央行开展逆回购操作"), 10000));
		HomeNewsItemView module = null;
		for (int i = 0; i < news.getChildCount(); i++) {
			// The loop keeps the last HomeNewsItemView child, the module whose more button is
			// pressed below.
			module = news.getChildAt(i) instanceof HomeNewsItemView ? (HomeNewsItemView) news.getChildAt(i) : module;
		}
		// three rows at most
		assertFalse(shows(home, "第四条不显示"));
		module.findViewById(R.id.home_news_more_button).performClick();
		Intent more = shadowOf(screen).getNextStartedActivity();
		assertEquals(MoreNewsListScreen.class.getName(), more.getComponent().getClassName());
		assertEquals("http://news.example/wap/news/list/yw.json", more.getStringExtra("url"));

		// without the server the next opening shows the functions of the kept home config
		http.stop();
		// With the server stopped, the functions can come only from the stored config.
		HomeFragment again = show();
		assertTrue(Stand.until(() -> function(again, "公告") != null, 5000));
	}

	/** The home tab with two self stocks, once their news has come. */
	private HomeFragment showSelfStockNews() throws Exception {
		SelfSelectedStockManager.getInstance().addSelfStock("SH600000", "浦发银行");
		SelfSelectedStockManager.getInstance().addSelfStock("SZ000002", "万科A");
		HomeFragment home = show();
		// The self-stock news comes over the QuoteServer, so the test waits until one known title
		// shows.
		assertTrue(Stand.until(() -> shows(home, "万科A关于董事会决议的公告"), 10000));
		return home;
	}

	private static SelfStockNewsView selfStockNews(HomeFragment home) {
		ViewGroup news = home.getView().findViewById(R.id.home_news);
		for (int i = 0; i < news.getChildCount(); i++) {
			if (news.getChildAt(i) instanceof SelfStockNewsView) {
				return (SelfStockNewsView) news.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void selfStockNewsShowTheNewestOfTheSelfStocksWithTheirQuotes() throws Exception {
		HomeFragment home = showSelfStockNews();
		assertTrue(shows(home, "浦发银行发布三季度经营数据"));
		assertFalse(shows(home, "浦发银行：息差企稳"));
		// These percentages are the self stocks' quotes shown in the news rows.
		assertTrue(shows(home, "-2.45%") && shows(home, "+0.89%"));
		RecyclerView rows = selfStockNews(home).findViewById(R.id.rv);
		// the stock of a row opens once its quote (2955) has come; the quotes are asked every 10 s, and the
		// wait covers one repeat of a first request that found no connection
		Intent[] detail = new Intent[1];
		// Each poll lays out, taps the first row's stock area and checks whether a screen started,
		// because the tap opens nothing until the quote has arrived. The 15 s wait covers the 10 s
		// quote repeat.
		assertTrue(Stand.until(() -> {
			MainScreens.layout(home.getView());
			rows.getChildAt(0).findViewById(R.id.layStock).performClick();
			detail[0] = shadowOf(screen).getNextStartedActivity();
			return detail[0] != null;
		}, 15000));
		assertEquals(StockChartScreen.class.getName(), detail[0].getComponent().getClassName());
		// The first row belongs to SZ000002, the stock with the newest news.
		assertEquals("SZ000002", ((StockVo) detail[0].getParcelableExtra("stock_vo")).getCode());
		// A tap on the row itself, outside the stock area, opens the article instead.
		rows.getChildAt(0).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals("https://news.stockapp.example/wap/news/stock/SZ000002/n1002.html", page.getStringExtra("nexturl"));
	}

	@Test
	public void selfStockNewsMoreListsAllTheSelfStocksNews() throws Exception {
		selfStockNews(showSelfStockNews()).findViewById(R.id.home_news_more_button).performClick();
		Intent more = shadowOf(screen).getNextStartedActivity();
		// The list screen is built from the intent the more button started.
		MoreNewsListScreen list = org.robolectric.Robolectric.buildActivity(MoreNewsListScreen.class, more).setup().get();
		View content = list.findViewById(R.id.more_news_content);
		assertTrue(Stand.until(() -> {
			MainScreens.layout(content);
			return MainScreens.texts(content).contains("浦发银行：息差企稳");
		}, 10000));
		String shown = MainScreens.texts(content);
		assertTrue(shown.contains("万科A关于董事会决议的公告") && shown.contains("浦发银行发布三季度经营数据"));
		// A title outside the two self stocks' news must stay out of the list.
		assertFalse(shown.contains("中国平安保费收入稳步增长"));
		// an item opens its article as the home block's row does
		android.widget.ListView rows = content.findViewById(R.id.news_list);
		// Item 0 is the newest SZ000002 article, so it opens the same address as the home row.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("https://news.stockapp.example/wap/news/stock/SZ000002/n1002.html", shadowOf(list).getNextStartedActivity().getStringExtra("nexturl"));
	}

	@Test
	public void serverPopUpsShowOneAfterTheOther() throws Exception {
		show();
		// Pop-up messages arrive asynchronously, and the first one is the latest dialog once
		// shown.
		assertTrue(Stand.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
		Dialog last = ShadowDialog.getLatestDialog();
		assertEquals("系统维护通知", ((TextView) last.findViewById(R.id.title_tv)).getText().toString());
		// 知道了 leads nowhere: the next message comes
		last.findViewById(R.id.right_btn).performClick();
		Dialog next = ShadowDialog.getLatestDialog();
		assertEquals("开户有礼", ((TextView) next.findViewById(R.id.title_tv)).getText().toString());
		// The second message's left button opens its link and closes the dialog.
		next.findViewById(R.id.left_btn).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals("http://news.example/wap/news/yb/index.html", page.getStringExtra("nexturl"));
		assertFalse(next.isShowing());
	}

	@Test
	public void aPullFetchesTheHomeConfigAndNoticesAgain() throws Exception {
		http.stop();
		HomeFragment home = show();
		// A condition that never holds makes a fixed 500 ms wait, so failed requests finish before
		// the empty marquee is checked.
		Stand.until(() -> false, 500);
		VerticalMarqueeView marquee = home.getView().findViewById(R.id.verticalMarquee);
		assertTrue(marquee.getNotices().isEmpty());
		http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		http.start();
		http.useAsProxy();
		View refresh = home.getView().findViewById(R.id.refresh_view);
		long t = android.os.SystemClock.uptimeMillis();
		// A down at y 400 followed by a move to y 700 pulls the view down 300 px, which starts the
		// refetch with no up event.
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 700, 0));
		assertTrue(Stand.until(() -> !marquee.getNotices().isEmpty() && function(home, "公告") != null, 10000));
	}

	@Test
	public void searchOpensTheStockSearch() {
		HomeFragment home = show();
		home.getView().findViewById(R.id.edit).performClick();
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchStockScreen.class.getName(), search.getComponent().getClassName());
		// Search from the home tab opens the stock search with searchType 0.
		assertEquals(0, search.getExtras().getInt("searchType"));
	}
}
