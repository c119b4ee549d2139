/*
 * Opens GgtTradeMenu with the channel under the blank extra key, 0 with the title 沪港通 and 1 with
 * 深港通, and follows its rows to the screens they start, checking that each started intent carries
 * the channel on. The second test places a sell above the last price on 沪港通, checks that 深港通's 撤单
 * tab lists only its own open order, then cancels the new order from 沪港通's 撤单 tab and waits for
 * the list to empty. Each test gets its own TradeStand, logged in before and stopped after.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.ggtnew.CompanyDeclareMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The HK-connect menu (GgtTradeMenu) as the trade menu's 沪港通 / 深港通 row opens it, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class GgtTradeMenuTest {
	/**
	 * Created and logged in for each test, stopped in stop().
	 */
	private TradeStand trade;

	@Before
	public void start() throws Exception {
		trade = new TradeStand();
		trade.login("10001", "111111");
	}

	@After
	public void stop() {
		trade.stop();
	}

	/**
	 * Taps the menu row with this label and returns the intent the tap started.
	 */
	private static Intent tap(GgtTradeMenu menu, String label) {
		return TradeScreens.tapNumberedRow(menu, R.id.FundMenu_ListView, label);
	}

	@Test
	public void rowsOpenTheChannelsTradeQueriesCorporateActionsAndVotes() throws Exception {
		// as the trade menu's 深港通 row starts it: the channel under the blank key
		Intent row = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMenu.class).putExtra("", 1).putExtra("title", "深港通");
		GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class, row).setup().get();
		// The title from the intent is shown on the menu.
		assertTrue(MainScreens.texts(menu.getWindow().getDecorView()).contains("深港通"));

		Intent sell = tap(menu, "卖出");
		assertEquals(TradeCommonStock2.class.getName(), sell.getComponent().getClassName());
		// The sell row starts the trade screen with type 1 and passes the blank-key channel on as
		// sh_sz_type.
		assertEquals(1, sell.getIntExtra("type", -1));
		assertEquals(1, sell.getIntExtra("sh_sz_type", -1));
		TradeCommonStock2 hkTrade = Robolectric.buildActivity(TradeCommonStock2.class, sell).setup().get();
		// Lets the account list load before the drop-down is read.
		ShadowLooper.idleMainLooper();
		// The account drop-down shows the 深港通 account, so the channel reached the trade screen.
		assertEquals("深港通 0100000001", ((DropDownEditTextView) hkTrade.findViewById(R.id.sp_account)).getCurrentItem());

		Intent history = tap(menu, "历史查询");
		assertEquals(GgtTabFragmentActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("历史查询", history.getStringExtra("name_Mark"));
		assertEquals(1, history.getIntExtra("sh_sz_type", -1));
		GgtTabFragmentActivity queries = Robolectric.buildActivity(GgtTabFragmentActivity.class, history).setup().get();
		// The history screen built from the row's intent shows the 历史成交 tab.
		assertTrue(MainScreens.texts(queries.getWindow().getDecorView()).contains("历史成交"));

		Intent actions = tap(menu, "公司行为");
		assertEquals(CompanyDeclareMenu.class.getName(), actions.getComponent().getClassName());
		CompanyDeclareMenu declare = Robolectric.buildActivity(CompanyDeclareMenu.class, actions).setup().get();
		// The results button of the corporate-action menu keeps the channel, checked as sh_sz_type
		// 1 below.
		declare.findViewById(R.id.iv_behaviour_declare_info).performClick();
		Intent results = shadowOf(declare).getNextStartedActivity();
		assertEquals(GgtQuiryActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(1, results.getIntExtra("sh_sz_type", -1));

		// the votes of the channel's first account, the channel again under the blank key
		Intent votes = tap(menu, "投票信息");
		assertEquals(VoteInfo.class.getName(), votes.getComponent().getClassName());
		assertEquals(1, votes.getIntExtra("", -1));
		assertEquals("21", votes.getStringExtra("AccountType"));
		assertEquals("0100000001", votes.getStringExtra("AccountCode"));
		// Only checks that the vote list opens with these extras without throwing.
		Robolectric.buildActivity(VoteInfo.class, votes).setup();
	}

	/** The 撤单 tab's (12656) open orders, once it lists one. */
	private static TableLayoutGroup openOrders(TradeCommonStock2 cancelTab) throws Exception {
		// Lets the tabs' fragments attach; the cancel tab's fragment is the one tagged "2".
		ShadowLooper.idleMainLooper();
		TableLayoutGroup open = cancelTab.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.tableLayout);
		// Waits for exactly one open order, so a list with more rows fails here.
		assertTrue(Stand.until(() -> open.getDataModel().size() == 1, 10000));
		return open;
	}

	@Test
	public void cancelTabListsTheOpenSellAndCancelsIt() throws Exception {
		Intent row = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMenu.class).putExtra("", 0).putExtra("title", "沪港通");
		GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class, row).setup().get();
		TradeCommonStock2 sell = Robolectric.buildActivity(TradeCommonStock2.class, tap(menu, "卖出")).setup().get();
		ShadowLooper.idleMainLooper();
		((EditText) sell.findViewById(R.id.ggt_et_code)).setText("00700");
		assertTrue(Stand.until(() -> "腾讯控股".equals(((TextView) sell.findViewById(R.id.ggt_tv_name)).getText().toString()), 10000));
		// above the last price (386.20): it stays 已报
		((EditText) sell.findViewById(R.id.et_price)).setText("390.00");
		((EditText) sell.findViewById(R.id.et_num)).setText("100");
		// Pressing entrust opens a confirm dialog, which TradeStand.confirm presses next.
		sell.findViewById(R.id.btn_entrust).performClick();
		TradeStand.confirm(sell);
		// The stand answers with order number H300001, checked again in the 撤单 list.
		assertTrue(Stand.until(() -> "委托请求提交成功。合同号为：H300001".equals(TradeStand.shownMessage(sell)), 10000));

		// 深港通's 撤单 lists its own open sell (the data's H200003), not this one
		GgtTradeMenu szMenu = Robolectric.buildActivity(GgtTradeMenu.class, new Intent(row).putExtra("", 1)).setup().get();
		TableLayoutGroup szOpen = openOrders(Robolectric.buildActivity(TradeCommonStock2.class, tap(szMenu, "撤单")).setup().get());
		assertTrue(String.join(" ", szOpen.getDataModel().get(0).values).contains("H200003"));

		// 撤单 (12656) lists it; a tap asks, 确定 cancels it (12652) and the list empties
		TradeCommonStock2 cancelTab = Robolectric.buildActivity(TradeCommonStock2.class, tap(menu, "撤单")).setup().get();
		TableLayoutGroup open = openOrders(cancelTab);
		assertTrue(String.join(" ", open.getDataModel().get(0).values).contains("H300001"));
		((ListView) open.getChildAt(open.getChildCount() - 1)).performItemClick(null, 0, 0);
		TradeStand.confirm(cancelTab);
		assertTrue(Stand.until(() -> "撤单请求已提交".equals(TradeStand.shownMessage(cancelTab)), 10000));
		// The list refresh after the cancel is posted to the main looper, so the looper is idled
		// inside the poll each time.
		assertTrue(Stand.until(() -> {
			ShadowLooper.idleMainLooper();
			return open.getDataModel().isEmpty();
		}, 10000));
	}
}
