/*
 * Opens the option screens directly, with the Intents the options home gives them, and drives them
 * against the TradeStand of account 10001. Forms are filled through submit, which sets code and
 * amount, picks one of two modes and presses submit, and each reply is checked with says. Query
 * screens are read through rows, which waits for the hosted fragment's table to reach a row count.
 * StockOptionsColumns.needSecondVerify is static; the lock test clears it and stop sets it back to
 * true.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import static com.android.dazhihui.testing.TradeScreens.open;
import static com.android.dazhihui.testing.TradeScreens.says;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The option screens as the options home opens them, against the stand-in's option account (OptionDesk). */
@RunWith(RobolectricTestRunner.class)
public class StockOptionsScreensTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        StockOptionsColumns.needSecondVerify = true;
        stand.stop();
    }

    private static Intent query(int idMark, int markType) {
        // name_Mark is sent empty; the query screen is told apart by id_Mark and mark_type.
        return new Intent().putExtra("id_Mark", idMark).putExtra("name_Mark", "").putExtra("mark_type", markType);
    }

    private static TableLayoutGroup rows(Activity screen, int count) throws Exception {
        // Idling first lets the fragment in trade_fragment_content be attached so its view exists.
        ShadowLooper.idleMainLooper();
        TableLayoutGroup table = ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.trade_fragment_content).getView().findViewById(R.id.tableLayout);
        assertTrue(Stand.until(() -> table.getDataModel().size() == count, 10000));
        return table;
    }

    private static void shows(TextView view, String text) throws Exception {
        assertTrue(Stand.until(() -> view.getText().toString().contains(text), 10000));
    }

    private static void submit(StockOptionsForm form, String code, String amount, boolean second) {
        ((EditText) form.findViewById(R.id.code_et)).setText(code);
        ((EditText) form.findViewById(R.id.amount_et)).setText(amount);
        // On the positions screen mode_second is close and mode_first write, as the replies below
        // show; on the lock screen mode_first locks and mode_second unlocks.
        form.findViewById(second ? R.id.mode_second : R.id.mode_first).performClick();
        form.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void buyOpensAtTheContractsPriceAndSellsCloseOrWriteOnlyWhatIsHeldOrCovered() throws Exception {
        StockOptionsPosActivity buy = open(StockOptionsPosActivity.class, new Intent().putExtra("type", 0).putExtra("postype", 0));
        ((EditText) buy.findViewById(R.id.code_et)).setText("10002001");
        shows((TextView) buy.findViewById(R.id.info_tv), "50ETF购12月3000  最新价 0.1250  可用资金 49200.00");
        // Typing the code loads the contract, its latest price and the available cash, and the
        // price field takes that latest price, 0.1250.
        assertEquals("0.1250", ((EditText) buy.findViewById(R.id.price_et)).getText().toString());
        submit(buy, "10002001", "2", false);
        says(buy, "委托已成交，委托编号：Q1");

        StockOptionsPosActivity sell = open(StockOptionsPosActivity.class, new Intent().putExtra("type", 0).putExtra("postype", 1));
        ((EditText) sell.findViewById(R.id.price_et)).setText("0.1200");
        submit(sell, "10002001", "8", true);
        // Closing 8 is refused while closing 7 below is accepted, matching the 5 held plus the 2
        // just bought, so this test relies on the buy above running first.
        says(sell, "可平仓数量不足");
        // writing 2 calls needs 20000 shares of the underlying locked, 10000 are
        submit(sell, "10002001", "2", false);
        says(sell, "备兑证券锁定数量不足");
        submit(sell, "10002001", "7", true);
        says(sell, "委托已成交，委托编号：Q2");
    }

    @Test
    public void queriesListTheOptionAccountsOrdersDealsAndPositions() throws Exception {
        // The 12572 query with mark type 4097 returns one open order, on contract 10002002.
        TableLayoutGroup orders = rows(open(StockOptionsQuiryNew.class, query(12572, 4097)), 1);
        // the contract column comes first in option tables
        assertEquals("10002002", orders.getDataModel().get(0).values[0]);
        // The remaining queries check row counts: 0, 1 with 5 in column 3, 2 and 1.
        rows(open(StockOptionsQuiryNew.class, query(12576, 4097)), 0);
        assertEquals("5", rows(open(StockOptionsQuiryNew.class, query(12580, 4100)), 1).getDataModel().get(0).values[3]);
        rows(open(StockOptionsQuiryNew.class, query(12588, 4097)), 2);
        rows(open(StockOptionsQuiryNew.class, query(12590, 4097)), 1);
    }

    @Test
    public void openOrderIsCancelledFromItsRow() throws Exception {
        StockOptionsQuiryNew cancel = open(StockOptionsQuiryNew.class, query(12574, 4097));
        TableLayoutGroup table = rows(cancel, 1);
        ((ListView) table.getChildAt(2)).performItemClick(null, 0, 0);
        // The cancel waits on the confirmation dialog; once confirmed the reply names Q0001 and
        // the table empties.
        TradeStand.confirm(cancel);
        says(cancel, "撤单成功，委托编号：Q0001");
        rows(cancel, 0);
    }

    @Test
    public void lockingAsksThePasswordOnceThenLocksAndUnlocksTheUnderlying() throws Exception {
        Intent opened = new Intent().putExtra("category", "");
        StockOptionsSecondVerify verify = open(StockOptionsSecondVerify.class, opened);
        // The verify form takes the password in code_et and leaves the amount empty.
        submit(verify, "000000", "", false);
        says(verify, "交易密码错误");
        submit(verify, "111111", "", false);
        assertTrue(Stand.until(() -> verify.isFinishing(), 10000));
        // Passing the check clears the static needSecondVerify and starts the lock screen.
        assertFalse(StockOptionsColumns.needSecondVerify);
        Intent next = Shadows.shadowOf(verify).getNextStartedActivity();
        assertEquals(StockOptionsLockActivity.class.getName(), next.getComponent().getClassName());

        StockOptionsLockActivity lock = open(StockOptionsLockActivity.class, next);
        TextView info = lock.findViewById(R.id.info_tv);
        shows(info, "50ETF(510050)  可锁定 30000  已锁定 10000");
        submit(lock, "510050", "10000", false);
        says(lock, "锁定成功");
        // Locking 10000 moves it from lockable to locked: 30000 − 10000 = 20000 and 10000 + 10000
        // = 20000.
        shows(info, "可锁定 20000  已锁定 20000");
        submit(lock, "510050", "30000", true);
        // Unlocking 30000 is refused since only 20000 are locked.
        says(lock, "可解锁数量不足");
    }
}
