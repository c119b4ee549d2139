/*
 * Follows the cash bao menu's first row to CashBaoOneKeySignActivity and checks that its first
 * step shows type one unsigned. From that step it starts CashBaoElecSignActivity, which lists two
 * agreement links. Clicking the first link signs that agreement through TradeStand, and after
 * pausing the screen typeOneSignState must be 2. typeOneSigned and typeOneSignState are static, so
 * stop() clears typeOneSigned to keep one test's signing from carrying into the next.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** One-key signing (12796) lists the agreements of a sign type and signs one (12384) on the e-sign screen. */
@RunWith(RobolectricTestRunner.class)
public class CashBaoElecSignActivityTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        CashBaoElecSignActivity.typeOneSigned.clear();
        stand.stop();
    }

    @Test
    public void agreementsOfTypeOneAreSigned() throws Exception {
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        // CashBaoMenuTest.click waits for the started intent and returns it.
        Intent oneKey = CashBaoMenuTest.click(menu, 0);
        assertEquals(CashBaoOneKeySignActivity.class.getName(), oneKey.getComponent().getClassName());
        CashBaoOneKeySignActivity steps = Robolectric.buildActivity(CashBaoOneKeySignActivity.class, oneKey).setup().get();
        ListView list = steps.findViewById(R.id.FundMenu_ListView);
        assertEquals("1.协议签署一：未签署", list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent signing = CashBaoMenuTest.started(steps);
        // started() returns null if nothing was started within its wait.
        assertTrue(signing != null);

        // The controller is kept so the sign screen can be paused after signing.
        ActivityController<CashBaoElecSignActivity> controller = Robolectric.buildActivity(CashBaoElecSignActivity.class, signing).setup();
        LinearLayout links = controller.get().findViewById(R.id.ll_main);
        assertEquals(2, links.getChildCount());
        assertEquals("现金宝业务协议", ((TextView) links.getChildAt(0)).getText().toString());
        links.getChildAt(0).performClick();
        assertTrue(Stand.until(() -> "《现金宝业务协议》签署成功".equals(TradeStand.shownMessage(controller.get())), 10000));
        // The static state is asserted only after pause() has run on the sign screen.
        controller.pause();
        // one of the two clicked: partly signed
        assertEquals(2, CashBaoOneKeySignActivity.typeOneSignState);
    }
}
