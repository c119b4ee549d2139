/*
 * Shows fund query results as expandable RecyclerView rows, each built from one FundRecord whose
 * data table is keyed by field codes. appendResult turns TradeResult rows into FundRecords, merges
 * per-row overrides, and fills or extends the item list before refreshing. onBindViewHolder picks
 * the row's name and code fields from the mode, and bindRowState fills the date cell and icons.
 * The remaining columns go into label/value slots, four always visible and the rest in a
 * collapsible area toggled by ArrowClickListener. setColumns must run before any holder is
 * created, because FundViewHolder sizes its slots from the column count.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.query;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.callback.ExtraViewListener;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.FundRecord;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The adapter is its own ExtraViewListener: the constructor registers it for the item_detail extra
 * layout, so a tap on that layout's detail view arrives at onViewClick and opens the detail popup
 * for that row.
 */
public class FundQueryAdapter extends RecyclerView.Adapter<FundQueryAdapter.FundViewHolder> implements ExtraViewListener {
    private BaseActivity activity;
    private List<String> buyList;
    private int[] clickIds;
    /**
     * Record most recently bound by onBindViewHolder; it only holds a valid row during a bind.
     */
    FundRecord currentItem;
    /**
     * Listener created most recently, either by a view holder's constructor or by a bind; each
     * bind replaces the one set on its own holder.
     */
    ArrowClickListener clickHandler;
    private Vector<Integer> colorList;
    private int[][] colors;
    private int defaultColor;
    private String[] fieldKeys;
    private String[] keys;
    private String[] labels;
    private ExtraViewListener actionListener;
    private int extraLayoutId;
    private LayoutInflater inflater;
    /**
     * Drawable resource for actionIcon; a value of 0 or less hides the icon. In trend mode 1,
     * bindRowState overwrites it for every row.
     */
    private int iconRes = -1;
    private ArrayList<FundRecord> items;
    /**
     * Optional text for each position that replaces the date cell's normal content; when it is
     * non-empty it needs an entry for every bound position.
     */
    private ArrayList<String> customValues;
    private List<String> sellList;
    /**
     * Selects which fields fill the name and code views, what the date cell shows and whether
     * results are sorted; the constructor starts it at 0.
     */
    private int mode = 0;
    /**
     * Result field whose value becomes each record's type code, which chooses the buy/sell icon
     * when showIcons is on.
     */
    private String sortKey;
    private int sortIndex;
    /**
     * Per-row field overrides that only the next appendResult uses, matched by row index in that
     * result, and then cleared.
     */
    private ArrayList<Map<String, String>> overrideMaps;
    private OnPopupClickListener popupClickListener;

    private boolean showIcons;
    private boolean clickEnabled = false;
    private boolean showTrend;
    private boolean useColors;
    private Resources resources;
    private String[] titles;
    /**
     * Receives a row's record together with the current titles and field keys when its date cell
     * is tapped.
     */
    public static interface OnPopupClickListener {
        public void onPopupItemClick(FundRecord item, String[] title, String[] keys);
    }

    public FundQueryAdapter(BaseActivity activity) {
        this.activity = activity;
        this.extraLayoutId = 0;
        items = new ArrayList();
        customValues = new ArrayList();
        this.inflater = LayoutInflater.from(activity);
        this.resources = activity.getResources();
        this.mode = 0;
        // buyCodes and sellCodes are declared further down, but field initializers run before the
        // constructor body, so both arrays are already filled here.
        this.buyList = Arrays.asList(buyCodes);
        this.sellList = Arrays.asList(sellCodes);
        setActionListener(R.layout.item_detail, this, R.id.tv_detail);
    }

    @Override
    public void onViewClick(FundRecord item, int viewId) {
        // Only the registered extra layout's clickable views reach here, and every one of them
        // opens the same popup, whatever the view id.
        showDetailPopup(item);
    }

