/*
 * Tests the lists that TradeChecklistMenu shows for its "type" extra (0 更多, 1 其他, 2 设置, as the
 * title checks show) after a TradeStand login. A test taps a numbered row by its label and reads
 * the intent that row started: its target class and its extras. Many tests then open that screen
 * with TradeScreens.open and drive it against the stand, covering password changes, receipt
 * signing, designated trading, risk level and votes. The open and tap helpers are public and
 * static, so other test classes use them to reach these rows. start gives each test a fresh stand
 * and login, and stop shuts the stand down.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteShareholderMeeting;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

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

/** The trade menus' 更多 / 其他 lists (TradeChecklistMenu), opened as the trade menu opens them (extra type), and the account settings their rows open. */
@RunWith(RobolectricTestRunner.class)
public class TradeChecklistMenuTest {
	/**
	 * Kept as a field because the trade-password test logs in again with tryLogin to check that
	 * the old password is refused and the new one is accepted.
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
	 * Each call builds a new activity, so a test can open several lists, or the same list twice,
	 * and tap them independently. The list view is laid out before it is returned so that tap can
	 * find its rows.
	 */
	public static TradeChecklistMenu open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeChecklistMenu.class).putExtra("type", type);
		TradeChecklistMenu menu = Robolectric.buildActivity(TradeChecklistMenu.class, intent).setup().get();
		MainScreens.layout(menu.findViewById(R.id.TradeMenu_ListView));
		return menu;
	}

	/** Taps the row whose text is "N.label"; the screen it started. */
	public static Intent tap(TradeChecklistMenu menu, String label) {
		// For rows that log out, such as 退出交易 or 切换账号, the tests ignore the returned intent and
		// confirm the dialog instead.
		return TradeScreens.tapNumberedRow(menu, R.id.TradeMenu_ListView, label);
	}

	@Test
	public void moreListRoutesEachRowByItsLabel() throws Exception {
		// In the 更多 list, AccountPass takes a "type" extra: 1 for 修改资金密码 here, 2 for 修改认证口令, and 0
		// for 修改交易密码 in the 设置 list.
		TradeChecklistMenu menu = open(0);
		assertTrue(MainScreens.texts(menu.getWindow().getDecorView()).contains("更多"));
		Intent password = tap(menu, "修改资金密码");
		assertEquals(AccountPass.class.getName(), password.getComponent().getClassName());
		assertEquals(1, password.getIntExtra("type", -1));
		assertEquals(TransferMenuNew.class.getName(), tap(menu, "银证转账").getComponent().getClassName());
		assertEquals(RiskAbilityQuery.class.getName(), tap(menu, "风险信息查询").getComponent().getClassName());
		assertEquals(MobileModifyScreen.class.getName(), tap(menu, "修改手机号").getComponent().getClassName());

		// Confirming the exit dialog both ends the trade login and finishes the menu.
		tap(menu, "退出交易");
		TradeStand.confirm(menu);
		assertFalse(TradeManager.isLoggedIn());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void moreListHoldsThePasswordVoteSigningAndAccountRows() throws Exception {
		TradeChecklistMenu menu = open(0);
		Intent authentication = tap(menu, "修改认证口令");
		assertEquals(AccountPass.class.getName(), authentication.getComponent().getClassName());
		assertEquals(2, authentication.getIntExtra("type", -1));
		assertEquals(AuthenticationPass.class.getName(), tap(menu, "认证口令").getComponent().getClassName());
		Intent independent = tap(menu, "独立董事征集投票");
		assertEquals(Warrant.class.getName(), independent.getComponent().getClassName());
		assertEquals(2, independent.getIntExtra("TYPE", -1));
		// This label is read from the string resource rather than written out, and the
		// CashBaoQuirys screen it opens receives id_Mark 12376.
		Intent signing = tap(menu, menu.getString(R.string.CashBaoMenu_DZQMHDS));
		assertEquals(CashBaoQuirys.class.getName(), signing.getComponent().getClassName());
		assertEquals(12376, signing.getIntExtra("id_Mark", 0));
		// 切换账号 leaves the trade login after the confirmation, as 退出交易 does
		tap(menu, "切换账号");
		TradeStand.confirm(menu);
		assertFalse(TradeManager.isLoggedIn());
	}

	@Test
	public void signingOneReceiptLeavesTheOtherUnsigned() throws Exception {
		// The receipt list holds two agreements. Signing the second one (index 1) must change only
		// that row: the test polls until the table again has two rows with the second reading 已签署,
		// and then checks that the first still reads 未签署.
		Intent receipts = tap(open(0), RuntimeEnvironment.getApplication().getString(R.string.CashBaoMenu_DZQMHDS));
		CashBaoQuirys page = TradeScreens.open(CashBaoQuirys.class, receipts);
		TradeScreens.agreements(page, 2);
		TradeScreens.signRow(page, 1, "定增签名回单(601318)签署成功");
		TableLayoutGroup table = page.findViewById(R.id.tableLayout);
		assertTrue(Stand.until(() -> table.getDataModel().size() == 2 && "已签署".equals(table.getDataModel().get(1).values[1]), 10000));
		assertEquals("未签署", table.getDataModel().get(0).values[1]);
	}

	@Test
	public void otherListOpensItsOwnScreens() throws Exception {
		TradeChecklistMenu menu = open(1);
		assertTrue(MainScreens.texts(menu.getWindow().getDecorView()).contains("其他"));
		assertEquals(ThreeTradeMenu.class.getName(), tap(menu, "股转系统").getComponent().getClassName());
	}

	@Test
	public void marginSettingsListAndALabelRoutedPerList() throws Exception {
		// Type 2 is the 设置 list, where 修改交易密码 opens AccountPass with type 0.
		TradeChecklistMenu settings = open(2);
		assertTrue(MainScreens.texts(settings.getWindow().getDecorView()).contains("设置"));
		Intent password = tap(settings, "修改交易密码");
		assertEquals(AccountPass.class.getName(), password.getComponent().getClassName());
		assertEquals(0, password.getIntExtra("type", -1));
		// 电子合同: the 更多 list opens the signing menu, the 其他 list the contracts signed (12436)
		assertEquals(ElectronContractMenu.class.getName(), tap(open(0), "电子合同").getComponent().getClassName());
		// The same label routes differently per list: the 更多 list opens ElectronContractMenu, the
		// 其他 list opens ElectronContractQuiry with id_Mark 12436.
		Intent signed = tap(open(1), "电子合同");
		assertEquals(ElectronContractQuiry.class.getName(), signed.getComponent().getClassName());
		assertEquals(12436, signed.getIntExtra("id_Mark", 0));
	}

	/** The screen the row of the 更多 (0) or 其他 (1) list starts, opened. */
	private static <T extends Activity> T openRow(int list, String label, Class<T> screen) {
		Intent intent = tap(open(list), label);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return TradeScreens.open(screen, intent);
	}

	/**
	 * Fills the current, new and repeated password fields and submits. All validation happens in
	 * the form, so the arguments may be deliberately inconsistent.
	 */
	private static void change(AccountPass form, String current, String next, String again) {
		((EditText) form.findViewById(R.id.old_pass_et)).setText(current);
		((EditText) form.findViewById(R.id.new_pass_et)).setText(next);
		((EditText) form.findViewById(R.id.confirm_pass_et)).setText(again);
		form.findViewById(R.id.submit_btn).performClick();
	}

	@Test
	public void aNewTradePasswordIsTheOneTheNextLoginTakes() throws Exception {
		AccountPass form = openRow(0, "修改交易密码", AccountPass.class);
		assertTrue(MainScreens.texts(form.getWindow().getDecorView()).contains("修改交易密码"));
		// On success, confirming the notice ends the login, sets result code 1 and finishes the
		// form. After that, only the new password logs in.
		change(form, "111111", "123456", "123456");
		TradeScreens.says(form, "交易密码修改成功，请使用新密码重新登录。");
		TradeStand.confirm(form);
		assertFalse(TradeManager.isLoggedIn());
		assertEquals(1, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
		assertFalse(trade.tryLogin("10001", "111111"));
		assertTrue(trade.tryLogin("10001", "123456"));
	}

	@Test
	public void newPasswordsThatDifferOrAWrongCurrentOneAreRefused() throws Exception {
		AccountPass form = openRow(0, "修改资金密码", AccountPass.class);
		// The first attempt differs only in the repeated password. The notice is dismissed with
		// confirm so the same form can be reused for a wrong current password, "000000", which is
		// refused with 原密码错误 and leaves the form open.
		change(form, "111111", "123456", "654321");
		TradeScreens.says(form, "两次输入的新密码不一致，请重新输入。");
		TradeStand.confirm(form);
		change(form, "000000", "123456", "123456");
		TradeScreens.says(form, "原密码错误");
		assertFalse(form.isFinishing());
	}

	@Test
	public void authenticationPasswordIsTheFormOfItsTypeAndTheForcedOneMarksTheChange() throws Exception {
		AuthenticationPass form = openRow(0, "认证口令", AuthenticationPass.class);
		assertTrue(MainScreens.texts(form.getWindow().getDecorView()).contains("修改认证口令"));
		// channel 8617's prompt after a login: the communication password, no longer asked for once changed
		AuthenticationPass.passwordType = 1;
		AuthenticationPass forced = TradeScreens.open(AuthenticationPass.class, new Intent().putExtra("UPDATE_FORCE", true));
		assertTrue(MainScreens.texts(forced.getWindow().getDecorView()).contains("修改通讯密码"));
		change(forced, "111111", "135790", "135790");
		TradeScreens.says(forced, "密码修改成功");
		assertEquals(AuthenticationPass.defaultPasswordType, AuthenticationPass.passwordType);
		assertTrue(TradeManager.isLoggedIn());
	}

	@Test
	public void securitySettingDesignatesTheShanghaiAccountAndShowsItsState() throws Exception {
		// Account A100000001 starts undesignated. After the submit succeeds, the info text ends
		// with 已指定 and the submit button is hidden.
		EarmarkedEitor screen = openRow(0, "安全设置", EarmarkedEitor.class);
		TextView info = screen.findViewById(R.id.info_tv);
		assertTrue(Stand.until(() -> "上海股东账户：A100000001\n指定交易：未指定".equals(info.getText().toString()), 10000));
		screen.findViewById(R.id.submit_btn).performClick();
		TradeScreens.says(screen, "指定交易申报成功");
		assertTrue(Stand.until(() -> info.getText().toString().endsWith("已指定"), 10000));
		assertEquals(View.GONE, screen.findViewById(R.id.submit_btn).getVisibility());
	}

	@Test
	public void appropriatenessShowsTheRiskLevelQuery() throws Exception {
		// The generic type here is AppropriatenessMenu, which is assigned to a RiskAbilityQuery
		// variable, so AppropriatenessMenu must be a RiskAbilityQuery. Its test date is polled
		// because it arrives after the query is answered.
		RiskAbilityQuery screen = openRow(1, "适当性管理", AppropriatenessMenu.class);
		TextView tested = screen.findViewById(R.id.tv_test_date);
		assertTrue(Stand.until(() -> "20250102".equals(tested.getText().toString()), 10000));
	}

	/** The texts of the vote screen's list, once it shows count rows. */
	private static ListView voteRows(VoteListMenu vote, int count) throws Exception {
		ListView list = vote.findViewById(R.id.vote_list);
		assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10000));
		return list;
	}

	@Test
	public void voteRowSendsAVoteOnAProposalOfAMeetingOfTheHoldings() throws Exception {
		// The flow goes from meeting to proposal: clicking the single meeting refills the list
		// with two proposals, and the second is selected. Submitting without an opinion gives a
		// prompt; choosing 反对 and confirming places the vote, and the proposal's row text then
		// shows the vote cast.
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
		// list is assigned more than once, so it is not effectively final and cannot be captured
		// by the lambda; proposals is a final copy that can be.
		ListView proposals = list;
		assertTrue(Stand.until(() -> proposals.getAdapter().getItem(1).equals("2.00 关于续聘会计师事务所的议案  已投：反对"), 10000));
	}

	@Test
	public void independentDirectorRowListsTheSolicitations() throws Exception {
		Intent warrant = tap(open(0), "独立董事征集投票");
		// The Warrant screen opened from this row starts VoteListMenu by itself. That intent is
		// opened, and the test expects one solicitation row for 000001.
		Intent next = TradeScreens.started(TradeScreens.open(Warrant.class, warrant), VoteListMenu.class);
		ListView list = voteRows(TradeScreens.open(VoteListMenu.class, next), 1);
		assertTrue(((String) list.getAdapter().getItem(0)).startsWith("平安银行(000001)\n独立董事征集"));
	}
}
