package com.android.dazhihui.ui.delegate.screen.ggt;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

/**
 * A Hong Kong connect query page, by "category": the cancelable orders (12656), the day's orders
 * and deals (12658, 12660) and the history pair of the last days (12662, 12664); a row shows its
 * fields.
 */
public class GgtQueryFragment extends TradeNormalQueryFragment {
    @Override
    public QueryConfig configureQuery(QueryConfig config) {
        if (category == 12662 || category == 12664) {
            config.type = 16;
            config.dayOffset = -6;
        }
        return config;
    }

    @Override
    public void onRowClicked(TableLayoutGroup.CellHolder selectedRow, int clickRow, String[] curHeaders, String[] curFieldIds) {
        showCancelDialogFor(selectedRow, clickRow, curHeaders, curFieldIds);
    }
}