    @Override
    public FundViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with the parent but not attached, so the row keeps the layout params of
        // fund_query_item.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fund_query_item, viewGroup, false);
        return new FundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FundViewHolder fundViewHolder, final int position) {
        // The position is captured at bind time. A title tap opens the dialog only when
        // clickEnabled is set and the mode is neither 3 nor 11.
        fundViewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (FundQueryAdapter.this.mode != 3 && FundQueryAdapter.this.mode != 11 && FundQueryAdapter.this.clickEnabled) {
                    FundQueryAdapter.this.showDetailDialog(position);
                }
            }
        });
        this.currentItem = (FundRecord) this.items.get(position);
        bindRowState(position, fundViewHolder, this.currentItem);
        String nameKey = "1037";
        String codeKey = "1036";
        // The extra frame is hidden first and then shown again only by the expanded-state branch
        // below, so a recycled holder never shows it while collapsed.
        fundViewHolder.contentFrame.setVisibility(View.GONE);
        // The constructor sets a positive layout id, so by default every bind rebuilds the extra
        // view for this record.
        if (this.extraLayoutId > 0) {
            fillExtraLayout(fundViewHolder.contentFrame, this.currentItem);
        }
        // Modes 4 and 5 use a fixed name/code pair. Modes 2, 9, 10 and 11 switch to a single
        // fallback name field, with no code, when either default field is empty. Other modes with
        // an empty default name use 1083 and keep the code only when 1036 has a value.
        if (!(this.mode == 4 || this.mode == 5)) {
            if (this.mode == 6) {
                nameKey = "1042";
                codeKey = "";
            } else if (this.mode == 2) {
                if (TextUtils.isEmpty((CharSequence) this.currentItem.getData().get("1037")) || TextUtils.isEmpty((CharSequence) this.currentItem.getData().get("1036"))) {
                    nameKey = "1083";
                    codeKey = "";
                }
            } else if (this.mode == 9) {
                if (TextUtils.isEmpty((CharSequence) this.currentItem.getData().get("1037")) || TextUtils.isEmpty((CharSequence) this.currentItem.getData().get("1036"))) {
                    nameKey = "1738";
                    codeKey = "";
                }
            } else if (this.mode == 10 || this.mode == 11) {
                if (TextUtils.isEmpty((CharSequence) this.currentItem.getData().get("1037")) || TextUtils.isEmpty((CharSequence) this.currentItem.getData().get("1036"))) {
                    nameKey = "2533";
                    codeKey = "";
                }
            } else if (this.mode == 8) {
                nameKey = "2363";
                codeKey = "6002";
            } else if (this.mode == 12) {
                nameKey = "1195";
                codeKey = "1196";
            } else if (TextUtils.isEmpty((CharSequence) this.currentItem.getData().get("1037"))) {
                nameKey = "1083";
                // The display name set here is replaced at the nameKey step below, because nameKey
                // is non-empty on this branch.
                fundViewHolder.nameView.setText(this.currentItem.getDisplayName());
                if (TextUtils.isEmpty((CharSequence) this.currentItem.getData().get("1036"))) {
                    codeKey = "";
                }
            } else if (TextUtils.isEmpty((CharSequence) this.currentItem.getData().get("1036"))) {
                nameKey = "1037";
                codeKey = "";
            }
        } else {
            nameKey = "1091";
            codeKey = "1090";
        }
        if (!TextUtils.isEmpty(nameKey)) {
            fundViewHolder.nameView.setText((CharSequence) this.currentItem.getData().get(nameKey));
        }
        // When codeKey is empty, codeView is not written at all and keeps whatever text the holder
        // already had.
        if (!TextUtils.isEmpty(codeKey)) {
            fundViewHolder.codeView.setText((CharSequence) this.currentItem.getData().get(codeKey));
        }
        // A per-row entry in colors wins: its first value colors the date text. The colorList
        // entry is used only when that entry is missing or empty.
        if (this.useColors) {
            if (this.colors == null || this.colors[position] == null || this.colors[position].length <= 0) {
                if (this.colorList != null && this.colorList.size() > position) {
                    fundViewHolder.dateView.setTextColor(((Integer) this.colorList.get(position)).intValue());
                }
            } else {
                fundViewHolder.dateView.setTextColor(this.colors[position][0]);
            }
        }
        // Columns used as name or code are skipped, and the later ones shift down into the free
        // slots. For example, keys [1036, 1037, A, B] with name 1037 and code 1036 put A and B in
        // slots 0 and 1, while slots 2 and 3 stay hidden.
        int showItemCount = 0;
        for (int i = 0; i < this.labels.length; i++) {
            // Slot i is hidden before it can be filled, and it is only ever filled at this
            // iteration or a later one, so slots past the final count stay hidden.
            fundViewHolder.labelViews[i].setVisibility(View.GONE);
            fundViewHolder.valueViews[i].setVisibility(View.GONE);
            if (((TextUtils.isEmpty(nameKey) || !nameKey.equals(this.fieldKeys[i])) && (TextUtils.isEmpty(codeKey) || !codeKey.equals(this.fieldKeys[i]))) && showItemCount < this.labels.length) {
                fundViewHolder.labelViews[showItemCount].setVisibility(View.VISIBLE);
                fundViewHolder.valueViews[showItemCount].setVisibility(View.VISIBLE);
                fundViewHolder.labelViews[showItemCount].setText(this.labels[i]);

                // Each value is formatted for its field and made null-safe, and a blank value
                // shows as "--".
                String value = TradeManager.formatValue(this.fieldKeys[i], (String) this.currentItem.getData().get(this.fieldKeys[i]));
                value = Functions.toSafeString(value);
                if (value.trim().equals("")) {
                    value = "--";
                }
                fundViewHolder.valueViews[showItemCount].setText(value);
                showItemCount++;
                // Only the first four slots sit in the always-visible layouts, so the arrow
                // appears once a fifth column is shown. It is updated only when a column is shown,
                // so a row with no shown columns leaves it unchanged.
                if (showItemCount > 4)
                    fundViewHolder.arrowIcon.setVisibility(View.VISIBLE);
                else
                    fundViewHolder.arrowIcon.setVisibility(View.GONE);
            }
        }
        // Expansion is stored on the FundRecord rather than on the view, so a recycled holder
        // takes the state of the row it now shows.
        if (this.currentItem.isExpanded()) {
            fundViewHolder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
            fundViewHolder.goneLayout.setVisibility(View.VISIBLE);
            fundViewHolder.contentFrame.setVisibility(View.VISIBLE);
        } else {
            fundViewHolder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
            fundViewHolder.goneLayout.setVisibility(View.GONE);
            fundViewHolder.contentFrame.setVisibility(View.GONE);
        }
        //每行使用自己的展开监听
        this.clickHandler = new ArrowClickListener();
        // The listener carries this bind's position and holder so that a click toggles the right
        // record and views.
        this.clickHandler.position = position;
        this.clickHandler.viewHolder = fundViewHolder;
        fundViewHolder.arrowIcon.setOnClickListener(this.clickHandler);
        fundViewHolder.showLayout.setOnClickListener(this.clickHandler);
        fundViewHolder.goneLayout.setOnClickListener(this.clickHandler);
    }

    @Override
    public int getItemCount() {
        // The row count is the number of records; customValues and colors are indexed by the same
        // positions but are not sized by this.
        return this.items.size();
    }

    //设置tableview的标题
    public void setColumns(String[] labels, String[] keys) {
        // Titles and labels share one array, and keys and fieldKeys share the other. The dialog
        // and popup read titles/keys, while row binding reads labels/fieldKeys.
        this.titles = labels;
        this.keys = keys;
        this.labels = labels;
        this.fieldKeys = keys;
    }

    /**
     * Rows are written from index start onward, replacing existing records and appending past the
     * end. With 20 items, start 10 and 15 rows, indices 10 to 19 are replaced and 20 to 24 are
     * added. If start is beyond the current size nothing is written, but overrideMaps is still
     * cleared and the list may still be sorted.
     */
    public void appendResult(TradeResult result, int start) {
        if (result != null) {
            int count = result.getRowCount();
            if (count != 0) {
                if (this.items.size() >= start) {
                    // Headers come from row 0 and are used for every row, so all rows are read
                    // with the same field list.
                    String[] fields = result.getHeaders(0);
                    for (int i = 0; i < count; i++) {
                        FundRecord record = new FundRecord();
                        Hashtable<String, String> data = new Hashtable();
                        Map<String, String> modiData = null;
                        if (this.overrideMaps != null) {
                            // When overrides are set, the list must have an entry for each result
                            // row index, or get throws.
                            modiData = (Map) this.overrideMaps.get(i);
                        }
                        for (int j = 0; j < fields.length; j++) {
                            String v = result.getString(i, fields[j], "").trim();
                            // An override value replaces the trimmed result value only for fields
                            // where the override map has a non-null entry.
                            if (!(modiData == null || modiData.get(fields[j]) == null)) {
                                v = (String) modiData.get(fields[j]);
                            }
                            data.put(fields[j], v);

                            // In modes 1, 3 and 11 the 1065 column supplies both the profit value
                            // shown by the trend display and the value sorted on.
                            if ((this.mode == 1 || this.mode == 3 || this.mode == 11) && fields[j].equals("1065")) {
                                this.sortIndex = j;
                                record.setProfitValue(v);
                                record.setSortValue(v);
                            }
                            if (fields[j].equals("1036")) {
                                record.setCodeIndex(j);
                            } else if (fields[j].equals("1037")) {
                                record.setNameIndex(j);
                            }
                        }
                        // Field 1021 is always stored, even when it is not among the headers; it
                        // defaults to an empty string.
                        data.put("1021", result.getString(i, "1021", ""));
                        if (this.mode == 2) {
                            record.setSortValue(Functions.toSafeString(result.getString(i, "1083")));
                        }
                        if (!TextUtils.isEmpty(this.sortKey)) {
                            record.setTypeCode(result.getString(i, this.sortKey, ""));
                        }
                        record.setData(data);
                        record.setTag(result.getString(i, "1026"));
                        int index = start + i;
                        if (index < this.items.size()) {
                            this.items.set(index, record);
                        } else {
                            this.items.add(record);
                        }
                    }
                }
                // Overrides apply to one result only, so they are dropped whether or not rows were
                // written.
                this.overrideMaps = null;
                // Only mode 1 is re-sorted, which puts blank sort values first and then numeric
                // values from high to low.
                if (this.mode == 1 && this.sortIndex != -1) {
                    Collections.sort(this.items, this.sortByValue);
                }
                notifyDataSetChanged();
            }
        }
    }

    public void setShowTrend(boolean showTrend) {
        this.showTrend = showTrend;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void clear() {
        // customValues is emptied together with the items so that per-position text cannot stay
        // attached to new rows.
        this.items.clear();
        this.customValues.clear();
        notifyDataSetChanged();
    }

    //比较方法
    public Comparator<FundRecord> sortByValue = new Comparator() {
        // The raw Comparator forwards to a typed helper, which casts both arguments to FundRecord.
        public int compare(Object arg0, Object arg1) {
            return compareItems((FundRecord) arg0, (FundRecord) arg1);
        }

        // A missing or blank sort value ranks before any numeric one, and numeric values rank high
        // to low. For values "3", "" and "5" the order is "", "5", "3". A non-numeric value makes
        // Double.valueOf throw NumberFormatException.
        public int compareItems(FundRecord item1, FundRecord item2) {
            if (item1 == null || TextUtils.isEmpty(item1.getSortValue())) {
                return item2 == null || TextUtils.isEmpty(item2.getSortValue()) ? 0 : -1;
            }
            if (item2 == null || TextUtils.isEmpty(item2.getSortValue())) {
                return 1;
            }
            return Double.compare(Double.valueOf(item2.getSortValue()).doubleValue(), Double.valueOf(item1.getSortValue()).doubleValue());
        }
    };
    /**
     * Holds the same ordering as sortByValue in a separate instance.
     */
    public Comparator<FundRecord> sortByValueAlt = new Comparator() {
        public int compare(Object arg0, Object arg1) {
            return compareItems((FundRecord) arg0, (FundRecord) arg1);
        }

        public int compareItems(FundRecord item1, FundRecord item2) {
            if (item1 == null || TextUtils.isEmpty(item1.getSortValue())) {
                return item2 == null || TextUtils.isEmpty(item2.getSortValue()) ? 0 : -1;
            }
            if (item2 == null || TextUtils.isEmpty(item2.getSortValue())) {
                return 1;
            }
            return Double.compare(Double.valueOf(item2.getSortValue()).doubleValue(), Double.valueOf(item1.getSortValue()).doubleValue());
        }
    };

    /**
     * The date cell is filled from one of three sources, in this order: the trend display when
     * showTrend is on, the mode's default when customValues has no text for the row, or otherwise
     * the custom text.
     */
    private void bindRowState(final int position, FundViewHolder holder, final FundRecord item) {
        if (this.showTrend) {
            if (this.mode == 1) {
                // The sign of the parsed profit value picks the profit, loss or fair icon. Because
                // this writes the shared iconRes field, the choice also controls the actionIcon
                // step at the end of this method.
                if (Functions.parseFloat(item.getProfitValue()) > 0.0f) {
                    this.iconRes = R.drawable.profit;
                } else if (Functions.parseFloat(item.getProfitValue()) < 0.0f) {
                    this.iconRes = R.drawable.loss;
                } else {
                    this.iconRes = R.drawable.fair;
                }
                ((LinearLayout.LayoutParams) holder.actionIcon.getLayoutParams()).rightMargin = 5;
            } else if (this.mode == 4) {
                holder.dateView.setTextColor(activity.getResources().getColor(R.color.card_item_net_value));
            }
            holder.dateView.setBackgroundColor(-1);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(item.getProfitValue());
        } else if (this.customValues.size() <= 0 || TextUtils.isEmpty((CharSequence) this.customValues.get(position))) {
            // Modes 3, 5 and 11 show the date cell only as a background image: iconRes when it is
            // positive, otherwise fund_chedan. The text is cleared.
            if (this.mode == 3 || this.mode == 5 || this.mode == 11) {
                if (this.iconRes > 0) {
                    holder.dateView.setBackgroundResource(this.iconRes);
                } else {
                    holder.dateView.setBackgroundResource(R.drawable.fund_chedan);
                }
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText("");
            } else if (this.mode == 8) {
                holder.dateView.setVisibility(View.VISIBLE);
                // Unlike the mode 0 branch, the 1442 value is not checked before formatting, and
                // formatDate calls length() on it.
                holder.dateView.setText(formatDate(item.getData().get("1442")));
            } else if (this.mode == 0) {
                holder.dateView.setVisibility(View.VISIBLE);
                // Mode 0 prefers the 1045 date, falls back to 1038, and hides the cell when both
                // are blank.
                if (!TextUtils.isEmpty((CharSequence) item.getData().get("1045"))) {
                    holder.dateView.setText(formatDate((item.getData().get("1045"))));
                } else if (!TextUtils.isEmpty((CharSequence) item.getData().get("1038"))) {
                    holder.dateView.setText(formatDate(item.getData().get("1038")));
                } else {
                    holder.dateView.setVisibility(View.GONE);
                }
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
        } else {
            holder.dateView.setBackgroundColor(-1);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setTextColor(this.defaultColor);
            // When customValues is non-empty it must have an entry at this position; get throws
            // otherwise.
            holder.dateView.setText((CharSequence) this.customValues.get(position));
        }

        // The click hands over the record with the current titles and keys, so the receiver can
        // build its own detail view; nothing happens while no popup listener is set.
        holder.dateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (FundQueryAdapter.this.popupClickListener != null) {
                    FundQueryAdapter.this.popupClickListener.onPopupItemClick(item, FundQueryAdapter.this.titles, FundQueryAdapter.this.keys);
                }
            }
        });
        if (this.showIcons) {
            Drawable drawable = null;
            // The type code is matched first against the buy list, then the sell list, then single
            // codes. A code that matches nothing, or a blank code, leaves drawable null, which
            // clears the name's left icon.
            if (!TextUtils.isEmpty(item.getTypeCode())) {
                if (this.buyList.contains(item.getTypeCode())) {
                    drawable = this.resources.getDrawable(R.drawable.icon_buy);
                } else if (this.sellList.contains(item.getTypeCode())) {
                    drawable = this.resources.getDrawable(R.drawable.icon_sell);
                } else if (item.getTypeCode().equals("5")) {
                    drawable = this.resources.getDrawable(R.drawable.icon_ren);
                } else if (item.getTypeCode().equals("10")) {
                    drawable = this.resources.getDrawable(R.drawable.icon_shen);
                } else if (item.getTypeCode().equals("11")) {
                    drawable = this.resources.getDrawable(R.drawable.icon_shu);
                } else if (item.getTypeCode().equals("4") || item.getTypeCode().equals("6") || item.getTypeCode().equals("18")) {
                    drawable = this.resources.getDrawable(R.drawable.icon_che);
                } else if (item.getTypeCode().equals("16")) {
                    drawable = this.resources.getDrawable(R.drawable.icon_fen);
                } else if (item.getTypeCode().equals("17")) {
                    drawable = this.resources.getDrawable(R.drawable.icon_zhuan);
                }
            }
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            holder.nameView.setCompoundDrawablePadding(20);
        }
        // The icon is shown whenever iconRes is positive. The method returns right after, so the
        // GONE step below runs only when there is no icon.
        if (this.iconRes > 0) {
            if (this.showTrend) {
                ((LinearLayout.LayoutParams) holder.actionIcon.getLayoutParams()).rightMargin = 5;
            }
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.actionIcon.setImageResource(this.iconRes);
            return;
        }
        holder.actionIcon.setVisibility(View.GONE);
    }

    /**
     * The extra layout is inflated on every bind when layoutId is positive. Every view id in
     * actionViewIds must exist in that layout, because fillExtraLayout calls findViewById on each
     * one and sets a listener on the result.
     */
    public void setActionListener(int layoutId, ExtraViewListener listener, int... actionViewIds) {
        this.extraLayoutId = layoutId;
        this.actionListener = listener;
        this.clickIds = actionViewIds;
    }

    @Override
    public void onViewBind(View extraView, FundRecord item) {
    }

    /**
     * Earlier children are removed first, because a recycled frame would otherwise keep the views
     * of the row it showed before.
     */
    private void fillExtraLayout(FrameLayout frameLayout, final FundRecord item) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.removeAllViews();
        // The layout is inflated without a parent, so the explicit MATCH_PARENT/WRAP_CONTENT
        // params passed to addView are what size it.
        final View view = this.inflater.inflate(this.extraLayoutId, null);
        for (int id : this.clickIds) {
            view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (FundQueryAdapter.this.actionListener != null) {
                        FundQueryAdapter.this.actionListener.onViewClick(item, v.getId());
                    }
                }
            });
        }
        frameLayout.addView(view, params);
        if (this.actionListener != null) {
            // onViewBind runs after the view is attached to the frame, so a listener can fill it
            // with the record's data.
            this.actionListener.onViewBind(view, item);
        }
    }

    //显示model对话框
    private void showDetailDialog(int position) {
        // Each title is paired with the value of the key at the same index, so titles and keys
        // must have matching lengths. A blank value shows "--", and any other value goes through
        // TradeManager.formatValue.
        final Hashtable<String, String> values = ((FundRecord) this.items.get(position)).getData();
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("");
        DialogModel model = DialogModel.create();
        for (int j = 0; j < this.titles.length; j++) {
            String value = Functions.toSafeString((String) values.get(this.keys[j])).trim();
            if (TextUtils.isEmpty(value)) {
                value = "--";
            } else {
                value = TradeManager.formatValue(this.keys[j], (String) values.get(this.keys[j]));
            }
            model.add(this.titles[j] + ":", value);
        }
        dialog.setTableData(model.getTableList());
        dialog.setRightButton("", new BaseDialog.DialogListener() {
            public void onListener() {
                // The right button reads the row's 1036 field, stores it on the activity, and
                // calls switchTo(0). This requires the activity to be a TradeCommonStock2, because
                // the cast fails otherwise.
                String stockcode = values.get("1036");
                ((TradeCommonStock2) activity).stockCode = stockcode;
                ((TradeCommonStock2) activity).switchTo(0);
            }
        });
        dialog.showAlert("", null);
        dialog.showInActivity(this.activity);
    }

    /**
     * The popup and its value cells are built on first use and reused for every later row; only
     * the cell text changes between calls.
     */
    private SelfPopwindow popWindow;
    private CustomTextView[] detailViews;

    //显示详细信息弹窗
    private void showDetailPopup(FundRecord item) {
        //先将数据取出
        Hashtable<String, String> values = item.getData();
        // A record with no data opens no popup.
        if(values == null || !(values.size() > 0 )){
            return;
        }
        //数据列的个数
        int count = this.titles.length;
        // The table is built only once, with as many rows as there were titles at that moment.
        // Column sets that are longer later would index past the end of detailViews.
        if(popWindow == null){
            //加载布局文件
            LinearLayout view = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.fund_detail_popwin, null);
            TableLayout tabelLayout = (TableLayout) view.findViewById(R.id.auto_table);
            //添加数据列
            TableRow[] rows = new TableRow[count];
            // Label cells are local because their text is set once, while the value cells are kept
            // so that later calls can refresh them.
            CustomTextView[] views = new CustomTextView[count];
             detailViews = new CustomTextView[count];
            TableRow.LayoutParams params;
            for(int i =0; i < this.titles.length; i++){
                rows[i] = new TableRow(this.activity);
                rows[i].setGravity(Gravity.CENTER);
                views[i] = new CustomTextView(this.activity);
                views[i].setWidth(0);
                // Label and value cells in a row both get layout weight 1 in their TableRow.
                params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
                views[i].setLayoutParams(params);
                //设置样式
                views[i].setTextColor(-10192715);
                views[i].setGravity(Gravity.LEFT );
                views[i].setMaxSize(50);
                views[i].setPadding(50, 5, 10, 5);
                rows[i].addView(views[i]);

                String value = this.titles[i];
                views[i].setText(value);

                detailViews[i] = new CustomTextView(this.activity);
                detailViews[i].setWidth(0);
                params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
                detailViews[i].setLayoutParams(params);
                //设置样式
                detailViews[i].setTextColor(activity.getResources().getColor(R.color.black));
                detailViews[i].setGravity(Gravity.LEFT );
                detailViews[i].setMaxSize(50);
                detailViews[i].setPadding(50, 5, 50, 5);
                rows[i].addView(detailViews[i]);

                detailViews[i].setText("--");

                tabelLayout.addView(rows[i]);
            }
            popWindow = new SelfPopwindow(this.activity);
            popWindow.setContent(view);
            popWindow.setTitle("");
        }
        //显示详情列的数据
        for(int i =0; i < count; i++){
            // Blank values show "--" instead of formatted text, so stale text from the previous
            // record never stays in a cell.
            if (!TextUtils.isEmpty(Functions.toSafeString(values.get(this.keys[i])).trim())) {
                detailViews[i].setText(TradeManager.formatValue(this.keys[i], values.get(this.keys[i])));
            } else {
                detailViews[i].setText("--");
            }
        }
        //显示弹出
        popWindow.showAtView(this.activity.getWindow().getDecorView());
    }

    /**
     * parseFormat reads the raw value, and dateFormat writes the shown yyyy-MM-dd form.
     */
    SimpleDateFormat parseFormat = new SimpleDateFormat("");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    //格式化时间
    private String formatDate(String original) {
        // Only 8-character strings are reformatted. Any other length, or a value that fails to
        // parse, is returned unchanged. The argument must be non-null because length() is called
        // on it.
        if (original.length() == 8) {
            try {
                return this.dateFormat.format(this.parseFormat.parse(original));
            } catch (ParseException e) {
                Functions.printException(e);
                return original;
            }
        }
        return original;
    }

    /**
     * 切换行的展开和关闭状态
     */
    class ArrowClickListener implements View.OnClickListener {
        /**
         * Set by onBindViewHolder. The instance created in the holder's constructor leaves both
         * fields at their defaults until a bind replaces it.
         */
        int position;
        FundViewHolder viewHolder;

        public void onClick(View arg0) {
            // The record's expanded flag is the source of truth: a click flips it and updates the
            // collapsible area, the extra frame and the arrow together, and a later bind restores
            // the same look from the flag.
            if (FundQueryAdapter.this.items.get(position).isExpanded()) {
                viewHolder.goneLayout.setVisibility(View.GONE);
                viewHolder.contentFrame.setVisibility(View.GONE);
                viewHolder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
                FundQueryAdapter.this.items.get(position).setExpanded(false);
            } else {
                viewHolder.goneLayout.setVisibility(View.VISIBLE);
                viewHolder.contentFrame.setVisibility(View.VISIBLE);
                viewHolder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
                FundQueryAdapter.this.items.get(position).setExpanded(true);
            }
        }
    }


    /**
     * Holds one row's views plus one label/value slot per column, counted at the moment the holder
     * is created.
     */
    public class FundViewHolder extends RecyclerView.ViewHolder {
        public ImageView actionIcon;
        public TextView dateView;
        public TextView[] labelViews;
        public LinearLayout showLayout;
        public LinearLayout showLayout1;
        public LinearLayout showLayout2;
        public LinearLayout goneLayout;
        public LinearLayout goneLayout1;
        public LinearLayout goneLayout2;
        public   LinearLayout titleLayout;
        public TextView nameView;
        public TextView codeView;
        public FrameLayout contentFrame;
        public ImageView arrowIcon;
        public TextView[] valueViews;

        public FundViewHolder(View itemView) {
            super(itemView);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_title);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            codeView = (TextView) itemView.findViewById(R.id.tv_code);
            actionIcon = (ImageView) itemView.findViewById(R.id.img_action);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            showLayout = (LinearLayout) itemView.findViewById(R.id.ll_show);
            showLayout1 = (LinearLayout) itemView.findViewById(R.id.ll_show1);
            showLayout2 = (LinearLayout) itemView.findViewById(R.id.ll_show2);
            goneLayout = (LinearLayout) itemView.findViewById(R.id.ll_gone);
            goneLayout1 = (LinearLayout) itemView.findViewById(R.id.ll_gone1);
            goneLayout2 = (LinearLayout) itemView.findViewById(R.id.ll_gone2);
            contentFrame = (FrameLayout) itemView.findViewById(R.id.content_fl);
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv);
            // The slot count comes from labels.length when the holder is built. If setColumns
            // later adds columns, onBindViewHolder indexes past these arrays.
            View[] itemViews = new View[labels.length];
            labelViews = new TextView[labels.length];
            valueViews = new TextView[labels.length];
            for (int i = 0; i < itemViews.length; i++) {
                itemViews[i] = inflater.inflate(R.layout.info_query_item, null);
                labelViews[i] = (TextView) itemViews[i].findViewById(R.id.tv_name);
                valueViews[i] = (TextView) itemViews[i].findViewById(R.id.tv_source);
                // Slots 0 to 3 alternate between the two visible columns by parity, and later
                // slots alternate the same way in the collapsible area. With 7 columns, 0 and 2 go
                // to showLayout1, 1 and 3 to showLayout2, 4 and 6 to goneLayout1, and 5 to
                // goneLayout2.
                if (i < 4) {
                    if (i % 2 == 0) {
                        showLayout1.addView(itemViews[i]);
                    } else {
                        showLayout2.addView(itemViews[i]);
                    }
                } else if (i % 2 == 0) {
                    goneLayout1.addView(itemViews[i]);
                } else {
                    goneLayout2.addView(itemViews[i]);
                }
            }
            // This listener has no holder or position yet, and it also becomes the adapter's
            // clickHandler. Every bind replaces it with one that knows both.
            clickHandler = new ArrowClickListener();
            arrowIcon.setOnClickListener(clickHandler);
            showLayout.setOnClickListener(clickHandler);
            goneLayout.setOnClickListener(clickHandler);
        }
    }

    /**
     * Type codes that pick the buy icon; the constructor turns them into buyList for the contains
     * check in bindRowState.
     */
    private final String[] buyCodes = {"0", "38", "39", "40", "53", "54", "55", "56", "57", "64", "66",
            "68", "81", "83", "85", "87", "89", "91", "93", "95", "97"};
    /**
     * Type codes tested, after the buy list, for the sell icon through sellList.
     */
    private final String[] sellCodes = {"", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", ""};

}
