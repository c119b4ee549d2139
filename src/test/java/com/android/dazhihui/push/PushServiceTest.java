package com.android.dazhihui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.TokenManager;
import com.android.dazhihui.network.ServerUrls;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.DataContent;
import com.android.dazhihui.ui.model.stock.ZhuBiDataVo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushServiceTest {
    /**
     * A new server for each test, started in networkUp and stopped in stop;
     * droppedSocketIsReopenedAtTheNextPing replaces it partway through.
     */
    private PushServer server;

    /** Collects what the push socket hands a subscription. */
    static class Collector extends PushService.DataRequest {
        final List<Object> results = new ArrayList<>();

        Collector(String code, int start, boolean subscribe, PushService.Period period, PushService.DataType type, int count) {
            super(code, start, subscribe, period, type, null, count);
        }

        /**
         * Replaces the delivery, so each result lands in results in the order it arrives.
         */
        @Override
        public void onCallBack(Object data) {
            results.add(data);
        }
    }

    private void startServer() throws Exception {
        String host = ServerUrls.PUSH_HOST;
        server = new PushServer(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)), PushServer.defaultDataFile());
        server.start();
    }

    @Before
    public void networkUp() throws Exception {
        // the socket may have been started by an earlier test's initApp
        PushService.getInstance().stop();
        // the system's sticky connectivity broadcast
        DzhApplication.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // An empty token by default; the token test sets its own before starting.
        TokenManager.getInstance().setToken("");
        startServer();
    }

    @After
    public void stop() {
        try {
            // Subscriptions are cleared before the socket stops, so the next test starts with
            // none; the server stops in finally even if either call throws.
            PushService.getInstance().clearRequests();
            PushService.getInstance().stop();
        } finally {
            server.stop();
        }
    }

    /**
     * The argument is milliseconds of main-looper time: idleFor runs whatever falls due within
     * that span.
     */
    private static void waitMinutes(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    private static List<DataContent> rows(Collector c, int i) {
        return (List<DataContent>) c.results.get(i);
    }

    @Test
    public void startConnectsAndSubscribedIndicatorArrives() throws Exception {
        Collector nineTurn = new Collector("SH600000", 0, true, PushService.Period.DAY, PushService.DataType.JiuZhuan, 16);
        PushService.getInstance().setJiuZhuanRequest(nineTurn);

        // initApp starts the push socket, and the request set just before is answered once it
        // connects.
        DzhApplication.getInstance().initApp();

        assertTrue(Stand.until(() -> !nineTurn.results.isEmpty(), 10000));
        List<DataContent> list = rows(nineTurn, 0);
        // 16 bars come back, the count the request asked for.
        assertEquals(16, list.size());
        assertEquals(20261120L, list.get(0).getShiJian());
        // closes rise against four bars before from 20261126 on (counts 1..8), then fall
        assertEquals(1.0, list.get(4).getJieGuo().get(0), 0);
        // From count 1 at index 4 the count rises by one per bar, so index 9 gives 6 and index 11
        // gives 8, the last before the fall.
        assertEquals(6.0, list.get(9).getJieGuo().get(0), 0);
        assertEquals(8.0, list.get(11).getJieGuo().get(0), 0);
        assertEquals(-1.0, list.get(12).getJieGuo().get(0), 0);
    }

    @Test
    public void oneOffRequestIsAnsweredByItsOwnQid() throws Exception {
        PushService.getInstance().start();
        Collector band = new Collector("SH000001", 1, false, PushService.Period.DAY, PushService.DataType.BoDuanWang, 0);
        // The request is set again on each poll until a result arrives, so it is not lost if it
        // was first set before the socket connected.
        assertTrue(Stand.until(() -> {
            if (band.results.isEmpty()) {
                PushService.getInstance().setBoDuanWangRequest(band);
            }
            return !band.results.isEmpty();
        }, 10000));
        List<DataContent> list = rows(band, 0);
        assertEquals(2, list.size());
        // 5-bar average of the first two closes, then of the first three
        assertEquals(3385.76, list.get(0).getJieGuo().get(0), 0.001);
        assertEquals(3391.423, list.get(1).getJieGuo().get(0), 0.001);
    }

    @Test
    public void bigOrderTicksArriveFromTheStartMinute() throws Exception {
        // Start 931 is the first minute asked for, and the first tick carries it in column 0.
        Collector ace = new Collector("SH600000", 931, true, null, PushService.DataType.ACE, 0);
        PushService.getInstance().setAceRequest(ace);
        PushService.getInstance().start();

        assertTrue(Stand.until(() -> !ace.results.isEmpty(), 10000));
        ZhuBiDataVo vo = ((List<ZhuBiDataVo>) ace.results.get(0)).get(0);
        assertEquals("SH600000", vo.mCode);
        assertEquals(2, vo.mData.length);
        assertEquals(931, vo.mData[0][0], 0);
        assertEquals(640000, vo.mData[0][1], 0);
        assertEquals(420000, vo.mData[1][2], 0);
    }

    @Test
    public void refusedTokenIsRetriedWithTheNewTokenAMinuteLater() throws Exception {
        TokenManager.getInstance().setToken("T-OLD");
        Collector nineTurn = new Collector("SH600000", 10, true, PushService.Period.DAY, PushService.DataType.JiuZhuan, 3);
        PushService.getInstance().setJiuZhuanRequest(nineTurn);
        PushService.getInstance().start();

        Stand.until(() -> false, 1500);
        assertTrue(nineTurn.results.isEmpty());

        // With the new token set, idling a minute of main-looper time lets the retry run, and
        // three rows come back as asked.
        TokenManager.getInstance().setToken("T-2026-7F3A");
        waitMinutes(60 * 1000);
        assertTrue(Stand.until(() -> !nineTurn.results.isEmpty(), 10000));
        assertEquals(3, rows(nineTurn, 0).size());
    }

    @Test
    public void lostSubscriptionsAreSentAgain() throws Exception {
        Collector ace = new Collector("SH000001", 930, true, null, PushService.DataType.ACE, 0);
        PushService.getInstance().setAceRequest(ace);
        PushService.getInstance().start();
        assertTrue(Stand.until(() -> ace.results.size() == 1, 10000));

        // a cancel the server does not know answers 104: every subscription is cancelled and sent again
        new Collector("SH000001", 0, false, PushService.Period.DAY, PushService.DataType.GC, 0).cancel();
        // A real half-second wait for the reply, then a second of main-looper time for the work it
        // schedules.
        Stand.until(() -> false, 500);
        waitMinutes(1000);
        assertTrue(Stand.until(() -> ace.results.size() == 2, 10000));
        // The resent subscription's result is the second one collected.
        ZhuBiDataVo vo = ((List<ZhuBiDataVo>) ace.results.get(1)).get(0);
        // an index reads entrust ratios and turnover
        assertEquals(152000000, vo.mData[0][3], 0);
    }

    @Test
    public void droppedSocketIsReopenedAtTheNextPing() throws Exception {
        Collector nineTurn = new Collector("SH600000", 0, true, PushService.Period.DAY, PushService.DataType.JiuZhuan, 2);
        PushService.getInstance().setJiuZhuanRequest(nineTurn);
        PushService.getInstance().start();
        assertTrue(Stand.until(() -> nineTurn.results.size() == 1, 10000));

        // The server is gone for half a second and a new one starts on the same port; idling a
        // minute runs the ping, which reopens the socket and brings the second result.
        server.stop();
        Stand.until(() -> false, 500);
        startServer();
        waitMinutes(60 * 1000);
        assertTrue(Stand.until(() -> nineTurn.results.size() == 2, 10000));
    }
}
