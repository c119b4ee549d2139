/*
 * RecyclerView adapter that shows a table in which each row is a string array filling eight text
 * cells, all drawn in one colour taken from a parallel colour list. The caller passes both vectors
 * through setData, which asks for a full rebind. onCreateViewHolder and onBindViewHolder hand off
 * to createRow and bindRow. A click on a row is passed to an AdapterView.OnItemClickListener with
 * the row's bound position and a null parent.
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

import java.util.Vector;

public class EntrustCcAdapter extends RecyclerView.Adapter {
    /**
     * Each entry must hold at least eight strings, and entry i is drawn with colors entry i. The
     * field stays null until setData is called.
     */
    private Vector<String[]> rows;
    /**
     * Must be at least as long as rows, because bindRow reads one colour for each row position.
     */
    private Vector<Integer> colors;
    private LayoutInflater inflater;
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((EntrustCcViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    /**
     * Only the inflater is set here, so setData must run before the RecyclerView asks for
     * getItemCount, which reads rows.size().
     */
    public EntrustCcAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Both vectors are stored as given, not copied. Later changes to them appear only after
     * another notify call.
     */
    public void setData(Vector<String[]> rows, Vector<Integer> colors) {
        this.rows = rows;
        this.colors = colors;
        notifyDataSetChanged();
    }

    /**
     * The click lambda reads colorViewHolder.position when the click happens, so a recycled view
     * reports the row it is bound to now. view.getId() is passed as the id argument.
     */
    public EntrustCcViewHolder createRow(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.trade_entrust_cc_item, parent, false);

        final EntrustCcViewHolder colorViewHolder = new EntrustCcViewHolder(view);

        view.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The AdapterView parameter is null, so listeners must not rely on it.
                itemClickListener.onItemClick(null, view, colorViewHolder.position, view.getId());
            }
        });
        return colorViewHolder;
    }

    public void bindRow(EntrustCcViewHolder holder, int position) {
        // Stores the position for the click listener in createRow.
        holder.position = position;
        // An entry with fewer than eight strings throws ArrayIndexOutOfBoundsException somewhere
        // in these lines.
        holder.col1.setText(rows.get(position)[0]);
        holder.col2.setText(rows.get(position)[1]);
        holder.col3.setText(rows.get(position)[2]);
        holder.col4.setText(rows.get(position)[3]);
        holder.col5.setText(rows.get(position)[4]);
        holder.col6.setText(rows.get(position)[5]);
        holder.col7.setText(rows.get(position)[6]);
        holder.col8.setText(rows.get(position)[7]);
        holder.col1.setTextColor(colors.get(position));
        holder.col2.setTextColor(colors.get(position));
        holder.col3.setTextColor(colors.get(position));
        holder.col4.setTextColor(colors.get(position));
        holder.col5.setTextColor(colors.get(position));
        holder.col6.setTextColor(colors.get(position));
        holder.col7.setTextColor(colors.get(position));
        holder.col8.setTextColor(colors.get(position));
        // The divider is made visible on every bind, so a recycled view never keeps a hidden
        // divider.
        holder.divider.setVisibility(View.VISIBLE);
    }


    @Override
    public int getItemCount() {
        // The count comes from rows alone; if colors is shorter, bindRow throws for the extra
        // rows.
        return rows.size();
    }

    static class EntrustCcViewHolder extends RecyclerView.ViewHolder {
        /**
         * Rewritten by every bindRow, so it always matches the row the view currently shows.
         */
        int position;
        TextView col1;
        TextView col2;
        TextView col3;
        TextView col4;

        TextView col5;
        TextView col6;
        TextView col7;
        TextView col8;

        View divider;

        public EntrustCcViewHolder(View itemView) {
            super(itemView);
            col1 = (TextView) itemView.findViewById(R.id.tv_1);
            col2 = (TextView) itemView.findViewById(R.id.tv_2);
            col3 = (TextView) itemView.findViewById(R.id.tv_3);
            col4 = (TextView) itemView.findViewById(R.id.tv_4);

            col5 = (TextView) itemView.findViewById(R.id.tv_5);
            col6 = (TextView) itemView.findViewById(R.id.tv_6);
            col7 = (TextView) itemView.findViewById(R.id.tv_7);
            col8 = (TextView) itemView.findViewById(R.id.tv_8);

            divider = itemView.findViewById(R.id.v);
        }
    }
}
