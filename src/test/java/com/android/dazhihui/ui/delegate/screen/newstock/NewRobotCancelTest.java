/*
 * Hosts the NewRobotCancel fragment in a DelegateBaseActivity and waits for its list of robot IPO
 * orders to load. It then cancels the first order through the confirmation dialog and checks that
 * the row stays in the list with its status changed. Each test logs in a new TradeStand as 10001
 * and stops it afterwards.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;

/** Robot IPO orders of the last 30 days (18006) and cancelling one (18008) against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewRobotCancelTest {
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
     * Builds a new row view from the adapter, so the text follows the adapter's current data, then
     * joins the code and status with one space, as in "732001 待申购".
     */
    private static String status(ListView list, int row) {
        View item = list.getAdapter().getView(row, null, list);
        return ((TextView) item.findViewById(R.id.code)).getText() + " " + ((TextView) item.findViewById(R.id.status)).getText();
    }

    @Test
    public void waitingOrderIsCancelled() throws Exception {
        DelegateBaseActivity host = Robolectric.buildActivity(DelegateBaseActivity.class).setup().get();
        NewRobotCancel page = new NewRobotCancel();
        // commitNow attaches the fragment at once, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // shown as a tab page
        page.setUserVisibleHint(true);
        ListView list = page.getView().findViewById(R.id.listview);
        // the order placed 45 days ago is outside the 30 days
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        assertEquals("732001 待申购", status(list, 0));

        // Clicks the cancel button on a row view freshly built for position 0. The looper is then
        // idled so that the confirmation dialog gets attached.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is looked up under the empty tag in the platform fragment manager, not the
        // support one.
        BaseDialog confirm = (BaseDialog) host.getFragmentManager().findFragmentByTag("");
        confirm.getDialog().findViewById(R.id.confirm).performClick();
        // The count stays 2 because the cancelled order is still listed, now as 已撤销, rather than
        // removed.
        assertTrue(Stand.until(() -> list.getAdapter().getCount() == 2 && "732001 已撤销".equals(status(list, 0)), 10000));
    }
}
