package com.android.dazhihui.request;

/** Told when a request is over, whatever its outcome. */
public interface FinishListener {
    void onFinish();
}
