package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.view.View;

import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/** 授权注销: the repo agreement as in the balance setting; 确定 cancels it (12376, 1026 = 4). */
public class OfferRepurchaseAuthorityLogoff extends OfferRepurchaseAutoBalanceSetting {
    @Override
    protected void showContract() {
        amountEdit.setVisibility(View.GONE);
        super.showContract();
    }

    @Override
    protected TradeResult createOrder() {
        return TradeManager.createRequest("12376").put("1026", "4");
    }
}
