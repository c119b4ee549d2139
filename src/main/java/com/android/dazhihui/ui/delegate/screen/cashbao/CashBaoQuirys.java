package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;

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

    /**
     * The query's table. With the argument "row_form" (a screen's class) a row opens that screen with the
     * page's arguments, the row's fields ("row", by field number) and its code ("scode").
     */
    public static class QueryPage extends TradeTableBaseFragment {
        @Override
        public void onRowClicked(TableLayoutGroup.CellHolder selectedRow, int clickRow, String[] curHeaders, String[] curFieldIds) {
            Class<?> form = getArguments() == null ? null : (Class<?>) getArguments().getSerializable("row_form");
            if (form != null) {
                Hashtable<String, String> row = getRowData(clickRow);
                startActivity(new Intent(getActivity(), form).putExtras(getArguments()).putExtra("row", row)
                        .putExtra("scode", row.get("1036")));
            }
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
