package com.android.dazhihui.ui.delegate.screen.fundnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GhGgtAuthorityActivity;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    private static ListView list(DelegateBaseActivity host, Fragment page, int rows) throws InterruptedException {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = ((DzhRefreshListView) page.getView().findViewById(R.id.listView)).getRefreshableView();
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2, 10000));
        return list;
    }

    @Test
    public void aCompanyWithoutAnAccountIsOpenedAndThenListedAmongTheAccounts() throws Exception {
        // no fund tab screen (a TradeTabBaseActivity) is in the build yet: a plain trade screen holds the pages
        DelegateBaseActivity host = Robolectric.buildActivity(GhGgtAuthorityActivity.class).setup().get();
        ListView companies = list(host, new FundCompanyFragment(), 2);
        // the customer's account at 80000222 keeps that company off the list
        assertEquals("华夏基金管理有限公司", ((FundCompanyFragment.CompanyInfo) companies.getItemAtPosition(1)).name);

        companies.performItemClick(null, 1, 1);
        Intent form = shadowOf(host).getNextStartedActivity();
        assertEquals("80000223", form.getStringExtra("cid"));
        FundOpenFormNew screen = Robolectric.buildActivity(FundOpenFormNew.class, form).setup().get();
        Button open = (Button) ((LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        open.performClick();
        assertTrue(Stand.until(() -> TradeStand.shownMessage(screen) != null, 10000));
        assertEquals("开户成功，基金账号：F10001223", TradeStand.shownMessage(screen));

        ListView accounts = list(host, new FundAccountQueryFragment(), 2);
        assertEquals("F10001223", ((FundAccountQueryFragment.FundAccount) accounts.getItemAtPosition(2)).account);
    }
}
