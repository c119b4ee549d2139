package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;

/** The cost figures of the minute chart's cost distribution, on one line (landscape). */
public class StockCostDetailsTableLand extends StockCostDetailsTable {

    public StockCostDetailsTableLand(Context context) {
        super(context, false, true);
    }
}
