package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeEntrustMain;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * The credit account's order screen (extras "mode", "type", "scode" the stock): the stock trade tabs,
 * whose order form is the credit account's (MarginGeneralEntrust) while a credit account is logged in.
 * With a "mode" (0 融资买入, 1 融券卖出, 2 还款, 3 还券; of 2 and 3 "type" 0 the direct one, 现金还款/现券还券,
 * and 1 the one by an order, 卖券还款/买券还券) the first tab is that order alone, under its name: the
 * order form of its kind, or for a direct one MarginDirectEntrust (with "special_flag" of the special contracts). A query page it hosts hands it the
 * stock to order (stockCode, stockName, itemId) and shows a tab with showPage.
 */
public class MarginCommonScreen2 extends TradeCommonStock {
    public String stockName;
    public String itemId;
    /** The "mode" extra, -1 without one; of modes 2 and 3 the "type" extra. */
    private int mode;
    private int modeType;

    @Override
    protected void init(Bundle savedInstanceState) {
        mode = getIntent().getIntExtra("mode", -1);
        modeType = getIntent().getIntExtra("type", 0);
        if (mode >= 0) {
            // the order is the first tab
            getIntent().putExtra("type", 0);
        }
        super.init(savedInstanceState);
    }

    /** Shows the tab of index (0 buy, 1 sell). */
    public void showPage(int index) {
        switchTo(index);
    }

    /** The order of the mode: 融资买入, 融券卖出, 现金还款, 卖券还款, 现券还券 or 买券还券. */
    private String label() {
        int[] labels = {R.string.MarginMenuCommon_RZBuy, R.string.MarginMenuCommon_RQSell, R.string.MarginMenuMain_XJHK,
                R.string.MarginMenuMain_MQHK, R.string.MarginMenuMain_XQHH, R.string.MarginMenuMain_MQHQ};
        return getString(labels[mode < 2 ? mode : 2 * mode - 2 + modeType]);
    }

    @Override
    protected BaseFragment createFragment(int index) {
        if (mode < 0 || index != 0) {
            return super.createFragment(index);
        }
        Bundle args = new Bundle();
        BaseFragment page;
        if (mode >= 2 && modeType == 0) {
            page = new MarginDirectEntrust();
            args.putInt("mode", mode);
            args.putBoolean("special_flag", getIntent().getBooleanExtra("special_flag", false));
        } else {
            // the order kind of MarginGeneralEntrust: 2 融资买入, 3 融券卖出, 4 卖券还款, 5 买券还券
            int kind = mode + 2;
            page = new TradeEntrustMain();
            args.putInt("type", kind == 2 || kind == 5 ? 0 : 1);
            args.putInt("kind", kind);
        }
        page.setArguments(args);
        return page;
    }

    @Override
    public void refreshTabs() {
        super.refreshTabs();
        if (mode < 0) {
            return;
        }
        ((TextView) findViewById(R.id.tv_buy)).setText(label());
        findViewById(R.id.ll_sell).setVisibility(View.GONE);
        if (findViewById(R.id.vBuy).getVisibility() == View.VISIBLE) {
            header.setTitle(label());
        }
    }
}
