package com.android.dazhihui.ui.delegate.screen.fundnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoMenu;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenuTest;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The fund-account tabs: companies without an account (11924), opening one (11922), the accounts opened (11926). */
@RunWith(RobolectricTestRunner.class)
public class FundCompanyFragmentTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        stand.stop();
    }

    /** The list of the host's current tab, once it holds rows. */
    private static ListView list(FundAccountMenu host, int rows) throws InterruptedException {
        ListView list = ((DzhRefreshListView) host.getCurrentFragment().getView().findViewById(R.id.listView)).getRefreshableView();
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2, 10000));
        return list;
    }

    /** Pulls the list of the host's current tab up from its end, as a finger does. */
    private static void pullUp(FundAccountMenu host) throws InterruptedException {
        TradeScreens.pullUp(host.getCurrentFragment().getView().findViewById(R.id.listView));
    }

    /** The stand-in serves its data and these records too; the customer is logged in to it. */
    private void standWith(String... records) throws Exception {
        stand.stop();
        stand = new TradeStand(records);
        stand.login("10001", "111111");
    }

    /** Opens an account at the company of row 1 of the companies listed; the form, once it says so. */
    private static Intent openFirst(FundAccountMenu host, ListView companies, String company, String account) throws Exception {
        companies.performItemClick(null, 1, 1);
        Intent form = TradeScreens.started(host, FundOpenFormNew.class);
        FundOpenFormNew screen = TradeScreens.open(FundOpenFormNew.class, form);
        LinearLayout page = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("基金公司：" + company, ((TextView) page.getChildAt(0)).getText().toString());
        ((Button) page.getChildAt(1)).performClick();
        TradeScreens.says(screen, "开户成功，基金账号：" + account);
        return form;
    }

    /** The accounts tab lists the account second, after the customer's 80000222 one. */
    private static void listsSecond(FundAccountMenu host, String account) throws Exception {
        ((ViewPager) host.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(account, ((FundAccountQueryFragment.FundAccount) list(host, 2).getItemAtPosition(2)).account);
    }

    @Test
    public void theMenuRowOpensAnAccountAtACompanyChosenAfterTheNotice() throws Exception {
        // 基金开户 of the open-end fund menu: the notice, then the companies
        TipActivity tip = FundMenuTest.openRow(11, TipActivity.class);
        tip.findViewById(R.id.tip_confirm).performClick();
        FundAccountMenu host = TradeScreens.open(FundAccountMenu.class, TradeScreens.started(tip, FundAccountMenu.class));
        ListView companies = list(host, 3);
        // the customer's account at 80000222 keeps that company off the list
        assertEquals("华夏基金管理有限公司", ((FundCompanyFragment.CompanyInfo) companies.getItemAtPosition(1)).name);
        Intent form = openFirst(host, companies, "华夏基金管理有限公司（80000223）", "F10001223");

        // the form's result reloads the companies; the accounts tab lists the new account
        shadowOf(host).receiveResult(form, Activity.RESULT_OK, null);
        list(host, 2);
        listsSecond(host, "F10001223");
    }

    @Test
    public void theCashBaoMenuRowListsOnlyTheCashBaoCompanyAndOpensThere() throws Exception {
        // 基金开户 of the 现金宝 menu: the notice (xjb), then only the company 98
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        Intent notice = TradeScreens.tapNumberedRow(menu, R.id.FundMenu_ListView, "基金开户");
        assertEquals(TipActivity.class.getName(), notice.getComponent().getClassName());
        TipActivity tip = TradeScreens.open(TipActivity.class, notice);
        tip.findViewById(R.id.tip_confirm).performClick();
        FundAccountMenu host = TradeScreens.open(FundAccountMenu.class, TradeScreens.started(tip, FundAccountMenu.class));
        openFirst(host, list(host, 1), "示例资产管理（98）", "F1000198");
        listsSecond(host, "F1000198");
    }

    @Test
    public void theAccountsTabShownAgainAfterANextPageListsTheFirstPageAgain() throws Exception {
        String[] accounts = new String[24];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = "fundaccount|10001|810000" + (10 + i) + "|F81" + (10 + i) + "|1";
        }
        standWith(accounts);
        FundAccountMenu host = Robolectric.buildActivity(FundAccountMenu.class).setup().get();
        ViewPager pages = host.findViewById(R.id.tradeTabBase_ViewPage);
        pages.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        list(host, 20);
        // pulled up: the next page (the last 5 of the 25 accounts) follows
        pullUp(host);
        list(host, 25);
        // back on the tab, the list starts again from its first page
        pages.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        pages.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("F10000222", ((FundAccountQueryFragment.FundAccount) list(host, 20).getItemAtPosition(1)).account);
    }

    @Test
    public void aPullUpAddsTheNextPageOfCompaniesOnce() throws Exception {
        String[] companies = new String[22];
        for (int i = 0; i < companies.length; i++) {
            companies[i] = "fundcompany|810000" + (10 + i) + "|示例基金" + (10 + i);
        }
        standWith(companies);
        FundAccountMenu host = Robolectric.buildActivity(FundAccountMenu.class).setup().get();
        // the first 20 of the 26 companies, less 80000222 where the customer has an account
        list(host, 19);
        pullUp(host);
        assertEquals("示例基金31", ((FundCompanyFragment.CompanyInfo) list(host, 25).getItemAtPosition(25)).name);
    }

    @Test
    public void aNextPageWithNoCompanyLeftKeepsTheCompaniesShown() throws Exception {
        String[] records = new String[28];
        for (int i = 0; i < 22; i++) {
            records[i] = "fundcompany|810000" + (10 + i) + "|示例基金" + (10 + i);
        }
        // the customer has accounts at the six companies of the second page
        for (int i = 0; i < 6; i++) {
            records[22 + i] = "fundaccount|10001|810000" + (26 + i) + "|F81" + (26 + i) + "|1";
        }
        standWith(records);
        FundAccountMenu host = Robolectric.buildActivity(FundAccountMenu.class).setup().get();
        list(host, 19);
        pullUp(host);
        assertEquals(View.VISIBLE, host.getCurrentFragment().getView().findViewById(R.id.listView).getVisibility());
        list(host, 19);
    }
}
