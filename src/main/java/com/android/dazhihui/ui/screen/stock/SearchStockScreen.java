package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The stock search screen: a title bar over a search page, which reads this screen's extras
 * (searchType: 0 open the stock, 1 add a price warning, 2 pick a stock, 3 pick a compare index;
 * type; index_type). SearchStockScreenNewFragment (code, letter and system keyboards, voice input,
 * self groups) handles 0 and 1; picking (2, 3) only SearchStockScreenFragment handles. The back
 * key goes to the page first (it closes the keyboard).
 */
public class SearchStockScreen extends AdvertBaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
    private Fragment searchFragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.search_stock_screen);
        ((DzhHeader) findViewById(R.id.dzhHeader)).setup(this, this);
        if (savedInstanceState == null) {
            int searchType = getIntent().getIntExtra("searchType", 0);
            searchFragment = searchType == 2 || searchType == 3 ? new SearchStockScreenFragment() : new SearchStockScreenNewFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.search_content, searchFragment).commitNow();
        } else {
            searchFragment = getSupportFragmentManager().findFragmentById(R.id.search_content);
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = getString(R.string.search_title);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && searchFragment instanceof SearchStockScreenNewFragment) {
            ((SearchStockScreenNewFragment) searchFragment).handleKeyCode(keyCode);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && searchFragment instanceof SearchStockScreenFragment) {
            ((SearchStockScreenFragment) searchFragment).onBackKey(keyCode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
