package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

/**
 * A fund query as a table: category 1 or 3 the day's fund orders (11908), 4 the orders of a date
 * range, 6 the day's fund deals (11912), 7 the deals of a date range; any other category is the
 * query's own function number. The range is the host's: the last week, month or three months
 * (fundtabposition 0, 1, 2) or the dates it passed (-1). With the argument "cancel" (基金撤单) a tapped
 * order is cancelled (11910: 1800) once the user confirms.
 */
public class FundTableFragment extends CashBaoQuirys.QueryPage {
    /** A page of the query category whose rows open form (none when null) with the extra "type". */
    public static FundTableFragment of(int category, Class<?> form, int type) {
        FundTableFragment page = new FundTableFragment();
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putSerializable("row_form", form);
        args.putInt("type", type);
        page.setArguments(args);
        return page;
    }

    /** The tab screen calls this when its tab is chosen: the table loads again. */
    @Override
    public void show() {
        super.show();
        if (getView() != null) {
            resetData();
        }
    }

    @Override
    public void onRowClicked(TableLayoutGroup.CellHolder selectedRow, int clickRow, String[] curHeaders, String[] curFieldIds) {
        if (!getArguments().getBoolean("cancel")) {
            super.onRowClicked(selectedRow, clickRow, curHeaders, curFieldIds);
            return;
        }
        sendOnConfirm(getString(R.string.confirmcancel), getString(R.string.ifwantcancel),
                TradeManager.createRequest("11910").put("1800", getRowData(clickRow).get("1800")));
    }

    @Override
    protected String doneText(TradeResult result) {
        return "撤单成功，委托编号：" + result.getString(0, "1042", "");
    }

    @Override
    public int mapTableIndex(int category) {
        switch (category) {
            case 1: case 3: case 4: return 11908;
            case 6: case 7: return 11912;
            default: return category;
        }
    }

    @Override
    public TradeResult preprocessResponse(TradeResult data) {
        if (category == 4 || category == 7) {
            int[] days = {-6, -30, -90};
            boolean custom = fundTabPosition < 0 || fundTabPosition > 2;
            data.put("1022", custom ? queryStartDate : TradeManager.getDate(days[fundTabPosition]));
            data.put("1023", custom ? queryEndDate : TradeManager.getDate(0));
        } else if (category == 1 || category == 3 || category == 6) {
            data.put("1022", TradeManager.getDate(0)).put("1023", TradeManager.getDate(0));
        }
        return data;
    }
}
