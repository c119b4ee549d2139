package com.android.dazhihui.request.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.network.TradeConnection;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.delegate.DelegateManager;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.query.AccountInfo;
import com.android.dazhihui.ui.delegate.screen.trade.contract.FundContract;
import com.android.dazhihui.ui.delegate.screen.trade.presenter.FundPresenter;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12154;
import com.android.dazhihui.ui.model.trade.Bean12764;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.trade.TradeStubServer;

/** DataRequest queries through the trade session, against the stand-in trade server. */
@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {
    /**
     * Started on port 0 so that a free port is taken; its address reaches the app through the
     * trade.server system property.
     */
    private TradeStubServer server;

    /** The screen side of the fund query, as MyFragment and TradeMenuGpNew implement it. */
    private static final class Screen implements FundContract.FundView {
        final List<Bean11104_12132> funds = new ArrayList<>();
        final List<String> dialogs = new ArrayList<>();
        /**
         * Counts every answer, fund info or market value, so that a wait can end on the first of
         * either.
         */
        int answers;

        @Override public void onFundInfo(Bean11104_12132 info, boolean all) { funds.add(info); answers++; }
        @Override public void onMarketValue(Bean12764 info) { answers++; }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void displayDialog(String message) { dialogs.add(message); }
        @Override public void showMsg(String message) { dialogs.add(message); }
        @Override public void showMsg(int resId) { }
    }

    @Before
    public void startServer() throws Exception {
        server = new TradeStubServer(TradeStubServer.defaultDataFile(), Files.createTempFile("sms", ".txt"), 0);
        server.start();
        System.setProperty("trade.server", server.getAddress());
        // the connection of an earlier test is not this test's
        TradeConnection.getInstance().close();
        // A one-element array lets the anonymous listener set a flag that the wait can read.
        final boolean[] done = {false};
        AccountInfo account = new AccountInfo();
        account.setAccount("10001");
        account.setPassword("111111");
        account.setAccountType("1");
        TradeManager.getInstance().login(new TradeManager.TradeListener() {
            @Override public void onLoginSuccess() { done[0] = true; }
            // A failed login leaves done false, so the wait runs out and the assertion fails the
            // setup.
            @Override public void onLoginFailed(TradeManager.TradeError error) { }
        }, account);
        assertTrue(Stand.until(() -> done[0], 10000));
    }

    @After
    public void stopServer() {
        TradeConnection.getInstance().close();
        // Resets the logged-in flag of the TradeManager in the delegate model package, a different
        // class from the one used to log in.
        com.android.dazhihui.ui.delegate.model.TradeManager.setLoggedIn(false);
        server.stop();
    }

    private static Screen queryFunds() throws InterruptedException {
        Screen screen = new Screen();
        FundPresenter presenter = new FundPresenter();
        presenter.setModel(screen);
        // The wait below ends on the first answer the presenter gives.
        presenter.queryFunds(true);
        assertTrue(Stand.until(() -> screen.answers > 0, 10000));
        return screen;
    }

    @Test
    public void fundQueryReturnsTheServersBalances() throws Exception {
        Screen screen = queryFunds();
        Bean11104_12132 bean = screen.funds.get(0);
        assertNotNull(bean);
        // 1028=0 asks for the CNY row only: cash 100000.00 less 5000.00 frozen
        assertEquals(1, bean.getCapitalList().size());
        assertEquals("1", bean.getCapitalList().get(0).getStr1415());
        assertEquals("95000.00", bean.getCapitalList().get(0).getStr1078());
    }

    @Test
    public void droppedSessionIsLoggedInAgainAndTheQueryResent() throws Exception {
        // The state leaves 5 once the dropped session is noticed; after the resent query it is 5
        // again, as it was after the login in setup.
        server.dropSessions();
        assertTrue(Stand.until(() -> DelegateManager.getInstance().getState() != 5, 5000));
        Screen screen = queryFunds();
        assertNotNull(screen.funds.get(0));
        assertEquals("95000.00", screen.funds.get(0).getCapitalList().get(0).getStr1078());
        assertEquals(5, DelegateManager.getInstance().getState());
    }

    @Test
    public void serverKeyOtherThanThePinnedOneIsRefused() throws Exception {
        // Closes the session from setup, so connect opens a fresh one that is checked against the
        // pinned key.
        TradeConnection.getInstance().close();
        // the pin names another key than the one the stand-in sends
        System.setProperty("trade.server.key", "9f86d081884c7d659a2feaa0c55ad015a3bf4f1b2b0b822cd15d6c15b0f00a08");
        try {
            String[] outcome = {null};
            // connect reports through one of two callbacks, ready or refused, and the array
            // records which one ran.
            TradeConnection.getInstance().connect(server.getAddress(), () -> outcome[0] = "ready", () -> outcome[0] = "refused");
            assertTrue(Stand.until(() -> outcome[0] != null, 10000));
            assertEquals("refused", outcome[0]);
            assertFalse(TradeConnection.getInstance().isOpen());
        } finally {
            // Cleared in finally, so connections in later tests are not checked against this pin.
            System.clearProperty("trade.server.key");
        }
    }

    @Test
    public void refusedFunctionShowsTheServersMessage() throws Exception {
        Screen screen = new Screen();
        // a function number the stand-in does not serve
        DataRequest.<Bean12154>newBuilder().setModel(screen).setResponseClass(Bean12154.class).setRequestId(12999)
                .setParsedListener(bean -> screen.answers++).build();
        assertTrue(Stand.until(() -> !screen.dialogs.isEmpty(), 10000));
        // The refusal text reaches the screen through displayDialog or showMsg, and the parsed
        // listener never runs.
        assertEquals("功能号 12999 暂不支持", screen.dialogs.get(0));
        assertEquals(0, screen.answers);
    }
}
