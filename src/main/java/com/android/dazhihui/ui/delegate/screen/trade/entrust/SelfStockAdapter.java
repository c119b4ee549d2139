/*
 * Adapter that lists the user's self-selected stocks as trade rows. On construction and on reload
 * it reads the stock list from SelfGroupManager when self groups are enabled in AppConfig, and
 * from SelfSelectedStockManager otherwise. It then filters the list: certain type codes are
 * dropped, and when filtering is on only codes with one prefix, chosen by mode, are kept. bindRow
 * writes the name, display code, price, growth, change, up and down values, coloured by comparison
 * with the close price. Row clicks report the position in the filtered list, which matches
 * getStock.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.Functions;

import java.util.Vector;

public class SelfStockAdapter extends RecyclerView.Adapter {

    /**
     * Kept for the lifetime of the adapter; it is used here only to get the inflater.
     */
    private Context context;

    /**
     * Filtered snapshot taken by loadStocks. It changes only when the constructor or reload runs,
     * not when the managers' lists change.
     */
    private Vector<SelfStock> stocks;

    private AdapterView.OnItemClickListener itemClickListener;
    private LayoutInflater inflater;

    /**
     * Stays false with the one-argument constructor, so every stock whose type is not excluded is
     * kept.
     */
    private boolean filterEnabled;
    /**
     * Overwritten on every bindRow, so it holds the stock of the row bound most recently.
     */
    private SelfStock selectedStock;
    /**
     * With filtering on, 0 keeps codes starting with "HH" and 1 keeps codes starting with "HZ".
     * Any other value keeps nothing.
     */
    private int filterMode;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((SelfStockViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    public SelfStockAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The stock list is read at construction, so the stock managers must already be usable at
        // that point.
        stocks = loadStocks();
    }

    public SelfStockAdapter(Context context, boolean filterEnabled, int filterMode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.filterEnabled = filterEnabled;
        this.filterMode = filterMode;
        stocks = loadStocks();
    }

    /**
     * Re-reads the source list and applies the current filter settings, then asks for a full
     * rebind.
     */
    public void reload() {
        stocks = loadStocks();
        notifyDataSetChanged();
    }

    /**
     * Returns the internal vector itself, so changes made by the caller change what the adapter
     * shows.
     */
    public Vector<SelfStock> getStocks() {
        return stocks;
    }

    /**
     * The index is a position in the filtered list, the same value the click listener reports.
     */
    public SelfStock getStock(int index) {
        return stocks.get(index);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Builds a new vector and leaves the source list unchanged. Example with mode 0: a stock of
     * type 1 with code "HH1" is kept, a stock of type 1 with code "HZ1" is dropped, and a type 5
     * stock is dropped whatever its code.
     */
    private Vector<SelfStock> filterStocks(Vector<SelfStock> vector) {
        Vector<SelfStock> stocks = new Vector<>();
        for (int i = 0; i < vector.size(); i++) {
            int type = vector.get(i).getType();
            if (type == 0 || type == 6 || type == 7 || type == 5 || type == 8
                    || type == 13 || type == 17 || type == 21) {
                continue;
            }

            // 开启过滤时，模式0只保留HH开头的代码，模式1只保留HZ开头的代码
            if (filterEnabled) {
                if (filterMode == 0 && vector.get(i).code.startsWith("HH")) {
                    stocks.add(vector.get(i));
                    continue;
                }
                if (filterMode == 1 && vector.get(i).code.startsWith("HZ")) {
                    stocks.add(vector.get(i));
                    continue;
                }
            } else {
                stocks.add(vector.get(i));
            }
        }
        return stocks;
    }

    private Vector<SelfStock> loadStocks() {
        // The source is chosen on every call, so a change to the AppConfig setting takes effect at
        // the next reload.
        if (AppConfig.isSelfGroupEnabled()) {
            return filterStocks(SelfGroupManager.getInstance().getSelectedGroupStocks());
        } else {
            return filterStocks(SelfSelectedStockManager.getInstance().getSelfStockVec());
        }
    }

    public SelfStockViewHolder createRow(ViewGroup parent, int viewType) {
        final SelfStockViewHolder colorViewHolder;
        View view = inflater.inflate(R.layout.trade_self_item_layout, parent, false);
        colorViewHolder = new SelfStockViewHolder(view);

        view.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(null, view, colorViewHolder.position, view.getId());
            }
        });
        return colorViewHolder;
    }

    public void bindRow(SelfStockViewHolder holder, int position) {
        // Throws if position is outside the current snapshot, which getItemCount keeps in step
        // after each notify.
        selectedStock = stocks.get(position);
        holder.position = position;
        holder.tvName.setText(selectedStock.name);
        holder.tvCode.setText(Functions.getDisplayCode(selectedStock.code));
        holder.tvCurPrice.setText(selectedStock.getSelfLatestPrice());
        String gain = selectedStock.getSelfGrowthRate();
        holder.tvGain.setText(gain);
        holder.tvUpDown.setText(selectedStock.getSelfUpDown());
        holder.tvHighest.setText(selectedStock.getUp());
        holder.tvLowest.setText(selectedStock.getDown());

        // Name, code, price, growth and change all share the colour from comparing the latest
        // price with the close price.
        int color = ColorUtil.getCompareColor(selectedStock.latestPrice, selectedStock.closePrice);

        holder.tvName.setTextColor(color);
        holder.tvCode.setTextColor(color);
        holder.tvCurPrice.setTextColor(color);
        holder.tvGain.setTextColor(color);
        holder.tvUpDown.setTextColor(color);

        // The up and down values are each compared with the close price on their own, so their
        // colours can differ from the row colour.
        holder.tvHighest.setTextColor(ColorUtil.getCompareColor(selectedStock.up, selectedStock.closePrice));
        holder.tvLowest.setTextColor(ColorUtil.getCompareColor(selectedStock.down, selectedStock.closePrice));
    }


    @Override
    public int getItemCount() {
        return stocks.size();
    }

    static class SelfStockViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set in bindRow and read by the click lambda in createRow.
         */
        int position;
        TextView tvName;
        TextView tvCode;

        TextView tvCurPrice;
        TextView tvGain;
        TextView tvUpDown;

        TextView tvHighest;
        TextView tvLowest;

        public SelfStockViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCode = (TextView) itemView.findViewById(R.id.tvCode);

            tvCurPrice = (TextView) itemView.findViewById(R.id.tvCurPrice);
            tvGain = (TextView) itemView.findViewById(R.id.tvGain);
            tvUpDown = (TextView) itemView.findViewById(R.id.tvUpDown);

            tvHighest = (TextView) itemView.findViewById(R.id.tvHighest);
            tvLowest = (TextView) itemView.findViewById(R.id.tvLowest);
        }
    }
}
