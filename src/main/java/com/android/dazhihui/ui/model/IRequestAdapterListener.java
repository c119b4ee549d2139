package com.android.dazhihui.ui.model;

import com.android.dazhihui.network.protocol.Request;

/**
 * What a screen or widget offers for its requests; it passes each call to its RequestAdapter.
 */
public interface IRequestAdapterListener {
    void registRequestListener(Request request);

    void sendRequest(Request request);

    void removeRequest(Request request);

    void setAutoRequest(Request request);

    void setAutoRequestPeriod(long period);
}
