/*
 * Opens MarketListScreenActivity for a MarketVo passed in the "market_vo" extra, with
 * DispatchStand pointed at a local QuoteServer, and waits for the list to fill. page reaches the
 * MarketBaseFragment through the activity's first fragment, a MarketListScreenMoreFragment, by its
 * child tag. lists accepts the page only once it has stocks, the first one has the expected code,
 * and the ListView shows one child per stock. MarketTabTest reuses both helpers for the list
 * screens it opens.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.widget.TitleIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.quote.QuoteServer;

import static com.android.dazhihui.testing.MainScreens.layout;
import static com.android.dazhihui.testing.MainScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The list screen of one market (MarketListScreenMoreFragment) against the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketListScreenActivityTest {
	private QuoteServer quote;
	/**
	 * Set by open and torn down in stopQuotes through pause, stop and destroy before the quote
	 * server stops; it stays null when a test opens no screen.
	 */
	private ActivityController<MarketListScreenActivity> controller;

	@Before
	public void startQuotes() throws Exception {
		quote = new QuoteServer(0, QuoteServer.defaultDataFile());
		DispatchStand.use("127.0.0.1:" + quote.getPort());
	}

	@After
	public void stopQuotes() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		quote.stop();
	}

	private MarketListScreenActivity open(MarketVo market) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketListScreenActivity.class);
		intent.putExtra("market_vo", market);
		controller = Robolectric.buildActivity(MarketListScreenActivity.class, intent).setup();
		return controller.get();
	}

	static MarketBaseFragment page(MarketListScreenActivity screen) {
		// get(0) relies on the MoreFragment being the activity's first fragment; a child that is
		// not there yet gives null, which lists treats as not ready.
		MarketListScreenMoreFragment more = (MarketListScreenMoreFragment) screen.getSupportFragmentManager().getFragments().get(0);
		return (MarketBaseFragment) more.getChildFragmentManager().findFragmentByTag("MarketBaseFragment");
	}

	/** The page lists its rows, the first of them code. */
	static boolean lists(MarketBaseFragment page, String code) {
		// Both null cases return false, so Stand.until keeps waiting instead of failing on an
		// exception.
		if (page == null || page.getView() == null) {
			return false;
		}
		layout(page.getView());
		// The child count equals the stock count only when every row fits on screen after layout,
		// so this also demands that the whole list is shown.
		return page.getStocks().size() > 0 && page.getStocks().get(0).getCode().equals(code)
				&& ((ListView) page.getView().findViewById(R.id.market_list)).getChildCount() == page.getStocks().size();
	}

	@Test
	public void menuMarketShowsItsChildMarketsAndSwitchesBetweenThem() throws Exception {
		// For this MarketVo the screen is expected to show its title indicator with 创业板 among its
		// entries, and SH688981 first in the list.
		MarketListScreenActivity screen = open(new MarketVo("沪深", true, false, 0));
		assertTrue(Stand.until(() -> lists(page(screen), "SH688981"), 10000));
		TitleIndicator titles = screen.findViewById(R.id.title_indicator);
		assertEquals(View.VISIBLE, titles.getVisibility());
		assertTrue(texts(titles).contains("创业板"));
		assertTrue(texts(screen.findViewById(R.id.tablelayout_title)).contains("沪深"));

		((ViewGroup) titles.getChildAt(0)).getChildAt(2).performClick();
		// After child 2 of the indicator's first child is clicked, the list must switch to a
		// single row, SZ300750.
		assertTrue(Stand.until(() -> lists(page(screen), "SZ300750"), 10000));
		assertEquals(1, page(screen).getStocks().size());
	}

	@Test
	public void indexMarketOpenedFromTheMarketTabListsTheIndices() throws Exception {
		// For this MarketVo the title indicator is gone, and the view tagged 0 in the title bar
		// closes the screen, as isFinishing shows.
		MarketListScreenActivity screen = open(new MarketVo("股指", false, false, -100));
		assertTrue(Stand.until(() -> lists(page(screen), "SZ399001"), 10000));
		assertEquals(View.GONE, screen.findViewById(R.id.title_indicator).getVisibility());
		screen.findViewById(R.id.tablelayout_title).findViewWithTag(0).performClick();
		assertTrue(screen.isFinishing());
	}
}
