package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The new-stock (IPO) screen host, opened with mark_type (the page: 5 the new-stock query), name_Mark
 * (its title) and gotoFlag. Only its header with the title and back is in this build; the pages the
 * mark types name are not.
 */
public class NewStockFragmentActivity extends BaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.new_stock_fragment_activity);
        ((DzhHeader) findViewById(R.id.main_header)).setup(this, this);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = getIntent().getStringExtra("name_Mark");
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
        return true;
    }
}
