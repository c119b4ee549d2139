package com.android.dazhihui.ui.delegate.screen.fundnew.menu;

import android.view.View;

/** A tap on a charge type of the menu: the menu closes and onSelected gets the type. */
public abstract class ChargeTypeCallback implements View.OnClickListener {
    private final ChargeTypeMenuFragment menu;
    private final FundChargeType chargeType;

    public ChargeTypeCallback(ChargeTypeMenuFragment menu, FundChargeType chargeType) {
        this.menu = menu;
        this.chargeType = chargeType;
    }

    public abstract void onSelected(View view, FundChargeType chargeType);

    @Override
    public void onClick(View view) {
        menu.dismissAllowingStateLoss();
        onSelected(view, chargeType);
    }
}
