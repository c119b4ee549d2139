/*
 * Binds push messages into new_tips_item rows that show a date, a title and the message text.
 * setItems records a position from MessageUtils.findUnreadStart, and only that row shows its
 * divider label. Each bind parses item.exp into a MessageContent. When it has link text, a
 * tappable span is appended to the description, and tapping it passes the row's title, shown date,
 * description and parsed content to MessageUtils.openGroupWithExtras.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.push.ActivityTracker.MessageContent;
import com.android.dazhihui.push.ActivityTracker.MessageItem;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewTipsAdapter extends RecyclerView.Adapter<NewTipsAdapter.NewTipsViewHolder> {

    private List<MessageItem> items;
    private LayoutInflater inflater;
    private int selectedColor;
    /**
     * Row that shows the divider. -1 means none.
     */
    private int selectedPosition;
    private int transparentColor;

    public NewTipsAdapter(Context context, List<MessageItem> items) {
        inflater = LayoutInflater.from(context);
        selectedColor = context.getResources().getColor(R.color.theme_black_home_view_self_group_selected);
        transparentColor = context.getResources().getColor(R.color.transparent);
        setItems(items);
    }

    public void setItems(List<MessageItem> items) {
        this.items = items;
        // Must run whenever the list changes, because bindItem compares every position with this
        // value.
        selectedPosition = MessageUtils.findUnreadStart(items);
    }

    @Override
    public NewTipsAdapter.NewTipsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public NewTipsAdapter.NewTipsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.new_tips_item, parent, false);
        return new NewTipsAdapter.NewTipsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NewTipsAdapter.NewTipsViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    public void bindItem(final NewTipsAdapter.NewTipsViewHolder holder, final int position) {
        if (selectedPosition != -1 && selectedPosition == position) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        final MessageItem item = items.get(position);
        final MessageContent content = MessageContent.parse(item.exp);
        // pushTime is read by Date as epoch milliseconds. A new formatter is built on each bind,
        // and it gives minute precision in the device's default time zone.
        holder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.pushTime)));
        // When the title is empty, the description is used as the title, so the header is blank
        // only when both fields are empty.
        if (!TextUtils.isEmpty(item.title)) {
            holder.titleView.setText(item.title);
        } else {
            holder.titleView.setText(item.des);
        }
        // Without link text, the plain description is shown with no span.
        if (TextUtils.isEmpty(content.getLinkText())) {
            holder.messageView.setText(item.des);
        } else {
            // The span runs from item.des.length() to the end, so it covers the space plus the
            // link text.
            SpannableString spannableString = new SpannableString(item.des + " " + content.getLinkText());
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String title = MessageUtils.getTypeTitle(item.messageType);
                    // The date argument is the string displayed in dateView, formatted as above,
                    // not the raw pushTime.
                    MessageUtils.openGroupWithExtras(title, item.title, holder.dateView.getText().toString(), item.des, content);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(selectedColor);
                    ds.setUnderlineText(false);
                    // Also strips any shadow layer from the link's paint, which the span in
                    // InvestmentSecretaryAdapter does not do.
                    ds.clearShadowLayer();
                }
            };
            // For a des of length n, the span covers n to the end, that is the space plus the link
            // text. SPAN_EXCLUSIVE_INCLUSIVE lets characters later added at the end join the link.
            spannableString.setSpan(clickableSpan, item.des.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.messageView.setText(spannableString);
            // Needed so touches reach the ClickableSpan. The transparent highlight hides the
            // pressed-link background.
            holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.messageView.setHighlightColor(transparentColor);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the row's child views, looked up once per inflated layout.
     */
    class NewTipsViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView titleView;
        private TextView messageView;
        private TextView dividerView;

        private NewTipsViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.date_tv);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            messageView = (TextView) itemView.findViewById(R.id.message_tv);
            dividerView = (TextView) itemView.findViewById(R.id.divide_info_tv);
        }
    }

}
