package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;

/**
 * A cash bao query (function id_Mark) as a table: with History_Mark of the last month (1022/1023),
 * else of the day. With trade_trade a row is cancelled by that function (the row's 1800 and 1042
 * sent back) once confirmed, and the table reloads.
 */
public class CashBaoFragmentActivity extends CashBaoQuirys {
    @Override
    public BaseFragment createFragment(int index) {
        Page page = new Page();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putInt("trade", extrasBundle.getInt("trade_trade"));
        boolean history = extrasBundle.getBoolean("History_Mark");
        bundle.putString("query_sdate", TradeManager.getDate(history ? -30 : 0));
        bundle.putString("query_edate", TradeManager.getDate(0));
        page.setArguments(bundle);
        return page;
    }

    /** The table, with the cancel of a row. */
    public static class Page extends CashBaoQuirys.QueryPage {
        @Override
        public TradeResult preprocessResponse(TradeResult data) {
            return data.put("1022", queryStartDate).put("1023", queryEndDate);
        }

        @Override
        public void onRowClicked(TableLayoutGroup.CellHolder selectedRow, int clickRow, String[] curHeaders, String[] curFieldIds) {
            final int trade = getArguments().getInt("trade");
            if (trade == 0) {
                return;
            }
            Hashtable<String, String> row = getRowData(clickRow);
            sendOnConfirm("提示信息", "确定撤销该笔委托吗？", TradeManager.createRequest(String.valueOf(trade))
                    .put("1800", row.get("1800")).put("1042", row.get("1042")));
        }
    }
}
