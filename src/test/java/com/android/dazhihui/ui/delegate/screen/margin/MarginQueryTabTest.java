package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The margin home's 综合查询 tab after the credit login: the credit query list, whose rows list what the stand-in holds. */
@RunWith(RobolectricTestRunner.class)
public class MarginQueryTabTest {
    /** The stand-ins and the credit home, as the credit order tests open them. */
    private final MarginCommonScreen2Test orders = new MarginCommonScreen2Test();
    private MarginCommonScreen tabs;

    @Before
    public void start() throws Exception {
        orders.start();
        tabs = TradeScreens.open(MarginCommonScreen.class,
                TradeScreens.tapSectionRow((MainScreen) orders.home.getActivity(), orders.home.getView(), "综合查询"));
    }

    @After
    public void stop() {
        orders.stop();
    }

    /** Opens the query the credit query list's row showing text starts. */
    private MarginQueryActivity open(String text) {
        ListView list = tabs.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.lv);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(adapter.getItem(i))) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return TradeScreens.open(MarginQueryActivity.class, TradeScreens.started(tabs, MarginQueryActivity.class));
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void rowsListTheSecuritiesHoldingsAndContracts() throws Exception {
        // {row, rows listed, row, field, value}: 担保品证券 (12152) the marginable stocks with their collateral rates,
        // 融券券源 (12154) the shares left to lend (601318: 20000 less the 300 lent), 可融券标的 (12254) the lending
        // ratios, 普通股份 (12972) the ordinary account's two stocks, 信用股份 (12974) the credit account's three,
        // 合同查询 (12242) every contract, HT0004 returned
        Object[][] rows = {{"担保品证券查询", 3, 1, "1886", "65"}, {"融券券源查询", 3, 1, "1462", "19700"},
                {"可融券标的", 3, 1, "1885", "120"}, {"普通股份查询", 2, 1, "1060", "500"},
                {"信用股份查询", 3, 2, "1060", "300"}, {"合同查询", 4, 3, "1045", "已了结"}};
        for (Object[] row : rows) {
            MarginQueryActivity page = open((String) row[0]);
            MarginCommonQueryMenuTest.rows(page, (Integer) row[1]);
            assertEquals((String) row[0], row[4], MarginCommonQueryMenuTest.query(page).getRowData((Integer) row[2]).get(row[3]));
        }
    }

    @Test
    public void lendingSourceRowOpensTheShortSellOrderWithItsStock() throws Exception {
        MarginQueryActivity sources = open("融券券源查询");
        TableLayoutGroup table = MarginCommonQueryMenuTest.rows(sources, 3);
        ((ListView) table.getChildAt(table.getChildCount() - 1)).performItemClick(null, 1, 1);
        Intent order = TradeScreens.started(sources, MarginCommonScreen2.class);
        assertEquals(1, order.getIntExtra("mode", -1));
        MarginCommonScreen2 sell = TradeScreens.open(MarginCommonScreen2.class, order);
        assertEquals("融券卖出", sell.header.getTitleObj().title);
        TradeStockFuzzyQueryView query = sell.findViewById(R.id.tradestock_fuzzyquery);
        Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return query.getStockName().length() > 0;
        }, 10000);
        assertEquals("601318", query.getmEtCode().getText().toString());
    }
}
