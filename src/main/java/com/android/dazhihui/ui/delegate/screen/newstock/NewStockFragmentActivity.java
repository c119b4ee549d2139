package com.android.dazhihui.ui.delegate.screen.newstock;

import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;

import java.util.ArrayList;

/**
 * The new-stock host, titled name_Mark, showing the pages of the new-stock menu by mark_type: 4661 the
 * convertible-bond subscription, 5 and 4353 the subscriptions made, 4354 the lots won, 1 the query of
 * function id_Mark (12024/12522 the lots won announced); any other (4660 new stocks) the menu's tabs at
 * page "type".
 */
public class NewStockFragmentActivity extends NewStockTwoMainActivity {

    @Override
    public String getTitleText() {
        String title = getIntent().getStringExtra("name_Mark");
        return title == null ? super.getTitleText() : title;
    }

    @Override
    public String[] getTabNames() {
        int mark = getIntent().getIntExtra("mark_type", 4660);
        int page = mark == 4661 ? R.string.ConvertibleBondMenu_KZZSG : mark == 4354 ? R.string.shot_search
                : mark == 5 || mark == 4353 || mark == 1 ? R.string.NewStockMenu_RGXX : 0;
        return page == 0 ? super.getTabNames() : new String[]{getString(page)};
    }

    @Override
    public void loadFragments(ArrayList<Fragment> fragments) {
        super.loadFragments(fragments);
        if (getIntent().getIntExtra("mark_type", 4660) == 1) {
            fragments.get(0).getArguments().putInt("category", getIntent().getIntExtra("id_Mark", 0));
        }
    }
}
