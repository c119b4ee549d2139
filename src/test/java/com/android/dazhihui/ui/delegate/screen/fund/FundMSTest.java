/*
 * Tests for the on-exchange split (mark 70) and merge (mark 71) form of a structured fund. Before
 * each test a QuoteServer is started, DispatchStand is pointed at its port, and then a TradeStand
 * is started with customer 10001 logged in. open hosts a fragment in a bare DelegateBaseActivity.
 * order types the code, waits for the available shares, enters an amount and confirms. The split
 * test changes holdings that its second half then reads through a merge form.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.quote.QuoteServer;

/** On-exchange split (70) and merge (71) of a structured fund: 11102, 11110, 11116 against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FundMSTest {
    private TradeStand stand;
    /**
     * Started first and stopped last, around the TradeStand's lifetime.
     */
    private QuoteServer quote;

    @Before
    public void start() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        // Uses the port the server actually bound, read back from it.
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        stand.stop();
        quote.stop();
    }

    /** The page as the fund menus make their split/merge tab: argument "mark" 70 or 71. */
    static DelegateBaseActivity open(android.support.v4.app.Fragment page, String key, int mark) {
        // setup() brings the host to resumed. commitNow adds the fragment synchronously, so its
        // view exists when open returns.
        DelegateBaseActivity host = Robolectric.buildActivity(DelegateBaseActivity.class).setup().get();
        Bundle arg = new Bundle();
        // Every caller passes "mark" as the key; 70 gives the 拆分 button and 71 gives 合并.
        arg.putInt(key, mark);
        page.setArguments(arg);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    /** Types the code, waits for the available shares, enters the amount and confirms the order. */
    private static void order(DelegateBaseActivity host, FundMS page, String available, String amount) throws Exception {
        ((TradeStockFuzzyQueryView) page.getView().findViewById(R.id.if_tx2)).getmEtCode().setText("161812");
        TextView shares = page.getView().findViewById(R.id.tv_canBuyBack);
        // The available count is the signal that the fund lookup finished; only then is the amount
        // entered.
        assertTrue(Stand.until(() -> available.equals(shares.getText().toString()), 10000));
        assertEquals("银华深证100", ((TradeStockFuzzyQueryView) page.getView().findViewById(R.id.if_tx2)).getStockName());
        ((EditText) page.getView().findViewById(R.id.if_tx3)).setText(amount);
        page.getView().findViewById(R.id.if_btn).performClick();
        TradeStand.confirm(host);
    }

    @Test
    public void splitTurnsParentSharesIntoAAndB() throws Exception {
        FundMS page = new FundMS();
        DelegateBaseActivity host = open(page, "mark", 70);
        assertEquals("拆分", ((TextView) page.getView().findViewById(R.id.if_btn)).getText().toString());
        // Splits 10000 of the 30001 parent shares.
        order(host, page, "30001", "10000");
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(host)).startsWith("委托请求提交成功。合同号为：7"), 10000));

        // the split's A and B shares (1:1) are now there to merge: 1000 + 5000 A, 1500 + 5000 B
        FundMS merge = new FundMS();
        DelegateBaseActivity mergeHost = open(merge, "mark", 71);
        // After the split, A is 1000 + 5000 = 6000 and B is 1500 + 5000 = 6500. At 1:1 that allows
        // 2 × 6000 = 12000, so the even amount 12002 is refused for exceeding it.
        order(mergeHost, merge, "12000", "12002");
        assertTrue(Stand.until(() -> "可合并份额不足".equals(TradeStand.shownMessage(mergeHost)), 10000));
    }

    @Test
    public void mergeNeedsAMultipleOfTheRatio() throws Exception {
        FundMS page = new FundMS();
        DelegateBaseActivity host = open(page, "mark", 71);
        assertEquals("合并", ((TextView) page.getView().findViewById(R.id.if_btn)).getText().toString());
        // 1999 is within the 2000 available but odd, so the ratio-multiple rule refuses it.
        order(host, page, "2000", "1999");
        assertTrue(Stand.until(() -> "合并份额须为2的整数倍".equals(TradeStand.shownMessage(host)), 10000));
    }

    @Test
    public void codeAndAmountAreRequired() {
        FundMS page = new FundMS();
        open(page, "mark", 70);
        // Nothing is filled in; the toast is read right away with no waiting, and the text must
        // match exactly, including its two leading full-width spaces.
        page.getView().findViewById(R.id.if_btn).performClick();
        assertEquals("　　基金代码和拆分份额都必须填写。", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
