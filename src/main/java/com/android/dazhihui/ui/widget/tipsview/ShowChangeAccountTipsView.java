package com.android.dazhihui.ui.widget.tipsview;

import android.content.Context;

/**
 * The trade tab's hint after an account switch: the account strip switches between saved accounts.
 */
public class ShowChangeAccountTipsView extends BaseTipsView {
    public ShowChangeAccountTipsView(Context context) {
        super(context);
    }

    @Override
    protected String getTipText() {
        return "账号已切换，点击账号栏可切换其他账号";
    }
}
