/*
 * Exercises the market pages under Robolectric with two local servers: a QuoteServer reached
 * through DispatchStand for quotes and rankings, and a StubHttpServer installed as proxy for the
 * menu JSON. startStands clears the cached menus and self-stock groups before each test.
 * serveConfigFrom swaps in a server on another directory, which the reopen helpers use to test
 * missing or crafted menus. The helpers find the page in front, wait with Stand.until for rows to
 * lay out and read their codes. The tests then click tabs, headers and rows and check the Intents
 * that were started. Self stocks, logins and groups set by a test are undone in finally blocks.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketForeignExchangeFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketXinSanBanFragment;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;

import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.stock.market.AHParityListFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSHKFragment;
import com.android.dazhihui.data.cache.SelfGroupCache;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.GroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.GroupSelectDialog;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.SelfGroupManage;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubs.http.StubHttpServer;
import stubs.quote.QuoteServer;

import static com.android.dazhihui.testing.MainScreens.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The market tab (MarketMainFragment > MarketStockFragment > market pages) against the quote
 * stand-in (2955 rankings) and the HTTP stand-in (the market menu); also the market pagers
 * MarketHomeFragment and MarketFundFragment (menus from the HTTP stand-in, their cached copies or
 * fixed tabs) and the connect-market screen MarketGGTScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTabTest {
	private QuoteServer quote;
	/**
	 * Replaced by serveConfigFrom in some tests, so stopStands stops whichever server is current
	 * at the end.
	 */
	private StubHttpServer http;

	@Before
	public void startStands() throws Exception {
		quote = new QuoteServer(0, QuoteServer.defaultDataFile());
		DispatchStand.use("127.0.0.1:" + quote.getPort());
		http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		http.start();
		http.useAsProxy();
		// the database outlives a test: start without a cached menu
		DzhApplication.getInstance().getDataCache().put("MarketMenu", null);
		// Both keys are cleared: "MarketMenu" for the market tab and MarketHomeFragment, and
		// "MarketFundMenu" for MarketFundFragment.
		DzhApplication.getInstance().getDataCache().put("MarketFundMenu", null);
		// no self-stock groups left by another test: the 自选 page lists all self stocks
		SelfGroupCache.getInstance().clearGroups();
		SelfGroupManager.getInstance().reloadGroups();
	}

	@After
	public void stopStands() {
		http.stop();
		quote.stop();
	}

	private static MarketStockFragment stockPage(MainScreen screen) {
		MarketMainFragment market = (MarketMainFragment) screen.getMainContainer().getPage(MainContainer.TAB_MARKET);
		// The stock page is the market fragment's child tagged "dzh:Tab:0"; the page behind the
		// 新三板 header tab is tagged "dzh:Tab:1".
		return (MarketStockFragment) market.getChildFragmentManager().findFragmentByTag("dzh:Tab:0");
	}

	private static ViewPager pager(MarketStockFragment page) {
		return (ViewPager) page.getView().findViewById(R.id.market_pager);
	}

	private static MarketBaseFragment current(MarketStockFragment page) throws Exception {
		ViewPager pager = pager(page);
		// Waits up to 5 s for a page in front, then looks it up a second time to return it.
		assertTrue(Stand.until(() -> currentPage(page) != null, 5000));
		return currentPage(page);
	}

	private static MarketBaseFragment currentPage(MarketStockFragment page) {
		for (android.support.v4.app.Fragment f : page.getChildFragmentManager().getFragments()) {
			// A page counts only if its user-visible hint is set and its view exists, so pager
			// neighbours kept alive off screen are skipped.
			if (f instanceof MarketBaseFragment && f.getUserVisibleHint() && f.getView() != null) {
				return (MarketBaseFragment) f;
			}
		}
		// null means no page is ready yet, which current turns into a wait.
		return null;
	}

	private static List<String> tabs(MarketStockFragment page) {
		return MainScreens.marketTabs(page);
	}

	private static boolean listed(MarketBaseFragment page, int rows) {
		if (page.getView() == null) {
			return false;
		}
		ListView list = page.getView().findViewById(R.id.market_list);
		// ListView children exist only after a layout pass; rows is a minimum, so a longer list
		// also passes.
		layout(list);
		return list.getChildCount() >= rows;
	}

	/** The page of the market menu's entry with this name, opened as choosing its tab does. */
	@SuppressWarnings("unchecked")
	private static <T extends MarketBaseFragment> T menuPage(String name) throws Exception {
		// Each call opens a new main screen; the tab is chosen by its index in the menu with no
		// scroll animation, and then the page is laid out.
		MarketStockFragment market = stockPage(openMarket());
		pager(market).setCurrentItem(tabs(market).indexOf(name), false);
		layout(market.getView());
		// Because of erasure the unchecked cast is checked only at the caller's assignment, so a
		// page of the wrong type fails there.
		return (T) current(market);
	}

	private static MainScreen openMarket() throws Exception {
		MainScreen screen = MainScreens.open();
		screen.switchTab(MainContainer.TAB_MARKET);
		MarketStockFragment page = stockPage(screen);
		// 科创板 is not among the four fixed tabs, so seeing it means the server menu has arrived.
		assertTrue(Stand.until(() -> tabs(page).contains("科创板"), 10000));
		return screen;
	}

	/** Serves the HTTP hosts from dir instead, and opens the market tab of a new main screen. */
	private MarketStockFragment reopenWithConfigFrom(Path dir) throws Exception {
		serveConfigFrom(dir);
		MainScreen screen = MainScreens.open();
		screen.switchTab(MainContainer.TAB_MARKET);
		return stockPage(screen);
	}

	/** Serves the market menu json (and no other HTTP file), and opens the market tab of a new main screen. */
	private MarketStockFragment reopenWithMenu(String json) throws Exception {
		Path dir = Files.createTempDirectory("menu");
		// The relative path is the host and path of the menu request, so this file alone is served
		// and every other request finds nothing.
		Path menu = dir.resolve("news.example/wap/data/mobileconfig/navigation/navigat_821.json");
		Files.createDirectories(menu.getParent());
		// Written as UTF-8 because the JSON holds Chinese tab names.
		Files.write(menu, json.getBytes("UTF-8"));
		return reopenWithConfigFrom(dir);
	}

	@Test
	public void marketTabListsTheShanghaiShenzhenSharesByChange() throws Exception {
		MainScreen screen = openMarket();
		MarketStockFragment page = stockPage(screen);
		// The tab shown first is found by mapping the pager's current item to its name in the
		// menu.
		assertEquals("沪深", tabs(page).get(pager(page).getCurrentItem()));
		MarketBaseFragment hs = current(page);
		assertTrue(hs instanceof MarketHSFragment);
		// At least six rows must lay out before the ranking is read.
		assertTrue(Stand.until(() -> listed(hs, 6), 10000));
		List<StockVo> rows = hs.getStocks();
		// ranked by change, largest first: 中芯国际 +1.87% ... 万科A -2.45%
		assertEquals("SH688981", rows.get(0).getCode());
		assertEquals("88.12", rows.get(0).getCurrentValue());
		assertEquals("1.87%", rows.get(0).getZf());
		// The last row is SZ000002, the bottom of the change ranking.
		assertEquals("SZ000002", rows.get(rows.size() - 1).getCode());
	}

	/** Row row (four plates) of the plate heat map's list. */
	private static View plateRow(MarketBaseFragment plates, int row) {
		// The heat map uses a DzhRefreshListView, and its inner ListView holds the rows, each with
		// four plate cells.
		ListView list = ((com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView) plates.getView().findViewById(R.id.dzh_listview)).getRefreshableView();
		// Header views come first in the adapter, so the row index is shifted past them; with one
		// header, row 0 is adapter position 1.
		int position = list.getHeaderViewsCount() + row;
		// Returns null while the adapter is missing or too short to hold the row before its
		// footers; with one header, one footer and a count of 5, row 2 (position 3) is returned
		// and row 3 (position 4) gives null.
		if (list.getAdapter() == null || list.getAdapter().getCount() <= position + list.getFooterViewsCount()) {
			return null;
		}
		// A new row view is built from the adapter with no convertView, so it shows the data held
		// now, whatever is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String plateCell(MarketBaseFragment plates, int row, int id) {
		View v = plateRow(plates, row);
		// null is passed through, so the string compare inside Stand.until fails without throwing.
		return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The 板块 page (the plate heat map) of the market tab of the screen. */
	private static MarketBaseFragment openPlates(MainScreen screen) throws Exception {
		MarketStockFragment page = stockPage(screen);
		// The tab is clicked on the indicator rather than set on the pager, which takes the path
		// of a user tap; child 0 of the indicator holds one view per tab.
		NewsTabPageIndicator indicator = page.getView().findViewById(R.id.market_tab);
		((ViewGroup) indicator.getChildAt(0)).getChildAt(tabs(page).indexOf("板块")).performClick();
		return current(page);
	}

	@Test
	public void plateTabShowsThePlateHeatMapByGroupAndSort() throws Exception {
		MainScreen screen = openMarket();
		MarketBaseFragment plates = openPlates(screen);
		assertTrue(plates instanceof MarketPlateFragment);
		// all plates (2990 group 105) by change: the 16 largest, four a row; the cell shows its leading stock
		assertTrue(Stand.until(() -> "保险".equals(plateCell(plates, 0, R.id.plate_name1)), 10000));
		assertEquals("4.59%", plateCell(plates, 0, R.id.plate_value1));
		assertEquals("宁德时代", plateCell(plates, 0, R.id.stock_name1));
		assertEquals("区块链", plateCell(plates, 0, R.id.plate_name3));
		// a cell's colour follows its change band (the black theme): above 4 % the deepest red, below 1 % the lightest
		assertEquals(-10810868, ((android.graphics.drawable.ColorDrawable) plateRow(plates, 0).findViewById(R.id.plate_item1).getBackground()).getColor());
		assertEquals(-5099981, ((android.graphics.drawable.ColorDrawable) plateRow(plates, 3).findViewById(R.id.plate_item4).getBackground()).getColor());
		// 行业, by the main capital's net inflow
		View header = plates.getView();
		// Group and sort are two separate header clicks, and the list is awaited again because the
		// heat map fills anew with the new choice.
		header.findViewById(R.id.rl_plate_trade).performClick();
		header.findViewById(R.id.rl_zj).performClick();
		assertTrue(Stand.until(() -> "白酒".equals(plateCell(plates, 0, R.id.plate_name1)), 10000));
		assertEquals("主力净买", plateCell(plates, 0, R.id.stock_name1));
		assertEquals("7.33亿", plateCell(plates, 0, R.id.stock_value1));
		// a plate opens its detail
		plateRow(plates, 0).findViewById(R.id.plate_item1).performClick();
		// The click on a cell of the freshly built row is expected to start StockChartScreen for
		// the plate code BI0803.
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(StockChartScreen.class.getName(), detail.getComponent().getClassName());
		assertEquals("BI0803", ((StockVo) detail.getParcelableExtra("stock_vo")).getCode());
	}

	@Test
	public void showAllOfTheHeatMapListsTheGroupsPlatesInTheChosenSort() throws Exception {
		MainScreen screen = openMarket();
		View plates = openPlates(screen).getView();
		// 概念, by the 5-minute rise
		plates.findViewById(R.id.rl_plate_concept).performClick();
		// rl_more starts MarketListScreenActivity; the activity is built from the captured Intent
		// and checked with the helpers of MarketListScreenActivityTest.
		plates.findViewById(R.id.rl_zs).performClick();
		plates.findViewById(R.id.rl_more).performClick();
		Intent all = shadowOf(screen).getNextStartedActivity();
		MarketListScreenActivity list = Robolectric.buildActivity(MarketListScreenActivity.class, all).setup().get();
		assertTrue(Stand.until(() -> MarketListScreenActivityTest.lists(MarketListScreenActivityTest.page(list), "BI0826"), 10000));
		List<StockVo> rows = MarketListScreenActivityTest.page(list).getStocks();
		assertEquals(18, rows.size());
		assertEquals("氢能源", rows.get(0).getName());
		assertEquals("BI0818", rows.get(rows.size() - 1).getCode());
		ListView shown = list.findViewById(R.id.market_list);
		// The change text is read from the first laid-out row on screen, not from the stock
		// objects, so it also checks the formatting.
		assertEquals("0.86%", ((TextView) shown.getChildAt(0).findViewById(R.id.market_item_change)).getText().toString());
		assertTrue(MainScreens.texts(list.findViewById(R.id.tablelayout_title)).contains("概念板块"));
	}

	@Test
	public void tappingARowOpensTheStockDetailWithTheList() throws Exception {
		MainScreen screen = openMarket();
		MarketBaseFragment hs = current(stockPage(screen));
		assertTrue(Stand.until(() -> listed(hs, 6), 10000));
		ListView list = hs.getView().findViewById(R.id.market_list);
		// Row 1 rather than row 0 is clicked, so the stock_index extra of 1 shows that the
		// position is passed on along with the list.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(StockChartScreen.class.getName(), detail.getComponent().getClassName());
		assertEquals(hs.getStocks().get(1).getCode(), ((StockVo) detail.getParcelableExtra("stock_vo")).getCode());
		// -1 is the default, so a missing extra fails the check.
		assertEquals(1, detail.getIntExtra("stock_index", -1));
	}

	@Test
	public void menuComesFromTheConfigServerAndIsCachedForTheNextStart() throws Exception {
		MainScreen screen = openMarket();
		// 自选 leads the server menu, so it must be tab 0 once the menu has replaced the fixed tabs.
		assertEquals("自选", tabs(stockPage(screen)).get(0));
		// The anonymous TypeToken subclass carries the generic type for Gson; the cached copy must
		// hold header version "7" and 14 index entries.
		MarketMenuVo cached = DzhApplication.getInstance().getDataCache().get("MarketMenu",
				new com.google.gson.reflect.TypeToken<MarketMenuVo>() {
				});
		assertEquals("7", cached.header.vs);
		assertEquals(14, cached.data.indexdb.size());
	}

	@Test
	public void withoutTheConfigServerTheCachedMenuIsShown() throws Exception {
		openMarket();
		// The first openMarket fills the cache; the second screen is served from an empty
		// directory, so its menu request fails and the cached copy must still produce 科创板.
		MarketStockFragment page = reopenWithConfigFrom(Files.createTempDirectory("nomenu"));
		// the fixed tabs first, then the cached menu once the request fails
		assertTrue(Stand.until(() -> tabs(page).contains("科创板"), 10000));
	}

	@Test
	public void withoutAnyMenuTheFixedTabsAreShown() throws Exception {
		MarketStockFragment page = reopenWithConfigFrom(Files.createTempDirectory("nomenu"));
		// the menu request fails: the fixed tabs stay
		assertFalse(Stand.until(() -> tabs(page).size() != 4, 2000));
		assertEquals("[综合, 沪深, 板块, 指数]", tabs(page).toString());
	}

	@Test
	public void headerTabSwitchesToTheNewThirdBoardAndBack() throws Exception {
		MainScreen screen = openMarket();
		MarketMainFragment market = (MarketMainFragment) screen.getMainContainer().getPage(MainContainer.TAB_MARKET);
		ViewGroup header = market.getView().findViewById(R.id.main_header);
		// findTab searches the whole header tree for a CompoundButton with this text.
		android.widget.CompoundButton sanban = findTab(header, "新三板");
		sanban.performClick();
		// The 新三板 page is created only after the click, so both the fragment and its view must
		// exist before its list can be read.
		assertTrue(Stand.until(() -> market.getChildFragmentManager().findFragmentByTag("dzh:Tab:1") != null
				&& market.getChildFragmentManager().findFragmentByTag("dzh:Tab:1").getView() != null, 5000));
		MarketXinSanBanFragment page = (MarketXinSanBanFragment) market.getChildFragmentManager().findFragmentByTag("dzh:Tab:1");
		assertTrue(Stand.until(() -> listed(page, 1), 10000));
		assertEquals("SO430047", page.getStocks().get(0).getCode());
		// The stock page is hidden rather than removed, which is what lets 股票 show it again below.
		assertTrue(stockPage(screen).isHidden());

		findTab(header, "股票").performClick();
		// The condition never holds, so the call serves only as a 200 ms pause before the hidden
		// states are read.
		Stand.until(() -> false, 200);
		assertFalse(stockPage(screen).isHidden());
		assertTrue(page.isHidden());
		// Choosing 股票 must also uncheck the 新三板 button.
		assertFalse(sanban.isChecked());
	}

	private static android.widget.CompoundButton findTab(View v, String text) {
		// Depth-first search: a matching CompoundButton returns at once, otherwise children are
		// searched in order and the first hit wins; null when nothing matches.
		if (v instanceof android.widget.CompoundButton && text.equals(((TextView) v).getText().toString())) {
			return (android.widget.CompoundButton) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.widget.CompoundButton found = findTab(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void plateCodeSelectsThePlateTab() throws Exception {
		MainScreen screen = openMarket();
		MarketStockFragment page = stockPage(screen);
		// setSubFragmentIndex is given a code rather than a tab position; 2455 is expected to
		// select 板块 and 2457 to select 指数.
		page.setSubFragmentIndex(2455);
		assertEquals("板块", tabs(page).get(pager(page).getCurrentItem()));
		page.setSubFragmentIndex(2457);
		assertEquals("指数", tabs(page).get(pager(page).getCurrentItem()));
	}

	@Test
	public void newTabBadgeStaysUntilTheTabIsViewed() throws Exception {
		MainScreen screen = openMarket();
		MarketStockFragment page = stockPage(screen);
		NewsTabPageIndicator indicator = page.getView().findViewById(R.id.market_tab);
		// getCompoundDrawables()[2] is the right-hand drawable, which is where the new-tab badge
		// is drawn.
		TextView hk = (TextView) indicator.getTabView(tabs(page).indexOf("港股"));
		TextView kc = (TextView) indicator.getTabView(tabs(page).indexOf("科创板"));
		assertTrue(hk.getCompoundDrawables()[2] != null);
		hk.performClick();
		// A 300 ms pause with a condition that never holds lets the click take effect before the
		// badge is read.
		Stand.until(() -> false, 300);
		assertTrue(hk.getCompoundDrawables()[2] == null);
		// flag 2 always shows its badge
		kc.performClick();
		Stand.until(() -> false, 300);
		assertTrue(kc.getCompoundDrawables()[2] != null);

		// A second main screen also shows the 港股 badge cleared, so the fact that it was viewed is
		// kept beyond the first screen.
		MainScreen again = MainScreens.open();
		again.switchTab(MainContainer.TAB_MARKET);
		MarketStockFragment next = stockPage(again);
		assertTrue(Stand.until(() -> tabs(next).contains("港股"), 10000));
		NewsTabPageIndicator nextIndicator = next.getView().findViewById(R.id.market_tab);
		assertTrue(((TextView) nextIndicator.getTabView(tabs(next).indexOf("港股"))).getCompoundDrawables()[2] == null);
	}

	@Test
	public void aMenuTheServerMarksAsFailedIsNotShown() throws Exception {
		// The header's error is "1": such a menu must be dropped and never cached, so the fixed
		// tabs stay and the cache read returns null.
		MarketStockFragment page = reopenWithMenu("{\"header\":{\"error\":\"1\",\"vs\":\"8\"},\"data\":{\"indexdb\":[{\"name\":\"坏\",\"type\":\"1\",\"id\":1}]}}");
		assertFalse(Stand.until(() -> tabs(page).contains("坏"), 2000));
		assertEquals("[综合, 沪深, 板块, 指数]", tabs(page).toString());
		assertEquals(null, DzhApplication.getInstance().getDataCache().get("MarketMenu",
				new com.google.gson.reflect.TypeToken<MarketMenuVo>() {
				}));
	}

	@Test
	public void aMenuWithAnEmptyEntryIsShownWithItsOtherTabs() throws Exception {
		// indexdb holds one named entry and a null; the menu is still expected to load, with two
		// tabs and 沪深 first.
		MarketStockFragment page = reopenWithMenu("{\"header\":{\"error\":\"0\",\"vs\":\"8\"},\"data\":{\"indexdb\":[{\"name\":\"沪深\",\"type\":\"1\",\"id\":1},null]}}");
		assertTrue(Stand.until(() -> tabs(page).size() == 2, 10000));
		assertEquals("沪深", tabs(page).get(0));
	}

	@Test
	public void plateCodeGivenBeforeTheMarketPageExistsSelectsThePlateTabOnceTheMenuArrives() throws Exception {
		MainScreen screen = MainScreens.open();
		// The code is set on a new MarketMainFragment before it is added, so the choice must hold
		// until the stock page and its server menu exist.
		MarketMainFragment market = new MarketMainFragment();
		market.setSubFragmentIndex(2455);
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, market).commitNow();
		assertTrue(Stand.until(() -> market.getChildFragmentManager().findFragmentByTag("dzh:Tab:0") != null, 5000));
		MarketStockFragment page = (MarketStockFragment) market.getChildFragmentManager().findFragmentByTag("dzh:Tab:0");
		// Passes only when the server tabs are in and 板块 is the current item, so a selection lost
		// to the menu rebuild fails.
		assertTrue(Stand.until(() -> page.getView() != null && tabs(page).contains("科创板")
				&& "板块".equals(tabs(page).get(pager(page).getCurrentItem())), 10000));
	}

	private void serveConfigFrom(Path dir) throws Exception {
		// The running server is stopped before the new one starts, and http is reassigned so
		// stopStands stops the new one.
		http.stop();
		http = new StubHttpServer(dir, 0);
		http.start();
		http.useAsProxy();
	}

	private static <T extends BaseFragment> T show(T pager) {
		MainScreen screen = MainScreens.open();
		// A new main screen is opened for each call and the pager is laid over it in
		// android.R.id.content; commitNow makes its view available on return.
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
		return pager;
	}

	/** The page of the pager in front once it has listed rows. */
	private static MarketBaseFragment listedPage(BaseFragment pager) throws Exception {
		// A one-element array lets the lambda hand back the page it found.
		MarketBaseFragment[] found = new MarketBaseFragment[1];
		assertTrue(Stand.until(() -> {
			for (Fragment f : pager.getChildFragmentManager().getFragments()) {
				// The page in front is the one with its user-visible hint set and at least one
				// laid-out row.
				if (f instanceof MarketBaseFragment && f.getUserVisibleHint() && listed((MarketBaseFragment) f, 1)) {
					found[0] = (MarketBaseFragment) f;
					return true;
				}
			}
			return false;
		}, 10000));
		return found[0];
	}

	private static List<String> codes(MarketBaseFragment page) {
		List<String> codes = new ArrayList<String>();
		for (StockVo s : page.getStocks()) {
			codes.add(s.getCode());
		}
		return codes;
	}

	private static void choose(BaseFragment pager, String tab) {
		View view = pager.getView().findViewById(R.id.market_pager);
		// Most pagers use market_pager and the money pager uses market_money_pager, so the second
		// id is tried when the first is absent.
		ViewPager viewPager = (ViewPager) (view != null ? view : pager.getView().findViewById(R.id.market_money_pager));
		// No scroll animation, then a layout pass so the chosen page builds its rows.
		viewPager.setCurrentItem(MainScreens.marketTabs(pager).indexOf(tab), false);
		layout(pager.getView());
	}

	@Test
	public void marketHomeShowsTheServerMenuAndCachesIt() throws Exception {
		MarketHomeFragment pager = show(new MarketHomeFragment());
		assertTrue(Stand.until(() -> MainScreens.marketTabs(pager).contains("科创板"), 10000));
		// the default tab is the menu's 沪深 (type 1, id 1), ranked by change
		assertEquals("沪深", MainScreens.marketTabs(pager).get(((ViewPager) pager.getView().findViewById(R.id.market_pager)).getCurrentItem()));
		// The page in front is ranked by change, so its first code matches the head of the 沪深
		// ranking in the market tab.
		assertEquals("SH688981", codes(listedPage(pager)).get(0));
		MarketMenuVo cached = DzhApplication.getInstance().getDataCache().get("MarketMenu",
				new com.google.gson.reflect.TypeToken<MarketMenuVo>() {
				});
		assertEquals("7", cached.header.vs);
	}

	@Test
	public void marketHomeWithoutMenuShowsTheFixedTabsWithTheHongKongAndUsPage() throws Exception {
		serveConfigFrom(Files.createTempDirectory("nomenu"));
		MarketHomeFragment pager = show(new MarketHomeFragment());
		// the menu request fails: the fixed tabs are built again
		Stand.until(() -> false, 1000);
		// Without a menu this pager shows six fixed tabs, two more than the market tab's four.
		assertEquals("[综合, 沪深, 板块, 指数, 港美, 全球]", MainScreens.marketTabs(pager).toString());
		choose(pager, "港美");
		MarketBaseFragment page = listedPage(pager);
		assertTrue(page instanceof MarketUSHKFragment);
		assertTrue(codes(page).containsAll(java.util.Arrays.asList("HK00700", "NSAAPL")));
		// Every code must start with HK or NS, not only the two named ones.
		assertTrue(codes(page).stream().allMatch(c -> c.startsWith("HK") || c.startsWith("NS")));
	}

	@Test
	public void fundPagerShowsTheFundMenuWithTheGradedFunds() throws Exception {
		MarketFundFragment pager = show(new MarketFundFragment());
		assertTrue(Stand.until(() -> MainScreens.marketTabs(pager).contains("港美"), 10000));
		choose(pager, "分级");
		// 分级 (id 112): the graded funds, largest change first
		assertEquals("[SZ150018, SZ150019]", codes(listedPage(pager)).toString());
		MarketMenuVo cached = DzhApplication.getInstance().getDataCache().get("MarketFundMenu",
				new com.google.gson.reflect.TypeToken<MarketMenuVo>() {
				});
		assertEquals("3", cached.header.vs);

		// the next pager of the day takes the cached menu without asking the server
		serveConfigFrom(Files.createTempDirectory("nomenu"));
		MarketFundFragment next = show(new MarketFundFragment());
		// Read at once with no wait, and 港美 is present, which the fixed tabs of the next test
		// lack, so the tabs come from the cache.
		assertEquals("[分级, 沪深, 板块, 指数, 港美]", MainScreens.marketTabs(next).toString());
	}

	@Test
	public void fundPagerWithoutMenuShowsItsFixedTabs() throws Exception {
		serveConfigFrom(Files.createTempDirectory("nomenu"));
		MarketFundFragment pager = show(new MarketFundFragment());
		Stand.until(() -> false, 1000);
		assertEquals("[分级, 沪深, 板块, 指数]", MainScreens.marketTabs(pager).toString());
		// Without a menu, the 分级 tab in front still lists the same two graded funds.
		assertEquals("[SZ150018, SZ150019]", codes(listedPage(pager)).toString());
	}

	private static MarketGGTScreen openConnect(int type) {
		// The "type" extra picks the first header tab: 208 is expected to check AH股 and 207 to
		// check 沪港通.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketGGTScreen.class).putExtra("type", type);
		return Robolectric.buildActivity(MarketGGTScreen.class, intent).setup().get();
	}

	private static CompoundButton headerTab(MarketGGTScreen screen, String name) {
		// Child 2 of dzhMainHeader holds the tab buttons, which are matched by their text; null
		// when none matches.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.dzhMainHeader)).getChildAt(2);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (name.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				return (CompoundButton) tabs.getChildAt(i);
			}
		}
		return null;
	}

	private static MarketBaseFragment shownList(MarketGGTScreen screen) throws Exception {
		MarketBaseFragment[] found = new MarketBaseFragment[1];
		assertTrue(Stand.until(() -> {
			for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
				// The page shown is found by !isHidden, because this screen changes pages by
				// hiding and showing fragments rather than through a pager.
				if (f instanceof MarketBaseFragment && !f.isHidden() && listed((MarketBaseFragment) f, 1)) {
					found[0] = (MarketBaseFragment) f;
					return true;
				}
			}
			return false;
		}, 10000));
		return found[0];
	}

	@Test
	public void connectScreenOpensTheAhListAndSwitchesToAConnectMarketWithItsVolumeStrip() throws Exception {
		MarketGGTScreen screen = openConnect(208);
		assertTrue(headerTab(screen, "AH股").isChecked());
		MarketBaseFragment ah = shownList(screen);
		assertTrue(ah instanceof AHParityListFragment);
		assertEquals("[SZ000002]", codes(ah).toString());
		// The volume strip must stay gone for the AH list and become visible once a connect market
		// is chosen.
		assertEquals(View.GONE, screen.findViewById(R.id.ggt_vol_view_new).getVisibility());

		headerTab(screen, "沪股通").performClick();
		assertTrue(!headerTab(screen, "AH股").isChecked());
		// The old page is hidden, not removed, so the same object can be waited on until its
		// hidden state flips.
		assertTrue(Stand.until(() -> ah.isHidden(), 2000));
		MarketBaseFragment hgt = shownList(screen);
		assertTrue(codes(hgt).stream().allMatch(c -> c.startsWith("SH")));
		assertTrue(codes(hgt).contains("SH600000"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ggt_vol_view_new).getVisibility());
	}

	@Test
	public void connectScreenForTheHongKongConnectListsHongKongShares() throws Exception {
		MarketGGTScreen screen = openConnect(207);
		assertTrue(headerTab(screen, "沪港通").isChecked());
		assertEquals("[HK00700, HK09988, HK02202]", codes(shownList(screen)).toString());
	}

	@Test
	public void forexPageShowsItsPanelsAndOpensARowAndAPanelsMarket() throws Exception {
		MarketForeignExchangeFragment page = menuPage("外汇");
		ListView list = page.getView().findViewById(R.id.market_list);
		// The forex rows arrive from the quote server, so the list is laid out again on each check
		// until 现货黄金 appears.
		assertTrue(Stand.until(() -> {
			layout(list);
			return MainScreens.texts(list).contains("现货黄金");
		}, 10000));
		String shown = MainScreens.texts(list);
		// four panels: 美元指数 is hidden
		assertTrue(shown.contains("人民币系列") && shown.contains("全球外汇") && shown.contains("国际贵金属") && shown.contains("人民币中间价"));
		assertFalse(shown.contains("美元指数"));
		// 美元人民币 must sit between the 人民币系列 and 全球外汇 titles, that is, inside the first panel.
		assertTrue(shown.indexOf("美元人民币") > shown.indexOf("人民币系列") && shown.indexOf("美元人民币") < shown.indexOf("全球外汇"));
		assertTrue(shown.contains("7.1302"));

		// a row: the stock detail with its panel's rows
		int row = -1;
		// The loop keeps the last child whose text holds 现货白银; row stays -1 when none does.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (MainScreens.texts(list.getChildAt(i)).contains("现货白银")) {
				row = i;
			}
		}
		list.performItemClick(list.getChildAt(row), row, row);
		Intent detail = shadowOf(page.getActivity()).getNextStartedActivity();
		assertEquals("FEXAGUSD", ((StockVo) detail.getParcelableExtra("stock_vo")).getCode());
		assertEquals(1, detail.getIntExtra("stock_index", -1));

		// a panel header: the list screen of its market
		list.getChildAt(0).performClick();
		// Child 0, a panel header, was clicked and is expected to open MarketListScreenActivity
		// for market id 2316.
		Intent more = shadowOf(page.getActivity()).getNextStartedActivity();
		assertEquals(MarketListScreenActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(2316, ((com.android.dazhihui.ui.model.stock.MarketVo) more.getParcelableExtra("market_vo")).getId());
	}

	private static String shownTexts(ListView list) {
		// Lays the list out before reading, so rows that have just arrived are included.
		layout(list);
		return MainScreens.texts(list);
	}

	@Test
	public void moneyPageShowsTheSelfAndMarketFlowsAndItsMoreOpensTheMoneyScreen() throws Exception {
		com.android.dazhihui.ui.model.stock.SelfSelectedStockManager self = com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance();
		// Two self stocks feed the self-flow section; they are removed in finally because the
		// self-stock list outlives the test.
		self.addSelfStock("SH600000", "浦发银行");
		self.addSelfStock("SZ000002", "万科A");
		try {
			com.android.dazhihui.ui.screen.stock.market.SelfStockMoneyListFragment page = menuPage("决策");
			ListView list = page.getView().findViewById(R.id.market_list);
			assertTrue(Stand.until(() -> shownTexts(list).contains("0.318"), 10000));
			String shown = shownTexts(list);
			// self flow: 浦发银行 +2110.00万 (inflow - outflow); 沪深 flow led by 中芯国际 +5030.00万
			assertTrue(shown, shown.indexOf("自选资金流") < shown.indexOf("+2110.00万") && shown.indexOf("+2110.00万") < shown.indexOf("自选 DDX"));
			assertTrue(shown, shown.contains("-4840.00万"));
			assertTrue(shown, shown.indexOf("沪深资金流") < shown.indexOf("+5030.00万") && shown.indexOf("+5030.00万") < shown.indexOf("沪深 DDX"));
			// DDX: 万科A -0.212 among the self stocks, 中芯国际 0.318 first of the market
			assertTrue(shown, shown.indexOf("自选 DDX") < shown.indexOf("-0.212") && shown.indexOf("沪深 DDX") < shown.indexOf("0.318"));

			// Child 0 is expected to open SelfStockMoreListScreen in mode 1004.
			list.getChildAt(0).performClick();
			Intent more = shadowOf(page.getActivity()).getNextStartedActivity();
			assertEquals(SelfStockMoreListScreen.class.getName(), more.getComponent().getClassName());
			assertEquals(1004, more.getIntExtra("mode", 0));
		} finally {
			self.removeSelfStock("SH600000");
			self.removeSelfStock("SZ000002");
		}
	}

	@Test
	public void moneyScreenShowsTheSelfStocksFlowsThenTheMarketRankedByNetInflowAndSwitchesToDdx() throws Exception {
		com.android.dazhihui.ui.model.stock.SelfSelectedStockManager self = com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance();
		self.addSelfStock("SZ000002", "万科A");
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfStockMoreListScreen.class).putExtra("mode", 1004);
			SelfStockMoreListScreen screen = Robolectric.buildActivity(SelfStockMoreListScreen.class, intent).setup().get();
			// The parent fragment is found by a tag that ends in the mode, here 1004.
			SelfStockMoneyParentFragment money = (SelfStockMoneyParentFragment) screen.getSupportFragmentManager().findFragmentByTag("dzh:ZiJinTab2:1004");
			// Four tabs are expected; after the first one come 沪深, 行业 and 概念.
			assertTrue(Stand.until(() -> money.getView() != null && MainScreens.marketTabs(money).size() == 4, 5000));
			assertEquals("[沪深, 行业, 概念]", MainScreens.marketTabs(money).subList(1, 4).toString());
			MarketBaseFragment selfPage = listedPage(money);
			assertTrue(selfPage instanceof com.android.dazhihui.ui.screen.stock.market.SelfStockMoreListFragment);
			assertEquals("[SZ000002]", codes(selfPage).toString());
			assertTrue(MainScreens.texts(selfPage.getView()).contains("-4840.00万"));

			choose(money, "沪深");
			MarketBaseFragment hs = listedPage(money);
			assertTrue(hs instanceof ZiJinSecondFragment);
			assertEquals("[SH688981, SZ000001, SH600000, SZ300750, SH601318, SZ000002]", codes(hs).toString());
			choose(money, "行业");
			assertEquals("[BI0737, BI0475, BI0451]", codes(listedPage(money)).toString());

			// the DDX tab: its own pages, the self stocks with their DDX
			((ViewGroup) screen.findViewById(R.id.tab_indicator)).getChildAt(1).performClick();
			// Child 1 of tab_indicator was clicked; its parent is tagged with mode 1003 and
			// appears only after the click, while the 1004 parent is hidden.
			assertTrue(Stand.until(() -> screen.getSupportFragmentManager().findFragmentByTag("dzh:ZiJinTab2:1003") != null, 5000));
			SelfStockMoneyParentFragment ddxPage = (SelfStockMoneyParentFragment) screen.getSupportFragmentManager().findFragmentByTag("dzh:ZiJinTab2:1003");
			assertTrue(Stand.until(() -> money.isHidden() && ddxPage.getView() != null, 5000));
			assertTrue(MainScreens.texts(listedPage(ddxPage).getView()).contains("-0.212"));
		} finally {
			self.removeSelfStock("SZ000002");
		}
	}

	/** Taps a header column; true once the list asked again shows the codes in the order given. */
	private static boolean sortBy(OptionalStockHomeFragment page, int column, String order) throws Exception {
		// Each tap reloads the list, and the wait compares the whole code order, so the three-tap
		// cycle can be checked step by step.
		page.getView().findViewById(column).performClick();
		return Stand.until(() -> order.equals(codes(page).toString()), 10000);
	}

	@Test
	public void selfStockHeaderSortsEachColumnDescendingAscendingThenNoneAndOpensEditAndSeveralStocks() throws Exception {
		com.android.dazhihui.ui.model.stock.SelfSelectedStockManager self = com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance();
		self.addSelfStock("SH600000", "浦发银行");
		self.addSelfStock("SZ000002", "万科A");
		self.addSelfStock("SH601318", "中国平安");
		try {
			OptionalStockHomeFragment page = menuPage("自选");
			assertTrue(Stand.until(() -> listed(page, 3), 10000));
			// the user's order (the latest added first) until a column is chosen
			assertEquals("[SH601318, SZ000002, SH600000]", codes(page).toString());
			assertEquals(View.VISIBLE, page.getView().findViewById(R.id.edit_selfstock).getVisibility());

			// 涨幅: descending, ascending, then the user's order again
			assertTrue(sortBy(page, R.id.zf_sort, "[SH601318, SH600000, SZ000002]"));
			// While a sort is active cancel_sort shows and edit_selfstock hides; the third tap
			// restores both.
			assertEquals(View.VISIBLE, page.getView().findViewById(R.id.cancel_sort).getVisibility());
			assertEquals(View.GONE, page.getView().findViewById(R.id.edit_selfstock).getVisibility());
			assertTrue(sortBy(page, R.id.zf_sort, "[SZ000002, SH600000, SH601318]"));
			assertTrue(sortBy(page, R.id.zf_sort, "[SH601318, SZ000002, SH600000]"));
			assertEquals(View.GONE, page.getView().findViewById(R.id.cancel_sort).getVisibility());

			// another column starts descending (最新: 48.97, 10.21, 9.95); cancel gives the user's order
			assertTrue(sortBy(page, R.id.zx_sort, "[SH601318, SH600000, SZ000002]"));
			// Tapping 涨幅 after 最新 starts it from descending again, as getSortMode confirms.
			assertTrue(sortBy(page, R.id.zf_sort, "[SH601318, SH600000, SZ000002]"));
			assertEquals(com.android.dazhihui.ui.model.stock.adapter.HomeViewAdapter.SortMode.SORT_MODE_ZF_DESC, page.getSortMode());
			assertTrue(sortBy(page, R.id.cancel_sort, "[SH601318, SZ000002, SH600000]"));

			// layMoreMin is expected to start SelfStockMoreMinuteActivity.
			page.getView().findViewById(R.id.layMoreMin).performClick();
			assertEquals(SelfStockMoreMinuteActivity.class.getName(), shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());

			// 编辑: the edit screen takes a stock off the list
			page.getView().findViewById(R.id.edit_selfstock).performClick();
			// 编辑 starts SelfStockEditScreen; it is built from the captured Intent, and its row 1
			// holds 万科A, the middle of the user's order.
			Intent edit = shadowOf(page.getActivity()).getNextStartedActivity();
			assertEquals(SelfStockEditScreen.class.getName(), edit.getComponent().getClassName());
			SelfStockEditScreen editor = Robolectric.buildActivity(SelfStockEditScreen.class, edit).setup().get();
			ListView rows = editor.findViewById(R.id.self_edit_list);
			layout(rows);
			assertEquals("万科A", ((TextView) rows.getChildAt(1).findViewById(R.id.self_edit_name)).getText().toString());
			rows.getChildAt(1).findViewById(R.id.self_edit_delete).performClick();
			// The delete takes effect on the shared self-stock list at once; the finally block
			// still removes all three codes.
			assertEquals("[SH601318, SH600000]", self.getSelfStockCodeVector().toString());
		} finally {
			self.removeSelfStock("SH600000");
			self.removeSelfStock("SZ000002");
			self.removeSelfStock("SH601318");
		}
	}

	@Test
	public void groupSwitchOpensTheGroupListAndTheGroupChosenIsListed() throws Exception {
		// A phone login is set so that loadGroups can sync; it is cleared in finally together with
		// the stored group choice and the cached groups.
		TradeSettings.loginInfo = new String[]{"13800000001", "123456"};
		try {
			// the phone login syncs the groups: 自选股 (SH600000, SZ000001) and 银行 (SH600000)
			final boolean[] synced = {false};
			// Only onFailure is overridden, and the test treats its call, whatever merged holds,
			// as the end of the sync.
			SelfGroupManager.getInstance().loadGroups(new GroupCallback() {
				@Override
				public void onFailure(Object merged) {
					synced[0] = true;
				}
			});
			assertTrue(Stand.until(() -> synced[0], 10000));
			OptionalStockHomeFragment page = menuPage("自选");
			assertTrue(Stand.until(() -> "[SH600000, SZ000001]".equals(codes(page).toString()), 10000));
			TextView groupSwitch = page.getView().findViewById(R.id.self_group_switch);
			assertEquals("自选股", groupSwitch.getText().toString());

			groupSwitch.performClick();
			// getLatestDialog gives the dialog that the click has just opened.
			GroupSelectDialog dialog = (GroupSelectDialog) ShadowDialog.getLatestDialog();
			ListView groups = dialog.findViewById(R.id.lvGroup);
			layout(groups);
			// Row 1 of lvGroup is 银行; choosing it closes the dialog and the list switches to that
			// group's single code.
			groups.performItemClick(groups.getChildAt(1), 1, 1);
			assertFalse(dialog.isShowing());
			assertTrue(Stand.until(() -> "[SH600000]".equals(codes(page).toString()), 10000));
			assertEquals("银行", groupSwitch.getText().toString());

			// the group shown chosen again changes nothing; 管理分组 opens the group management
			groupSwitch.performClick();
			// Row 1 again: 银行 is already the group shown, so the dialog must stay open.
			dialog = (GroupSelectDialog) ShadowDialog.getLatestDialog();
			groups = dialog.findViewById(R.id.lvGroup);
			layout(groups);
			groups.performItemClick(groups.getChildAt(1), 1, 1);
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.llGroupManage).performClick();
			assertEquals(SelfGroupManage.class.getName(), shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());
		} finally {
			TradeSettings.loginInfo = null;
			// The stored selected group id is overwritten so the choice made here does not carry
			// over to later tests.
			com.android.dazhihui.util.PreferenceStore.getInstance(DzhApplication.getInstance()).setString("SELF_GROUP_SELECTED_ID_TAG", "");
			SelfGroupCache.getInstance().clearGroups();
			SelfGroupManager.getInstance().reloadGroups();
			com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance().removeSelfStock("SH600000");
			com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance().removeSelfStock("SZ000001");
		}
	}
}
