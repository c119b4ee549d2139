package com.android.dazhihui;

import com.android.dazhihui.network.TradeConnection;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.router.BusinessRouter;

/**
 * The session with the trade server: init() opens the connection and agrees on the session key
 * in the background, then tells BusinessRouter's session listener on the main thread.
 */
public class SessionManager {
    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /** The session token of the open trade session; null while there is none. */
    public String getUserInfo() {
        return TradeConnection.getInstance().isOpen() ? TradePacket.getSessionToken() : null;
    }

    /**
     * Opens the session with the trade server at server ("host:port"); user and password are for
     * servers that ask for them at connect time, null otherwise.
     */
    public void init(String server, Object user, Object password) {
        TradeConnection.getInstance().connect(server, new Runnable() {
            @Override
            public void run() {
                BusinessRouter.SessionListener listener = BusinessRouter.getInstance().getSessionListener();
                if (listener != null) {
                    listener.onSessionReady();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                BusinessRouter.SessionListener listener = BusinessRouter.getInstance().getSessionListener();
                if (listener != null) {
                    listener.onSessionError();
                }
            }
        });
    }
}
