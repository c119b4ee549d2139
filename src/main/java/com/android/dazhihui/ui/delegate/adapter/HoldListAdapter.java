package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.FundRecord;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The card list of a trade query: each reply row is a card of "column title  value" lines, in the
 * columns set with setColumns. Values a page replaces for display (setTips) and the cells'
 * colours (setColors) apply to the rows of the next page handed over with setData.
 */
public class HoldListAdapter extends BaseAdapter {
    private final Context context;
    private String[] headers = new String[0];
    private String[] fields = new String[0];
    private final List<FundRecord> records = new ArrayList<>();
    private final List<int[]> rowColors = new ArrayList<>();
    private final List<Map<String, String>> rowTips = new ArrayList<>();
    private int[][] pageColors;
    private List<Map<String, String>> pageTips;
    private int columnCount;
    private boolean checkable;
    private boolean headerVisible = true;
    private int sortColumn;
    private boolean sortEnabled;
    private String sortField;
    private int actionType;
    private boolean showCancel;
    private String functionId;
    private int iconRes;
    private ItemClickListener itemClickListener;
    private boolean expandable;
    private boolean rowClickable;
    private String colorKey;
    private int colorType;
    private int quickMenuLayout;
    private com.android.dazhihui.ui.delegate.callback.ExtraViewListener quickMenuListener;
    private int[] quickMenuIds;
    /** The card whose quick menu is open; -1 none. */
    private int expandedPosition = -1;

    /** Told of a card tapped (action types 3 and 5) or of its icon tapped: the row, the column titles and fields. */
    public interface ItemClickListener {
        void onItemClick(FundRecord item, String[] sourceFields, String[] displayFields);
    }
    private List<Integer> textColors;
    private boolean showValue;
    private String valueField;
    private int valueColor;
    private int valueIcon;
    private final List<String> extraValues = new ArrayList<>();

    public HoldListAdapter(Context context) {
        this.context = context;
    }

    /** Titles and field numbers of the lines of each card. */
    public void setColumns(String[] headers, String[] fields) {
        this.headers = headers == null ? new String[0] : headers;
        this.fields = fields == null ? new String[0] : fields;
        notifyDataSetChanged();
    }

