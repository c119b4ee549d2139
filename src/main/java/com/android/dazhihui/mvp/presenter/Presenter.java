package com.android.dazhihui.mvp.presenter;

/** A presenter bound to its view (the model); detach() on the view's end, stop() when it stops. */
public interface Presenter<T> {
    void detach();

    void stop();
}
