/*
 * Tests the trade tab of the main screen under Robolectric. Each test logs a customer in through
 * TradeStand, or leaves the tab logged out, then opens MainScreen and switches to the trade tab
 * with openTradeTab. It then taps rows, grid cells or buttons and checks what follows: the Intent
 * started (its class and extras), the text shown, or the dialog and toast raised. Replies arrive
 * asynchronously, so checks that depend on them go through Stand.until, and a false result fails
 * the assertTrue around it. Every test gets a fresh StubHttpServer and TradeStand from start, and
 * stop shuts both down again.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtMain;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.OneKeyStock;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundEntrustTabMain;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyCommonStock;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyTradeMenu;
import com.android.dazhihui.ui.delegate.screen.trade.ChuangPanhouCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrSignRouter;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrTradeMenu;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrZxsx;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.strategy.protocol.StrategyProtocolScreen;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.http.StubHttpServer;

import static com.android.dazhihui.testing.TradeScreens.openTradeTab;
import static com.android.dazhihui.testing.TradeScreens.tapRow;
import static com.android.dazhihui.testing.TradeScreens.tapSectionRow;
import static com.android.dazhihui.testing.TradeStand.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 交易 tab of the main screen (DelegateMainFragment with TradeMenuGpNew) against the trade stand-in; its new-stock rows and reminders. */
@RunWith(RobolectricTestRunner.class)
public class DelegateMainFragmentTest {
	/**
	 * Created per test in start; its data comes from StubHttpServer.defaultDataDir().
	 */
	private StubHttpServer http;
	private TradeStand trade;

	@Before
	public void start() throws Exception {
		// Created, started and only then set as proxy, so the server is running before any request
		// can be routed to it.
		http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		http.start();
		http.useAsProxy();
		trade = new TradeStand();
	}

	@After
	public void stop() {
		// Shuts down in the reverse order of creation in start, so the TradeStand stops while the
		// HTTP server is still up.
		trade.stop();
		http.stop();
	}

