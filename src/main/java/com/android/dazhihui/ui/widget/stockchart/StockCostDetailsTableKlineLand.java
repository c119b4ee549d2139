package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;

/** The cost figures of the K-line chart's cost distribution, on one line (landscape). */
public class StockCostDetailsTableKlineLand extends StockCostDetailsTable {

    public StockCostDetailsTableKlineLand(Context context) {
        super(context, true, true);
    }
}
