package com.android.dazhihui.util.cardstack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Cards of a CardStackView: one item each, its layout and its holder made and bound by the subclass. */
public abstract class CardStackAdapter<T> {
    private final LayoutInflater layoutInflater;
    private final List<T> data = new ArrayList<>();
    private CardStackView view;

    public CardStackAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    /** Shows these items in place of the ones before. */
    public void updateData(List<T> items) {
        data.clear();
        data.addAll(items);
        if (view != null) {
            view.refresh();
        }
    }

    void attach(CardStackView view) {
        this.view = view;
    }

    int getCount() {
        return data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    public abstract int getItemLayout(int position);

    protected abstract CardStackView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(T item, int position, CardStackView.ViewHolder holder);
}
