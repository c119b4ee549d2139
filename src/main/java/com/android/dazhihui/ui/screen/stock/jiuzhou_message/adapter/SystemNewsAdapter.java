/*
 * Binds system news items into system_news_item rows and calls MessageUtils.openGroupWithExtras
 * when a row's details area is tapped. Unlike the other message adapters, setItems parses every
 * item's exp into a MessageContent up front and keeps the results in a parallel list indexed like
 * items. Taps look up their parsed content by position. The divider label appears only on the row
 * whose position MessageUtils.findUnreadStart returns.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.push.ActivityTracker.MessageContent;
import com.android.dazhihui.push.ActivityTracker.MessageItem;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemNewsAdapter extends RecyclerView.Adapter<SystemNewsAdapter.SystemNewsViewHolder> {

    private List<MessageItem> items;
    /**
     * Parallel to items: contents.get(i) is the parsed exp of items.get(i), and setItems replaces
     * both together.
     */
    private List<MessageContent> contents;
    private LayoutInflater inflater;
    private int selectedPosition;


    public SystemNewsAdapter(Context context, List<MessageItem> items) {
        this.inflater = LayoutInflater.from(context);
        setItems(items);
    }

    public void setItems(List<MessageItem> items) {
        this.items = items;
        // Must run before any bind so that contents has one entry per item. items must be non-null
        // here, because loadContents calls items.size().
        loadContents(items);
        selectedPosition = MessageUtils.findUnreadStart(items);
    }

    private void loadContents(List<MessageItem> items) {
        // Sized to the item count, with entries added in list order to keep the indices aligned
        // with items.
        this.contents = new ArrayList<>(items.size());
        for (MessageItem item : items) {
            contents.add(MessageContent.parse(item.exp));
        }
    }

    @Override
    public SystemNewsAdapter.SystemNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SystemNewsAdapter.SystemNewsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.system_news_item, parent, false);
        return new SystemNewsAdapter.SystemNewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SystemNewsAdapter.SystemNewsViewHolder holder, final int position) {
        bindItem((SystemNewsViewHolder) holder, position);
    }

    public void bindItem(final SystemNewsViewHolder holder, final int position) {
        if (selectedPosition != -1 && selectedPosition == position) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        final MessageItem item = items.get(position);
        // pushTime is epoch milliseconds, formatted with a new minute-precision formatter on each
        // bind in the default time zone.
        holder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.pushTime)));
        // An empty title falls back to the description.
        if (!TextUtils.isEmpty(item.title)) {
            holder.titleView.setText(item.title);
        } else {
            holder.titleView.setText(item.des);
        }

        // A hidden view keeps its earlier text, but the click handler reads item.des directly, not
        // the view.
        if (TextUtils.isEmpty(item.des)) {
            holder.messageView.setVisibility(View.GONE);
        } else {
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(item.des);
        }

        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = MessageUtils.getTypeTitle(item.messageType);
                // position is the value captured at bind time. It indexes the parallel contents
                // list, so the pre-parsed content is passed without parsing again.
                MessageUtils.openGroupWithExtras(title, item.title, holder.dateView.getText().toString(), item.des, contents.get(position));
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
    class SystemNewsViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout contentLayout;
        private TextView dateView;
        private TextView titleView;
        private TextView messageView;
        private RelativeLayout detailsLayout;
        private TextView dividerView;

        private SystemNewsViewHolder(View itemView) {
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
