package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.http.StubHttpServer;

/**
 * The margin home's 担保品划转 (the ordinary account's check, then the collateral transfer), 归还融券利息 and
 * 专项融资融券 rows with the credit account logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginCreditServicesTest {
    private StubHttpServer http;
    private TradeStand stand;
    private MarginMenuMainFragmentNew home;

    @Before
    public void start() throws Exception {
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        stand = new TradeStand();
        // the check is kept for the app's run: each test starts unchecked
        MarColVerify.verified = false;
        home = MarginMenuMainFragmentNewTest.openCreditHome(stand);
    }

    @After
    public void stop() {
        stand.stop();
        http.stop();
    }

    /** The screen the home's row label opens. */
    private <T extends Activity> T row(Class<T> screen, String label) {
        return TradeScreens.open(screen, TradeScreens.tapSectionRow((MainScreen) home.getActivity(), home.getView(), label));
    }

    /** Fills the form's code (when given) and amount fields and presses 确定. */
    private static void fill(Activity form, String code, String amount) {
        if (code != null) {
            ((EditText) form.findViewById(R.id.code_et)).setText(code);
        }
        ((EditText) form.findViewById(R.id.amount_et)).setText(amount);
        form.findViewById(R.id.submit_btn).performClick();
    }

    /** Waits for the form's information line to read text. */
    private static void shows(Activity form, String text) throws Exception {
        TextView info = form.findViewById(R.id.info_tv);
        Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return text.equals(info.getText().toString());
        }, 10000);
        assertEquals(text, info.getText().toString());
    }

    /** 担保品划转 with the ordinary account checked: the transfer form, at the stock 600000. */
    private MarginColScreen transferForm() throws Exception {
        MarColVerify verify = row(MarColVerify.class, "担保品划转");
        fill(verify, "10001", "111111");
        MarginColScreen form = TradeScreens.open(MarginColScreen.class, TradeScreens.nextStarted(verify));
        ((EditText) form.findViewById(R.id.code_et)).setText("600000");
        shows(form, "浦发银行  普通账户可划转 1000股  信用账户可划转 2000股");
        return form;
    }

    @Test
    public void collateralTransferMovesBothHoldings() throws Exception {
        MarginColScreen form = transferForm();
        fill(form, null, "400");
        TradeStand.confirm(form);
        TradeScreens.says(form, "划转成功，划转数量400");
        TradeStand.confirm(form);
        shows(form, "浦发银行  普通账户可划转 600股  信用账户可划转 2400股");
        // and back to the ordinary account
        form.findViewById(R.id.mode_second).performClick();
        fill(form, null, "100");
        TradeStand.confirm(form);
        TradeScreens.says(form, "划转成功，划转数量100");
        TradeStand.confirm(form);
        shows(form, "浦发银行  普通账户可划转 700股  信用账户可划转 2300股");
        // checked once: the row opens the transfer at once
        assertEquals(MarginColScreen.class.getName(), TradeScreens.tapSectionRow((MainScreen) home.getActivity(), home.getView(), "担保品划转")
                .getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndMoreThanHeldAreRefused() throws Exception {
        MarColVerify verify = row(MarColVerify.class, "担保品划转");
        fill(verify, "10001", "000000");
        TradeScreens.says(verify, "交易密码错误，请重新输入");
        assertNull(shadowOf(verify).getNextStartedActivity());
        TradeStand.confirm(verify);
        MarginColScreen form = transferForm();
        fill(form, null, "1200");
        TradeStand.confirm(form);
        TradeScreens.says(form, "划转数量超过可划转数量1000");
        TradeStand.confirm(form);
        ((EditText) form.findViewById(R.id.code_et)).setText("600000");
        shows(form, "浦发银行  普通账户可划转 1000股  信用账户可划转 2000股");
    }

    @Test
    public void interestPaymentLowersTheInterestOwedAndTheCreditCashAsALineOfItsName() throws Exception {
        PayMarginInterest pay = row(PayMarginInterest.class, "归还融券利息");
        // HT0003 14100 x 8.30 % x 100 days / 360 and the settled HT0004 4700 x 8.30 % x 3 days / 360
        shows(pay, "可用资金 80000.00  应付融券利息 328.33");
        fill(pay, null, "100");
        TradeScreens.says(pay, "还息成功，归还金额100.00");
        TradeStand.confirm(pay);
        shows(pay, "可用资金 79900.00  应付融券利息 228.33");
        // 资金流水 (12148): the sell of three days ago, then the payment under its own name
        MarginQueryActivity flow = MarginCommonScreen2Test.grid(home, 7, MarginQueryActivity.class);
        MarginCommonQueryMenuTest.rows(flow, 2);
        assertEquals("归还融券利息 -100.00", MarginCommonQueryMenuTest.query(flow).getRowData(1).get("1026") + " "
                + MarginCommonQueryMenuTest.query(flow).getRowData(1).get("1050"));
    }

    @Test
    public void specialListShowsTheSpecialContractsAlone() throws Exception {
        MarginSpecialMenu menu = row(MarginSpecialMenu.class, "专项融资融券");
        assertTrue(TradeScreens.tapRow((ListView) menu.findViewById(R.id.FundMenu_ListView), R.id.child_tv, "专项融资合约"));
        MarginQueryActivity list = TradeScreens.open(MarginQueryActivity.class, TradeScreens.started(menu, MarginQueryActivity.class));
        // of the open financing contracts HT0001 and HT0002, the special HT0002
        MarginCommonQueryMenuTest.rows(list, 1);
        assertEquals("HT0002", MarginCommonQueryMenuTest.query(list).getRowData(0).get("1911"));
    }
}