    /** False leaves the column titles off the cards. */
    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
        notifyDataSetChanged();
    }

    /** The column the cards are ordered by when sorting is on. */
    public void setSortColumn(int sortColumn) {
        this.sortColumn = sortColumn;
    }

    /** The cards are ordered by the sort field (else the sort column's field), largest first. */
    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    /** Whether a card answers a tap. */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /** What a card's tap does: 3 and 5 tell the item listener; other types only show the card. */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /** With the field of setFunctionId, each card starts with that field (the time of the order or deal). */
    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    /** A picture on each card; a tap on it tells the item listener. */
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /** A tap on a card opens (or closes) its quick menu. */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setRowClickable(boolean rowClickable) {
        this.rowClickable = rowClickable;
    }

    /** Colour type 1: each card's text red or green by the sign of this field (a profit). */
    public void setColorKey(String colorKey) {
        this.colorKey = colorKey;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    /** The quick menu under an opened card: this layout, whose views of these ids tell the listener when tapped. */
    public void setQuickMenu(int layoutRes, com.android.dazhihui.ui.delegate.callback.ExtraViewListener listener, int... viewIds) {
        quickMenuLayout = layoutRes;
        quickMenuListener = listener;
        quickMenuIds = viewIds;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /** At most this many lines on each card; 0 shows every column. */
    public void setColumnCount(int count) {
        columnCount = count;
        notifyDataSetChanged();
    }

    /** The text colour of each row's card, in row order (a cell colour of setColors goes first). */
    public void setTextColors(List<Integer> colors) {
        textColors = colors;
        notifyDataSetChanged();
    }

    /** Display texts (field to text) of the next page's rows, in row order. */
    public void setTips(List<Map<String, String>> tips) {
        pageTips = tips;
    }

    /** Colours of the next page's cells, by row and column. */
    public void setColors(int[][] colors) {
        pageColors = colors;
    }

    /** Puts the reply's rows at row offset: cards from the offset on are replaced by them (ordered by the sort field when sorting is on). */
    public void setData(TradeResult result, int offset) {
        int from = Math.max(0, Math.min(offset, records.size()));
        records.subList(from, records.size()).clear();
        rowColors.subList(from, rowColors.size()).clear();
        rowTips.subList(from, rowTips.size()).clear();
        final Hashtable<String, String>[] rows = result.getRows();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            order.add(i);
        }
        final String key = sortField != null ? sortField : sortColumn < fields.length ? fields[sortColumn] : null;
        if (sortEnabled && key != null) {
            java.util.Collections.sort(order, new java.util.Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    int c = Double.compare(com.android.dazhihui.util.NumberUtils.parseDouble(Functions.toSafeString(rows[b].get(key))),
                            com.android.dazhihui.util.NumberUtils.parseDouble(Functions.toSafeString(rows[a].get(key))));
                    return c != 0 ? c : Functions.toSafeString(rows[b].get(key)).compareTo(Functions.toSafeString(rows[a].get(key)));
                }
            });
        }
        for (int i : order) {
            records.add(new FundRecord(rows[i]));
            rowColors.add(pageColors != null && i < pageColors.length ? pageColors[i] : null);
            rowTips.add(pageTips != null && i < pageTips.size() ? pageTips.get(i) : null);
        }
        pageColors = null;
        pageTips = null;
        notifyDataSetChanged();
    }

    /** A line under each card with its value of the value field, in the value colour after the icon. */
    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    public void setValueField(String valueField) {
        this.valueField = valueField;
    }

    public void setValueColor(int valueColor) {
        this.valueColor = valueColor;
    }

    public void setValueIcon(int valueIcon) {
        this.valueIcon = valueIcon;
    }

    /** A figure the page works out for each row, in row order, shown last on its card. */
    public List<String> getExtraValues() {
        return extraValues;
    }

    public void clear() {
        extraValues.clear();
        records.clear();
        rowColors.clear();
        rowTips.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public FundRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        card.setPadding(pad, pad / 2, pad, pad / 2);
        Hashtable<String, String> data = records.get(position).getData();
        int[] colors = rowColors.get(position);
        Map<String, String> tips = rowTips.get(position);
        final FundRecord record = records.get(position);
        if (showCancel && functionId != null && data.get(functionId) != null) {
            TextView head = new TextView(context);
            head.setText(data.get(functionId));
            head.setTextColor(Color.GRAY);
            card.addView(head);
        }
        View.OnClickListener tell = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(record, headers, fields);
                }
            }
        };
        if (checkable && (actionType == 3 || actionType == 5)) {
            card.setOnClickListener(tell);
        }
        if (iconRes != 0) {
            android.widget.ImageView icon = new android.widget.ImageView(context);
            icon.setImageResource(iconRes);
            icon.setOnClickListener(tell);
            card.addView(icon);
        }
        int rowColor = textColors != null && position < textColors.size() ? textColors.get(position) : Color.BLACK;
        if (colorType == 1 && colorKey != null && data.get(colorKey) != null) {
            double sign = com.android.dazhihui.util.NumberUtils.parseDouble(data.get(colorKey));
            rowColor = sign > 0 ? Color.RED : sign < 0 ? 0xFF0DB800 : Color.BLACK;
        }
        if (rowClickable && expandable) {
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandedPosition = expandedPosition == position ? -1 : position;
                    notifyDataSetChanged();
                }
            });
        }
        for (int i = 0; i < fields.length && i < headers.length && (columnCount == 0 || i < columnCount); i++) {
            String value = tips != null && tips.containsKey(fields[i]) ? tips.get(fields[i]) : data.get(fields[i]);
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            TextView title = new TextView(context);
            title.setText(headerVisible ? headers[i] : "");
            title.setTextColor(Color.GRAY);
            line.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView text = new TextView(context);
            text.setText(value == null ? "--" : value.trim());
            text.setGravity(Gravity.RIGHT);
            text.setTextColor(colors != null && i < colors.length && colors[i] != 0 ? colors[i] : rowColor);
            line.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            card.addView(line);
        }
        if (showValue && data.get(valueField) != null) {
            TextView value = new TextView(context);
            value.setCompoundDrawablesWithIntrinsicBounds(valueIcon, 0, 0, 0);
            value.setText(data.get(valueField));
            value.setTextColor(valueColor);
            card.addView(value);
        }
        if (position < extraValues.size()) {
            TextView extra = new TextView(context);
            extra.setText(extraValues.get(position));
            card.addView(extra);
        }
        if (expandable && position == expandedPosition && quickMenuLayout != 0) {
            View menu = LayoutInflater.from(context).inflate(quickMenuLayout, card, false);
            for (final int id : quickMenuIds) {
                View item = menu.findViewById(id);
                if (item != null) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quickMenuListener.onViewClick(record, id);
                        }
                    });
                }
            }
            quickMenuListener.onViewBind(menu, record);
            card.addView(menu);
        }
        return card;
    }
}
