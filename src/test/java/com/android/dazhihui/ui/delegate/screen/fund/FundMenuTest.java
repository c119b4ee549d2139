package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
        String[] rows = menu.getResources().getStringArray(R.array.OpenFundMenu);
        assertEquals(17, list.getCount());
        // every row laid out, so each can be tapped
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        Object[][] expected = {
                {FundFragmentActivity.class, 11916, 1}, {FundEntrustNew.class, 0, -1}, {FundEntrustNew.class, 1, -1},
                {FundFragmentActivity.class, 11906, 3}, {FundAutoInvestmentMain.class, 0, -1}, {FundFragmentActivity.class, 11908, 1},
                {FundFragmentActivity.class, 1, 1}, {FundFragmentActivity.class, 11912, 1}, {FundFragmentActivity.class, 11906, 1},
                {FundFragmentActivity.class, 11906, 5}, {FundFragmentActivity.class, 11906, 6}, {TipActivity.class, 6, -1},
                {FundFragmentActivity.class, 11926, 1}, {RiskEvaluationNew.class, 0, -1}, {RiskAbilityQuery.class, 0, -1}, {IFundMenu.class, 0, -1},
                {FundFragmentActivity.class, 12374, 1}};
        for (int i = 0; i < expected.length; i++) {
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
        assertTrue(Stand.until(() -> !table.getDataModel().isEmpty(), 10000));
        MainScreens.layout(table);
        // 11926: the customer's account at 80000222, under the titles of its columns
        assertTrue(MainScreens.texts(table), MainScreens.texts(table).startsWith("基金账号\n基金公司\n公司代码\n开户日期\n状态\nF10000222\n富国基金管理有限公司\n80000222\n"));
    }
}
