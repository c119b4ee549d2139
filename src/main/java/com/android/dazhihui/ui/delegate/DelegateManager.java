package com.android.dazhihui.ui.delegate;

import com.android.dazhihui.network.TradeConnection;

/**
 * Whether the trade login still holds (state 5: logged in on the connection that is open now)
 * and re-login after the connection was lost, after which the waiting request is sent again.
 */
public class DelegateManager {
    public static final int STATE_LOGGED_IN = 5;

    private static DelegateManager instance;
    private int loginConnection = -1;
    private ReloginListener reloginListener;

    /** A request waiting to be sent again after re-login. */
    public interface ReloginListener {
        void retry();
    }

    public static synchronized DelegateManager getInstance() {
        if (instance == null) {
            instance = new DelegateManager();
        }
        return instance;
    }

    public int getState() {
        TradeConnection connection = TradeConnection.getInstance();
        boolean holds = com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn()
                && connection.isOpen() && connection.getConnectionId() == this.loginConnection;
        return holds ? STATE_LOGGED_IN : 0;
    }

    /** The trade login holds on the connection open now. */
    public void onLoggedIn() {
        this.loginConnection = TradeConnection.getInstance().getConnectionId();
    }

    /** Logs the last account in again; on success the relogin listener's request is resent. */
    public void relogin() {
        com.android.dazhihui.ui.delegate.query.AccountInfo account = TradeManager.getInstance().getCurrentAccount();
        if (account == null) {
            return;
        }
        TradeManager.getInstance().login(new TradeManager.TradeListener() {
            @Override
            public void onLoginSuccess() {
                if (reloginListener != null) {
                    reloginListener.retry();
                }
            }

            @Override
            public void onLoginFailed(TradeManager.TradeError error) {
            }
        }, account);
    }

    public void setReloginListener(ReloginListener listener) {
        this.reloginListener = listener;
    }

    public boolean isReloginListener(ReloginListener listener) {
        return listener != null && this.reloginListener == listener;
    }

    /** Forgets the login's connection and the request waiting for a re-login. */
    public void clearData() {
        this.loginConnection = -1;
        this.reloginListener = null;
    }

    /** Forgets the account logged in last, so no re-login is tried with it. */
    public void clearAccounts() {
        TradeManager.getInstance().forgetAccount();
    }
}
