package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * A credit account query opened by its function number in "category" (the query menus when
 * AppConfig.getQueryMode() is not 0): the query page of MarginQueryActivity for it.
 */
public class MarginQuery extends MarginQueryActivity {

    @Override
    public void readExtras(Bundle extras) {
        category = extras.getInt("category", category);
    }

    /** Opens the query category, titled by the opener's name_Mark or else by title (a screen that is one query). */
    protected void init(Bundle savedInstanceState, int category, int title) {
        getIntent().putExtra("category", category);
        if (getIntent().getStringExtra("name_Mark") == null) {
            getIntent().putExtra("name_Mark", getString(title));
        }
        super.init(savedInstanceState);
    }

    @Override
    public BaseFragment createFragment(int position) {
        return super.createFragment(1);
    }
}
