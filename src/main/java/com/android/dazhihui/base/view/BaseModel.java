package com.android.dazhihui.base.view;

/** What a request shows on the screen that owns it: the loader and messages. */
public interface BaseModel {
    void showLoading();

    void hideLoading();

    /** A message the user confirms. */
    void displayDialog(String message);

    /** A short message. */
    void showMsg(String message);

    void showMsg(int resId);
}
