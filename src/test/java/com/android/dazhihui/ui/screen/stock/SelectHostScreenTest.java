/*
 * Robolectric tests of SelectHostScreen against two local QuoteServer instances and one loopback
 * port with no listener. The screen lists the three dispatched hosts and speed-tests each one, and
 * a tap on a row makes that host the market address. Setup starts both servers on ephemeral ports
 * and passes all three addresses to DispatchStand in that order, so row 0, 1 and 2 map to first,
 * second and dead. Teardown stops both servers.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.util.AppConfig;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.quote.QuoteServer;

@RunWith(RobolectricTestRunner.class)
public class SelectHostScreenTest {
    private QuoteServer first;
    private QuoteServer second;
    private String firstAddress;
    private String secondAddress;
    private String deadAddress;

    @Before
    public void dispatchThreeHosts() throws Exception {
        first = new QuoteServer(0, QuoteServer.defaultDataFile());
        second = new QuoteServer(0, QuoteServer.defaultDataFile());
        firstAddress = "127.0.0.1:" + first.getPort();
        secondAddress = "127.0.0.1:" + second.getPort();
        // Binding port 0 and closing the socket at the end of the try block yields a loopback port
        // with nothing listening, so the third row's speed test gets no answer.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadAddress = "127.0.0.1:" + closed.getLocalPort();
        }
        // The order of these arguments fixes the row order that the assertions rely on.
        DispatchStand.use(firstAddress, secondAddress, deadAddress);
    }

    @After
    public void stopStubs() {
        first.stop();
        second.stop();
    }

    /**
     * Reads the speed label of a laid-out list child; getChildAt indexes visible children, not
     * adapter positions.
     */
    private static String speed(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_speed)).getText().toString();
    }

    @Test
    public void hostsAreSpeedTestedAndTheChosenOneIsUsed() throws Exception {
        SelectHostScreen screen = Robolectric.buildActivity(SelectHostScreen.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(3, list.getCount());

        // The two live servers report a time ending in ms, and the port with no listener reports
        // 站点未响应; the wait covers the tests running off the main thread.
        assertTrue(Stand.until(() -> speed(list, 0).endsWith("ms") && speed(list, 1).endsWith("ms")
                && speed(list, 2).equals("站点未响应"), 10000));

        // Row 1 is the second server, so AppConfig's market address must become secondAddress and
        // that row's state image must show.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(Stand.until(() -> secondAddress.equals(AppConfig.getInstance().getMarketAddress())
                && list.getChildAt(1).findViewById(R.id.img_state).getVisibility() == View.VISIBLE, 10000));
        // Only the chosen row shows its state image; the first row stays GONE.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img_state).getVisibility());
    }

    @Test
    public void aRoundWhoseDialogWasLeftWithBackStillLetsTheNextOneRun() throws Exception {
        // create() alone already shows the progress dialog; it is dismissed with back before start
        // and resume, leaving that round unfinished.
        ActivityController<SelectHostScreen> controller = Robolectric.buildActivity(SelectHostScreen.class).create();
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.onBackPressed();
        SelectHostScreen screen = controller.start().resume().visible().get();
        ListView list = screen.findViewById(R.id.listView);
        assertTrue(Stand.until(() -> speed(list, 0).endsWith("ms") && speed(list, 1).endsWith("ms")
                && speed(list, 2).equals("站点未响应"), 10000));

        // A new round started by the test button must show the same dialog again, so a round left
        // with back does not block the next one.
        screen.findViewById(R.id.btn_test).performClick();
        assertTrue(progress.isShowing());
    }
}
