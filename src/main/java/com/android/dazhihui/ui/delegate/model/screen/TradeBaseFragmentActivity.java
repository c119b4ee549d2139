package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * A trade screen holding one page under its header. The extras name it: "name_Mark" the title,
 * "id_Mark" the query category, "mark_type" which page createFragment makes.
 */
public abstract class TradeBaseFragmentActivity extends DelegateBaseActivity
        implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
    protected DzhHeader header;
    /** The extras the screen was opened with; null without any. */
    protected Bundle extrasBundle;
    protected String titleText;
    protected int category;
    /** Table (NEW) or cards (ORIGINAL) for the query pages. */
    protected ChartStyle chartStyle = ChartStyle.NEW;
    protected BaseFragment currentFragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fragment_activity);
        extrasBundle = getIntent().getExtras();
        int page = 0;
        if (extrasBundle != null) {
            titleText = extrasBundle.getString("name_Mark");
            category = extrasBundle.getInt("id_Mark");
            page = extrasBundle.getInt("mark_type");
            readExtras(extrasBundle);
        }
        initHeader();
        initTabListener();
        showFragment(page);
    }

    /** Sets up the header (a screen with tabs names them first). */
    protected void initHeader() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
    }

    /** Listens to the header's tabs, for a screen that has them. */
    protected void initTabListener() {
    }

    /** Reads what a screen needs from its extras, after the common ones. */
    public void readExtras(Bundle extras) {
    }

    /** The page for index; null shows none. */
    public abstract BaseFragment createFragment(int index);

    /** Puts the page for index under the header. */
    protected void showFragment(int index) {
        BaseFragment fragment = createFragment(index);
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.trade_fragment_content, fragment).commitAllowingStateLoss();
        currentFragment = fragment;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = titleText;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }
}
