package com.android.dazhihui.ui.delegate;

import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.query.AccountInfo;

/**
 * The trade login session: logs an account in on the trade connection and keeps it for re-login.
 * Login is function 13002 {1016 account, 9031 password, 1205 account type}; its rows are the
 * shareholder accounts {1021 market, 1019 account, 1415 main flag}. A refused login shows the
 * server's message.
 */
public class TradeManager {
    public static final String LOGIN_FUNCTION = "13002";

    private static TradeManager instance;
    private AccountInfo currentAccount;

    public interface TradeListener {
        void onLoginSuccess();

        void onLoginFailed(TradeError error);
    }

    public enum TradeError {
        ERROR
    }

    public static synchronized TradeManager getInstance() {
        if (instance == null) {
            instance = new TradeManager();
        }
        return instance;
    }

    /** The account of the last successful login; null before one. */
    public AccountInfo getCurrentAccount() {
        return currentAccount;
    }

    public void login(final TradeListener listener, final AccountInfo account) {
        TradeResult result = new TradeResult(LOGIN_FUNCTION).put("1016", account.getAccount())
                .put("9031", account.getPassword()).put("1205", account.getAccountType());
        TradeRequest2 request = new TradeRequest2(new TradePacket[]{new TradePacket(result.toBytes())});
        request.setResponseListener(new ResponseListener() {
            @Override
            public void handleResponse(Request request, Response response) {
                TradeResult reply = TradeResult.parse(((PacketResponse2) response).getPacket().getPayload());
                if (!reply.isSuccess()) {
                    fail(listener, reply.getMessage());
                    return;
                }
                String[][] accounts = new String[reply.getRowCount()][];
                for (int i = 0; i < accounts.length; i++) {
                    accounts[i] = new String[]{reply.getString(i, "1021"), reply.getString(i, "1019"), reply.getString(i, "1415")};
                }
                com.android.dazhihui.ui.delegate.model.TradeManager.accounts = accounts;
                com.android.dazhihui.ui.delegate.model.TradeManager.setLoggedIn(true);
                currentAccount = account;
                DelegateManager.getInstance().onLoggedIn();
                listener.onLoginSuccess();
            }

            @Override
            public void netException(Request request, Exception ex) {
                fail(listener, "网络连接异常，请稍后重试");
            }

            @Override
            public void handleTimeout(Request request) {
                fail(listener, "网络连接超时，请稍后重试");
            }
        });
        NetworkManager.getInstance().sendRequest(request);
    }

    private static void fail(TradeListener listener, String message) {
        Toast.makeText(DzhApplication.getInstance(), message, Toast.LENGTH_LONG).show();
        listener.onLoginFailed(TradeError.ERROR);
    }
}
