package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;

/** A new-stock step a trade menu starts; the menu passes on the replies of its requests. */
public interface NewStockSubPresenter {
    void start();

    void handleResponse(Request request, Response response);
}
