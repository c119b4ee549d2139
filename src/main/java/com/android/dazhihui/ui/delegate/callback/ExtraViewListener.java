package com.android.dazhihui.ui.delegate.callback;

import android.view.View;

import com.android.dazhihui.ui.delegate.model.FundRecord;

/** Told of a tap on a view of a card's quick menu (by the view's id), and of the menu bound to a card. */
public interface ExtraViewListener {
    void onViewClick(FundRecord record, int viewId);

    void onViewBind(View view, FundRecord record);
}
