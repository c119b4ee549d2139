package com.android.dazhihui.ui.delegate.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Tells the trade menus when the trade login screen was left without a login. */
public class LoginManager {
    private static LoginManager instance;
    private final List<LoginListener> listeners = new ArrayList<LoginListener>();

    public interface LoginListener {
        void onLoginDismissed();
    }

    public static synchronized LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void addListener(LoginListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Drops a listener, as its screen goes (it registers while it lives). */
    public void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    public void notifyLoginDismissed() {
        for (LoginListener listener : new ArrayList<LoginListener>(listeners)) {
            listener.onLoginDismissed();
        }
    }
}
