package com.android.dazhihui.ui.model.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.quote.QuoteServer;

/** The 3003 self-stock union with the list the quote stand-in keeps for the bound phone. */
@RunWith(RobolectricTestRunner.class)
public class SelfStockSyncTest {
    private QuoteServer quote;

    @Before
    public void startQuote() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        TradeSettings.getInstance();
        TradeSettings.loginInfo = null;
    }

    @After
    public void stopQuote() {
        quote.stop();
    }

    @Test
    public void theServersStocksJoinTheLocalList() throws Exception {
        TradeSettings.mobileAccount = new String[]{"13800000001", "123456"};
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        manager.addSelfStock("SH601318", "中国平安");
        manager.autoSyncSelectedStks_3003_Union();
        assertTrue(Stand.until(() -> manager.exitSelfStock("SZ000001"), 10000));
        assertTrue(manager.exitSelfStock("SH600000"));
        assertTrue(manager.exitSelfStock("SH601318"));
        String name = null;
        for (SelfStock stock : com.android.dazhihui.data.cache.DatabaseManager.getInstance().getSelfStocks("0")) {
            if (stock.getCode().equals("SH600000")) {
                name = stock.getName();
            }
        }
        assertEquals("浦发银行", name);
    }

    @Test
    public void withoutABoundPhoneNothingIsSynced() throws Exception {
        TradeSettings.mobileAccount = null;
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        int before = com.android.dazhihui.data.cache.DatabaseManager.getInstance().getSelfStocks("0").size();
        manager.autoSyncSelectedStks_3003_Union();
        Stand.until(() -> false, 1500);
        assertEquals(before, com.android.dazhihui.data.cache.DatabaseManager.getInstance().getSelfStocks("0").size());
    }
}
