package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * A screen of one subject (a plate, a fund) opened from the search: its title bar with the
 * subject's name and a back button over an empty content area.
 */
public abstract class TitledScreen extends BaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {

    /** The subject's name from the extras ("" when missing). */
    protected abstract String readTitle(Bundle extras);

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.search_stock_screen);
        ((DzhHeader) findViewById(R.id.dzhHeader)).setup(this, this);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        Bundle extras = getIntent().getExtras();
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = readTitle(extras == null ? new Bundle() : extras);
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
