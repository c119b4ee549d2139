/*
 * Drives the self-stock sync dialog under Robolectric against a QuoteServer and checks the local
 * self-stock list after each choice. Before each test, the login info is set, the local list is
 * emptied and SH601318 is added, so the local side holds one stock while the cloud side holds
 * SH600000 and SZ000001. After each test, the list is emptied again, the login is cleared and the
 * server is stopped. open builds the dialog with counts 2 and 1. localIs compares the manager's
 * list in order, so every expected code list is written in the order the manager keeps.
 */
package com.android.dazhihui.ui.screen.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.quote.QuoteServer;

/** The self-stock sync choice against the quote stand-in's cloud list (3003/110, data/selfgroups.txt). */
@RunWith(RobolectricTestRunner.class)
public class SelfStockDialogTest {
    private QuoteServer quote;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, and DispatchStand points the app's requests at
        // it, so this must run before any dialog triggers a sync.
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        // the phone registration the cloud list needs; the cloud holds SH600000, SZ000001
        TradeSettings.loginInfo = new String[]{"13800000001", "123456"};
        // Clearing first keeps stocks left by other tests out, so the local side holds exactly one
        // stock when a test begins.
        clearLocal();
        SelfSelectedStockManager.getInstance().addSelfStock("SH601318", "中国平安");
    }

    @After
    public void stop() {
        clearLocal();
        // loginInfo is static, so it is reset here to keep the registration from carrying into
        // later tests.
        TradeSettings.loginInfo = null;
        quote.stop();
    }

    private static void clearLocal() {
        // The loop walks a copy, so removing codes from the manager cannot disturb the iteration.
        for (String code : new Vector<>(SelfSelectedStockManager.getInstance().getSelfStockCodeVector())) {
            SelfSelectedStockManager.getInstance().removeSelfStock(code);
        }
    }

    private static SelfStockDialog open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfStockDialog.class);
        // These extras become the two count labels, which the first test reads back as "2" and
        // "1".
        intent.putExtra("cloud_num", 2);
        intent.putExtra("local_num", 1);
        return Robolectric.buildActivity(SelfStockDialog.class, intent).setup().get();
    }

    private static boolean localIs(String... codes) {
        List<String> local = SelfSelectedStockManager.getInstance().getSelfStockCodeVector();
        // List.equals matches element by element in order, so the right codes in a different order
        // fail the check.
        return local.equals(Arrays.asList(codes));
    }

    @Test
    public void mergeKeepsTheCloudListAndAddsTheLocalStocks() throws Exception {
        SelfStockDialog dialog = open();
        assertEquals("2", ((TextView) dialog.findViewById(R.id.dialog_cloud_str)).getText().toString());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.dialog_local_str)).getText().toString());
        View merge = dialog.findViewById(R.id.dialog_sync_stock_merge_layout);
        // The merge option is hidden until auto_select_btn is clicked.
        assertFalse(merge.isShown());
        dialog.findViewById(R.id.auto_select_btn).performClick();
        assertTrue(merge.isShown());
        merge.performClick();
        dialog.findViewById(R.id.sync_self_confirm).performClick();
        assertTrue(dialog.isFinishing());
        // The sync completes asynchronously, so the check is polled for up to 10 s. The merged
        // list has the cloud's two codes first and the local SH601318 after them.
        assertTrue(Stand.until(() -> localIs("SH600000", "SZ000001", "SH601318"), 10000));
        // the name known locally stays
        assertEquals("中国平安", SelfSelectedStockManager.getInstance().getSelfStock("SH601318").getName());
    }

    @Test
    public void confirmWithoutAChoiceTakesTheCloudList() throws Exception {
        SelfStockDialog dialog = open();
        // back does not close the choice
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After the back key is handled, the dialog must still not be finishing.
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.sync_self_confirm).performClick();
        // With no option picked, confirm replaces the local list with the cloud's, so SH601318 is
        // dropped.
        assertTrue(Stand.until(() -> localIs("SH600000", "SZ000001"), 10000));
    }

    @Test
    public void uploadPutsTheLocalListInTheCloud() throws Exception {
        SelfStockDialog dialog = open();
        dialog.findViewById(R.id.auto_select_btn).performClick();
        dialog.findViewById(R.id.dialog_sync_stock_local_layout).performClick();
        dialog.findViewById(R.id.sync_self_confirm).performClick();
        // a download now brings back the uploaded list
        SelfSelectedStockManager.getInstance().removeSelfStock("SH601318");
        SelfSelectedStockManager.getInstance().requestDownloadSelfStock();
        assertTrue(Stand.until(() -> localIs("SH601318"), 10000));
    }
}
