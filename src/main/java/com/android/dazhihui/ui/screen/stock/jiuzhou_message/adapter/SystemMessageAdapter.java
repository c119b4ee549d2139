/*
 * Binds system messages into system_news_item rows and opens MessageSystemDetailScreen when a
 * row's details area is tapped. setItems records a position from MessageUtils.findUnreadStart, and
 * bindItem shows the divider label only on that row. The detail screen receives a fixed title plus
 * the name, time and description exactly as they appear in the row's text views, not the raw
 * MessageItem fields.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.push.ActivityTracker.MessageItem;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSystemDetailScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

import java.util.Date;
import java.util.List;

/**
 * 消息系统适配器
 */
public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.SystemMessageViewHolder> {

    private List<MessageItem> items;
    private LayoutInflater inflater;
    /**
     * Kept so the click listener can build the detail Intent and start the activity.
     */
    private Context context;
    /**
     * Starts at -1, and the constructor replaces it through setItems.
     */
    private int selectedPosition = -1;

    public SystemMessageAdapter(Context context, List<MessageItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setItems(items);
    }

    public void setItems(List<MessageItem> items) {
        this.items = items;
        selectedPosition = MessageUtils.findUnreadStart(items);
    }

    @Override
    public SystemMessageAdapter.SystemMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SystemMessageAdapter.SystemMessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.system_news_item, parent, false);
        return new SystemMessageAdapter.SystemMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SystemMessageAdapter.SystemMessageViewHolder holder, int position) {
        bindItem((SystemMessageViewHolder) holder, position);
    }

    public void bindItem(final SystemMessageViewHolder holder, int position) {
        // Both branches set visibility because holders are recycled between positions.
        if (selectedPosition != -1 && selectedPosition == position) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        MessageItem item = items.get(position);
        holder.dateView.setText(MessageUtils.DATE_TIME_FORMAT.format(new Date(item.pushTime)));
        // An empty title falls back to the description, so the row header and the "name" extra are
        // blank only when both are empty.
        if (!TextUtils.isEmpty(item.title)) {
            holder.titleView.setText(item.title);
        } else {
            holder.titleView.setText(item.des);
        }

        // An empty description hides the message view, but its text is still set. As a result the
        // click handler's getText always returns this item's description rather than a previous
        // row's.
        if (TextUtils.isEmpty(item.des)) {
            holder.messageView.setVisibility(View.GONE);
            holder.messageView.setText(item.des);
        } else {
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(item.des);
        }

        // A new listener is set on each bind. It reads the holder's views at click time, so the
        // extras match what the row is displaying.
        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessageSystemDetailScreen.class);
                Bundle bundle = new Bundle();
                // The title extra is a fixed literal, while the other three extras are copied from
                // the row's views.
                bundle.putString("title", "系统消息");
                bundle.putString("name", holder.titleView.getText().toString());
                bundle.putString("time", holder.dateView.getText().toString());
                bundle.putString("des", holder.messageView.getText().toString());
                intent.putExtras(bundle);
                // Starts the detail screen from the context that was passed to the constructor.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the row's child views, looked up once per inflated layout.
     */
    class SystemMessageViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout contentLayout;
        private TextView dateView;
        private TextView titleView;
        private TextView messageView;
        private RelativeLayout detailsLayout;
        private TextView dividerView;

        private SystemMessageViewHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_rl);
            dateView = (TextView) itemView.findViewById(R.id.date_tv);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            messageView = (TextView) itemView.findViewById(R.id.message_tv);
            detailsLayout = (RelativeLayout) itemView.findViewById(R.id.details_rl);
            dividerView = (TextView) itemView.findViewById(R.id.divide_info_tv);
        }
    }

}
