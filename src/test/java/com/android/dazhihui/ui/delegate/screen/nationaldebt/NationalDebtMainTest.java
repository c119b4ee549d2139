/*
 * Drives the national-debt reverse-repo screens under Robolectric against a TradeStand that logs
 * in as 10001 before each test and is stopped after it. Each test builds an activity and then
 * polls with Stand.until for up to 10000 ms, because the cash figure and the tables fill in only
 * after replies arrive, not during setup. One test checks the cash shown and the pages its buttons
 * start. One places a lending order and rebuilds the screens to see the cash and the day's orders
 * change. One reads the history tab.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** National debt reverse repo: the available cash (11104), its help pages, a lending order, its cancel and query pages. */
@RunWith(RobolectricTestRunner.class)
public class NationalDebtMainTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        // Every test opens screens that read this account's cash and orders, so the login has to
        // come before any activity is built.
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        stand.stop();
    }

    @Test
    public void showsTheCashAndOpensItsPages() throws Exception {
        NationalDebtMain screen = Robolectric.buildActivity(NationalDebtMain.class).setup().get();
        TextView money = screen.findViewById(R.id.tv_money);
        // 100000 cash less 5000 frozen
        assertTrue(Stand.until(() -> "95000.00".equals(money.getText().toString()), 10000));

        screen.findViewById(R.id.tv_introduce).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so the browser
        // intent the introduce button started is read exactly once here.
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://mnews.example/wap/style/other/nhg/guozhai-intro.html", next.getStringExtra("nexturl"));

        // 撤单: the day's open orders (11132) under the same header
        screen.findViewById(R.id.btn_cancel).performClick();
        // Runs the posted fragment transaction so the cancel page is attached under tag "1" before
        // the assertion looks it up.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("1") instanceof com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment);
    }

    @Test
    public void reverseRepoOrderLowersTheCash() throws Exception {
        NationalDebtMain screen = Robolectric.buildActivity(NationalDebtMain.class).setup().get();
        // 借出 → the varieties → GC001 opens its lending order, the sell form with the units the cash lends
        screen.findViewById(R.id.btn_transactions).performClick();
        TransactionLending lending = TradeScreens.open(TransactionLending.class, TradeScreens.started(screen, TransactionLending.class));
        ((ListView) lending.findViewById(R.id.FundMenu_ListView)).performItemClick(null, 0, 0);
        // Tapping position 0 of the varieties list starts the order form, and that started intent
        // is the one opened here.
        TradeCommonStock order = TradeScreens.open(TradeCommonStock.class, TradeScreens.started(lending, TradeCommonStock.class));
        TextView available = order.findViewById(R.id.tv_ava_num);
        // The main looper is idled inside the poll so the order form's posted reply handling runs
        // between checks: 95000 cash at 1000 per 手 gives 可卖95手.
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return "可卖95手".equals(available.getText().toString());
        }, 10000));
        // TradeCommonStockTest.order fills the form with quantity 10 and returns the message the
        // screen shows, which carries the contract number.
        assertEquals("委托请求提交成功。合同号为：300001", TradeCommonStockTest.order(order, null, "10"));

        // 10 手 of 1000 lent: the cash left, and the order among the day's orders (11134)
        TextView money = Robolectric.buildActivity(NationalDebtMain.class).setup().get().findViewById(R.id.tv_money);
        // A new NationalDebtMain is built so the cash is queried again: 95000 less 10 × 1000
        // leaves 85000.00.
        assertTrue(Stand.until(() -> "85000.00".equals(money.getText().toString()), 10000));
        // name_Mark picks the tab that NationalDebtTabFragmentActivity opens with: 当日查询 here, 历史查询
        // in the history test.
        Intent today = new Intent().putExtra("name_Mark", "当日查询");
        TableLayoutGroup table = Robolectric.buildActivity(NationalDebtTabFragmentActivity.class, today).setup().get().findViewById(R.id.tableLayout);
        // Exactly one row means the order just placed is the only one of the day.
        assertTrue(Stand.until(() -> table.getDataModel().size() == 1, 10000));
    }

    @Test
    public void historyTabListsTheOrdersOfTheLastWeek() throws Exception {
        Intent intent = new Intent().putExtra("name_Mark", "历史查询");
        // The history tab loads its orders after setup, so its table size is polled, as for the
        // day's orders.
        NationalDebtTabFragmentActivity screen = Robolectric.buildActivity(NationalDebtTabFragmentActivity.class, intent).setup().get();
        TableLayoutGroup table = screen.findViewById(R.id.tableLayout);
        // 历史委托 (11136) of the last seven days: the order of three days ago
        assertTrue(Stand.until(() -> table.getDataModel().size() == 1, 10000));
    }
}
