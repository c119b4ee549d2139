package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.http.StubHttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 交易 tab of the main screen (DelegateMainFragment with TradeMenuGpNew) against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DelegateMainFragmentTest {
	private StubHttpServer http;
	private TradeStand trade;

	@Before
	public void start() throws Exception {
		http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		http.start();
		http.useAsProxy();
		trade = new TradeStand();
	}

	@After
	public void stop() {
		trade.stop();
		http.stop();
	}

	private static TradeMenuGpNew openTradeTab(MainScreen screen) {
		screen.switchTab(MainContainer.TAB_TRADE);
		DelegateMainFragment tab = (DelegateMainFragment) screen.getMainContainer().getCurrentPage();
		ShadowLooper.idleMainLooper();
		TradeMenuGpNew menu = (TradeMenuGpNew) tab.getChildFragmentManager().findFragmentByTag("0");
		MainScreens.layout(tab.getView());
		return menu;
	}

	private static void tapGrid(View root, int position) {
		RecyclerView grid = root.findViewById(R.id.trade_menu_recyclerview);
		grid.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	@Test
	public void loggedOutTabShowsTheModesAndOpensTheLogin() throws Exception {
		MainScreen screen = MainScreens.open();
		TradeMenuGpNew menu = openTradeTab(screen);
		View root = menu.getView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.layLogin).getVisibility());
		root.findViewById(R.id.btnLogin).performClick();
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(TradeLoginJz.class.getName(), login.getComponent().getClassName());
		assertEquals(0, login.getIntExtra("type", -1));
	}

	@Test
	public void loggedInMenuShowsTheCapitalAndOpensTheGridScreens() throws Exception {
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		TradeMenuGpNew menu = openTradeTab(screen);
		View root = menu.getView();
		// 11104: CNY cash 100000.00 and the holdings' value 16100.00
		assertTrue(Stand.until(() -> "116100.00".equals(((TextView) root.findViewById(R.id.tvTotal)).getText().toString()), 10000));
		assertEquals(View.GONE, root.findViewById(R.id.layLogin).getVisibility());
		tapGrid(root, 0);
		Intent buy = shadowOf(screen).getNextStartedActivity();
		assertEquals(TradeCommonStock.class.getName(), buy.getComponent().getClassName());
		assertEquals(0, buy.getIntExtra("type", -1));
		tapGrid(root, 5);
		Intent orders = shadowOf(screen).getNextStartedActivity();
		assertEquals(TradeQueryActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(11134, orders.getIntExtra("id_Mark", 0));
	}
}
