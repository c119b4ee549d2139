package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeEntrustMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.quote.QuoteServer;

/** The stock trade screen's five tabs, opened as the trade menu opens them (extra "type" 0-4). */
@RunWith(RobolectricTestRunner.class)
public class TradeCommonStockTest {
    private TradeStand stand;
    private QuoteServer quote;

    @Before
    public void start() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        stand.stop();
        quote.stop();
    }

    static TradeCommonStock open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class);
        intent.putExtra("type", type);
        TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static Fragment tab(TradeCommonStock screen, int type) {
        return screen.getSupportFragmentManager().findFragmentByTag("" + type);
    }

    @Test
    public void eachTypeOpensItsTab() throws Exception {
        assertTrue(tab(open(0), 0) instanceof TradeEntrustMain);
        assertTrue(tab(open(1), 1) instanceof TradeEntrustMain);
        assertTrue(tab(open(2), 2) instanceof TradeQueryFragment);
        assertTrue(tab(open(3), 3) instanceof CapitalHoldNewFragment);
        assertTrue(tab(open(4), 4) instanceof TradeQueryMenu);
    }
}
