/*
 * Walks from TransferMenuNew's fourth page to its 资金归集 row and uses the started intent to build
 * BankCapitalMerge for account 10002. open() returns once the amount field shows the expected
 * total, so the same helper checks 3000.00 before the merge and 0.00 after it. The first test
 * confirms the merge through the fragment dialog and waits for the success text. It then reopens
 * the screen to see the emptied sub account and follows 明细 to CapitalAccountDetail. The second
 * test repeats only the opening, under a German locale.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Fund merge (12092 fund accounts, 12100 merge) from the transfer screen's 更多 page against the trade stand-in; its 明细 opens the account cards. */
@RunWith(RobolectricTestRunner.class)
public class BankCapitalMergeTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        stand.login("10002", "222222");
    }

    @After
    public void stop() {
        stand.stop();
    }

    /** The transfer screen's 更多 page, its 资金归集 row. */
    private static Intent fromTransferMenu() {
        // Each call builds a fresh TransferMenuNew, so every BankCapitalMerge is built from a
        // newly started intent.
        TransferMenuNew transfer = Robolectric.buildActivity(TransferMenuNew.class).setup().get();
        ((android.support.v4.view.ViewPager) transfer.findViewById(R.id.transfer_content_page)).setCurrentItem(3);
        // Page 3 is 更多; idling lets the pager create that page so its list can be found.
        ShadowLooper.idleMainLooper();
        android.widget.ListView more = transfer.findViewById(R.id.lv);
        // Row 1 of the 更多 list is 资金归集.
        more.performItemClick(more.getAdapter().getView(1, null, more), 1, 1);
        return Shadows.shadowOf(transfer).getNextStartedActivity();
    }

    private static BankCapitalMerge open(String amount) throws Exception {
        BankCapitalMerge screen = Robolectric.buildActivity(BankCapitalMerge.class, fromTransferMenu()).setup().get();
        EditText total = screen.findViewById(R.id.et_valid_amount);
        // Compared as text, so the formatting matters as well as the amount.
        assertTrue(Stand.until(() -> amount.equals(total.getText().toString()), 10000));
        return screen;
    }

    @Test
    public void subAccountCashMergesIntoTheMainAccount() throws Exception {
        BankCapitalMerge screen = open("3000.00");
        assertEquals("880002(农业银行)", ((EditText) screen.findViewById(R.id.et_account)).getText().toString());
        screen.findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Looked up by fragment tag only after the looper has run the transaction that adds the
        // dialog.
        BaseDialog confirm = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        confirm.getDialog().findViewById(R.id.confirm).performClick();
        assertTrue(Stand.until(() -> "资金归集成功，归集金额3000.00元".equals(TradeStand.shownMessage(screen)), 10000));
        // the sub account is empty now
        open("0.00");

        screen.findViewById(R.id.btn_detail).performClick();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(CapitalAccountDetail.class.getName(), next.getComponent().getClassName());
        // Only the setup is exercised: building the detail screen from this intent must not throw.
        Robolectric.buildActivity(CapitalAccountDetail.class, next).setup();
    }

    /**
     * Under de-rDE, a locale-based number formatter would write 3000,00, so this passes only if
     * the total is still written with a decimal point.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void theTotalIsWorkedOutOnAPhoneWithADecimalComma() throws Exception {
        open("3000.00");
    }
}
