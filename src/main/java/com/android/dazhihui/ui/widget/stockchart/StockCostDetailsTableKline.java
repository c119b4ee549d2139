package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;

/** The cost figures of the K-line chart's cost distribution. */
public class StockCostDetailsTableKline extends StockCostDetailsTable {

    public StockCostDetailsTableKline(Context context) {
        super(context, true, false);
    }
}
