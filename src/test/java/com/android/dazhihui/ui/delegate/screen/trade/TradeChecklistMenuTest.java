package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteShareholderMeeting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trade menus' 更多 / 其他 lists (TradeChecklistMenu), opened as the trade menu opens them (extra type). */
@RunWith(RobolectricTestRunner.class)
public class TradeChecklistMenuTest {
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

	static TradeChecklistMenu open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeChecklistMenu.class).putExtra("type", type);
		TradeChecklistMenu menu = Robolectric.buildActivity(TradeChecklistMenu.class, intent).setup().get();
		MainScreens.layout(menu.findViewById(R.id.TradeMenu_ListView));
		return menu;
	}

	/** Taps the row whose text is "N.label"; the screen it started. */
	static Intent tap(TradeChecklistMenu menu, String label) {
		ListView list = menu.findViewById(R.id.TradeMenu_ListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.child_tv)).getText().toString().equals((i + 1) + "." + label)) {
				list.performItemClick(row, i, 0);
				return shadowOf(menu).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + label);
	}

	@Test
	public void moreListRoutesEachRowByItsLabel() throws Exception {
		TradeChecklistMenu menu = open(0);
		assertTrue(MainScreens.texts(menu.getWindow().getDecorView()).contains("更多"));
		Intent password = tap(menu, "修改资金密码");
		assertEquals(AccountPass.class.getName(), password.getComponent().getClassName());
		assertEquals(1, password.getIntExtra("type", -1));
		AccountPass page = Robolectric.buildActivity(AccountPass.class, password).setup().get();
		assertEquals("http://www.broker.example/trade/password.html?type=1", page.getIntent().getStringExtra("nexturl"));
		assertEquals(TransferMenuNew.class.getName(), tap(menu, "银证转账").getComponent().getClassName());
		assertEquals(RiskAbilityQuery.class.getName(), tap(menu, "风险信息查询").getComponent().getClassName());
		assertEquals(MobileModifyScreen.class.getName(), tap(menu, "修改手机号").getComponent().getClassName());

		tap(menu, "退出交易");
		TradeStand.confirm(menu);
		assertFalse(TradeManager.isLoggedIn());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void otherListOpensItsOwnScreens() throws Exception {
		TradeChecklistMenu menu = open(1);
		assertTrue(MainScreens.texts(menu.getWindow().getDecorView()).contains("其他"));
		assertEquals(ThreeTradeMenu.class.getName(), tap(menu, "股转系统").getComponent().getClassName());
	}

	@Test
	public void marginSettingsListAndALabelRoutedPerList() throws Exception {
		TradeChecklistMenu settings = open(2);
		assertTrue(MainScreens.texts(settings.getWindow().getDecorView()).contains("设置"));
		Intent password = tap(settings, "修改交易密码");
		assertEquals(AccountPass.class.getName(), password.getComponent().getClassName());
		assertEquals(0, password.getIntExtra("type", -1));
		// 电子合同: the 更多 list opens the signing menu, the 其他 list the contracts signed (12436)
		assertEquals(ElectronContractMenu.class.getName(), tap(open(0), "电子合同").getComponent().getClassName());
		Intent signed = tap(open(1), "电子合同");
		assertEquals(ElectronContractQuiry.class.getName(), signed.getComponent().getClassName());
		assertEquals(12436, signed.getIntExtra("id_Mark", 0));
	}

	/** The texts of the vote screen's list, once it shows count rows. */
	private static ListView voteRows(VoteListMenu vote, int count) throws Exception {
		ListView list = vote.findViewById(R.id.vote_list);
		assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10000));
		return list;
	}

	@Test
	public void voteRowSendsAVoteOnAProposalOfAMeetingOfTheHoldings() throws Exception {
		Intent row = tap(open(0), "网络投票");
		assertEquals(VoteShareholderMeeting.class.getName(), row.getComponent().getClassName());
		VoteListMenu vote = TradeScreens.open(VoteShareholderMeeting.class, row);
		// 600000's meeting; 601318's is not this customer's
		ListView list = voteRows(vote, 1);
		assertTrue(((String) list.getAdapter().getItem(0)).startsWith("浦发银行(600000)"));
		list.performItemClick(null, 0, 0);
		list = voteRows(vote, 2);
		list.performItemClick(null, 1, 1);
		vote.findViewById(R.id.submit_btn).performClick();
		TradeScreens.says(vote, "请选择投票意见。");
		TradeStand.confirm(vote);
		((RadioButton) vote.findViewById(R.id.vote_against)).setChecked(true);
		vote.findViewById(R.id.submit_btn).performClick();
		TradeStand.confirm(vote);
		TradeScreens.says(vote, "投票已提交，委托编号：V700001");
		ListView proposals = list;
		assertTrue(Stand.until(() -> proposals.getAdapter().getItem(1).equals("2.00 关于续聘会计师事务所的议案  已投：反对"), 10000));
	}

	@Test
	public void independentDirectorRowListsTheSolicitations() throws Exception {
		Intent warrant = tap(open(0), "独立董事征集投票");
		Intent next = TradeScreens.started(TradeScreens.open(Warrant.class, warrant), VoteListMenu.class);
		ListView list = voteRows(TradeScreens.open(VoteListMenu.class, next), 1);
		assertTrue(((String) list.getAdapter().getItem(0)).startsWith("平安银行(000001)\n独立董事征集"));
	}
}
