package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

/**
 * A query of the trade menus (cash bao, e-contracts ...): the rows that function id_Mark answers, as
 * a table titled name_Mark, its columns those of its table number (the function plus one).
 */
public class CashBaoQuirys extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int index) {
        QueryPage page = new QueryPage();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        page.setArguments(bundle);
        return page;
    }

    /** The query's table. */
    public static class QueryPage extends TradeTableBaseFragment {
        @Override
        public void onRowClicked(TableLayoutGroup.CellHolder selectedRow, int clickRow, String[] curHeaders, String[] curFieldIds) {
        }

        @Override
        public void initSubviews() {
        }

        @Override
        public void loadInitialData() {
            requestData(true);
        }
    }
}
