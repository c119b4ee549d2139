/*
 * Tests for the open-end fund menu. The first test taps all 17 rows and checks each started intent
 * against a table of expected screens and extras. openRow opens a row the way the trade tab does
 * and is also used by FundAutoInvestmentMainTest. The share tests chain helpers: shareForm opens a
 * share query, taps the held fund and opens its form, send submits and checks the notice, and held
 * reopens 份额明细 (row 8) to show the effect on the customer's holdings. Before each test a fresh
 * TradeStand is started and customer 10001 logs in, so each test starts from 5000 shares of
 * 161005.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The open-end fund menu: each row opens its screen, the queries with their (old) function ids. */
@RunWith(RobolectricTestRunner.class)
public class FundMenuTest {
    /**
     * Restarted per test, so a redemption or dividend change in one test does not reach another.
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

    @Test
    public void rowsOpenTheirScreens() {
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        ListView list = menu.findViewById(R.id.FundMenu_ListView);
        // The row titles are used only as assertion messages, so a failure names the row.
        String[] rows = menu.getResources().getStringArray(R.array.OpenFundMenu);
        // Must match the 17 entries of expected below.
        assertEquals(17, list.getCount());
        // every row laid out, so each can be tapped
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        // Each entry is {screen, id, mark}. When mark >= 0, id_Mark and mark_type are checked;
        // when it is -1, screenId is checked for FundEntrustNew and type for TipActivity, and
        // otherwise only the class. For example, rows 3, 8, 9 and 10 all send 11906 and differ
        // only in mark_type (3, 1, 5, 6).
        Object[][] expected = {
                {FundFragmentActivity.class, 11916, 1}, {FundEntrustNew.class, 0, -1}, {FundEntrustNew.class, 1, -1},
                {FundFragmentActivity.class, 11906, 3}, {FundAutoInvestmentMain.class, 0, -1}, {FundFragmentActivity.class, 11908, 1},
                {FundFragmentActivity.class, 1, 1}, {FundFragmentActivity.class, 11912, 1}, {FundFragmentActivity.class, 11906, 1},
                {FundFragmentActivity.class, 11906, 5}, {FundFragmentActivity.class, 11906, 6}, {TipActivity.class, 6, -1},
                {FundFragmentActivity.class, 11926, 1}, {RiskEvaluationNew.class, 0, -1}, {RiskAbilityQuery.class, 0, -1}, {IFundMenu.class, 0, -1},
                {FundFragmentActivity.class, 12374, 1}};
        for (int i = 0; i < expected.length; i++) {
            // Each iteration takes its start off the queue, so the next row reads only its own
            // intent.
            shadowOf(list).performItemClick(i);
            Intent next = shadowOf(menu).getNextStartedActivity();
            if (expected[i][0] == null) {
                continue;
            }
            assertEquals(rows[i], ((Class<?>) expected[i][0]).getName(), next.getComponent().getClassName());
            int mark = (Integer) expected[i][2];
            if (mark >= 0) {
                assertEquals(rows[i], expected[i][1], next.getIntExtra("id_Mark", 0));
                assertEquals(rows[i], mark, next.getIntExtra("mark_type", 0));
            } else if (expected[i][0] == FundEntrustNew.class) {
                assertEquals(rows[i], expected[i][1], next.getIntExtra("screenId", -1));
            } else if (expected[i][0] == TipActivity.class) {
                assertEquals(6, next.getIntExtra("type", 0));
            }
        }
    }

    /** Opens the menu as the trade tab's 开放式基金 row does and taps the row; the screen it starts, opened. */
    public static <T extends Activity> T openRow(int row, Class<T> screen) {
        // The list is laid out before the tap, for the same reason as the measure and layout in
        // rowsOpenTheirScreens.
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        ListView rows = menu.findViewById(R.id.FundMenu_ListView);
        MainScreens.layout(rows);
        shadowOf(rows).performItemClick(row);
        return TradeScreens.open(screen, TradeScreens.started(menu, screen));
    }

    @Test
    public void fundAccountQueryListsTheAccountOpened() throws Exception {
        FundFragmentActivity query = openRow(12, FundFragmentActivity.class);
        TableLayoutGroup table = TradeScreens.page(query).getView().findViewById(R.id.tableLayout);
        // Waits up to 10000 ms for the 11926 query to fill at least one row.
        assertTrue(Stand.until(() -> !table.getDataModel().isEmpty(), 10000));
        MainScreens.layout(table);
        // 11926: the customer's account at 80000222, under the titles of its columns
        assertTrue(MainScreens.texts(table), MainScreens.texts(table).startsWith("基金账号\n基金公司\n公司代码\n开户日期\n状态\nF10000222\n富国基金管理有限公司\n80000222\n"));
    }