	/**
	 * Taps the grid cell at an adapter position. findViewHolderForAdapterPosition returns null for
	 * a position with no bound view, so the grid must already be laid out with that cell on
	 * screen, or this throws.
	 */
	private static void tapGrid(View root, int position) {
		RecyclerView grid = root.findViewById(R.id.trade_menu_recyclerview);
		grid.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/**
	 * Reads the text of a TextView under root by id; the id must exist and name a TextView, or
	 * this throws.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Logged out, the tab shows the login block, and its button starts TradeLoginJz with type 0.
	 */
	@Test
	public void loggedOutTabShowsTheModesAndOpensTheLogin() throws Exception {
		MainScreen screen = MainScreens.open();
		TradeMenuGpNew menu = openTradeTab(screen);
		View root = menu.getView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.layLogin).getVisibility());
		root.findViewById(R.id.btnLogin).performClick();
		// getNextStartedActivity removes the Intent it returns, so each Intent can be checked only
		// once, and a later call sees the next one.
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(TradeLoginJz.class.getName(), login.getComponent().getClassName());
		assertEquals(0, login.getIntExtra("type", -1));
	}

	/**
	 * Uses an ActivityController instead of MainScreens.open, so the test can drive the lifecycle
	 * around a login that happens while the screen is stopped.
	 */
	@Test
	public void aMenuOpenedLoggedOutShowsTheCapitalWhenTheLoginScreenReturns() throws Exception {
		ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class).setup();
		// The root is captured before the pause, so the check below proves that this same view is
		// refreshed on resume.
		View root = openTradeTab(main.get()).getView();
		// the login screen over the menu logs in, then the menu is back
		main.pause().stop();
		trade.login("10001", "111111");
		main.restart().resume();
		// The capital only shows up after the restart and resume that follow a login made while
		// the screen was stopped.
		assertTrue(Stand.until(() -> "116100.00".equals(text(root, R.id.tvTotal)), 10000));
	}

	/**
	 * Once logged in, the login block is hidden, the capital is shown, and grid cells start their
	 * screens.
	 */
	@Test
	public void loggedInMenuShowsTheCapitalAndOpensTheGridScreens() throws Exception {
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		TradeMenuGpNew menu = openTradeTab(screen);
		View root = menu.getView();
		// 11104: CNY cash 100000.00 and the holdings' value 16100.00
		assertTrue(Stand.until(() -> "116100.00".equals(((TextView) root.findViewById(R.id.tvTotal)).getText().toString()), 10000));
		assertEquals(View.GONE, root.findViewById(R.id.layLogin).getVisibility());
		// the grid drops taps until the reply to the menu's account check is in
		assertTrue(Stand.until(() -> {
			ShadowLooper.idleMainLooper();
			return ReflectionHelpers.<Boolean>getField(menu, "loginVerified");
		}, 10000));
		// Position 0 starts TradeCommonStock with type 0, and position 5 starts TradeQueryActivity
		// with id_Mark 11134. These are adapter positions, so reordering the grid changes which
		// screen each tap reaches.
		tapGrid(root, 0);
		Intent buy = shadowOf(screen).getNextStartedActivity();
		assertEquals(TradeCommonStock.class.getName(), buy.getComponent().getClassName());
		assertEquals(0, buy.getIntExtra("type", -1));
		tapGrid(root, 5);
		Intent orders = shadowOf(screen).getNextStartedActivity();
		assertEquals(TradeQueryActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(11134, orders.getIntExtra("id_Mark", 0));
	}

	/**
	 * tapSectionRow finds a row by its label, taps it, and returns the Intent the tap started. The
	 * checks below cover the class and the extras each screen is given.
	 */
	@Test
	public void sectionRowsOpenTheScreensTheirLabelsName() throws Exception {
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		// Rows are tapped only after the capital is on screen, so the account data is loaded by
		// the time the repo row reads its money extra.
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

	/**
	 * Walks every remaining routed label; each tap must start exactly the class named, with extras
	 * where the screen needs them.
	 */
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
		// The same mark_type 4661 appears in
		// convertibleBondRowSubscribesTheBondsChosenAndRefusesNone, where the page opened with it
		// lists the bonds.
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

	/**
	 * Uses customer 10002, who has neither consented to the strategy agreement nor holds a credit
	 * account.
	 */
	@Test
	public void strategyRowOpensTheAgreementNotYetSignedAndMarginNeedsACreditAccount() throws Exception {
		trade.login("10002", "222222");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		// 策略交易 asks the strategy server whether the user consented (getTrace): not yet, so the agreement page
		tapSectionRow(screen, root, "策略交易");
		// peekNextStartedActivity leaves the Intent in place, so the wait does not consume it, and
		// getNextStartedActivity then takes it.
		assertTrue(Stand.until(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
		Intent agreement = shadowOf(screen).getNextStartedActivity();
		assertEquals(StrategyProtocolScreen.class.getName(), agreement.getComponent().getClassName());
		assertEquals("https://203.0.113.10:9443/agreement.html", agreement.getStringExtra("url"));
		// 融资融券 switches to the credit account the login's lookup named; a customer without one stays
		tapSectionRow(screen, root, "融资融券");
		assertEquals("该账号没有信用交易权限!", ShadowToast.getTextOfLatestToast());
		// The refused switch leaves the static TradeManager.accountType at 0.
		assertEquals(0, TradeManager.accountType);
	}

	@Test
	public void xwrRowOpensTheMicroLoanMenuForACustomerWithEveryFlag() throws Exception {
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		// 小微融 asks for the customer's flags first (12764): signed, personal, risk evaluated and qualified, authorized
		assertNull(tapSectionRow(screen, openTradeTab(screen).getView(), "小微融"));
		assertEquals(XwrTradeMenu.class.getName(), TradeScreens.nextStarted(screen).getComponent().getClassName());
	}

	/**
	 * Walks the whole path for a customer missing the flags: the prompt, the authorization screen,
	 * signing the agreement in CashBaoQuirys, and the flags checked again afterwards.
	 */
	@Test
	public void xwrRowAsksACustomerNotAuthorizedForTheAuthorizationAndItsAgreementSignedCountsInTheFlags() throws Exception {
		trade.login("10002", "222222");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		// 10002 has neither signed nor been authorized, and its risk assessment has expired
		tapSectionRow(screen, root, "小微融");
		// String.valueOf turns a null message into "null", so startsWith is false while nothing is
		// shown, rather than throwing.
		assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).startsWith("尊敬的客户，您好！参与小微融业务前"), 10000));
		// The static flag stays false until the flags reply reports the agreement as signed.
		assertFalse(XwrSignRouter.xwrSigned);
		confirm(screen);
		Intent asked = TradeScreens.started(screen, XwrZxsx.class);
		// The authorization screen is started with type 1.
		assertEquals(1, asked.getIntExtra("type", 0));
		XwrZxsx authorization = TradeScreens.open(XwrZxsx.class, asked);
		authorization.findViewById(R.id.submit_btn).performClick();
		CashBaoQuirys agreements = TradeScreens.open(CashBaoQuirys.class, TradeScreens.started(authorization, CashBaoQuirys.class));
		TableLayoutGroup table = TradeScreens.agreements(agreements, 1);
		// A row's values are the agreement name, its status and its code; before signing the
		// status is the unsigned one.
		assertEquals(Arrays.asList("小微融业务协议", "未签署", "XW0001"), Arrays.asList(table.getDataModel().get(0).values));
		// the row opens the agreement (12378) to tick and sign (12380); coming back reloads the table
		TradeScreens.signRow(agreements, 0, "小微融业务协议签署成功");
		// The reload replaces the rows rather than adding to them, so the size stays 1 and only
		// the status column changes.
		assertTrue(Stand.until(() -> table.getDataModel().size() == 1 && "已签署".equals(table.getDataModel().get(0).values[1]), 10000));
		// 12764 now says signed
		tapSectionRow(screen, root, "小微融");
		// A second tap asks for the flags again, and the reply now sets XwrSignRouter.xwrSigned.
		assertTrue(Stand.until(() -> XwrSignRouter.xwrSigned, 10000));
	}

	@Test
	public void afterLoginTheMenuRemindsOfTheLotsWonShowsTheAccountAndExits() throws Exception {
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		// 12024: the lot won two days after the subscription (trade data), told once
		assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).startsWith("往期科技 (732088"), 10000));
		confirm(screen);
		// After one confirm nothing else is shown, so the reminder is told only once.
		assertNull(TradeStand.shownMessage(screen));
		// String.valueOf makes the comparison work whatever type getStatusFlag returns.
		assertEquals("0", String.valueOf(TradeManager.getStatusFlag("0", "10001")));
		// The account strip first shows the name masked; tapping it shows the full name.
		assertEquals("张*(普通)", text(root, R.id.cbName));
		root.findViewById(R.id.cbName).performClick();
		assertEquals("张三(普通)", text(root, R.id.cbName));
		// Exiting needs a confirm. Afterwards TradeManager reports logged out, the login block is
		// back and the exit button is hidden.
		root.findViewById(R.id.btnExit).performClick();
		confirm(screen);
		assertFalse(TradeManager.isLoggedIn());
		assertEquals(View.VISIBLE, root.findViewById(R.id.layLogin).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.btnExit).getVisibility());
	}

	/**
	 * Covers the two reminder links on the tab: one opens the new-stock menu, the other the lots
	 * won.
	 */
	@Test
	public void remindersOpenTheNewStockMenuAndTheLotsWonAnnounced() throws Exception {
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		// 新股申购 of the reminder: TradeManager.openMenu(1102), the menu's tabs at its first page
		root.findViewById(R.id.xgsgMsg).performClick();
		NewStockFragmentActivity menu = TradeScreens.open(NewStockFragmentActivity.class, TradeScreens.started(screen, NewStockFragmentActivity.class));
		assertEquals("[一键申购, 可转债申购, 新股查询, 其他]", Arrays.toString(menu.getTabNames()));
		assertTrue(menu.getCurrentFragment() instanceof OneKeyStock);
		ListView stocks = menu.getCurrentFragment().getView().findViewById(R.id.one_key_list);
		// The one-key list fills asynchronously; 2 is the number of items in the reply.
		assertTrue(Stand.until(() -> stocks.getAdapter() != null && stocks.getAdapter().getCount() == 2, 10000));
		// 中签查询 (mark_type 1, id_Mark 12024): the lot won announced two days after its subscription
		root.findViewById(R.id.xgsgPay).performClick();
		NewStockFragmentActivity won = TradeScreens.open(NewStockFragmentActivity.class, TradeScreens.started(screen, NewStockFragmentActivity.class));
		assertTrue(MainScreens.texts(won.getHeader()).contains("中签查询"));
		TableLayoutGroup table = won.getCurrentFragment().getView().findViewById(R.id.tableLayout);
		// One announced lot is expected, and 500 is one of its column values.
		assertTrue(Stand.until(() -> table.getDataModel().size() == 1, 10000));
		assertTrue(Arrays.asList(table.getDataModel().get(0).values).contains("500"));
	}

	/**
	 * Covers the convertible bond page: how the list is checked to start with, the refusal when
	 * nothing is checked, and the list after a successful subscription.
	 */
	@Test
	public void convertibleBondRowSubscribesTheBondsChosenAndRefusesNone() throws Exception {
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		Intent open = tapSectionRow(screen, root, "可转债申购");
		assertEquals(4661, open.getIntExtra("mark_type", 0));
		NewStockFragmentActivity page = TradeScreens.open(NewStockFragmentActivity.class, open);
		ListView bonds = page.getCurrentFragment().getView().findViewById(R.id.one_key_list);
		assertTrue(Stand.until(() -> bonds.getAdapter() != null && bonds.getAdapter().getCount() == 2, 10000));
		assertEquals("示例转债 733101  100.00元  可申购1000张", bonds.getAdapter().getItem(0));
		// both may be subscribed, so both are checked; none checked is refused
		assertTrue(bonds.isItemChecked(0) && bonds.isItemChecked(1));
		bonds.setItemChecked(0, false);
		bonds.setItemChecked(1, false);
		View button = page.getCurrentFragment().getView().findViewById(R.id.one_key_button);
		button.performClick();
		// With nothing checked, the button shows this message and sends nothing; confirm dismisses
		// it before the next attempt.
		TradeScreens.says(page, "请选择要申购的可转债");
		confirm(page);
		bonds.setItemChecked(1, true);
		button.performClick();
		TradeScreens.says(page, "申购成功，合同号N500003");
		// After the subscription the list reloads. The second bond now shows 0 available and comes
		// back unchecked, while the first, still at 1000, stays checked.
		assertTrue(Stand.until(() -> "样本转债 072901  100.00元  可申购0张".equals(bonds.getAdapter().getItem(1)), 10000));
		assertTrue(bonds.isItemChecked(0));
		assertFalse(bonds.isItemChecked(1));
	}

	/**
	 * Uses customer 10002, who has not signed the robot agreement, so the first tap leads to the
	 * agreement screen and the second, after signing, to the robot.
	 */
	@Test
	public void robotRowShowsItsAgreementUntilSignedThenTheRobot() throws Exception {
		trade.login("10002", "222222");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		// 18006 refuses the robot's orders with its agreement to a customer who has not signed it
		tapSectionRow(screen, root, "新股申购机器人");
		assertTrue(Stand.until(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
		Intent open = TradeScreens.started(screen, NewRobotRiskAgreementActivity.class);
		assertTrue(open.getStringExtra("content").startsWith("新股申购机器人风险揭示书"));
		NewRobotRiskAgreementActivity agreement = TradeScreens.open(NewRobotRiskAgreementActivity.class, open);
		WebView text = agreement.findViewById(R.id.myWebView);
		// The web view shows exactly the content extra the agreement screen was given.
		assertEquals(open.getStringExtra("content"), shadowOf(text).getLastLoadDataWithBaseURL().data);
		View send = agreement.findViewById(R.id.send_btn);
		// Sending stays disabled until sel_rl is tapped to accept the agreement.
		assertFalse(send.isEnabled());
		agreement.findViewById(R.id.sel_rl).performClick();
		send.performClick();
		// Sending finishes the agreement screen, which starts NewRobotMain.
		assertTrue(Stand.until(agreement::isFinishing, 10000));
		TradeScreens.started(agreement, NewRobotMain.class);
		// signed: the row now opens the robot
		tapSectionRow(screen, root, "新股申购机器人");
		assertTrue(Stand.until(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
		NewRobotTabActivity robot = TradeScreens.open(NewRobotTabActivity.class, TradeScreens.started(screen, NewRobotTabActivity.class));
		assertEquals("[埋单, 执行明细]", Arrays.toString(robot.getTabNames()));
	}

	/**
	 * Customer 10002 has two post-login messages. Each must be confirmed before the next is shown,
	 * and after the second nothing remains.
	 */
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

	/**
	 * Two logins are made, 10002 then 10001, so both accounts are in the list of this session's
	 * logins and the tab starts with the later one.
	 */
	@Test
	public void accountStripSwitchesToASavedAccountSilentlyOrThroughTheLogin() throws Exception {
		trade.login("10002", "222222");
		trade.login("10001", "111111");
		MainScreen screen = MainScreens.open();
		View root = openTradeTab(screen).getView();
		root.findViewById(R.id.imgChangeAccount).performClick();
		// tapRow finds the dialog row whose tv_qs_name matches and taps it, returning false when
		// no row matches.
		assertTrue(tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_account), R.id.tv_qs_name, "李四"));
		// logged in this session: logged in again with it, no login screen
		assertTrue(Stand.until(() -> "李*(普通)".equals(text(root, R.id.cbName)), 10000));
		// This TradeManager is written with its full name because the imported TradeManager is a
		// different class with the same simple name.
		assertEquals("10002", com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount().getAccount());
		// The switch happened with no activity started, so no login screen was opened for it.
		assertNull(shadowOf(screen).getNextStartedActivity());

		// saved from an earlier start only: the login screen for it
		com.android.dazhihui.ui.delegate.TradeManager.getInstance().getAccountList().clear();
		// With the session list cleared, the account is known only from saved data, so picking it
		// starts TradeLoginJz prefilled with the account and entrust_mode 0.
		root.findViewById(R.id.imgChangeAccount).performClick();
		assertTrue(tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_account), R.id.tv_qs_name, "张三"));
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(TradeLoginJz.class.getName(), login.getComponent().getClassName());
		assertEquals("10001", login.getStringExtra("account"));
		assertEquals(0, login.getIntExtra("entrust_mode", -1));
	}
}
