/*
 * Tests MyFragment, the 我的 tab of the main screen, logged out and logged in. openMyTab switches to
 * the tab and lays it out, so the grids have child views that tapGridItem can walk by label. Taps
 * are checked by the Intent they start (its class, a type extra, or the nexturl given to
 * BrowserActivity), and by visibility and text changes on the tab. Each test gets a fresh
 * StubHttpServer as proxy and a fresh TradeStand, and both are stopped afterwards.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SystemSetingScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageWarnNewsScreen;
import com.android.dazhihui.ui.delegate.model.TradeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.http.StubHttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab of the main screen (MyFragment) against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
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

	private static MyFragment openMyTab(MainScreen screen) {
		screen.switchTab(MainContainer.TAB_MY);
		// The current page is cast to MyFragment, so this works only after switchTab has made the
		// 我的 tab current.
		MyFragment my = (MyFragment) screen.getMainContainer().getCurrentPage();
		// The layout pass creates the GridView children; without it getChildCount would be 0 and
		// every tapGridItem call would fail.
		MainScreens.layout(my.getView());
		return my;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the grid's laid-out children for the one whose R.id.text matches the label and
	 * clicks it with the child index as position and id 0. A missing label throws AssertionError.
	 * The child index equals the adapter position only while the grid is not scrolled.
	 */
	private static void tapGridItem(View root, int grid, String label) {
		GridView view = root.findViewById(grid);
		for (int i = 0; i < view.getChildCount(); i++) {
			if (label.equals(text(view.getChildAt(i), R.id.text))) {
				view.performItemClick(view.getChildAt(i), i, 0);
				return;
			}
		}
		throw new AssertionError("no grid item " + label);
	}

	@Test
	public void loggedOutTabOffersTheTradeLoginAndItsGrid() throws Exception {
		MainScreen screen = MainScreens.open();
		MyFragment my = openMyTab(screen);
		View root = my.getView();
		assertEquals(MainContainer.TAB_MY, screen.getMainContainer().getTabBar().getCurrentIndex());
		assertEquals("点击登录", text(root, R.id.click_login_tv));
		// Logged out, the customer block is hidden, and tapping the login row starts TradeLoginJz
		// with type 0.
		assertEquals(View.GONE, root.findViewById(R.id.login_rl).getVisibility());

		root.findViewById(R.id.not_login_ll).performClick();
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(TradeLoginJz.class.getName(), login.getComponent().getClassName());
		assertEquals(0, login.getIntExtra("type", -1));

		tapGridItem(root, R.id.group2, "系统设置");
		assertEquals(SystemSetingScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		tapGridItem(root, R.id.group2, "常见问题");
		assertEquals("http://www.broker.example/faq.html", shadowOf(screen).getNextStartedActivity().getStringExtra("nexturl"));
		tapGridItem(root, R.id.group1, "推荐好友");
		// The share menu opens on this item and closes on cancel. Sharing when the app is absent
		// shows a toast and also closes the menu.
		assertEquals(View.VISIBLE, root.findViewById(R.id.popupMenu).getVisibility());
		root.findViewById(R.id.cancelView).performClick();
		assertEquals(View.GONE, root.findViewById(R.id.popupMenu).getVisibility());
		// a share goes to WeChat's share page, which this device lacks
		tapGridItem(root, R.id.group1, "推荐好友");
		root.findViewById(R.id.shareWeixing).performClick();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, root.findViewById(R.id.popupMenu).getVisibility());
	}

	/**
	 * Logged in, the tab shows the name, the account and the capital split into stock and fund
	 * values.
	 */
	@Test
	public void loggedInTabShowsTheCustomerAndAssetsMaskedOnRequestAndLogsOut() throws Exception {
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		MyFragment my = openMyTab(screen);
		View root = my.getView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.login_rl).getVisibility());
		assertEquals("张三", text(root, R.id.name_tv));
		assertEquals("账号 10001", text(root, R.id.account_tv));
		// 11104: CNY cash 100000.00 and the holdings' value 16100.00
		assertTrue(Stand.until(() -> "116100.00".equals(text(root, R.id.all_capital_tv)), 10000));
		assertEquals("16100.00", text(root, R.id.stock_tv));
		assertEquals("0.00", text(root, R.id.fund_tv));

		root.findViewById(R.id.myeye_ll).performClick();
		// myeye_ll masks the capital as nine asterisks, and my_eye_iv1 masks the name down to its
		// first character.
		assertEquals("*********", text(root, R.id.all_capital_tv));
		root.findViewById(R.id.my_eye_iv1).performClick();
		assertEquals("张*", text(root, R.id.name_tv));

		root.findViewById(R.id.transfer_ll).performClick();
		assertEquals(TransferMenuNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		root.findViewById(R.id.exitBtn).performClick();
		// Logging out needs a confirm; afterwards the login row returns and the exit button is
		// hidden.
		TradeStand.confirm(screen);
		assertFalse(TradeManager.isLoggedIn());
		assertEquals(View.VISIBLE, root.findViewById(R.id.not_login_ll).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.exitBtn).getVisibility());
	}

	/** Taps the grid item; the page it opened in the browser screen. */
	private static String openedPage(MainScreen screen, View root, int grid, String label) {
		// Fails unless the tap started BrowserActivity, and returns the page it was given in
		// nexturl.
		tapGridItem(root, grid, label);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("nexturl");
	}

	@Test
	public void gridItemsOpenWhatTheirLabelsSay() throws Exception {
		// The dispatch request must have returned a feedback URL before the screen opens, because
		// the feedback item's page comes from it.
		DispatchManager.getInstance().requestDispatch();
		assertTrue(Stand.until(() -> DispatchManager.getInstance().getFeedbackUrl() != null, 10000));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		MainScreen screen = MainScreens.open();
		View root = openMyTab(screen).getView();
		assertEquals("http://www.broker.example/kaihu.html", openedPage(screen, root, R.id.group1, "股票开户"));
		tapGridItem(root, R.id.group1, "涨停通知");
		Intent notices = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessageWarnNewsScreen.class.getName(), notices.getComponent().getClassName());
		// The notices item starts MessageWarnNewsScreen with type 10.
		assertEquals(10, notices.getIntExtra("type", -1));
		assertEquals("http://www.broker.example/outlets.html", openedPage(screen, root, R.id.group2, "营业网点"));
		assertEquals("http://feedback.example/feedback.html", openedPage(screen, root, R.id.group2, "建议与吐槽"));
		assertEquals("http://www.broker.example/service.html", openedPage(screen, root, R.id.group2, "在线客服"));
	}
}
