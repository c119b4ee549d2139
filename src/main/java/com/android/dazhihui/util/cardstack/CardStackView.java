/*
 * Shows one card view per adapter item in a vertical LinearLayout inside the ScrollView. Setting
 * an adapter attaches the view to it, so the adapter's updateData can call refresh. refresh
 * rebuilds every card from the adapter. Each card's click listener walks the shared holders list
 * and marks only the tapped card as selected.
 */
package com.android.dazhihui.util.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/** A scrolling stack of cards from a CardStackAdapter; a tapped card is the selected one. */
public class CardStackView extends ScrollView {
    private final LinearLayout cards;
    private final List<ViewHolder> holders = new ArrayList<>();
    private CardStackAdapter adapter;

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ScrollView holds this single vertical layout as its only child; cards are added to
        // it, not to the ScrollView.
        cards = new LinearLayout(context);
        cards.setOrientation(LinearLayout.VERTICAL);
        addView(cards, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(CardStackAdapter adapter) {
        this.adapter = adapter;
        // Attaching before refresh means later updateData calls rebuild this view too.
        adapter.attach(this);
        refresh();
    }

    @SuppressWarnings("unchecked")
    void refresh() {
        // Every refresh drops all cards and holders and creates them again, so no selection
        // carries over. After a refresh no card is marked until one is tapped.
        cards.removeAllViews();
        holders.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The layout id from getItemLayout is passed as the view type to onCreateViewHolder.
            final ViewHolder holder = adapter.onCreateViewHolder(cards, adapter.getItemLayout(i));
            adapter.onBindViewHolder(adapter.getItem(i), i, holder);
            holders.add(holder);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loop reads the holders field at click time, so it covers the cards of
                    // the latest refresh.
                    for (ViewHolder h : holders) {
                        h.setSelectedState(h == holder);
                    }
                }
            });
            cards.addView(holder.itemView);
        }
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The card became (true) or stopped being (false) the selected one. */
        public void setSelectedState(boolean selected) {
        }
    }
}
