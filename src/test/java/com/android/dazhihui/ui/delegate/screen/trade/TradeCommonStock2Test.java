/*
 * Checks the buy tab of TradeCommonStock2 when it is opened with type 0 and sh_sz_type 0 after a
 * TradeStand login. The tab fragment tagged "0" must be a TradeEntrustMain whose first child
 * fragment is GgtEntrustNew, and the account drop-down must show the connect account "沪港通
 * A100000001". The stand is created and logged in for the test and stopped after it.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.ggtnew.GgtEntrustNew;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeEntrustMain;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The Hong Kong connect trade screen, opened as a holding row of market 17 opens it. */
@RunWith(RobolectricTestRunner.class)
public class TradeCommonStock2Test {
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

    @Test
    public void buyTabShowsTheConnectOrderFormWithTheConnectAccount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock2.class);
        intent.putExtra("type", 0);
        intent.putExtra("sh_sz_type", 0);
        TradeCommonStock2 screen = Robolectric.buildActivity(TradeCommonStock2.class, intent).setup().get();
        // Fragment transactions posted during setup run only when the main looper is idled;
        // without this the tag lookup can return null.
        ShadowLooper.idleMainLooper();
        // Tabs are tagged with their type written as a string, so type 0 gives tag "0".
        Fragment buy = screen.getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(buy instanceof TradeEntrustMain);
        assertTrue(buy.getChildFragmentManager().getFragments().get(0) instanceof GgtEntrustNew);
        assertEquals("沪港通 A100000001", ((DropDownEditTextView) screen.findViewById(R.id.sp_account)).getCurrentItem());
    }
}
