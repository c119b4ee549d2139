package com.android.dazhihui.ui.model;

import com.android.dazhihui.network.protocol.Request;

/** Request operations a screen or request object offers (see RequestAdapter). */
public interface IRequestAdapterListener {
    void registRequestListener(Request request);

    void sendRequest(Request request);

    void removeRequest(Request request);

    void setAutoRequest(Request request);

    void setAutoRequestPeriod(long period);
}
