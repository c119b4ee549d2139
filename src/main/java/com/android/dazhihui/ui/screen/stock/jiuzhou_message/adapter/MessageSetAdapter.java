/*
 * Shows a list of toggleable settings in message_set_item rows. Each setting is an EventItem with
 * an icon resource id, a title, an optional summary and an enabled flag. Tapping a toggle first
 * asks the optional ItemFilter from setInterceptor whether to go ahead. If it may, the tap flips
 * the item's flag, redraws the switch and reflectively invokes the item's handler on the AppConfig
 * singleton with the new value, and three priority values then persist a matching AppConfig
 * setting. EventItem objects are changed in place, so the list passed in carries the toggled
 * states.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.filter.ItemFilter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.model.EventItem;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class MessageSetAdapter extends RecyclerView.Adapter<MessageSetAdapter.MessageSetViewHolder> {

    private List<EventItem> items;
    /**
     * Optional veto for toggle taps. When it is null, every tap goes through.
     */
    private ItemFilter interceptor;
    private LayoutInflater inflater;

    public MessageSetAdapter(Context context, List<EventItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MessageSetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MessageSetViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.message_set_item, parent, false);
        return new MessageSetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageSetViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    public void bindItem(final MessageSetViewHolder holder, final int position) {
        final EventItem item = items.get(position);
        // Only positive ids are used as drawable resources. Otherwise the icon view is left as it
        // is.
        if (item.getId() > 0) {
            holder.iconView.setImageResource(item.getId());
        }
        holder.nameView.setText(Functions.formatText(item.getTitle()));
        // An empty summary hides the info line. Both branches set visibility because holders are
        // reused.
        if (TextUtils.isEmpty(item.getSummary())) {
            holder.infoView.setVisibility(View.GONE);
        } else {
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setText(Functions.formatText(item.getSummary()));
        }
        updateToggleImage(holder, item.isEnabled());
        // Each bind installs a new listener that replaces the previous one, so the closure refers
        // to the item and holder bound here.
        holder.toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截判断
                if (interceptor != null && !interceptor.accept(holder, position)) {
                    return;
                }
                // 修改状态
                item.setEnabled(!item.isEnabled());
                // 更新UI
                updateToggleImage(holder, item.isEnabled());
                // 执行回调
                try {
                    // getHandler supplies a reflective Method that is called on the AppConfig
                    // singleton with the new boolean. Both exception types are only logged, so the
                    // item and the switch image stay flipped even when the handler throws.
                    item.getHandler().invoke(AppConfig.getInstance(), item.isEnabled());
                } catch (IllegalAccessException e) {
                    Functions.printException(e);
                } catch (InvocationTargetException e) {
                    Functions.printException(e);
                }
                // 内部属性更新
                int priority = item.getPriority();
                // Runs after the handler. Priorities 330 and 600 store AppConfig's current flag as
                // 1 or 0, 520 calls saveConditionSetting, and any other priority saves nothing
                // here.
                if (priority == 330) {
                    AppConfig.getInstance().saveSystemResident(AppConfig.getInstance().isSystemResident() ? 1 : 0);
                } else if (priority == 520) {
                    AppConfig.getInstance().saveConditionSetting();
                } else if (priority == 600) {
                    AppConfig.getInstance().saveIgnoreMessage(AppConfig.getInstance().isIgnoreMessage() ? 1 : 0);
                }

            }
        });
    }

    /**
     * Chooses the on or off switch drawable. It is called on bind and again after each accepted
     * tap.
     */
    private void updateToggleImage(MessageSetViewHolder holder, boolean enabled) {
        if (enabled) {
            holder.toggleView.setImageResource(R.drawable.setting_switch_on);
        } else {
            holder.toggleView.setImageResource(R.drawable.setting_switch_off);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Takes effect on the next tap, because listeners read the field only when clicked.
     */
    public void setInterceptor(ItemFilter interceptor) {
        this.interceptor = interceptor;
    }

    class MessageSetViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private ImageView toggleView;
        private TextView infoView;

        private MessageSetViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon_iv);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            toggleView = (ImageView) itemView.findViewById(R.id.set_toggle_iv);
            infoView = (TextView) itemView.findViewById(R.id.info_tv);
        }
    }

}
