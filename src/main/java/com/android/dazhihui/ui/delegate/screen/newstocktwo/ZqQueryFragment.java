package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;

/**
 * The lots won (中签查询) of the last month: 18416, or 18418 for the credit account (1552 the account
 * type): 1036 code, 1037 name, 1060 shares won, 6134 the amount to pay.
 */
public class ZqQueryFragment extends NewStockQueryFragment {
    @Override
    public int mapTableIndex(int category) {
        return TradeManager.accountType == 1 ? 18418 : 18416;
    }

    @Override
    public TradeResult preprocessResponse(TradeResult data) {
        return data.put("1552", String.valueOf(TradeManager.accountType))
                .put("1022", TradeManager.getDate(-30)).put("1023", TradeManager.getDate(0));
    }
}
