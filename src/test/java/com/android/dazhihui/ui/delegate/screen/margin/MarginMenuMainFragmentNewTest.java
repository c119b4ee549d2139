package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.ChuangPanhouCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.EarmarkedEitor;
import com.android.dazhihui.ui.delegate.screen.trade.Warrant;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DzhHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.http.StubHttpServer;

/** The margin home (the trade tab's 融资融券 page) with the credit account logged in through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarginMenuMainFragmentNewTest {
    private StubHttpServer http;
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        stand = new TradeStand();
    }

    @After
    public void stop() {
        stand.stop();
        http.stop();
    }

    /** Taps the view and returns the screen it starts. */
    private static Intent tap(MainScreen screen, View view) {
        view.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The grouped-list row showing text. */
    private static View row(View home, String text) {
        ViewGroup lists = home.findViewById(R.id.ll_listview);
        for (int i = 0; i < lists.getChildCount(); i++) {
            ListView list = (ListView) lists.getChildAt(i);
            for (int j = 0; j < list.getChildCount(); j++) {
                View row = list.getChildAt(j);
                if (text.equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the grouped-list row showing text and returns the screen it starts. */
    private static Intent tapRow(MainScreen screen, View home, String text) {
        View row = row(home, text);
        ListView list = (ListView) row.getParent();
        int j = list.indexOfChild(row);
        list.performItemClick(row, j, j);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * The main screen's trade tab on its 融资融券 page, with the normal account of 10001 and then, from the page's
     * login button, its credit account logged in (as a user does); the margin home.
     */
    static MarginMenuMainFragmentNew openCreditHome(TradeStand stand) throws Exception {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), MainScreen.class)).setup();
        MainScreen screen = controller.get();
        screen.switchTab(MainContainer.TAB_TRADE);
        DelegateMainFragment tab = (DelegateMainFragment) screen.getMainContainer().getCurrentPage();
        ShadowLooper.idleMainLooper();
        stand.login("10001", "111111");
        // the 融资融券 tab with the normal account logged in: the margin home asks for the credit login
        DzhHeader header = tab.getView().findViewById(R.id.dzhHeader);
        header.getMRadioGroup().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        MarginMenuMainFragmentNew home = (MarginMenuMainFragmentNew) tab.getChildFragmentManager().findFragmentByTag("1");
        View root = home.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layLogin).getVisibility());
        // its login button: the credit login (TradeLoginJz type 1); 13118 names the customer's credit fund
        // account (890001), shown masked; the login brings the trade tab back (route 2), which shows the home again
        Intent open = tap(screen, root.findViewById(R.id.btnLogin));
        controller.pause();
        TradeLoginJz login = Robolectric.buildActivity(TradeLoginJz.class, open).setup().get();
        EditText account = login.findViewById(R.id.edit_account);
        assertTrue(Stand.until(() -> "8****1".equals(account.getText().toString()), 10000));
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Stand.until(login::isFinishing, 10000));
        controller.newIntent(shadowOf(login).getNextStartedActivity()).resume();
        ShadowLooper.idleMainLooper();
        MainScreens.layout(tab.getView());
        assertEquals(View.GONE, root.findViewById(R.id.layLogin).getVisibility());
        // the home drops menu taps until the reply to its account request is in
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return ReflectionHelpers.<Boolean>getField(home, "accountReady");
        }, 10000));
        return home;
    }

    @Test
    public void creditTabLogsTheCreditAccountInFromItsHomeAndItsRowsOpenTheirScreens() throws Exception {
        MarginMenuMainFragmentNew home = openCreditHome(stand);
        MainScreen screen = (MainScreen) home.getActivity();
        DelegateMainFragment tab = (DelegateMainFragment) home.getParentFragment();
        View root = home.getView();
        // 12132: cash 80000 and the credit account's stocks' value, shown once the eye is opened
        root.findViewById(R.id.imgEye).performClick();
        TextView total = root.findViewById(R.id.tvTotal);
        assertTrue(Stand.until(() -> "126600.00".equals(total.getText().toString()), 10000));
        // then 12938 (today's new stocks) and 12522: the lot won two days after the subscription (trade data), told
        // once as the code words it (1037 before 1036, lot count straight after)
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).endsWith("往期科技 (732088500"), 10000));
        TradeStand.confirm(screen);
        assertEquals(0, TradeManager.getStatusFlag("1", "10001"));

        // the grid: guaranteed buy/sell, financing buy, short sell, cancel, the day's orders
        MainScreens.layout(tab.getView());
        RecyclerView grid = root.findViewById(R.id.margin_menu_recyclerview);
        Object[][] grids = {{0, MarginCommonScreen.class, -1, 0}, {1, MarginCommonScreen.class, -1, 1},
                {2, MarginCommonScreen2.class, 0, 0}, {3, MarginCommonScreen2.class, 1, 0},
                {4, MarginCommonScreen.class, -1, 2}};
        for (Object[] g : grids) {
            Intent next = tap(screen, grid.findViewHolderForAdapterPosition((Integer) g[0]).itemView);
            assertEquals(((Class<?>) g[1]).getName(), next.getComponent().getClassName());
            assertEquals(g[2], next.getIntExtra("mode", -1));
            assertEquals(g[3], next.getIntExtra("type", -1));
        }
        Intent orders = tap(screen, grid.findViewHolderForAdapterPosition(5).itemView);
        assertEquals(MarginQueryActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(12138, orders.getIntExtra("id_Mark", 0));
        // the grouped lists
        assertEquals(MarginHKHQMenu.class.getName(), tapRow(screen, root, "还款还券").getComponent().getClassName());
        assertEquals(MarginCaptialDebtQuiry.class.getName(), tapRow(screen, root, "资产负债查询").getComponent().getClassName());
        assertEquals(MarginCreditChangeMain.class.getName(), tapRow(screen, root, "授信变更").getComponent().getClassName());
        assertEquals(MarginContractExtensionMain.class.getName(), tapRow(screen, root, "合约展期").getComponent().getClassName());
        // today's new stocks (12938) mark the 新股申购 row; the risk level row opens the risk query (appropriateness on)
        assertEquals(View.VISIBLE, row(root, "新股申购").findViewById(R.id.tv1).getVisibility());
        assertEquals(NewStockTwoMainActivity.class.getName(), tapRow(screen, root, "新股申购").getComponent().getClassName());
        assertEquals(RiskAbilityQuery.class.getName(), tapRow(screen, root, "风险信息查询").getComponent().getClassName());
        // the other rows of the row chain (channel 8600: the network vote's meeting list, security EarmarkedEitor),
        // each starting its screen with its key extra, and the grid's 科创板
        MainScreens.layout(tab.getView());
        Object[][] rows = {{"还款", MarginCommonScreen2.class, "mode", 2}, {"还券", MarginCommonScreen2.class, "mode", 3},
                {"可转债申购", NewStockFragmentActivity.class, "mark_type", 0x1235},
                {"科创板权限开通", TechnologyAuthorityActivity.class}, {"科创板交易", TechnologyCommonStock.class},
                {"创业板", ChuangPanhouCommonStock.class}, {"权证业务", Warrant.class},
                {"直接还利息费用", MarginAlsoInterest.class}, {"归还融券利息", PayMarginInterest.class},
                {"专项融资融券", MarginSpecialMenu.class}, {"安全设置", EarmarkedEitor.class},
                {"适当性管理", AppropriatenessMenu.class}, {"网络投票", VoteListMenu.class}};
        for (Object[] r : rows) {
            Intent next = tapRow(screen, root, (String) r[0]);
            assertEquals(((Class<?>) r[1]).getName(), next.getComponent().getClassName());
            if (r.length > 2) {
                assertEquals(r[3], next.getIntExtra((String) r[2], -1));
            }
        }
        assertEquals(TechnologyCommonStock.class.getName(),
                tap(screen, grid.findViewHolderForAdapterPosition(9).itemView).getComponent().getClassName());
        // 新股申购机器人: 18006 answers the customer who signed the robot's agreement, so the robot opens
        tapRow(screen, root, "新股申购机器人");
        assertEquals(NewRobotTabActivity.class.getName(), TradeScreens.nextStarted(screen).getComponent().getClassName());
        // 综合查询: the trade tabs at their query tab, which for the credit account is the credit query list
        Intent query = tapRow(screen, root, "综合查询");
        assertEquals(MarginCommonScreen.class.getName(), query.getComponent().getClassName());
        MarginCommonScreen tabs = TradeScreens.open(MarginCommonScreen.class, query);
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("4") instanceof MarginCommonQueryMenu);
        // 普通交易 needs the credit account 13118 named: it logs that account in for the normal mode, behind the
        // re-login dialog, and the normal home shows
        tapRow(screen, root, "普通交易");
        assertTrue(Stand.until(() -> TradeManager.isLoggedIn() && TradeManager.accountType == 0, 10000));
        ShadowLooper.idleMainLooper();
        assertTrue(home.isHidden());
        assertFalse(tab.getChildFragmentManager().findFragmentByTag("0").isHidden());
        // with the ordinary account's cash (11104: 100000 less 5000 frozen), not the credit account's
        TextView available = tab.getChildFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.tvAvailable);
        assertTrue(Stand.until(() -> "95000.00".equals(available.getText().toString()), 10000));
    }
}
