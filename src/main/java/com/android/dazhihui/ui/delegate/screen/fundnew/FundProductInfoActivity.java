package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Intent;

import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundTableFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;

/**
 * The open-end funds on sale (11916 without a code) as a table: a tapped fund goes back to the order
 * screen (result 2: fund_code, and screenId 0 for a fund in subscription, 1338 01, else 1).
 */
public class FundProductInfoActivity extends FundFragmentActivity {
    @Override
    protected void initHeader() {
        titleText = "基金产品";
        category = 11916;
        super.initHeader();
    }

    @Override
    protected FundTableFragment newPage() {
        return new ProductPage();
    }

    /** The funds' table; a tap picks one. */
    public static class ProductPage extends FundTableFragment {
        @Override
        public void onRowClicked(TableLayoutGroup.CellHolder selectedRow, int clickRow, String[] curHeaders, String[] curFieldIds) {
            Hashtable<String, String> fund = getRowData(clickRow);
            getActivity().setResult(2, new Intent().putExtra("fund_code", fund.get("1090"))
                    .putExtra("screenId", "01".equals(fund.get("1338")) ? 0 : 1));
            getActivity().finish();
        }
    }
}
