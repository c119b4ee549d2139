package com.android.dazhihui.request;

/** Receives a reply parsed into its response class, on the main thread. */
public interface ParsedListener<R> {
    void onParsed(R response);
}
