package com.android.dazhihui.ui.delegate;

import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.TradeConnection;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.util.AppConfig;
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
 * Login is function 13002 {1016 account, 9031 password, 1205 account type, 1115 broker,
 * 2002 bound phone, 3904 device, 1030 extra code}; the reply has 1016 customer no., 9032 fund
 * account and rows of shareholder accounts {1021 market, 1019 account, 1415 main flag}.
 * A refused login shows the server's message.
 */
public class TradeManager {
    public static final String LOGIN_FUNCTION = "13002";

    private static TradeManager instance;
    private AccountInfo currentAccount;
    /** The accounts logged in since the start (one per account and mode), for a silent re-login. */
    private final java.util.ArrayList<AccountInfo> accountList = new java.util.ArrayList<AccountInfo>();
    /** Also told of the next login's outcome; null for none. */
    private TradeListener resultCallback;
    /** The last login was with another account than the one before it. */
    public static boolean accountChanged;

    public interface TradeListener {
        void onLoginSuccess();

        void onLoginFailed(TradeError error);
    }

    public enum TradeError {
        ERROR
    }

    /** Outcome of a step before login (opening the trade session). */
    public interface TradeCallback {
        void onSuccess();

        void onFailure();

        /** The user gave the step up. */
        default void onCancel() {
        }
    }

    public static synchronized TradeManager getInstance() {
        if (instance == null) {
            instance = new TradeManager();
        }
        return instance;
    }

    public java.util.ArrayList<AccountInfo> getAccountList() {
        return accountList;
    }

    public void setResultCallback(TradeListener callback) {
        resultCallback = callback;
    }

    /** The account of the last successful login; null before one. */
    public AccountInfo getCurrentAccount() {
        return currentAccount;
    }

    public void login(final TradeListener listener, final AccountInfo account) {
        TradeResult result = new TradeResult(LOGIN_FUNCTION).put("1016", account.getAccount())
                .put("9031", account.getPassword()).put("1205", account.getAccountType())
                .put("1115", account.getBrokerId()).put("2002", account.getMobile())
                .put("3904", account.getDeviceId()).put("1030", account.getExtraCode());
        result.put("1209", account.getEntrustMode()); // the entrust mode logged in for (a field chosen, no code names one)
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
                org.json.JSONArray funds = new org.json.JSONArray();
                for (int i = 0; i < accounts.length; i++) {
                    accounts[i] = new String[]{reply.getString(i, "1021"), reply.getString(i, "1019"), reply.getString(i, "1415")};
                    try {
                        funds.put(new org.json.JSONObject().put("market", accounts[i][0]).put("account", accounts[i][1]));
                    } catch (org.json.JSONException e) {
                        com.android.dazhihui.util.Functions.printException(e);
                    }
                }
                com.android.dazhihui.ui.delegate.model.TradeManager.accounts = accounts;
                TradeSession.accountMode = account.getEntrustMode();
                com.android.dazhihui.ui.delegate.model.TradeManager.accountType = TradeSession.accountMode;
                TradeSession.fundsJson = funds.toString();
                TradeConstants.custId = reply.get("1016");
                TradeConstants.fundId = reply.get("9032");
                TradeConstants.userName = com.android.dazhihui.util.Functions.toSafeString(reply.get("1208"));
                TradeConstants.branchNo = reply.get("1003");
                remember(account);
                com.android.dazhihui.ui.delegate.model.TradeManager.setLoggedIn(true);
                accountChanged = currentAccount != null && !currentAccount.getAccount().equals(account.getAccount());
                currentAccount = account;
                for (int i = accountList.size() - 1; i >= 0; i--) {
                    if (accountList.get(i).getAccount().equals(account.getAccount()) && accountList.get(i).getEntrustMode() == account.getEntrustMode()) {
                        accountList.remove(i);
                    }
                }
                accountList.add(account);
                DelegateManager.getInstance().onLoggedIn();
                if (com.android.dazhihui.util.AppConfig.isSecurityMonitorEnabled()) {
                    com.android.dazhihui.ui.delegate.security.SecurityPolicy.getInstance().init();
                }
                listener.onLoginSuccess();
                TradeListener callback = resultCallback;
                resultCallback = null;
                if (callback != null) {
                    callback.onLoginSuccess();
                }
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

    /**
     * Keeps the account (not the password) in TradeSettings.savedAccounts, latest first, one per account
     * and entrust mode (the accounts the trade menu's account strip switches between):
     * {mode, account type, account, broker id, customer no., broker name, customer name}.
     */
    private static void remember(AccountInfo account) {
        TradeSettings settings = TradeSettings.getInstance();
        String mode = String.valueOf(account.getEntrustMode());
        java.util.List<String[]> saved = new java.util.ArrayList<String[]>();
        saved.add(new String[]{mode, account.getAccountType(), account.getAccount(), account.getBrokerId(),
                TradeConstants.custId, account.getBrokerName(), TradeConstants.userName});
        if (TradeSettings.savedAccounts != null) {
            for (String[] row : TradeSettings.savedAccounts) {
                if (!mode.equals(row[0]) || !account.getAccount().equals(row[2])) {
                    saved.add(row);
                }
            }
        }
        TradeSettings.savedAccounts = saved.toArray(new String[0][]);
        settings.save(TradeSettings.ACCOUNTS);
    }

    /**
     * Makes sure the trade session is open before the login screen asks for the account
     * (opens it in the background); force opens a new one even if one is open.
     */
    public void checkFundLogin(final TradeCallback callback, boolean force) {
        if (force) {
            TradeConnection.getInstance().close();
        }
        TradeConnection.getInstance().connect(AppConfig.getDefaultServer(), new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }

    private static void fail(TradeListener listener, String message) {
        Toast.makeText(DzhApplication.getInstance(), message, Toast.LENGTH_LONG).show();
        listener.onLoginFailed(TradeError.ERROR);
        TradeListener callback = getInstance().resultCallback;
        getInstance().resultCallback = null;
        if (callback != null) {
            callback.onLoginFailed(TradeError.ERROR);
        }
    }

    /** Keeps the logged-in account's session: logs it in again when the trade connection was lost. */
    public void refresh() {
        if (com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn() && currentAccount != null && !TradeConnection.getInstance().isOpen()) {
            DelegateManager.getInstance().relogin();
        }
    }

    /** No account is the current one any more (the phone binding was cancelled). */
    void forgetAccount() {
        this.currentAccount = null;
        accountList.clear();
    }
}
