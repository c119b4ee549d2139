/*
 * Drives the Hong Kong connect order tab of TradeCommonStock2 under Robolectric, with a local
 * QuoteServer for prices and a TradeStand logged in as customer 10001. start must run before any
 * screen is built, because DispatchStand.use points quote requests at the server's port. Every
 * test goes through open(), which settles the main looper, types 00700 and blocks until the name
 * field shows 腾讯控股, so later steps work on a resolved stock. Replies arrive asynchronously, so
 * assertions poll with Stand.until instead of reading fields at once. stop shuts both servers down
 * after each test.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.delegate.view.MarketPriceListWidget;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import stubs.quote.QuoteServer;

/** The Hong Kong connect order form (GgtEntrustNew in TradeCommonStock2's order tab) against the trade and quote stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GgtEntrustNewTest {
    private QuoteServer quote;
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port, which getPort reads back on the next line.
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        stand.stop();
        quote.stop();
    }

    /** The 沪港通 order tab (type 0 buy, 1 sell) with 00700 entered, once its name has come. */
    private static TradeCommonStock2 open(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock2.class);
        intent.putExtra("type", type);
        intent.putExtra("sh_sz_type", 0);
        TradeCommonStock2 screen = Robolectric.buildActivity(TradeCommonStock2.class, intent).setup().get();
        // Runs the work that setup posted to the main looper, so the form is ready before the code
        // is typed.
        ShadowLooper.idleMainLooper();
        enter(screen, "00700");
        return screen;
    }

    private static void enter(TradeCommonStock2 screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.ggt_et_code)).setText(code);
        // Stand.until polls the condition for up to 10000 ms, and the assert fails if it never
        // becomes true. The rest of the form depends on the stock having been looked up.
        assertTrue(Stand.until(() -> "腾讯控股".equals(text(screen, R.id.ggt_tv_name)), 10000));
    }

    private static String text(TradeCommonStock2 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Fills price and quantity, clicks the order button and passes the screen to
     * TradeStand.confirm. Callers poll for the resulting message afterwards rather than reading it
     * right away.
     */
    private static void submit(TradeCommonStock2 screen, String price, String quantity) {
        ((EditText) screen.findViewById(R.id.et_price)).setText(price);
        ((EditText) screen.findViewById(R.id.et_num)).setText(quantity);
        screen.findViewById(R.id.btn_entrust).performClick();
        TradeStand.confirm(screen);
    }

    private static void chooseOrderType(TradeCommonStock2 screen, int position) {
        DropDownEditTextView types = screen.findViewById(R.id.sp_ggt_wtsf);
        // The dropdown's first child opens its list popup, then the item at position is clicked.
        // Idling the looper lets the selection handlers run before the caller reads any field.
        types.getChildAt(0).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sellFillsAtTheLastPriceAndLeavesTheRestToSell() throws Exception {
        TradeCommonStock2 screen = open(1);
        // the quote panel from 2939/2940 of HH00700: buy 1 is the latest price
        MarketPriceListWidget panel = screen.findViewById(R.id.mplw);
        assertTrue(Stand.until(() -> "386.20".equals(panel.getmBuyPriceTv().getText().toString()), 10000));
        // 12124: 250 shares held, lots of 100
        assertTrue(Stand.until(() -> "可卖200股".equals(text(screen, R.id.tv_ava_num)), 10000));

        // Worked numbers: 250 shares are held in lots of 100, so 200 are sellable. Selling 100
        // should leave 100.
        submit(screen, "386.20", "100");
        assertTrue(Stand.until(() -> "委托请求提交成功。合同号为：H300001".equals(TradeStand.shownMessage(screen)), 10000));

        // Entering the code again makes the form fetch the available quantity anew after the
        // order.
        enter(screen, "00700");
        assertTrue(Stand.until(() -> "可卖100股".equals(text(screen, R.id.tv_ava_num)), 10000));
    }

    @Test
    public void oddLotIsASellOnlyOrderTypeForTheSharesShortOfALot() throws Exception {
        TradeCommonStock2 buy = open(0);
        // The buy side offers two order types and the sell side adds 零股限价 as a third, which is
        // position 2 for chooseOrderType below.
        assertEquals(Arrays.asList("竞价限价", "增强限价"), ((DropDownEditTextView) buy.findViewById(R.id.sp_ggt_wtsf)).getDataList());

        TradeCommonStock2 sell = open(1);
        assertEquals(Arrays.asList("竞价限价", "增强限价", "零股限价"), ((DropDownEditTextView) sell.findViewById(R.id.sp_ggt_wtsf)).getDataList());
        ((EditText) sell.findViewById(R.id.et_price)).setText("386.20");
        chooseOrderType(sell, 2);
        // Under the odd-lot type only the part short of a lot is sellable: 250 mod 100 = 50.
        assertTrue(Stand.until(() -> "可卖50股".equals(text(sell, R.id.tv_ava_num)), 10000));

        submit(sell, "386.20", "100");
        // A 100-share odd-lot sell is refused, since it is more than the 50 shares short of a lot.
        assertTrue(Stand.until(() -> "零股卖出数量须为持有的不足一手部分".equals(TradeStand.shownMessage(sell)), 10000));
    }

    @Test
    public void priceStepsFollowTheTickTableAndABoundaryStepsWithTheBandItMovesInto() throws Exception {
        TradeCommonStock2 screen = open(1);
        EditText price = screen.findViewById(R.id.et_price);
        // Stepping depends on the price rules, so the test waits until GgtTradeMenu.shPriceRules
        // has been filled.
        assertTrue(Stand.until(() -> GgtTradeMenu.shPriceRules != null, 10000));

        // 386.20 steps up by 0.20 to 386.40.
        price.setText("386.20");
        screen.findViewById(R.id.img_price_up).performClick();
        assertEquals("386.40", price.getText().toString());

        // At the 200.00 boundary, up moves by 0.20 to 200.20 and down by 0.10 to 199.90. Each step
        // uses the size of the band the price moves into.
        price.setText("200.00");
        screen.findViewById(R.id.img_price_up).performClick();
        assertEquals("200.20", price.getText().toString());
        price.setText("200.00");
        screen.findViewById(R.id.img_price_down).performClick();
        assertEquals("199.90", price.getText().toString());
    }

    @Test
    public void customerWithoutAConnectAccountCannotOrder() throws Exception {
        // Replaces the session with customer 10002, whose login carries no connect account.
        stand.stop();
        stand = new TradeStand();
        stand.login("10002", "222222");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock2.class);
        intent.putExtra("type", 0);
        intent.putExtra("sh_sz_type", 0);
        TradeCommonStock2 screen = Robolectric.buildActivity(TradeCommonStock2.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // this build reads the login's accounts (only broker 8659 asks 11154 and offers GhGgtAuthorityActivity)
        assertEquals(null, GgtTradeMenu.accounts17);
        ((EditText) screen.findViewById(R.id.ggt_et_code)).setText("00700");
        ((EditText) screen.findViewById(R.id.et_price)).setText("386.20");
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        // The order is refused at once with a toast, not by a server reply, so no polling is
        // needed.
        screen.findViewById(R.id.btn_entrust).performClick();
        assertEquals("没有股东账号，无法完成委托。", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
