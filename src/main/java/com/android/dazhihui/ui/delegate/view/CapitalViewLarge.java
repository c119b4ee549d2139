package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.dazhihui.R;

/** The capital card in the large font (FontSizeMode other than NORMAL); 资金详情 is tv_Zjxq. */
public class CapitalViewLarge extends CapitalView {
    /** Told which of the card's buttons (its view id) was tapped. */
    public interface CapitalLargeClickListener extends CapitalViewClickListener {
    }

    public CapitalViewLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.trade_capital_view_large;
    }

    @Override
    protected int detailId() {
        return R.id.tv_Zjxq;
    }
}
