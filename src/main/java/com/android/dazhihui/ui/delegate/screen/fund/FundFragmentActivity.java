package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * An open-end fund query titled name_Mark: the rows of function id_Mark as a table
 * (FundTableFragment); without an id_Mark (fund conversion) the customer's fund shares (11906).
 * Its mark_type 3 (赎回), 5 (分红方式) and 6 (基金转换) make a share row open FundShareEntrust
 * for that job (FundMoreMenu's 32 基金转换 and 33 分红修改 as 6 and 5); id_Mark 11908 (基金撤单)
 * lists the day's orders as 委托查询 (id_Mark 1) does, a row cancelling its order.
 */
public class FundFragmentActivity extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int index) {
        FundTableFragment page = newPage();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category == 11908 ? 1 : category != 0 ? category : 11906);
        bundle.putBoolean("cancel", category == 11908);
        int type = index == 32 ? 6 : index == 33 ? 5 : index;
        if (type == 3 || type == 5 || type == 6) {
            bundle.putSerializable("row_form", FundShareEntrust.class);
            bundle.putInt("type", type);
        }
        page.setArguments(bundle);
        return page;
    }

    /** Back from a row's form: the rows as they now stand. */
    @Override
    protected void onRestart() {
        super.onRestart();
        ((FundTableFragment) currentFragment).resetData();
    }

    /** The table page of the query. */
    protected FundTableFragment newPage() {
        return new FundTableFragment();
    }
}
