/*
 * Drives the on-exchange fund tab screens through Robolectric after a TradeStand login, checking
 * the tab names each activity reports and the caption of the submit button on each page. The
 * button helper moves the screen's ViewPager to a tab, idles the main looper so the page change is
 * processed, and then reads the if_btn caption from whichever fragment the screen now calls
 * current. One test builds IFundMenu from an intent carrying branch extras and checks that the tab
 * named in the extras opens with the passed code already filled in.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundEntrustTabMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The on-exchange fund tab screens as the trade menu opens them: their tabs and pages. */
@RunWith(RobolectricTestRunner.class)
public class FundTabMenusTest {
    /**
     * Created and logged in by start and torn down by stop, so each test begins with a new
     * session.
     */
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

    /**
     * Reads the caption only after setCurrentItem, so calling it for tabs 0 to 3 in a row leaves
     * the screen on the last tab asked for.
     */
    private static String button(TradeTabBaseActivity screen, int tab) {
        ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(tab);
        // Without this idle, getCurrentFragment can still return the previous page, and the
        // caption would belong to the wrong tab.
        ShadowLooper.idleMainLooper();
        return ((TextView) screen.getCurrentFragment().getView().findViewById(R.id.if_btn)).getText().toString();
    }

    @Test
    public void onExchangeFundTabsPurchaseRedeemSplitAndMerge() {
        IFundMenu screen = Robolectric.buildActivity(IFundMenu.class).setup().get();
        assertEquals("[场内申购, 场内赎回, 场内分拆, 场内合并]", Arrays.toString(screen.getTabNames()));
        assertEquals("申购 赎回 拆分 合并", button(screen, 0) + " " + button(screen, 1) + " " + button(screen, 2) + " " + button(screen, 3));
        // Runs after button(screen, 3), so it checks that the page on the last tab is a FundMS.
        assertTrue(screen.getCurrentFragment() instanceof FundMS);
    }

    @Test
    public void branchMenuOpensTheNamedTabWithItsCode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IFundMenu.class);
        intent.putExtra("title", "场内基金(营业部)");
        intent.putExtra("isbranch", true);
        intent.putExtra("name", "场内申购");
        intent.putExtra("codes", "161005");
        IFundMenu screen = Robolectric.buildActivity(IFundMenu.class, intent).setup().get();
        // With isbranch set, the screen shows three tabs starting with subscription, instead of
        // the four of the default menu.
        assertEquals("[场内认购, 场内申购, 场内赎回]", Arrays.toString(screen.getTabNames()));
        // Lets the pager settle on the tab named by the "name" extra before its form is read; that
        // tab is at index 1 here, not the first.
        ShadowLooper.idleMainLooper();
        android.view.View form = screen.getCurrentFragment().getView();
        assertEquals("161005", ((EditText) form.findViewById(R.id.if_tx2)).getText().toString());
        // The fund name appears only after the code lookup answers, so it is polled through
        // Stand.until with a 10000 limit rather than asserted at once.
        assertTrue(Stand.until(() -> "富国天惠LOF".equals(((TextView) form.findViewById(R.id.tv_fundName)).getText().toString()), 10000));
        assertEquals("申购", ((TextView) form.findViewById(R.id.if_btn)).getText().toString());
    }

    @Test
    public void lofTabsPurchaseSubscribeAndRedeem() {
        LOFFundMenu screen = Robolectric.buildActivity(LOFFundMenu.class).setup().get();
        assertEquals("申购 认购 赎回", button(screen, 0) + " " + button(screen, 1) + " " + button(screen, 2));
    }

    @Test
    public void structuredFundTabsPurchaseAndSubscribe() {
        StructuredFundEntrustTabMain screen = Robolectric.buildActivity(StructuredFundEntrustTabMain.class).setup().get();
        assertEquals("[场内申购, 场内认购]", Arrays.toString(screen.getTabNames()));
        assertEquals("申购 认购", button(screen, 0) + " " + button(screen, 1));
    }
}
