package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The price-warning screen of one stock: a title bar over AddWarningFragment, which reads this
 * screen's extras (screenId 8001 new / 8002 edit, code, name, index of the edited warning).
 */
public class AddWarningActivity extends AdvertBaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
    /** The form; named here because it joins the build after this host. */
    static final String FRAGMENT_CLASS = "com.android.dazhihui.ui.screen.stock.AddWarningFragment";

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.search_stock_screen);
        ((DzhHeader) findViewById(R.id.dzhHeader)).setup(this, this);
        if (savedInstanceState == null) {
            Fragment form = Fragment.instantiate(this, FRAGMENT_CLASS);
            getSupportFragmentManager().beginTransaction().add(R.id.search_content, form).commitNow();
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = getString(R.string.add_warning_title);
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
