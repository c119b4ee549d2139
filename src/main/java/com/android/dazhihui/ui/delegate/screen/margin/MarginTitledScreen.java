package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/** A margin menu page without a trade function of its own in this tree: the header with the menu item's title. */
public class MarginTitledScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private final int titleId;

    protected MarginTitledScreen(int titleId) {
        this.titleId = titleId;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_margin_debt_menu);
        ((DzhHeader) findViewById(R.id.mainmenu_upbar)).setup(this, this);
    }

    @Override
    public boolean OnChildClick(View v) {
        if ((Integer) v.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = getString(titleId);
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
    }
}
