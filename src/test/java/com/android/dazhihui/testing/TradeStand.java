package com.android.dazhihui.testing;

import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.TradeConnection;
import com.android.dazhihui.ui.delegate.model.TradeManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import stubs.trade.TradeStubServer;

/** Test helper: the stand-in trade server as the app's trade server, and the SMS codes it sent. */
public final class TradeStand {
    public final TradeStubServer server;
    private final Path smsFile;

    /** The stand-in on its data file, with records (data-file lines) added after it. */
    public TradeStand(String... records) throws Exception {
        smsFile = Files.createTempFile("trade-sms", ".txt");
        Path data = TradeStubServer.defaultDataFile();
        if (records.length > 0) {
            data = Files.createTempFile("trade-data", ".txt");
            List<String> lines = new java.util.ArrayList<>(Files.readAllLines(TradeStubServer.defaultDataFile(), StandardCharsets.UTF_8));
            lines.addAll(java.util.Arrays.asList(records));
            Files.write(data, lines, StandardCharsets.UTF_8);
        }
        server = new TradeStubServer(data, smsFile, 0);
        server.start();
        System.setProperty("trade.server", server.getAddress());
        // settings and login of an earlier test are not this test's
        TradeConnection.getInstance().close();
        TradeManager.setLoggedIn(false);
        TradeSettings.getInstance().close();
        TradeSettings.getInstance();
        // the send-interval policy starts afresh for each test (the login fetches it again)
        java.lang.reflect.Field policy = com.android.dazhihui.ui.delegate.security.SecurityPolicy.class.getDeclaredField("instance");
        policy.setAccessible(true);
        policy.set(null, null);
    }

    /** The last SMS code the server sent to phone; null if none. */
    public String lastSmsCodeOrNull(String phone) {
        try {
            return lastSmsCode(phone);
        } catch (Exception e) {
            return null;
        }
    }

    private String lastSmsCode(String phone) throws Exception {
        String code = null;
        List<String> lines = Files.readAllLines(smsFile, StandardCharsets.UTF_8);
        for (String line : lines) {
            if (line.startsWith(phone + " ")) {
                code = line.substring(phone.length() + 1).trim();
            }
        }
        return code;
    }

    public void stop() {
        TradeConnection.getInstance().close();
        TradeManager.setLoggedIn(false);
        forgetLoggedInAccount();
        server.stop();
    }

    /** The session keeps the account of its last login (and the credit account its lookup named, the HK-connect accounts and
     *  tick tables read after it); the next test starts without one. */
    private static void forgetLoggedInAccount() {
        com.android.dazhihui.ui.delegate.query.TradeConstants.creditAccount = null;
        com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu.accounts17 = null;
        com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu.accounts21 = null;
        com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu.shPriceRules = null;
        com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu.szPriceRules = null;
        try {
            java.lang.reflect.Field f = com.android.dazhihui.ui.delegate.TradeManager.class.getDeclaredField("currentAccount");
            f.setAccessible(true);
            f.set(com.android.dazhihui.ui.delegate.TradeManager.getInstance(), null);
            com.android.dazhihui.ui.delegate.TradeManager.getInstance().getAccountList().clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the account in through the app's trade session (13002), as the login screen does. */
    public void login(String account, String password) throws Exception {
        if (!tryLogin(account, password)) {
            throw new AssertionError("login of " + account + " did not succeed");
        }
    }

    /** Tries the login as login does; whether the server took the password. */
    public boolean tryLogin(String account, String password) throws Exception {
        com.android.dazhihui.ui.delegate.model.TradeSession.resetLogin();
        final Boolean[] done = {null};
        com.android.dazhihui.ui.delegate.query.AccountInfo info = new com.android.dazhihui.ui.delegate.query.AccountInfo();
        info.setAccount(account);
        info.setPassword(password);
        info.setAccountType("1");
        com.android.dazhihui.ui.delegate.TradeManager.getInstance().login(
                new com.android.dazhihui.ui.delegate.TradeManager.TradeListener() {
                    @Override public void onLoginSuccess() { done[0] = true; }
                    @Override public void onLoginFailed(com.android.dazhihui.ui.delegate.TradeManager.TradeError error) { done[0] = false; }
                }, info);
        return Stand.until(() -> done[0] != null, 30000) && done[0];
    }

    /** The text of the notice the screen shows last (a BaseDialog); null when none. */
    public static String shownMessage(android.app.Activity screen) {
        android.app.Fragment f = screen.getFragmentManager().findFragmentByTag("");
        if (!(f instanceof com.android.dazhihui.ui.widget.BaseDialog) || ((com.android.dazhihui.ui.widget.BaseDialog) f).getDialog() == null) {
            return null;
        }
        android.widget.TextView content = ((com.android.dazhihui.ui.widget.BaseDialog) f).getDialog().findViewById(com.android.dazhihui.R.id.content);
        return content == null ? null : content.getText().toString();
    }

    /** Presses the confirm button of the notice the screen shows (the BaseDialog tagged ""). */
    public static void confirm(android.app.Activity screen) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((com.android.dazhihui.ui.widget.BaseDialog) screen.getFragmentManager().findFragmentByTag("")).getDialog()
                .findViewById(com.android.dazhihui.R.id.confirm).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
