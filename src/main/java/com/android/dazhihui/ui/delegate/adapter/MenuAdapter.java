package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;

/** A trade menu list: one row (text child_tv) per label. */
public class MenuAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] items;

    public MenuAdapter(Context context, String[] items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.ui_expandable_child4, parent, false);
        }
        ((TextView) view.findViewById(R.id.child_tv)).setText(items[position]);
        return view;
    }
}
