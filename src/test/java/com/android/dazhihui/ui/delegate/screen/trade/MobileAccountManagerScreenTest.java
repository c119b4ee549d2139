/*
 * A Robolectric test of MobileAccountManagerScreen that needs no TradeStand. It stores a bound
 * phone in TradeSettings and adds a self stock, then cancels the binding through the list row and
 * its confirm dialog. It checks that the static mobileAccount is cleared in memory and stays
 * cleared after the settings are closed and fetched again. It also checks that the self stock is
 * gone and that a new dialog is showing.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The bound phone's page: cancelling the binding forgets the phone and the self stocks. */
@RunWith(RobolectricTestRunner.class)
public class MobileAccountManagerScreenTest {

    @Test
    public void cancellingTheBindingClearsIt() {
        TradeSettings settings = TradeSettings.getInstance();
        // The phone is set on the static field, and save() with MOBILE_ACCOUNT stores it.
        TradeSettings.mobileAccount = new String[]{"13800000001", "123456"};
        settings.save(TradeSettings.MOBILE_ACCOUNT);
        SelfSelectedStockManager.getInstance().addSelfStock("SH600000", "浦发银行");

        MobileAccountManagerScreen screen = Robolectric.buildActivity(MobileAccountManagerScreen.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // The bound phone is shown in row 1 of the list, and that row is clicked.
        assertEquals("13800000001", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_mobile)).getText().toString());
        list.getAdapter().getView(1, null, list).performClick();
        // Idling runs the click's posted work so that the confirm dialog is the latest one.
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(TradeSettings.mobileAccount);
        // Closing and fetching the instance again makes the next check cover what a fresh instance
        // gives, not only the field as the screen left it.
        settings.close();
        TradeSettings.getInstance();
        assertNull(TradeSettings.mobileAccount);
        assertFalse(SelfSelectedStockManager.getInstance().containsSelfStock("SH600000"));
        Dialog done = ShadowDialog.getLatestDialog();
        // The latest dialog must be a different one from the confirm dialog, and it must be
        // showing.
        assertTrue(done != confirm && done.isShowing());
    }
}
