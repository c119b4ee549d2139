package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

/**
 * The option list of an underlying (extras BUNDLE_OPTION_TITLE, option_type, option_bs_type,
 * stock_vo): shows its title; the option quotes are not in this build.
 */
public class OptionListNewActivity extends TitledScreen {
    @Override
    protected String readTitle(Bundle extras) {
        return extras.getString("BUNDLE_OPTION_TITLE", "");
    }
}
