package com.android.dazhihui.request;

/** Something a screen holds while it lives: cancel() stops it, release() drops it for good. */
public interface Disposable {
    void release();

    void cancel();
}
