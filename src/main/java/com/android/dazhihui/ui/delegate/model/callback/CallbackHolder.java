package com.android.dazhihui.ui.delegate.model.callback;

import com.android.dazhihui.network.protocol.ResponseListener;

/**
 * Handed back by a query that answers later: whoever asked sets the callback, which gets the
 * parsed result and then the reply, the timeout or the network error.
 */
public class CallbackHolder<T> {

    /** The reply's listener, told the parsed result first. */
    public interface Callback<T> extends ResponseListener {
        void setResult(T result);
    }

    private Callback<T> callback;

    public Callback<T> getCallback() {
        return callback;
    }

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }
}
