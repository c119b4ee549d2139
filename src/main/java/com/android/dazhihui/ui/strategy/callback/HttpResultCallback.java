package com.android.dazhihui.ui.strategy.callback;

/** The reply of a strategy-server call made with HttpClient2: its body, or null when the call failed. */
public interface HttpResultCallback {
    void onResult(String result);
}
