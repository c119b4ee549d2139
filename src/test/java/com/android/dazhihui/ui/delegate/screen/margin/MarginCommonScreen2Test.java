package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest.enterCode;
import static com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest.notice;
import static com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stubs.http.StubHttpServer;
import stubs.quote.QuoteServer;

/**
 * The credit orders as the margin home opens them (its grid and its 还款还券 list) with the credit account logged
 * in: each moves the credit account's debts, which 资产负债查询 (12132) then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginCommonScreen2Test {
    private StubHttpServer http;
    private QuoteServer quote;
    private TradeStand stand;
    MarginMenuMainFragmentNew home;

    @Before
    public void start() throws Exception {
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        stand = new TradeStand();
        home = MarginMenuMainFragmentNewTest.openCreditHome(stand);
    }

    @After
    public void stop() {
        stand.stop();
        quote.stop();
        http.stop();
    }

    /** The order screen the home's grid cell at position opens. */
    private MarginCommonScreen2 gridOrder(int position) throws Exception {
        return grid(home, position, MarginCommonScreen2.class);
    }

    /** The screen (of type) the home's grid cell at position opens. */
    static <T extends Activity> T grid(MarginMenuMainFragmentNew home, int position, Class<T> type) throws Exception {
        RecyclerView grid = home.getView().findViewById(R.id.margin_menu_recyclerview);
        // the home's replies may change the grid after its last layout: its cells stand again once it is laid out
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            MainScreens.layout(home.getView());
            return grid.findViewHolderForAdapterPosition(position) != null;
        }, 10000));
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return TradeScreens.open(type, TradeScreens.started(home.getActivity(), type));
    }

    /** The screen the 还款还券 list's row at position opens. */
    private MarginCommonScreen2 repayOrder(int position) {
        MarginHKHQMenu menu = TradeScreens.open(MarginHKHQMenu.class, TradeScreens.tapSectionRow((MainScreen) home.getActivity(), home.getView(), "还款还券"));
        shadowOf((ListView) menu.findViewById(R.id.listview)).performItemClick(position);
        return TradeScreens.open(MarginCommonScreen2.class, shadowOf(menu).getNextStartedActivity());
    }

    /** A field of the credit account's assets and debts, as the home's 资产负债查询 shows them. */
    private String debt(String field) throws Exception {
        MarginCaptialDebtQuiry assets = TradeScreens.open(MarginCaptialDebtQuiry.class,
                TradeScreens.tapSectionRow((MainScreen) home.getActivity(), home.getView(), "资产负债查询"));
        MarginCommonQueryMenuTest.rows(assets, 1);
        return MarginCommonQueryMenuTest.query(assets).getRowData(0).get(field);
    }

    /** The figure the order form shows under the quantity, once it shows one. */
    private static String figure(Activity screen) throws Exception {
        TextView available = screen.findViewById(R.id.tv_ava_num);
        android.view.ViewGroup parent = (android.view.ViewGroup) available.getParent();
        TextView figure = (TextView) parent.getChildAt(parent.indexOfChild(available) + 1);
        Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return figure.getText().length() > 0;
        }, 10000);
        return figure.getText().toString();
    }

    /** Taps the button (with the quantity, when given) and confirms; the title of the confirmation it asked. */
    private static String send(Activity form, int button, String count) throws Exception {
        if (count != null) {
            ((EditText) form.findViewById(R.id.et_num)).setText(count);
        }
        form.findViewById(button).performClick();
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return form.getFragmentManager().findFragmentByTag("") instanceof BaseDialog;
        }, 10000));
        String title = ((TextView) ((BaseDialog) form.getFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.title)).getText().toString();
        TradeStand.confirm(form);
        return title;
    }

    @Test
    public void financingBuyRaisesTheFinancingDebtByTheAmountAndJoinsTheCreditHoldings() throws Exception {
        MarginCommonScreen2 buy = gridOrder(2);
        enterCode(buy, "600000");
        // cash 80000, collateral 31900 at its rates, less 31300 financed and 300 x 48 lent at 120 %
        assertEquals("可融资金额 63320.00", figure(buy));
        // filled at the last price: 1000 x 10.50 more owed
        assertEquals("委托请求提交成功。合同号为：300001", order(buy, null, "1000"));
        assertEquals("41800.00", debt("1836"));
        // 资金股份 shows the credit account: its three stocks (the ordinary account holds two)
        MarginCommonScreen funds = TradeScreens.open(MarginCommonScreen.class,
                TradeScreens.tapSectionRow((MainScreen) home.getActivity(), home.getView(), "资金股份"));
        ListView positions = funds.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.xc_listView);
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return positions.getAdapter() != null && positions.getAdapter().getCount() == 3;
        }, 10000));
    }

    @Test
    public void financingBuyLeavesTheCreditCashOfTheFlow() throws Exception {
        MarginCommonScreen2 buy = gridOrder(2);
        enterCode(buy, "600000");
        assertEquals("委托请求提交成功。合同号为：300001", order(buy, null, "1000"));
        // 资金流水 (12148): the sell of three days ago, then the buy paid by the loan; the credit cash was 80000 after each
        MarginQueryActivity flow = grid(home, 7, MarginQueryActivity.class);
        MarginCommonQueryMenuTest.rows(flow, 2);
        assertEquals("80000.00", MarginCommonQueryMenuTest.query(flow).getRowData(0).get("1051"));
        assertEquals("0.00", MarginCommonQueryMenuTest.query(flow).getRowData(1).get("1050"));
        assertEquals("80000.00", MarginCommonQueryMenuTest.query(flow).getRowData(1).get("1051"));
    }

    @Test
    public void sellToRepayRepaysTheFinancingWithTheProceeds() throws Exception {
        MarginCommonScreen2 sell = repayOrder(1);
        assertEquals("卖券还款", sell.header.getTitleObj().title);
        enterCode(sell, "600000");
        assertEquals("您确认卖券还款吗？", send(sell, R.id.btn_entrust, "1000"));
        assertEquals("委托请求提交成功。合同号为：300001", notice(sell));
        assertEquals("20800.00", debt("1836"));
    }

    @Test
    public void directReturnOfThePickedContractLowersTheShortDebt() throws Exception {
        MarginCommonScreen2 form = repayOrder(2);
        // 选择合约: the open lending contracts (12370); the row picked comes back to the form
        form.findViewById(R.id.btn_contract).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(12370, pick.intent.getIntExtra("id_Mark", 0));
        MarginQueryActivity picker = TradeScreens.open(MarginQueryActivity.class, pick.intent);
        TableLayoutGroup rows = MarginCommonQueryMenuTest.rows(picker, 1);
        ((ListView) rows.getChildAt(rows.getChildCount() - 1)).performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("601318", ((EditText) form.findViewById(R.id.et_code)).getText().toString());
        assertEquals("300", ((EditText) form.findViewById(R.id.et_amount)).getText().toString());
        assertEquals("您确认现券还券吗？", send(form, R.id.btn_submit, null));
        assertEquals("还券成功，归还数量300", notice(form));
        assertEquals("0.00", debt("1835"));
    }

    @Test
    public void formsRefuseNoAmountAndAnOrderAboveTheLimit() throws Exception {
        MarginCommonScreen2 repay = repayOrder(0);
        repay.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入还款金额", notice(repay));
        // 融券卖出 sells (its own tab and confirmation), within 可融券数量: the margin available over 120 %, in lots at 48
        MarginCommonScreen2 sell = gridOrder(3);
        assertEquals("融券卖出", sell.header.getTitleObj().title);
        enterCode(sell, "601318");
        assertEquals("可融券数量 1000股", figure(sell));
        assertEquals("您确认融券卖出吗？", send(sell, R.id.btn_entrust, "2000"));
        assertEquals("融券数量超过可融券数量1000", notice(sell));
        assertEquals("14100.00", debt("1835"));
    }
}
