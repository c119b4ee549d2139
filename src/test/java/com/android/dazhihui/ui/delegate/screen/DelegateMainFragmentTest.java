package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtMain;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundEntrustTabMain;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyCommonStock;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyTradeMenu;
import com.android.dazhihui.ui.delegate.screen.trade.ChuangPanhouCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.strategy.protocol.StrategyProtocolScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.http.StubHttpServer;

import static com.android.dazhihui.testing.TradeStand.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the row with this label in the list (rows' label R.id.tv or child_tv); false when there is none. */
	private static boolean tapRow(ListView list, int labelId, String label) {
		MainScreens.layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), labelId).startsWith(label)) {
				list.performItemClick(list.getChildAt(i), i, 0);
				return true;
			}
		}
		return false;
	}

	/** Taps the trade menu's section row with this label; the screen it started. */
	private static Intent tapSectionRow(MainScreen screen, View root, String label) {
		LinearLayout lists = root.findViewById(R.id.ll_listview);
		for (int i = 0; i < lists.getChildCount(); i++) {
			if (tapRow((ListView) lists.getChildAt(i), R.id.tv, label)) {
				return shadowOf(screen).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + label);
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

	@Test
	public void sectionRowsOpenTheScreensTheirLabelsName() throws Exception {
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		assertTrue(Stand.until(() -> "116100.00".equals(text(root, R.id.tvTotal)), 10000));
		assertEquals(NewStockTwoMainActivity.class.getName(), tapSectionRow(screen, root, "新股申购").getComponent().getClassName());
		Intent hk = tapSectionRow(screen, root, "深港通");
		assertEquals(GgtTradeMenu.class.getName(), hk.getComponent().getClassName());
		assertEquals(1, hk.getIntExtra("", -1));
		// the reverse repo gets the available cash of 11104
		Intent repo = tapSectionRow(screen, root, "国债逆回购");
		assertEquals(NationalDebtMain.class.getName(), repo.getComponent().getClassName());
		assertEquals("95000.00", repo.getStringExtra("money"));
		Intent statement = tapSectionRow(screen, root, "对账单");
		assertEquals(BrowserActivity.class.getName(), statement.getComponent().getClassName());
		assertEquals("http://www.broker.example/trade/statement.html", statement.getStringExtra("nexturl"));
		Intent other = tapSectionRow(screen, root, "其他");
		assertEquals(TradeChecklistMenu.class.getName(), other.getComponent().getClassName());
		assertEquals(1, other.getIntExtra("type", -1));
	}

	@Test
	public void everyLabelTheMenuRoutesIsARowThatStartsItsScreen() throws Exception {
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		assertTrue(Stand.until(() -> "116100.00".equals(text(root, R.id.tvTotal)), 10000));
		assertEquals(ChuangPanhouCommonStock.class.getName(), tapSectionRow(screen, root, "创业板").getComponent().getClassName());
		assertEquals(TechnologyTradeMenu.class.getName(), tapSectionRow(screen, root, "科创板专区").getComponent().getClassName());
		assertEquals(TechnologyCommonStock.class.getName(), tapSectionRow(screen, root, "科创板交易").getComponent().getClassName());
		Intent bonds = tapSectionRow(screen, root, "可转债申购");
		assertEquals(NewStockFragmentActivity.class.getName(), bonds.getComponent().getClassName());
		assertEquals(4661, bonds.getIntExtra("mark_type", 0));
		Intent branch = tapSectionRow(screen, root, "场内基金分级");
		assertEquals(IFundMenu.class.getName(), branch.getComponent().getClassName());
		assertTrue(branch.getBooleanExtra("isbranch", false));
		assertEquals(StructuredFundEntrustTabMain.class.getName(), tapSectionRow(screen, root, "分级基金").getComponent().getClassName());
		Intent mall = tapSectionRow(screen, root, "理财商城");
		assertEquals(BrowserActivity.class.getName(), mall.getComponent().getClassName());
		assertEquals("https://mall.broker.example/m/mall/index.html#!/main.html", mall.getStringExtra("nexturl"));
		Intent more = tapSectionRow(screen, root, "更多");
		assertEquals(TradeChecklistMenu.class.getName(), more.getComponent().getClassName());
		assertEquals(0, more.getIntExtra("type", -1));
	}

	@Test
	public void strategyRowOpensTheAgreementNotYetSignedAndMarginNeedsACreditAccount() throws Exception {
		trade.login("10002", "222222");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		// 策略交易 asks the strategy server whether the user consented (getTrace): not yet, so the agreement page
		tapSectionRow(screen, root, "策略交易");
		assertTrue(Stand.until(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
		Intent agreement = shadowOf(screen).getNextStartedActivity();
		assertEquals(StrategyProtocolScreen.class.getName(), agreement.getComponent().getClassName());
		assertEquals("https://203.0.113.10:9443/agreement.html", agreement.getStringExtra("url"));
		// 融资融券 switches to the credit account the login's lookup named; a customer without one stays
		tapSectionRow(screen, root, "融资融券");
		assertEquals("该账号没有信用交易权限!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TradeManager.accountType);
	}

	@Test
	public void afterLoginTheMenuRemindsOfTheLotsWonShowsTheAccountAndExits() throws Exception {
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		// 12024: the lot won two days after the subscription (trade data), told once
		assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).startsWith("往期科技 (732088"), 10000));
		confirm(screen);
		assertNull(TradeStand.shownMessage(screen));
		assertEquals("0", String.valueOf(TradeManager.getStatusFlag("0", "10001")));
		assertEquals("张*(普通)", text(root, R.id.cbName));
		root.findViewById(R.id.cbName).performClick();
		assertEquals("张三(普通)", text(root, R.id.cbName));
		root.findViewById(R.id.btnExit).performClick();
		confirm(screen);
		assertFalse(TradeManager.isLoggedIn());
		assertEquals(View.VISIBLE, root.findViewById(R.id.layLogin).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.btnExit).getVisibility());
	}

	@Test
	public void postLoginStepsOfTheServerAreShownOneAfterTheOther() throws Exception {
		trade.login("10002", "222222");
		MainScreen screen = MainScreens.open();
		openTradeTab(screen);
		// 22036: the two loginstep lines of customer 10002
		assertTrue(Stand.until(() -> "您的风险测评即将到期，请及时重新测评。".equals(TradeStand.shownMessage(screen)), 10000));
		confirm(screen);
		assertEquals("请确认您已了解所购产品的风险等级。", TradeStand.shownMessage(screen));
		confirm(screen);
		assertNull(TradeStand.shownMessage(screen));
	}

	@Test
	public void accountStripSwitchesToASavedAccountSilentlyOrThroughTheLogin() throws Exception {
		trade.login("10002", "222222");
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		root.findViewById(R.id.imgChangeAccount).performClick();
		assertTrue(tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_account), R.id.tv_qs_name, "李四"));
		// logged in this session: logged in again with it, no login screen
		assertTrue(Stand.until(() -> "李*(普通)".equals(text(root, R.id.cbName)), 10000));
		assertEquals("10002", com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount().getAccount());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// saved from an earlier start only: the login screen for it
		com.android.dazhihui.ui.delegate.TradeManager.getInstance().getAccountList().clear();
		root.findViewById(R.id.imgChangeAccount).performClick();
		assertTrue(tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_account), R.id.tv_qs_name, "张三"));
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(TradeLoginJz.class.getName(), login.getComponent().getClassName());
		assertEquals("10001", login.getStringExtra("account"));
		assertEquals(0, login.getIntExtra("entrust_mode", -1));
	}
}
