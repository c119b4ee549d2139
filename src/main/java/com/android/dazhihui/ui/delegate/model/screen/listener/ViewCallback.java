package com.android.dazhihui.ui.delegate.model.screen.listener;

import com.android.dazhihui.ui.screen.ChartStyle;

/** A trade page that shows its rows either as a table or as a list of cards. */
public interface ViewCallback {
    void setViewStyle(ChartStyle style);
}
