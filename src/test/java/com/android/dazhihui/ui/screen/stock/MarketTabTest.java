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
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketXinSanBanFragment;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;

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
 * stand-in (2955 rankings) and the HTTP stand-in (the market menu).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTabTest {
	private QuoteServer quote;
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
	}

	@After
	public void stopStands() {
		http.stop();
		quote.stop();
	}

	private static MarketStockFragment stockPage(MainScreen screen) {
		MarketMainFragment market = (MarketMainFragment) screen.getMainContainer().getPage(MainContainer.TAB_MARKET);
		return (MarketStockFragment) market.getChildFragmentManager().findFragmentByTag("dzh:Tab:0");
	}

	private static ViewPager pager(MarketStockFragment page) {
		return (ViewPager) page.getView().findViewById(R.id.market_pager);
	}

	private static MarketBaseFragment current(MarketStockFragment page) throws Exception {
		ViewPager pager = pager(page);
		assertTrue(Stand.until(() -> currentPage(page) != null, 5000));
		return currentPage(page);
	}

	private static MarketBaseFragment currentPage(MarketStockFragment page) {
		for (android.support.v4.app.Fragment f : page.getChildFragmentManager().getFragments()) {
			if (f instanceof MarketBaseFragment && f.getUserVisibleHint() && f.getView() != null) {
				return (MarketBaseFragment) f;
			}
		}
		return null;
	}

	private static List<String> tabs(MarketStockFragment page) {
		NewsTabPageIndicator indicator = page.getView().findViewById(R.id.market_tab);
		List<String> names = new ArrayList<String>();
		ViewGroup row = (ViewGroup) indicator.getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			names.add(((TextView) row.getChildAt(i)).getText().toString());
		}
		return names;
	}

	private static boolean listed(MarketBaseFragment page, int rows) {
		ListView list = page.getView().findViewById(R.id.market_list);
		layout(list);
		return list.getChildCount() >= rows;
	}

	private static MainScreen openMarket() throws Exception {
		MainScreen screen = MainScreens.open();
		screen.switchTab(MainContainer.TAB_MARKET);
		MarketStockFragment page = stockPage(screen);
		assertTrue(Stand.until(() -> tabs(page).contains("科创板"), 10000));
		return screen;
	}

	/** Serves the HTTP hosts from dir instead, and opens the market tab of a new main screen. */
	private MarketStockFragment reopenWithConfigFrom(Path dir) throws Exception {
		http.stop();
		http = new StubHttpServer(dir, 0);
		http.start();
		http.useAsProxy();
		MainScreen screen = MainScreens.open();
		screen.switchTab(MainContainer.TAB_MARKET);
		return stockPage(screen);
	}

	@Test
	public void marketTabListsTheShanghaiShenzhenSharesByChange() throws Exception {
		MainScreen screen = openMarket();
		MarketStockFragment page = stockPage(screen);
		assertEquals("沪深", tabs(page).get(pager(page).getCurrentItem()));
		MarketBaseFragment hs = current(page);
		assertTrue(hs instanceof MarketHSFragment);
		assertTrue(Stand.until(() -> listed(hs, 6), 10000));
		List<StockVo> rows = hs.getStocks();
		// ranked by change, largest first: 中芯国际 +1.87% ... 万科A -2.45%
		assertEquals("SH688981", rows.get(0).getCode());
		assertEquals("88.12", rows.get(0).getCurrentValue());
		assertEquals("1.87%", rows.get(0).getZf());
		assertEquals("SZ000002", rows.get(rows.size() - 1).getCode());
	}

	@Test
	public void tappingATabShowsItsMarket() throws Exception {
		MainScreen screen = openMarket();
		MarketStockFragment page = stockPage(screen);
		NewsTabPageIndicator indicator = page.getView().findViewById(R.id.market_tab);
		((ViewGroup) indicator.getChildAt(0)).getChildAt(tabs(page).indexOf("板块")).performClick();
		MarketBaseFragment plates = current(page);
		assertTrue(plates instanceof MarketPlateFragment);
		assertTrue(Stand.until(() -> listed(plates, 3), 10000));
		assertEquals("半导体板块", plates.getStocks().get(0).getName());
		assertEquals("房地产板块", plates.getStocks().get(2).getName());
	}

	@Test
	public void tappingARowOpensTheStockDetailWithTheList() throws Exception {
		MainScreen screen = openMarket();
		MarketBaseFragment hs = current(stockPage(screen));
		assertTrue(Stand.until(() -> listed(hs, 6), 10000));
		ListView list = hs.getView().findViewById(R.id.market_list);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(StockChartScreen.class.getName(), detail.getComponent().getClassName());
		assertEquals(hs.getStocks().get(1).getCode(), ((StockVo) detail.getParcelableExtra("stock_vo")).getCode());
		assertEquals(1, detail.getIntExtra("stock_index", -1));
	}

	@Test
	public void menuComesFromTheConfigServerAndIsCachedForTheNextStart() throws Exception {
		MainScreen screen = openMarket();
		assertEquals("自选", tabs(stockPage(screen)).get(0));
		MarketMenuVo cached = DzhApplication.getInstance().getDataCache().get("MarketMenu",
				new com.google.gson.reflect.TypeToken<MarketMenuVo>() {
				});
		assertEquals("7", cached.header.vs);
		assertEquals(12, cached.data.indexdb.size());
	}

	@Test
	public void withoutTheConfigServerTheCachedMenuIsShown() throws Exception {
		openMarket();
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
		android.widget.CompoundButton sanban = findTab(header, "新三板");
		sanban.performClick();
		assertTrue(Stand.until(() -> market.getChildFragmentManager().findFragmentByTag("dzh:Tab:1") != null
				&& market.getChildFragmentManager().findFragmentByTag("dzh:Tab:1").getView() != null, 5000));
		MarketXinSanBanFragment page = (MarketXinSanBanFragment) market.getChildFragmentManager().findFragmentByTag("dzh:Tab:1");
		assertTrue(Stand.until(() -> listed(page, 1), 10000));
		assertEquals("SO430047", page.getStocks().get(0).getCode());
		assertTrue(stockPage(screen).isHidden());

		findTab(header, "股票").performClick();
		Stand.until(() -> false, 200);
		assertFalse(stockPage(screen).isHidden());
		assertTrue(page.isHidden());
		assertFalse(sanban.isChecked());
	}

	private static android.widget.CompoundButton findTab(View v, String text) {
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
		TextView hk = (TextView) indicator.getTabView(tabs(page).indexOf("港股"));
		TextView kc = (TextView) indicator.getTabView(tabs(page).indexOf("科创板"));
		assertTrue(hk.getCompoundDrawables()[2] != null);
		hk.performClick();
		Stand.until(() -> false, 300);
		assertTrue(hk.getCompoundDrawables()[2] == null);
		// flag 2 always shows its badge
		kc.performClick();
		Stand.until(() -> false, 300);
		assertTrue(kc.getCompoundDrawables()[2] != null);

		MainScreen again = MainScreens.open();
		again.switchTab(MainContainer.TAB_MARKET);
		MarketStockFragment next = stockPage(again);
		assertTrue(Stand.until(() -> tabs(next).contains("港股"), 10000));
		NewsTabPageIndicator nextIndicator = next.getView().findViewById(R.id.market_tab);
		assertTrue(((TextView) nextIndicator.getTabView(tabs(next).indexOf("港股"))).getCompoundDrawables()[2] == null);
	}

	@Test
	public void aMenuTheServerMarksAsFailedIsNotShown() throws Exception {
		Path dir = Files.createTempDirectory("badmenu");
		Path menu = dir.resolve("news.example/wap/data/mobileconfig/navigation/navigat_821.json");
		Files.createDirectories(menu.getParent());
		Files.write(menu, "{\"header\":{\"error\":\"1\",\"vs\":\"8\"},\"data\":{\"indexdb\":[{\"name\":\"坏\",\"type\":\"1\",\"id\":1}]}}".getBytes("UTF-8"));
		MarketStockFragment page = reopenWithConfigFrom(dir);
		assertFalse(Stand.until(() -> tabs(page).contains("坏"), 2000));
		assertEquals("[综合, 沪深, 板块, 指数]", tabs(page).toString());
		assertEquals(null, DzhApplication.getInstance().getDataCache().get("MarketMenu",
				new com.google.gson.reflect.TypeToken<MarketMenuVo>() {
				}));
	}

	@Test
	public void plateCodeGivenBeforeTheMarketPageExistsSelectsThePlateTabOnceTheMenuArrives() throws Exception {
		MainScreen screen = MainScreens.open();
		MarketMainFragment market = new MarketMainFragment();
		market.setSubFragmentIndex(2455);
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, market).commitNow();
		assertTrue(Stand.until(() -> market.getChildFragmentManager().findFragmentByTag("dzh:Tab:0") != null, 5000));
		MarketStockFragment page = (MarketStockFragment) market.getChildFragmentManager().findFragmentByTag("dzh:Tab:0");
		assertTrue(Stand.until(() -> page.getView() != null && tabs(page).contains("科创板")
				&& "板块".equals(tabs(page).get(pager(page).getCurrentItem())), 10000));
	}
}
