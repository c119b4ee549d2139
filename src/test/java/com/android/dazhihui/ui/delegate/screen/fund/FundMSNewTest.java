/*
 * Tests for the newer structured-fund split/merge page, hosted through FundMSTest.open with mark
 * 70 for split and 71 for merge. Entering the fund code triggers the lookups. The test waits until
 * the ratio appears in scaleText, then reads the name, the available shares and the A/B preview.
 * The split test then submits and checks that the form resets.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The newer split/merge page: 11102, 12922 available shares, 18010 A/B preview, 12908 submit. */
@RunWith(RobolectricTestRunner.class)
public class FundMSNewTest {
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
     * Reads from the fragment's own view; the page must already be attached, which FundMSTest.open
     * ensures.
     */
    private static String text(FundMSNew page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void splitPreviewsTheSharesByTheRatioAndIsPlaced() throws Exception {
        FundMSNew page = new FundMSNew();
        DelegateBaseActivity host = FundMSTest.open(page, "mark", 70);
        ((EditText) page.getView().findViewById(R.id.if_tx2)).setText("161812");
        // The ratio shows up once the lookups are done, so it serves as the signal that the other
        // fields are filled.
        assertTrue(Stand.until(() -> "1:1".equals(text(page, R.id.scaleText)), 10000));
        assertEquals("银华深证100", text(page, R.id.tv_fundName));
        assertEquals("30001", text(page, R.id.tv_canBuyBack));
        assertEquals("150018 银华稳进", text(page, R.id.aFundCode) + " " + text(page, R.id.aFundName));
        assertEquals("150019 银华锐进", text(page, R.id.bFundCode) + " " + text(page, R.id.bFundName));
        // A gets its part rounded down, B the rest
        assertEquals("15000份", text(page, R.id.aNumText));
        // At 1:1, 30001 shares give A floor(30001 / 2) = 15000, and B takes the remaining 30001 -
        // 15000 = 15001.
        assertEquals("15001份", text(page, R.id.bNumText));

        ((EditText) page.getView().findViewById(R.id.if_tx3)).setText("20000");
        page.getView().findViewById(R.id.if_btn).performClick();
        TradeStand.confirm(host);
        assertTrue(Stand.until(() -> String.valueOf(TradeStand.shownMessage(host)).startsWith("委托请求提交成功。合同号为：7"), 10000));
        // After a successful submit the ratio goes back to "--", showing that the form was
        // cleared.
        assertEquals("--", text(page, R.id.scaleText));
    }

    @Test
    public void mergeShowsTheHeldAAndBShares() throws Exception {
        FundMSNew page = new FundMSNew();
        FundMSTest.open(page, "mark", 71);
        assertEquals("合并", text(page, R.id.if_btn));
        ((EditText) page.getView().findViewById(R.id.if_tx2)).setText("161812");
        assertTrue(Stand.until(() -> "1:1".equals(text(page, R.id.scaleText)), 10000));
        // The held A shares are 1000 and B 1500 at 1:1. The mergeable 2000 equals 2 × 1000, the
        // same relation FundMSTest expects after a split (2 × 6000 = 12000).
        assertEquals("2000", text(page, R.id.tv_canBuyBack));
        assertEquals("1000份", text(page, R.id.aNumText));
        assertEquals("1500份", text(page, R.id.bNumText));
    }
}
