/*
 * Hosts MarginCommonQueryMenu in a plain FragmentActivity with customer 10001 logged in. Tests tap
 * rows by their text and build the screens those rows start. rows and query are static helpers
 * that MarginCommonScreen2Test also uses. rows waits for the page's content fragment, finds its
 * table through MarginDebtQueryMenuTest.table and waits for an exact row count. query returns that
 * content fragment as a MarginQueryFragment. Row data is read by numeric string keys such as
 * "1050" and compared with the values the server sends.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivityTest;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The credit account's query menu: each row opens its query screen, which lists the stand-in's rows. */
@RunWith(RobolectricTestRunner.class)
public class MarginCommonQueryMenuTest {
    private TradeStand stand;
    private FragmentActivity host;
    private ListView list;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        stand.login("10001", "111111");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its list view exists for findViewById on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MarginCommonQueryMenu()).commitNow();
        list = host.findViewById(R.id.lv);
    }

    @After
    public void stop() {
        stand.stop();
    }

    /** Taps the row showing text and returns the screen it starts. */
    private Intent tap(String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row matches only if its adapter item equals the text, so items must be Strings.
            if (text.equals(adapter.getItem(i))) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                // getNextStartedActivity removes the intent it returns, so each tap reads only the
                // activity it started itself. It returns null if the row started nothing.
                return shadowOf(host).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text);
    }

    static TableLayoutGroup rows(TradeBaseFragmentActivity page, int count) throws Exception {
        Stand.until(() -> page.getSupportFragmentManager().findFragmentById(R.id.trade_fragment_content) != null, 10000);
        TableLayoutGroup table = MarginDebtQueryMenuTest.table(page.findViewById(R.id.trade_fragment_content));
        // This wait's result is ignored; the assert below reports a count mismatch with both
        // numbers.
        Stand.until(() -> table.getDataModel().size() == count, 10000);
        assertEquals(count, table.getDataModel().size());
        return table;
    }

    static MarginQueryFragment query(TradeBaseFragmentActivity page) {
        return (MarginQueryFragment) page.getSupportFragmentManager().findFragmentById(R.id.trade_fragment_content);
    }

    private static <T extends TradeBaseFragmentActivity> T open(Class<T> type, Intent intent) {
        // Checks that the tapped row started the expected class before building that class from
        // the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void historyQueryListsTheCreditOrdersAndDealsOfTheWeek() throws Exception {
        Intent started = tap("历史查询");
        assertEquals("历史查询", started.getStringExtra("name_Mark"));
        MarginTabFragmentActivity history = open(MarginTabFragmentActivity.class, started);
        // 历史委托 (12144): of the earlier orders only the one of three days ago is within the week
        TableLayoutGroup orders = rows(history, 1);
        assertEquals("贵州茅台", orders.getDataModel().get(0).values[1]);
        // 历史成交 (12146): its deal
        history.onTabChecked(null, 1, true);
        TableLayoutGroup deals = rows(history, 1);
        assertEquals("1480.00", deals.getDataModel().get(0).values[4]);
    }

    @Test
    public void rowsOpenTheirQueriesWithTheFunctionNumber() throws Exception {
        // 资金流水 (12148) and 交割单 (12412): the week's deal with the cash it brought in
        for (String row : new String[]{"资金流水", "交割单"}) {
            // Both rows must show one row whose field 1050 is 148000.00.
            MarginQueryActivity flow = open(MarginQueryActivity.class, tap(row));
            MarginQueryFragment query = query(flow);
            rows(flow, 1);
            assertEquals("148000.00", query.getRowData(0).get("1050"));
        }
        // 资产负债查询 (12132): cash 80000 and the credit account's stocks (2000 x 10.50 + 1000 x 11.20 + 300 x 48), what is owed
        MarginCaptialDebtQuiry assets = open(MarginCaptialDebtQuiry.class, tap("资产负债查询"));
        rows(assets, 1);
        MarginQueryFragment query = query(assets);
        // Worked numbers: 80000 + 2000 x 10.50 + 1000 x 11.20 + 300 x 48 = 80000 + 21000 + 11200 +
        // 14400 = 126600.00.
        assertEquals("126600.00", query.getRowData(0).get("1087"));
        assertEquals("31300.00", query.getRowData(0).get("1836"));
        assertEquals("14100.00", query.getRowData(0).get("1835"));
        // 信用授信查询 (12352): the limits
        CreditLimitQuiry limits = open(CreditLimitQuiry.class, tap("信用授信查询"));
        rows(limits, 1);
        assertEquals("200000.00", query(limits).getRowData(0).get("1475"));
        // 标的证券查询 (12252): the marginable securities with their ratios
        MarginBdzqQuery targets = open(MarginBdzqQuery.class, tap("标的证券查询"));
        rows(targets, 3);
        assertEquals("中国平安", query(targets).getRowData(1).get("1037"));
        assertEquals("120", query(targets).getRowData(1).get("1885"));
        // 合约查询 opens the debt menu
        assertEquals(MarginDebtQueryMenu.class.getName(), tap("合约查询").getComponent().getClassName());
    }

    @Test
    public void newStockRowsOpenTheNewStockPagesOfTheirMarkType() throws Exception {
        // 新股配号 (mark_type 4353): the subscriptions made; 新股中签 (4354): the lots won
        Object[][] rows = {{"新股配号", 4353, "申购查询", 2}, {"新股中签", 4354, "新股查询", 1}};
        for (Object[] row : rows) {
            Intent open = tap((String) row[0]);
            assertEquals(row[1], open.getIntExtra("mark_type", 0));
            NewStockFragmentActivity page = TradeScreens.open(NewStockFragmentActivity.class, open);
            // Each page must show a single tab with the given name.
            assertEquals("[" + row[2] + "]", java.util.Arrays.toString(page.getTabNames()));
            // The expected count is boxed and compared with the count the helper returns for tab
            // 0.
            assertEquals(row[3], NewStockTwoMainActivityTest.rows(page, 0, (Integer) row[3]));
        }
    }
}
