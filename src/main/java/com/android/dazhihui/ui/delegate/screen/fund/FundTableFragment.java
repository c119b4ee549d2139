package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;

/**
 * A fund query as a table: category 1 or 3 the day's fund orders (11908), 4 the orders of a date
 * range, 6 the day's fund deals (11912), 7 the deals of a date range; any other category is the
 * query's own function number. The range is the host's: the last week, month or three months
 * (fundtabposition 0, 1, 2) or the dates it passed (-1).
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
