package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.stock.TitledScreen;

/**
 * The new-stock (IPO) screen host, opened with mark_type (the page: 5 the new-stock query), name_Mark
 * (its title) and gotoFlag. Only its title bar with back is in this build; the pages the mark types
 * name are not.
 */
public class NewStockFragmentActivity extends TitledScreen {

    @Override
    protected String readTitle(Bundle extras) {
        return extras.getString("name_Mark", "");
    }
}
