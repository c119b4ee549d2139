/*
 * Robolectric tests that open the e-sign agreement list with the extras the checklist menu sends,
 * then check whether it starts the sign page on its own. Each test gets a freshly started
 * TradeStand and logs in as a customer (or not at all). Because the list arrives asynchronously,
 * each check waits on the ListView adapter through Stand.until before it reads the
 * started-activity queue. Tests 1 and 3 differ in the customer and in mark_action.
 */
package com.android.dazhihui.ui.delegate.screen.electronSign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The e-sign agreement list (12376) against the trade stand-in, opened as the checklist menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class ElectronSginMenuTest {
    /**
     * Created before each test and stopped after it, so one test's login never carries into the
     * next.
     */
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
    }

    @After
    public void stop() {
        stand.stop();
    }

    /**
     * Only mark_action varies between callers: 2 in the sign-page test, 1 in the others. setup()
     * drives create, start and resume, so the screen may already have sent its query when this
     * returns.
     */
    private static ElectronSginMenu open(int action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElectronSginMenu.class);
        intent.putExtra("mark_id", 12376);
        intent.putExtra("mark_name", "电子签名约定书");
        intent.putExtra("mark_action", action);
        return Robolectric.buildActivity(ElectronSginMenu.class, intent).setup().get();
    }

    @Test
    public void singleAgreementOpensItsSignPage() throws Exception {
        stand.login("10001", "111111");
        // No row is tapped in this test, so any started activity comes from the screen itself once
        // it sees a single agreement.
        ElectronSginMenu screen = open(2);
        ListView list = screen.findViewById(R.id.TradeMenu_ListView);
        // Waits up to 10000 ms for exactly one row; with more rows the screen would not pick one
        // by itself.
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        assertEquals("报价回购业务协议", list.getAdapter().getItem(0));
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(CashBaoElectronSign.class.getName(), next.getComponent().getClassName());
        assertEquals(12376, next.getIntExtra("id_Mark", 0));
        assertEquals("BJHG01", next.getStringExtra("id_protocol"));
        assertEquals("204001", next.getStringExtra("id_fundcode"));
        // action 2 keeps the list open
        assertEquals(false, screen.isFinishing());
    }

    @Test
    public void backFromTheSignPageStaysOnTheList() throws Exception {
        stand.login("10001", "111111");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElectronSginMenu.class)
                .putExtra("mark_id", 12376).putExtra("mark_name", "电子签名约定书").putExtra("mark_action", 2);
        // The controller is kept so the lifecycle can be driven by hand after the first load.
        org.robolectric.android.controller.ActivityController<ElectronSginMenu> controller = Robolectric.buildActivity(ElectronSginMenu.class, intent).setup();
        ElectronSginMenu screen = controller.get();
        ListView list = screen.findViewById(R.id.TradeMenu_ListView);
        assertTrue(Stand.until(() -> list.getAdapter() != null, 10000));
        assertEquals(CashBaoElectronSign.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // the sign page is left with back: the list is fetched again and stays in front
        Object first = list.getAdapter();
        // Mimics coming back from the sign page: pause, stop, restart and resume must trigger a
        // new query.
        controller.pause().stop().restart().resume();
        // A different adapter instance shows that the list was fetched again.
        assertTrue(Stand.until(() -> list.getAdapter() != first, 10000));
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void agreementTheCustomerMayNotSignOpensNoSignPage() throws Exception {
        stand.login("10002", "222222");
        ElectronSginMenu screen = open(1);
        ListView list = screen.findViewById(R.id.TradeMenu_ListView);
        assertTrue(Stand.until(() -> list.getAdapter() != null, 10000));
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void signedOutSendsNothing() {
        // No login is made here.
        ElectronSginMenu screen = open(1);
        // Running the posted tasks gives any load a chance to finish before the adapter is checked
        // for null.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(((ListView) screen.findViewById(R.id.TradeMenu_ListView)).getAdapter());
    }
}
