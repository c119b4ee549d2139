package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

/**
 * An open-end fund (code "OF...") opened from the search: extras "code", "name" and
 * "is_currency" (a money fund). Shows the fund's title; its chart is not in this build.
 */
public class FundStockChartScreen extends TitledScreen {
    @Override
    protected String readTitle(Bundle extras) {
        return extras.getString("name", "");
    }
}
