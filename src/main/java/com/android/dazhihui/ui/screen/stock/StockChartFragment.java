package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;

/**
 * The stock detail page of StockChartScreen: the stock of the "stock_vo" extra in a
 * StockChartContainer (minute chart, day K-line, more). A stock shown here joins the recently
 * browsed stocks.
 */
public class StockChartFragment extends BaseFragment {
    /** The kind of security shown: A shares, Hong Kong stocks, anything else. */
    public enum StockType {
        STOCK, STOCKH, OTHERS
    }

    private Bundle bundle;
    private StockChartContainer container;

    /** The extras of the screen, before the page is shown. */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The screen was opened again with other extras: shows their stock. */
    public void updateBundle(Bundle bundle) {
        this.bundle = bundle;
        showStock();
        if (isResumed()) {
            container.start();
        }
    }

    public StockChartContainer getStockChartContainer() {
        return container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stock_chart_fragment, parent, false);
        container = (StockChartContainer) view.findViewById(R.id.stock_chart_container);
        showStock();
        return view;
    }

    private void showStock() {
        StockVo stock = bundle == null ? null : (StockVo) bundle.getParcelable("stock_vo");
        if (stock == null || container == null) {
            return;
        }
        String code = stock.getCode();
        StockType type = code.startsWith("SH") || code.startsWith("SZ") ? StockType.STOCK
                : code.startsWith("HK") ? StockType.STOCKH : StockType.OTHERS;
        container.setStock(code, stock.getName(), 1, type, stock.getName() + "  " + code);
        SelfSelectedStockManager.getInstance().addBrowseStock(code, stock.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        container.start();
    }

    @Override
    public void onPause() {
        container.stop();
        super.onPause();
    }
}
