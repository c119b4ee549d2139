/*
 * Shows each ThreeTradeNewStock as a plain padded TextView. A tap starts ThreeTradeIPOPurchase
 * with the adapter's fixed type and the stock's code, name and price, which are the extras that
 * screen reads. The list starts empty until setData replaces it.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeIPOPurchase;

import java.util.ArrayList;
import java.util.List;

/** The new shares of a StockDataLoader list, one row each; a row opens the purchase form for it (type 0x1001 subscribe, 0x1002 enquire). */
public class StockTransferAdapter extends RecyclerView.Adapter<StockTransferAdapter.Holder> {
    /**
     * Passed unchanged as the purchase screen's "type" extra; that screen treats 0x1002 as an
     * enquiry and any other value as a subscription.
     */
    private final int type;
    private final Context context;
    private List<ThreeTradeNewStock> stocks = new ArrayList<>();

    public StockTransferAdapter(int type, Context context) {
        this.type = type;
        this.context = context;
    }

    /**
     * Keeps a reference to the caller's list and redraws every row; the list must not be null,
     * because getItemCount calls size on it.
     */
    public void setData(List<ThreeTradeNewStock> list) {
        stocks = list;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setPadding(30, 20, 30, 20);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ThreeTradeNewStock stock = stocks.get(position);
        holder.text.setText(stock.name + "(" + stock.code + ")  " + stock.price + "  " + stock.maxQuantity + "  " + stock.endDate);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind and captures the stock bound at that
                // moment, so a recycled holder opens the stock it currently shows.
                context.startActivity(new Intent(context, ThreeTradeIPOPurchase.class).putExtra("type", type)
                        .putExtra("scode", stock.code).putExtra("name", stock.name).putExtra("sPrice", stock.price));
            }
        });
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
