/*
 * Binds a list of push messages into RecyclerView rows built from the investment_secretary_item
 * layout. setItems stores the list and asks MessageUtils.findUnreadStart for a position, and
 * bindItem shows the divider label only on that row. Each bind formats pushTime with
 * MessageUtils.DATE_TIME_FORMAT and parses item.exp into a MessageContent, which drives the
 * optional warning tip and an optional tappable link after the description. Tapping the link
 * passes the row's title, shown time, description and parsed content to
 * MessageUtils.openGroupWithExtras. setItems only updates fields and raises no change
 * notification.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.push.ActivityTracker.MessageContent;
import com.android.dazhihui.push.ActivityTracker.MessageItem;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

import java.util.Date;
import java.util.List;

public class InvestmentSecretaryAdapter extends RecyclerView.Adapter<InvestmentSecretaryAdapter.InvestmentSecretaryViewHolder> {

    private List<MessageItem> items;
    private LayoutInflater inflater;
    /**
     * Row that shows the divider label. -1 means no row gets it, which is why bindItem checks for
     * -1 before comparing.
     */
    private int selectedPosition;
    private int transparentColor;
    private int selectedColor;

    public InvestmentSecretaryAdapter(Context context, List<MessageItem> items) {
        inflater = LayoutInflater.from(context);
        // Resolved once per adapter. selectedColor paints the link text, and transparentColor
        // becomes the link's press highlight.
        selectedColor = context.getResources().getColor(R.color.theme_black_home_view_self_group_selected);
        transparentColor = context.getResources().getColor(R.color.transparent);
        setItems(items);
    }

    public void setItems(List<MessageItem> items) {
        this.items = items;
        // Recomputed on every list change because bindItem compares each position against it.
        selectedPosition = MessageUtils.findUnreadStart(items);
    }

    @Override
    public InvestmentSecretaryAdapter.InvestmentSecretaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public InvestmentSecretaryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.investment_secretary_item, parent, false);
        return new InvestmentSecretaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InvestmentSecretaryAdapter.InvestmentSecretaryViewHolder holder, int position) {
        bindItem((InvestmentSecretaryViewHolder) holder, position);
    }

    public void bindItem(final InvestmentSecretaryViewHolder holder, int position) {
        // Both branches set visibility because recycled holders keep whatever state the row they
        // last showed left behind.
        if (selectedPosition != -1 && selectedPosition == position) {
            holder.divideInfoView.setVisibility(View.VISIBLE);
        } else {
            holder.divideInfoView.setVisibility(View.GONE);
        }
        final MessageItem item = items.get(position);
        holder.timeView.setText(MessageUtils.DATE_TIME_FORMAT.format(new Date(item.pushTime)));
        // Parsed again on each bind and not cached. The same content object is captured by the
        // click span below.
        final MessageContent content = MessageContent.parse(item.exp);

        // The tip is shown only when the parsed content has non-empty warn text, and it is hidden
        // otherwise so a reused row does not keep an earlier tip.
        if (!TextUtils.isEmpty(content.getWarnTip())) {
            holder.warnTipView.setVisibility(View.VISIBLE);
            holder.warnTipView.setText(content.getWarnTip());
        } else {
            holder.warnTipView.setVisibility(View.GONE);
        }


        if (TextUtils.isEmpty(content.getLinkText())) {
            holder.showView.setText(item.des);
        } else {
            // The span starts at the end of item.des, so it also covers the separating space. For
            // example, text "abc" with link "more" gives "abc more" (length 8), and the span
            // covers 3..8, " more".
            SpannableString spannableString = new SpannableString(item.des + " " + content.getLinkText());
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String title = MessageUtils.getTypeTitle(item.messageType);
                    // Passes the time string shown in the view, not item.pushTime, so the target
                    // receives the formatted value.
                    MessageUtils.openGroupWithExtras(title, item.title, holder.timeView.getText().toString(), item.des, content);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Replaces the default link look: the color comes from selectedColor and the
                    // underline is removed.
                    ds.setColor(selectedColor);
                    ds.setUnderlineText(false);
                }
            };
            // SPAN_EXCLUSIVE_INCLUSIVE means characters later inserted at the span's end join the
            // link, while characters inserted at its start do not.
            spannableString.setSpan(clickableSpan, item.des.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.showView.setText(spannableString);
            // A TextView only passes touches to a ClickableSpan when it has LinkMovementMethod, so
            // without this line the link would not respond.
            holder.showView.setMovementMethod(LinkMovementMethod.getInstance());
            // Hides the background that LinkMovementMethod draws behind a pressed link.
            holder.showView.setHighlightColor(transparentColor);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the row's child views once per inflated layout, so bindItem can reach them without
     * further findViewById calls.
     */
    class InvestmentSecretaryViewHolder extends RecyclerView.ViewHolder {

        private TextView divideInfoView;
        private TextView timeView;
        private TextView showView;
        private ImageView iconView;
        private TextView warnTipView;

        private InvestmentSecretaryViewHolder(View itemView) {
            super(itemView);
            divideInfoView = (TextView) itemView.findViewById(R.id.divide_info_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            iconView = (ImageView) itemView.findViewById(R.id.icon_iv);
            showView = (TextView) itemView.findViewById(R.id.show_tv);
            warnTipView = (TextView) itemView.findViewById(R.id.warn_tip_tv);
        }
    }

}
