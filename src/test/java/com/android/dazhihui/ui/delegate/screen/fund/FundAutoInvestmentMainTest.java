/*
 * End-to-end tests for fund auto-investment plans. Before each test an HTTP server is started from
 * the default data directory and used as the proxy; then a TradeStand is started and customer
 * 10001 logs in. Shutdown runs in reverse order. The first test submits a weekly plan from
 * FundMenu's row 4, accepts the dialogs that follow, and then finds the plan under 定投计划 on the
 * main screen's trade tab. The second test checks the form's refusals. The form's fields are
 * reached by child index, so its layout order is part of what these tests rely on.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.setplan.SetPlanMenu;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.http.StubHttpServer;

/** 基金定投 (FundMenu's row) sends a new plan; 定投计划 (the trade tab's row) lists the customer's plans. */
@RunWith(RobolectricTestRunner.class)
public class FundAutoInvestmentMainTest {
    /**
     * Started before the TradeStand and stopped after it, so it is up for the whole test.
     */
    private StubHttpServer http;
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        stand.stop();
        http.stop();
    }

    /** The new plan's form: code, fund, amount, period, day, 确定. */
    private static LinearLayout form(FundAutoInvestmentMain screen) {
        // Child positions used below: 0 code, 1 fund text, 2 amount, 3 period RadioGroup, 4 day, 5
        // the 确定 button. Reordering the layout breaks fill and the tests.
        return (LinearLayout) screen.getCurrentFragment().getView();
    }

    /**
     * Only the three editable fields are set; child 1 is filled by the screen and child 3 is
     * chosen separately.
     */
    private static void fill(LinearLayout form, String code, String amount, String day) {
        ((EditText) form.getChildAt(0)).setText(code);
        ((EditText) form.getChildAt(2)).setText(amount);
        ((EditText) form.getChildAt(4)).setText(day);
    }

    @Test
    public void aPlanSentIsListedUnderThePlansOfTheTradeTab() throws Exception {
        FundAutoInvestmentMain screen = FundMenuTest.openRow(4, FundAutoInvestmentMain.class);
        LinearLayout form = form(screen);
        fill(form, "161028", "500", "3");
        TextView fund = (TextView) form.getChildAt(1);
        // Entering the code makes the screen look up the fund and show its name and net value in
        // child 1.
        assertTrue(Stand.until(() -> fund.getText().toString().startsWith("富国新能源汽车指数  净值 1.3560"), 10000));
        RadioGroup period = (RadioGroup) form.getChildAt(3);
        // The second period option together with day 3 is what the list later shows as 每周三.
        period.check(period.getChildAt(1).getId());
        form.getChildAt(5).performClick();
        // Accepts the first dialog after 确定; the two warnings that follow each need their own
        // confirm.
        TradeStand.confirm(screen);
        // the fund (R4) is above the customer's level (C3): sent once the warnings of the
        // appropriateness check (22010) and of the plan are accepted
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).contains("的风险等级为R4"), 10000));
        TradeStand.confirm(screen);
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).contains("高于您的风险承受能力"), 10000));
        TradeStand.confirm(screen);
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(screen)).startsWith("定投计划已提交，计划编号：P"), 10000));

        MainScreen main = MainScreens.open();
        android.view.View root = TradeScreens.openTradeTab(main).getView();
        SetPlanMenu plans = TradeScreens.open(SetPlanMenu.class, TradeScreens.tapSectionRow(main, root, "定投计划"));
        // The plans screen must open on page 1, the page that lists existing plans.
        assertEquals(1, ((ViewPager) plans.findViewById(R.id.tradeTabBase_ViewPage)).getCurrentItem());
        TableLayoutGroup table = plans.getCurrentFragment().getView().findViewById(R.id.tableLayout);
        assertTrue(Stand.until(() -> table.getDataModel().size() == 1, 10000));
        MainScreens.layout(table);
        assertTrue(MainScreens.texts(table), MainScreens.texts(table).startsWith("名称\n代码\n每期金额\n扣款日\n计划编号\n富国新能源汽车指数\n161028\n500.00\n每周三\nP"));
    }

    @Test
    public void aPlanWithoutCodeOrAmountOrBelowTheFundsMinimumIsRefused() throws Exception {
        FundAutoInvestmentMain screen = FundMenuTest.openRow(4, FundAutoInvestmentMain.class);
        LinearLayout form = form(screen);
        // With every field empty, the required-fields notice appears.
        form.getChildAt(5).performClick();
        TradeScreens.says(screen, "基金代码、每期金额和扣款日都必须填写。");
        TradeStand.confirm(screen);
        // Code and day alone are still refused: all three fields must be present.
        fill(form, "161005", "", "15");
        form.getChildAt(5).performClick();
        TradeScreens.says(screen, "基金代码、每期金额和扣款日都必须填写。");
        TradeStand.confirm(screen);
        fill(form, "161005", "5", "15");
        form.getChildAt(5).performClick();
        TradeStand.confirm(screen);
        TradeScreens.says(screen, "申购金额不能低于10元");
    }
}
