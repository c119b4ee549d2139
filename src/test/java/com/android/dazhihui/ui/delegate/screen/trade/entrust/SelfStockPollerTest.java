/*
 * Tests the order screen's self-stock polling and two of its list adapters. Before each test,
 * DispatchStand is pointed at a local QuoteServer. selfStocks() loads the shared
 * SelfSelectedStockManager, and a SelfStockPoller is run with a listener that counts onUpdate and
 * onStop calls. The quotes are written into the manager, which SelfStockAdapter then reads to
 * build its rows. The manager is a singleton, so stop() empties it after each test. The last test
 * binds an EntrustCcAdapter holding row directly, without polling.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.util.ColorUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

import stubs.quote.QuoteServer;

/** The order screen's self-stock tab: quotes polled (2955) from the quote stand-in and listed by SelfStockAdapter. */
@RunWith(RobolectricTestRunner.class)
public class SelfStockPollerTest {
    private QuoteServer quote;
    /**
     * Incremented by the listener on the main looper; pollOnce() waits for this counter to become
     * nonzero.
     */
    private int updates;
    private int stops;

    private final SelfStockPoller.Listener listener = new SelfStockPoller.Listener() {
        @Override public void onUpdate() { updates++; }
        @Override public void onStop() { stops++; }
    };

    @Before
    public void start() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
    }

    @After
    public void stop() {
        // The manager outlives the test, so it is emptied here to keep one test's stocks out of
        // the next.
        SelfSelectedStockManager.getInstance().clearLocalSelfStockVector();
        quote.stop();
    }

    private static void selfStocks(SelfStock... stocks) {
        Vector<SelfStock> v = new Vector<>();
        for (SelfStock s : stocks) {
            v.add(s);
        }
        // Replaces the manager's whole local list, so only the stocks passed here are polled.
        SelfSelectedStockManager.getInstance().setLocalSelfStockVector(v);
    }

    /** Polls until the first reply is taken in, then stops. */
    private void pollOnce() throws InterruptedException {
        SelfStockPoller poller = new SelfStockPoller(listener);
        poller.start();
        assertTrue(Stand.until(() -> {
            // The poller's callbacks are posted to the main looper, which Robolectric does not run
            // by itself. Each check idles it, or updates would never change.
            shadowOf(Looper.getMainLooper()).idle();
            return updates > 0;
        }, 10000));
        // Stopped right after the first update so no further polls run against a server that
        // stop() is about to close.
        poller.stop();
    }

    @Test
    public void quotesArriveAndTheListShowsThem() throws Exception {
        // the index (market type 0) is not polled nor listed
        selfStocks(new SelfStock("浦发银行", "SH600000", 1), new SelfStock("上证指数", "SH000001", 0));
        pollOnce();
        SelfStock s = SelfSelectedStockManager.getInstance().getSelfStock("SH600000");
        // The last price and the up value of SH600000 as the default data file gives them.
        assertEquals("10.21", s.getSelfLatestPrice());
        assertEquals("10.30", s.getUp());

        SelfStockAdapter adapter = new SelfStockAdapter(RuntimeEnvironment.getApplication());
        // One row only: the index added above is left out of the adapter as well as the poll.
        assertEquals(1, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        TextView price = (TextView) row.itemView.findViewById(R.id.tvCurPrice);
        assertEquals("10.21", price.getText().toString());
        // The current price is drawn in the rise colour for this quote.
        assertEquals(ColorUtil.COLOR_RISE, price.getCurrentTextColor());
        assertEquals("10.08", ((TextView) row.itemView.findViewById(R.id.tvLowest)).getText().toString());
    }

    @Test
    public void eachStockOfAReplyGetsItsOwnQuote() throws Exception {
        // the poller's field flag asks for the extended fields after each row's prices
        selfStocks(new SelfStock("浦发银行", "SH600000", 1), new SelfStock("平安银行", "SZ000001", 1));
        pollOnce();
        // SZ000001 is read after SH600000's row, including that row's extended fields, so it gets
        // its own 11.47 only when each row is read to its full length.
        assertEquals("11.47", SelfSelectedStockManager.getInstance().getSelfStock("SZ000001").getSelfLatestPrice());
    }

    @Test
    public void nothingToPollStopsThePoller() throws Exception {
        selfStocks(new SelfStock("上证指数", "SH000001", 0));
        // pollOnce() is not used here because no update ever comes; a single idle below is enough
        // for the stop to be reported.
        new SelfStockPoller(listener).start();
        shadowOf(Looper.getMainLooper()).idle();
        // With only an index to poll there is nothing to request, so onStop fires once and
        // onUpdate never does.
        assertEquals(1, stops);
        assertEquals(0, updates);
    }

    @Test
    public void holdingRowShowsItsColumnsInTheRowColour() {
        EntrustCcAdapter adapter = new EntrustCcAdapter(RuntimeEnvironment.getApplication());
        Vector<String[]> rows = new Vector<>();
        rows.add(new String[]{"浦发银行", "10500.00", "700.00", "7.14%", "1000", "1000", "9.80", "10.50"});
        Vector<Integer> colors = new Vector<>();
        colors.add(ColorUtil.COLOR_RISE);
        // Colours are matched to rows by index: one colour for the one row.
        adapter.setData(rows, colors);
        // An array, so the lambda can write the tapped position.
        int[] clicked = {-1};
        adapter.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        TextView profit = (TextView) row.itemView.findViewById(R.id.tv_3);
        // tv_3 shows the row's third value (index 2), in that row's colour.
        assertEquals("700.00", profit.getText().toString());
        assertEquals(ColorUtil.COLOR_RISE, profit.getCurrentTextColor());
        row.itemView.performClick();
        // The row click hands its adapter position, 0, to the listener.
        assertEquals(0, clicked[0]);
    }
}
