package com.android.dazhihui.ui.widget.tipsview;

import android.content.Context;

/**
 * The order screen's hint: the intraday chart above the form comes down with a pull.
 */
public class ShowPullDownTipsView extends BaseTipsView {
    public ShowPullDownTipsView(Context context) {
        super(context);
    }

    @Override
    protected String getTipText() {
        return "下滑可查看行情走势，上滑收起";
    }
}
