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

    public TradeStand() throws Exception {
        smsFile = Files.createTempFile("trade-sms", ".txt");
        server = new TradeStubServer(TradeStubServer.defaultDataFile(), smsFile, 0);
        server.start();
        System.setProperty("trade.server", server.getAddress());
        // settings and login of an earlier test are not this test's
        TradeConnection.getInstance().close();
        TradeManager.setLoggedIn(false);
        TradeSettings.getInstance().close();
        TradeSettings.getInstance();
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
        server.stop();
    }
}
