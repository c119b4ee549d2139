/*
 * Shows trade menu entries from a string array in a RecyclerView, each row with an icon and a
 * text. The icon is chosen by comparing the entry's text with localised string resources. The type
 * field picks which set of strings is compared: 0 for the common trade menu and 1 for the margin
 * menu; any other value matches nothing. When the app's font-size mode is not NORMAL,
 * bindSpecialItem may restyle some entries before the default binding is used. Clicks go to an
 * AdapterView.OnItemClickListener with a null parent and the position recorded at the last bind.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.screen.FontSizeMode;

/**
 * 交易菜单
 */
public class TradeMenuAdapter extends RecyclerView.Adapter<TradeMenuAdapter.MenuViewHolder> {
    private String[] items;
    private Context context;
    private LayoutInflater inflater;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Size given to TextView.setTextSize for ordinary rows, which that overload reads as scaled
     * pixels. setTextSize does not notify the adapter, so rows already bound keep the old size
     * until they are rebound.
     */
    private int textSize = 12;
    /**
     * Selects the string-to-icon mapping in getIconRes and bindSpecialItem: 0 for the trade menu,
     * 1 for the margin menu, and any other value gives no match.
     */
    private int type;
    /**
     * Read once in the constructor, so a later change to the font-size mode in AppConfig only
     * affects adapters created after it.
     */
    private FontSizeMode displayMode;

    public TradeMenuAdapter(Context context, String[] items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
        inflater = LayoutInflater.from(context);
        displayMode = AppConfig.getInstance().getFontSizeMode();
        textSize = 12;
    }

    /**
     * The click handler reads this field when a click happens, so the listener can be set or
     * replaced after the holders exist.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false takes layout params from the
        // RecyclerView without adding the view to it.
        View itemView = inflater.inflate(R.layout.trade_menu_item, parent, false);
        final MenuViewHolder holder = new MenuViewHolder(itemView);
        // One listener per created holder. It reads holder.position, which onBindViewHolder
        // rewrites on every reuse, so the reported position follows the item currently shown.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The AdapterView argument is always null here, so listeners must not use it.
                    // The id passed is the row view's id, not getItemId.
                    itemClickListener.onItemClick(null, itemView, holder.position, itemView.getId());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        // Stored before binding so the click listener made in onCreateViewHolder reports this
        // position.
        holder.position = position;
        // Each path sets visibility, size, colour and text again. A recycled holder may still
        // carry a special row's hidden icon or large coloured text.
        if (displayMode == FontSizeMode.NORMAL) {
            holder.icon.setVisibility(View.VISIBLE);
            // getIconRes gives -1 when the text matches none of the mapped strings for this type.
            holder.icon.setImageResource(getIconRes(position));
            holder.text.setTextSize(textSize);
            holder.text.setTextColor(context.getResources().getColor(R.color.black));
            holder.text.setText(items[position]);
        } else {
            // Special entries are tried first; only rows that bindSpecialItem did not handle get
            // the default binding below.
            if (!bindSpecialItem(holder, position)) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(getIconRes(position));
                holder.text.setTextSize(textSize);
                holder.text.setTextColor(context.getResources().getColor(R.color.black));
                holder.text.setText(items[position]);
            }
        }
    }

    /**
     * Returns true when it has bound the row itself. For type 0, the buy, sell and cancel entries
     * hide their icon and show one character at size 30 in their own colour. For type 1, the four
     * buy and sell entries keep their icon and show shorter text at size 16, leaving the colour as
     * the view already had it. Any other entry or type returns false.
     */
    private boolean bindSpecialItem(MenuViewHolder holder, int position) {
        Resources resources = context.getResources();
        if (type == 0) {
            if (items[position].equals(resources.getString(R.string.TradeMenuCommon_Buy))) {
                holder.icon.setVisibility(View.GONE);
                holder.text.setTextSize(30);
                holder.text.setTextColor(resources.getColor(R.color.color_ec4f4f));
                holder.text.setText("买");
                return true;
            } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_Sell))) {
                holder.icon.setVisibility(View.GONE);
                holder.text.setTextSize(30);
                holder.text.setTextColor(resources.getColor(R.color.color_60ba62));
                holder.text.setText("卖");
                return true;
            } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_Cancel))) {
                holder.icon.setVisibility(View.GONE);
                holder.text.setTextSize(30);
                holder.text.setTextColor(resources.getColor(R.color.color_5893fb));
                holder.text.setText("撤");
                return true;
            }
        } else if (type == 1) {
            // The icon is set before matching, so rows that then return false have it set a second
            // time by the default binding.
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(getIconRes(position));
            if (items[position].equals(resources.getString(R.string.MarginMenuCommon_Buy))) {
                holder.text.setTextSize(16);
                holder.text.setText("买入");
                return true;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_Sell))) {
                holder.text.setTextSize(16);
                holder.text.setText("卖出");
                return true;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_RZBuy))) {
                holder.text.setTextSize(16);
                holder.text.setText("融买");
                return true;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_RQSell))) {
                holder.text.setTextSize(16);
                holder.text.setText("融卖");
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the item text with each resource string in turn and returns the first matching
     * drawable. Some drawables are shared: buy maps to wt_buy and cancel to wt_chedan in both
     * types. Resource strings are fetched on every comparison, so a late match costs up to eleven
     * lookups.
     */
    private int getIconRes(int position) {
        Resources resources = context.getResources();
        if (type == 0) {
            if (items[position].equals(resources.getString(R.string.TradeMenuCommon_Buy))) {
                return R.drawable.wt_buy;
            } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_Sell))) {
                return R.drawable.wt_sell;
            } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_Cancel))) {
                return R.drawable.wt_chedan;
            } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_Hold))) {
                return R.drawable.wt_chicang;
            } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_Query))) {
                return R.drawable.wt_search;
            } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_DRWT))) {
                return R.drawable.wt_drwt;
            } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_DRCJ))) {
                return R.drawable.wt_drcj;
            } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_ZJLS))) {
                return R.drawable.wt_zjls;
            } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_NewStockBond))) {
                return R.drawable.wt_stockbond;
            } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_TechnologyTrade))) {
                return R.drawable.wt_technology;
            } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_More))) {
                return R.drawable.trade_more;
            }
        } else if (type == 1) {
            if (items[position].equals(resources.getString(R.string.MarginMenuCommon_Buy))) {
                return R.drawable.wt_buy;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_Sell))) {
                return R.drawable.wt_sell;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_RZBuy))) {
                return R.drawable.rz_buy;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_RQSell))) {
                return R.drawable.rz_sell;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_Cancel))) {
                return R.drawable.wt_chedan;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_DRWT))) {
                return R.drawable.wt_drwt;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_DRCJ))) {
                return R.drawable.wt_drcj;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_ZJLS))) {
                return R.drawable.wt_zjls;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_NewStockBond))) {
                return R.drawable.wt_stockbond;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_TechnologyTrade))) {
                return R.drawable.wt_technology;
            } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_More))) {
                return R.drawable.trade_more;
            }
        }
        // -1 means no icon. It is the result for unknown text and for any type other than 0 and 1.
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * Caches the icon and text views, plus the position of the last bind for the click listener.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView text;
        private int position;

        private MenuViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.trade_iv);
            text = (TextView) view.findViewById(R.id.trade_tv);
        }
    }
}
