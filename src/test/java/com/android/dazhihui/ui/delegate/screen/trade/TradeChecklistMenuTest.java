package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;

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

	private static TradeChecklistMenu open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeChecklistMenu.class).putExtra("type", type);
		TradeChecklistMenu menu = Robolectric.buildActivity(TradeChecklistMenu.class, intent).setup().get();
		MainScreens.layout(menu.findViewById(R.id.TradeMenu_ListView));
		return menu;
	}

	/** Taps the row whose text is "N.label"; the screen it started. */
	private static Intent tap(TradeChecklistMenu menu, String label) {
		return TradeScreens.tapNumberedRow(menu, label);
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
	public void moreListHoldsThePasswordVoteSigningAndAccountRows() throws Exception {
		TradeChecklistMenu menu = open(0);
		Intent authentication = tap(menu, "修改认证口令");
		assertEquals(AccountPass.class.getName(), authentication.getComponent().getClassName());
		assertEquals(2, authentication.getIntExtra("type", -1));
		assertEquals(AuthenticationPass.class.getName(), tap(menu, "认证口令").getComponent().getClassName());
		Intent independent = tap(menu, "独立董事征集投票");
		assertEquals(Warrant.class.getName(), independent.getComponent().getClassName());
		assertEquals(2, independent.getIntExtra("TYPE", -1));
		Intent signing = tap(menu, menu.getString(R.string.CashBaoMenu_DZQMHDS));
		assertEquals(CashBaoQuirys.class.getName(), signing.getComponent().getClassName());
		assertEquals(12376, signing.getIntExtra("id_Mark", 0));
		// 切换账号 leaves the trade login after the confirmation, as 退出交易 does
		tap(menu, "切换账号");
		TradeStand.confirm(menu);
		assertFalse(TradeManager.isLoggedIn());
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
}
