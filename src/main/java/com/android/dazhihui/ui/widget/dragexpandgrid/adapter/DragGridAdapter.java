package com.android.dazhihui.ui.widget.dragexpandgrid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.widget.dragexpandgrid.view.DragGridView;

import java.util.ArrayList;

/**
 * The items of the editable function grid. The item being edited shows its delete mark (a tap on
 * it removes the item through the grid); the slot a dragged item is to land on stays blank while
 * its floating image is shown.
 */
public class DragGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<FunctionItemInfo> items;
    private final DragGridView grid;
    private int editPosition = -1;
    private int hidePosition = -1;

    public DragGridAdapter(Context context, ArrayList<FunctionItemInfo> items, DragGridView grid) {
        this.context = context;
        this.items = items;
        this.grid = grid;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** No item edited, none hidden. */
    public void resetState() {
        editPosition = -1;
        hidePosition = -1;
        notifyDataSetChanged();
    }

    public void setEditPosition(int position) {
        editPosition = position;
        notifyDataSetChanged();
    }

    /** The slot left blank (-1 for none). */
    public void setHidePosition(int position) {
        hidePosition = position;
        notifyDataSetChanged();
    }

    /** Moves the item at from to to; the items between shift one place towards from. */
    public void reorderItems(int from, int to) {
        FunctionItemInfo item = items.remove(from);
        items.add(to, item);
        if (editPosition == from) {
            editPosition = to;
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        editPosition = -1;
        hidePosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.drag_grid_item, parent, false);
        final FunctionItemInfo item = items.get(position);
        ((TextView) view.findViewById(R.id.function_name)).setText(item.getFunname());
        View delete = view.findViewById(R.id.delet_iv);
        delete.setVisibility(position == editPosition ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grid.removeItem(position, item);
            }
        });
        view.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