    /** The fund query's table, once it shows count rows. */
    private static TableLayoutGroup rows(Activity query, int count) throws Exception {
        // Asserts that the exact count is reached within 10000 ms rather than settling for any
        // non-empty table.
        TableLayoutGroup table = TradeScreens.page(query).getView().findViewById(R.id.tableLayout);
        assertTrue(Stand.until(() -> table.getDataModel().size() == count, 10000));
        return table;
    }

    /** Taps the first row of the table. */
    private static void tapFirst(TableLayoutGroup table) {
        ((ListView) table.getChildAt(2)).performItemClick(null, 0, 0);
    }

    /** Opens the menu's row of a share query and taps the fund held (161005, 5000 shares); the form it opens. */
    private static FundShareEntrust shareForm(int row) throws Exception {
        // Rows 3 (redeem), 9 (dividend) and 10 (conversion) each list the one held fund and open
        // FundShareEntrust when it is tapped.
        FundFragmentActivity query = openRow(row, FundFragmentActivity.class);
        tapFirst(rows(query, 1));
        return TradeScreens.open(FundShareEntrust.class, TradeScreens.started(query, FundShareEntrust.class));
    }

    /** Enters the shares and sends the form; the notice it shows. */
    private static void send(Activity form, String shares, String notice) throws Exception {
        ((EditText) form.findViewById(R.id.amount_et)).setText(shares);
        // The notice is checked right after the click through TradeScreens.says, which fails the
        // test if the text differs.
        form.findViewById(R.id.submit_btn).performClick();
        TradeScreens.says(form, notice);
    }

    /** The fund held as 份额明细 lists it (名称, 代码, 份额, 净值, 市值, 盈亏, 分红方式). */
    private static String[] held() throws Exception {
        // Reopens row 8 on every call, so it reflects the latest state. Index 2 is 份额 and index 6
        // is 分红方式.
        return rows(openRow(8, FundFragmentActivity.class), 1).getDataModel().get(0).values;
    }

    @Test
    public void redeemLowersTheShares() throws Exception {
        FundShareEntrust redeem = shareForm(3);
        // 5000.01 exceeds the 5000 held and is refused, then 1000 is accepted, leaving 5000 - 1000
        // = 4000.00.
        send(redeem, "5000.01", "可赎回份额不足，持有5000.00份");
        send(redeem, "1000", "提交成功，委托编号：F300001");
        assertEquals("4000.00", held()[2]);
    }

    @Test
    public void cancelOfTheDaysRedemptionGivesTheSharesBack() throws Exception {
        // The redemption made here is the single order that row 5 (11908) lists as cancellable.
        send(shareForm(3), "1000", "提交成功，委托编号：F300001");
        FundFragmentActivity cancel = openRow(5, FundFragmentActivity.class);
        tapFirst(rows(cancel, 1));
        TradeScreens.says(cancel, "您确定要撤单吗？");
        TradeStand.confirm(cancel);
        TradeScreens.says(cancel, "撤单成功，委托编号：F300001");
        // After the cancel the 1000 shares are back: 4000 + 1000 = 5000.00.
        assertEquals("5000.00", held()[2]);
    }

    @Test
    public void dividendModeSwitches() throws Exception {
        FundShareEntrust mode = shareForm(9);
        // No amount is entered; for this form submit alone switches the mode.
        mode.findViewById(R.id.submit_btn).performClick();
        TradeScreens.says(mode, "分红方式已改为红利再投资");
        assertEquals("红利再投资", held()[6]);
    }

    @Test
    public void conversionGoesIntoAnOpenFundOfTheSameCompany() throws Exception {
        FundShareEntrust convert = shareForm(10);
        ListView funds = convert.findViewById(R.id.list);
        // 富国's other funds: 008888 (still in subscription), 161028
        assertTrue(Stand.until(() -> funds.getCount() == 2, 10000));
        // Index 0 is the fund still in subscription, which is refused; index 1 is 161028, which is
        // accepted. The 1000 shares then leave the holding, as with a redemption.
        funds.performItemClick(null, 0, 0);
        send(convert, "1000", "只能转换为同一基金公司开放申购的其他基金");
        funds.performItemClick(null, 1, 0);
        send(convert, "1000", "提交成功，委托编号：F300001");
        assertEquals("4000.00", held()[2]);
    }
}
