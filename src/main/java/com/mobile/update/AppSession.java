package com.mobile.update;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the current payment-plugin session, shared by its screens: the session id the server
 * gave and the bank cards bound to the user (GetBundleBankCardList items).
 */
public class AppSession {
    private static AppSession instance;

    public String sessionId;
    public final List bankCardList = new ArrayList();

    private AppSession() {
    }

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }
}
