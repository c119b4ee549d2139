/*
 * Lists third-board new shares for either purchase or inquiry, depending on the "type" argument.
 * setupList reads that type, prepares the RecyclerView and starts a StockDataLoader. The loader's
 * callbacks show or hide the loading dialog, show an empty-record background, or fill a
 * StockTransferAdapter built for the same type.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.threetrade.adapter.StockTransferAdapter;

import java.util.List;

/**
 * 三板新股询价 or 申购
 */
public class ThreeTradeStockTransferFragment extends DelegateBaseFragment {

    /**
     * 0x1001 for purchase or 0x1002 for inquiry, as set by ThreeTradeSharePurchase. It is passed
     * both to the loader and to the adapter.
     */
    private int transferType;

    private RecyclerView recyclerView;
    private StockDataLoader stockLoader;
    private StockTransferAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.three_trade_stock_transfer_layout, container, false);

        recyclerView = root.findViewById(R.id.rv);
        setupList();

        return root;
    }

    private void setupList() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            transferType = bundle.getInt("type");
        } else {
            // Without arguments the fragment falls back to the purchase type.
            transferType = 0x1001;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ItemSpaceDecoration(getActivity()));

        stockLoader = new StockDataLoader();
        stockLoader.setLoadListener(new StockDataLoader.LoadListener() {
            @Override
            public void onDataLoaded(List<ThreeTradeNewStock> list) {
                // This clears the "no record" background that an earlier empty load may have left
                // behind.
                recyclerView.setBackgroundResource(R.color.transparent);
                // The adapter is created once and reused, and it is only attached if the
                // RecyclerView does not already hold it, so a repeated load just swaps in the new
                // data.
                if (adapter == null) {
                    adapter = new StockTransferAdapter(transferType, getActivity());
                }
                if (recyclerView.getAdapter() != adapter) {
                    recyclerView.setAdapter(adapter);
                }
                adapter.setData(list);
            }

            @Override
            public void onEmpty() {
                // The adapter keeps whatever data it had; only the background changes.
                recyclerView.setBackgroundResource(R.drawable.norecord);
            }

            @Override
            public void onLoading() {
                getLoadingDialog().show();
            }

            @Override
            public void onLoadingDone() {
                getLoadingDialog().dismiss();
            }
        });
        stockLoader.load(transferType);
    }

    public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpaceDecoration(Context context) {
            super();
            // The spacing is read once, in pixels, from the dip10 dimension.
            spacing = context.getResources().getDimensionPixelSize(R.dimen.dip10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the bottom gap is set, so items are separated by spacing pixels and the first
            // item has no gap above it.
            outRect.bottom = spacing;
            view.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }
}
