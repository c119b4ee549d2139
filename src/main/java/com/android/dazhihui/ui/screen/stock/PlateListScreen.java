package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * A plate (sector, code "BI...") opened by code: extras "code" and "market_vo" (the plate's name).
 * Shows the plate's title; its stock list is not in this build.
 */
public class PlateListScreen extends TitledScreen {
    @Override
    protected String readTitle(Bundle extras) {
        MarketVo vo = extras.getParcelable("market_vo");
        return vo == null || vo.getName() == null ? "" : vo.getName();
    }
}
