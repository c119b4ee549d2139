/*
 * Starts a local quote server, points dispatch at it, and gives a NewsStockView a stock with a
 * code but an empty name. The test taps repeatedly until the started intent carries a StockVo
 * whose name came from the quote. It then checks that the target is StockChartScreen and that the
 * code is unchanged.
 */
package com.android.dazhihui.ui.widget;

import android.content.Intent;

import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.KxNewsVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A stock pill of a news item (NewsStockView): it takes the stock's quote and opens the stock. */
@RunWith(RobolectricTestRunner.class)
public class NewsStockViewTest {
	private QuoteServer quote;

	@Before
	public void startQuote() throws Exception {
		quote = new QuoteServer(0, QuoteServer.defaultDataFile());
		// Dispatch is pointed at the loopback address on the port the quote server reports.
		DispatchStand.use("127.0.0.1:" + quote.getPort());
	}

	@After
	public void stopQuote() {
		quote.stop();
	}

	@Test
	public void pillTakesTheQuoteAndOpensTheStock() throws Exception {
		MainScreen screen = MainScreens.open();
		NewsStockView pill = new NewsStockView(screen);
		KxNewsVo.NewsStock stock = new KxNewsVo.NewsStock();
		stock.code = "SZ000002";
		// The name is left empty, so the name asserted below can only have come from the quote.
		stock.name = "";
		pill.setNewsStock(stock);
		// a tap opens the stock; once the quote has come, under the name it gives
		Intent[] detail = new Intent[1];
		assertTrue(Stand.until(() -> {
			// Each try taps again and takes the newest started intent; taps made before the quote
			// arrives carry the empty name.
			pill.performClick();
			detail[0] = shadowOf(screen).getNextStartedActivity();
			return "万科A".equals(((StockVo) detail[0].getParcelableExtra("stock_vo")).getName());
		}, 10000));
		assertEquals(StockChartScreen.class.getName(), detail[0].getComponent().getClassName());
		assertEquals("SZ000002", ((StockVo) detail[0].getParcelableExtra("stock_vo")).getCode());
	}
}
