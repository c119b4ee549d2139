package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * A plate (sector, code "BI...") opened by code: extras "code" and "market_vo" (the plate's name).
 * Shows the plate's title; its stock list is not in this build.
 */
public class PlateListScreen extends BaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
    private String title = "";

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.search_stock_screen);
        MarketVo vo = getIntent().getParcelableExtra("market_vo");
        if (vo != null && vo.getName() != null) {
            title = vo.getName();
        }
        ((DzhHeader) findViewById(R.id.dzhHeader)).setup(this, this);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    public boolean OnChildClick(View view) {
        if (Integer.valueOf(0).equals(view.getTag())) {
            finish();
        }
        return false;
    }
}
