/*
 * Drives CashBaoMenu rows as account 10001 against TradeStand and follows each started intent into
 * its screen. click() taps a row and hands over to started(), which polls the activity's shadow
 * for the next started activity. submit() builds a CashBaoHandler or subclass from an intent,
 * waits for the product text, enters an amount, presses submit and returns the shown message
 * through message(). The tests rely on server state carried between steps: signing enables
 * trading, the kept-out amount limits what can go in, and the quick-withdrawal agreement must be
 * signed before its row opens a screen. click() and started() are package-visible and are also
 * used by CashBaoElecSignActivityTest.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

/** The cash bao menu's rows open their screens, which work against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CashBaoMenuTest {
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
     * Rows are addressed by position, so any change in the menu's order shifts the tests that use
     * it.
     */
    static Intent click(CashBaoMenu menu, int position) throws Exception {
        ListView list = menu.findViewById(R.id.FundMenu_ListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return started(menu);
    }

    /** The intent the screen starts next, once it does; null if none comes. */
    static Intent started(Activity from) throws Exception {
        // A one-element array, because the lambda can only assign into an effectively final
        // holder.
        Intent[] next = new Intent[1];
        // The poll's result is ignored; if nothing was started in time, next[0] stays null and
        // null is returned.
        Stand.until(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /**
     * Waits until any message is shown, then reads it again to return it.
     */
    private static String message(Activity screen) throws Exception {
        assertTrue(Stand.until(() -> TradeStand.shownMessage(screen) != null, 10000));
        return TradeStand.shownMessage(screen);
    }

    private static String submit(Intent intent, Class<? extends CashBaoHandler> type, String amount) throws Exception {
        CashBaoHandler screen = Robolectric.buildActivity(type, intent).setup().get();
        TextView product = screen.findViewById(R.id.cashbao_product);
        // Waits until the product field has text, so the screen has loaded before the amount is
        // entered.
        assertTrue(Stand.until(() -> product.getText().length() > 0, 10000));
        ((EditText) screen.findViewById(R.id.cashbao_amount)).setText(amount);
        screen.findViewById(R.id.cashbao_submit).performClick();
        return message(screen);
    }

    @Test
    public void rowsOpenTheirScreensAndTheCashBaoWorks() throws Exception {
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        Intent sign = click(menu, 1);
        assertEquals(CashBaoHandler.class.getName(), sign.getComponent().getClassName());
        assertEquals(12296, sign.getIntExtra("id_Mark", 0));
        Intent trade = click(menu, 4);
        assertEquals(12306, trade.getIntExtra("id_Mark", 0));
        // Trading before signing is refused.
        assertEquals("您尚未签约现金宝", submit(trade, CashBaoHandler.class, "1000"));
        // Signing takes no amount, so an empty one is entered.
        assertEquals("现金宝签约成功", submit(sign, CashBaoHandler.class, ""));
        // 100000 cash less 5000 frozen less 90000 kept out leaves 5000 to put in
        assertEquals(12308, click(menu, 3).getIntExtra("id_Mark", 0));
        assertEquals("资金保留额度已设为90000元", submit(click(menu, 3), CashBaoHandler.class, "90000"));
        // The trade intent is reused; each submit builds a new screen from it.
        assertEquals("可用资金不足，可用5000.00元", submit(trade, CashBaoHandler.class, "6000"));
        // 1000 fits in the 5000 left.
        assertEquals("参与成功，委托编号：X300001", submit(trade, CashBaoHandler.class, "1000"));

        Intent orders = click(menu, 7);
        assertEquals(CashBaoFragmentActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(12454, orders.getIntExtra("id_Mark", 0));
        CashBaoFragmentActivity query = Robolectric.buildActivity(CashBaoFragmentActivity.class, orders).setup().get();
        TableLayoutGroup table = query.findViewById(R.id.tableLayout);
        // One order: the 1000 just put in.
        assertTrue(Stand.until(() -> table.getDataModel().size() == 1, 10000));

        Intent cancel = click(menu, 12);
        assertEquals(12314, cancel.getIntExtra("id_Mark", 0));
        // The cancel row carries a second id under trade_trade as well as id_Mark.
        assertEquals(12316, cancel.getIntExtra("trade_trade", 0));
        assertEquals(CashBaoAppointment.class.getName(), click(menu, 10).getComponent().getClassName());
    }

    @Test
    public void aPurchaseIsSentAndThePlanListsTheCashToGoIn() throws Exception {
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        assertEquals("现金宝签约成功", submit(click(menu, 1), CashBaoHandler.class, ""));
        Intent purchase = click(menu, 25);
        assertEquals(22030, purchase.getIntExtra("id_Mark", 0));
        assertEquals("申购成功，委托编号：X300001", submit(purchase, CashBaoHandler.class, "3000"));
        // 100000 cash less 5000 frozen less the 3000 bought, none kept out
        CashBaoFragmentActivity plans = Robolectric.buildActivity(CashBaoFragmentActivity.class, click(menu, 21)).setup().get();
        TableLayoutGroup table = plans.findViewById(R.id.tableLayout);
        assertTrue(Stand.until(() -> table.getDataModel().size() == 1, 10000));
        // The row's values are compared as one joined string, so column order and the formatting
        // of 0.00 and 92000.00 both matter; 100000 − 5000 − 3000 = 92000.
        assertEquals("[970001, 现金宝货币A, 0.00, 92000.00, 正常]", Arrays.toString(table.getDataModel().get(0).values));
    }

    @Test
    public void quickWithdrawalAsksForItsAgreementFirst() throws Exception {
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        // Without the agreement the row starts nothing, so click() returns null once started()
        // gives up.
        assertEquals(null, click(menu, 13));
        assertEquals("您未签约月月红快取业务，请先进行协议签约，谢谢！", message(menu));
        // Confirming the prompt is what starts the agreement screen.
        TradeStand.confirm(menu);
        Intent agreement = started(menu);
        assertTrue(agreement != null);
        assertEquals("KSQK01", agreement.getStringExtra("id_protocol"));
        CashBaoElectronSign sign = Robolectric.buildActivity(CashBaoElectronSign.class, agreement).setup().get();
        assertEquals("《快速取款协议》", ((TextView) sign.findViewById(R.id.tv_sign_documents)).getText().toString());
        sign.findViewById(R.id.btn_sign).performClick();
        assertEquals("快速取款协议签署成功", message(sign));

        // Once the agreement is signed, the same row opens CashBaoQuickCash1.
        Intent quick = click(menu, 13);
        assertEquals(CashBaoQuickCash1.class.getName(), quick.getComponent().getClassName());
        assertEquals("现金宝签约成功", submit(click(menu, 1), CashBaoHandler.class, ""));
        // 20001 is one over the 20000 the server gives as available, and the refusal states that
        // amount.
        assertEquals("现金宝份额不足，可取20000.00元", submit(quick, CashBaoQuickCash1.class, "20001"));
    }
}
