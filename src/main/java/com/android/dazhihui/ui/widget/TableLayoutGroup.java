package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of rows under a header of column titles. Rows come in pages (fillData at a row
 * offset); scrolled to its last row it asks its OnLoadingListener for the next page, and with
 * pull-down loading on, a pull at the top asks it to reload.
 */
public class TableLayoutGroup extends LinearLayout {

    /** One row: the texts of its cells, their colours, and the code (name, market type, account) of the item it stands for. */
    public static class CellHolder {
        public String[] values;
        public int[] colors;
        public String code;
        public String name;
        public String type;
        public String account;
    }

    public interface OnLoadingListener {
        /** The table has shown its last row; pageNo is the count of rows it holds. */
        void onLoadMore(int pageNo);

        void onRefresh();
    }

    public interface OnTableClickListener {
        void onRowClick(CellHolder selectedRow, int position);

        void onSortedRowClick(CellHolder afterSortSelectedRow, int originalColumnID, int afterSortColumnID);

        /** A long press on a row. */
        void onRowSelected(CellHolder selectedRow);

        /** A tap on a clickable column title. */
        void onColumnClick(int columnID);
    }

    private final LinearLayout header;
    private final View headerDivider;
    private final RowList list;
    private final RowAdapter rowAdapter = new RowAdapter();
    private final List<CellHolder> dataModel = new ArrayList<>();

    private String[] headerColumns = new String[0];
    private boolean[] columnClickable;
    private boolean pullDownLoading;
    private boolean continuousLoading;
    private boolean loading;
    private int requestedSize = -1;
    private int headerTextColor = Color.GRAY;
    private float headerFontSize;
    private int headerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int leftPadding;
    private int stockNameColor = Color.BLACK;
    private int stockCodeColor = Color.GRAY;
    private boolean firstColumnColorDifferent;
    private OnLoadingListener loadingListener;
    private OnTableClickListener clickListener;
    private boolean canCheck;
    private final java.util.Set<CellHolder> checkedRows = new java.util.HashSet<>();

    public TableLayoutGroup(Context context) {
        this(context, null);
    }

    public TableLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerFontSize = new TextView(context).getTextSize();
        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerDivider = new View(context);
        headerDivider.setVisibility(GONE);
        addView(headerDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        list = new RowList(context);
        list.setAdapter(rowAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    clickListener.onRowClick(dataModel.get(position), position);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener == null) {
                    return false;
                }
                clickListener.onRowSelected(dataModel.get(position));
                return true;
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    requestMore();
                }
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** Asks for the next page once, while continuous loading is on and no page is on its way. */
    private void requestMore() {
        if (continuousLoading && !loading && loadingListener != null && dataModel.size() != requestedSize) {
            loading = true;
            requestedSize = dataModel.size();
            loadingListener.onLoadMore(dataModel.size());
        }
    }

    public void setHeaderColumn(String[] columns) {
        headerColumns = columns == null ? new String[0] : columns;
        header.removeAllViews();
        if (canCheck) {
            android.widget.CheckBox spacer = new android.widget.CheckBox(getContext());
            spacer.setVisibility(INVISIBLE);
            header.addView(spacer, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, headerHeight));
        }
        for (int i = 0; i < headerColumns.length; i++) {
            TextView cell = new TextView(getContext());
            cell.setText(headerColumns[i]);
            cell.setTextColor(headerTextColor);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerFontSize);
            cell.setGravity(i == 0 ? Gravity.CENTER_VERTICAL | Gravity.LEFT : Gravity.CENTER);
            cell.setPadding(i == 0 ? leftPadding : 0, 0, 0, 0);
            final int column = i;
            if (columnClickable != null && i < columnClickable.length && columnClickable[i]) {
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onColumnClick(column);
                        }
                    }
                });
            }
            header.addView(cell, new LinearLayout.LayoutParams(0, headerHeight, 1));
        }
        rowAdapter.notifyDataSetChanged();
    }

    public void setPullDownLoading(boolean pullDownLoading) {
        this.pullDownLoading = pullDownLoading;
    }

    /** Which column titles answer a tap (onColumnClick); null: none. */
    public void setColumnClickable(boolean[] clickable) {
        columnClickable = clickable;
        setHeaderColumn(headerColumns);
    }

    /** Whether reaching the last row asks for the next page. */
    public void setContinuousLoading(boolean continuousLoading) {
        this.continuousLoading = continuousLoading;
    }

    public void setHeaderBackgroundColor(int color) {
        header.setBackgroundColor(color);
    }

    /** The line under the header. */
    public void setHeaderDivideDrawable(Drawable drawable) {
        headerDivider.setBackground(drawable);
        headerDivider.setVisibility(drawable == null ? GONE : VISIBLE);
        header.setDividerDrawable(drawable);
    }

    /** Lines between the column titles. */
    public void setDrawHeaderSeparateLine(boolean draw) {
        header.setShowDividers(draw ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
    }

    public void setHeaderTextColor(int color) {
        headerTextColor = color;
        setHeaderColumn(headerColumns);
    }

    /** Title text size in pixels. */
    public void setHeaderFontSize(float size) {
        headerFontSize = size;
        setHeaderColumn(headerColumns);
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
        setHeaderColumn(headerColumns);
    }

    /** Indent of the first column, in pixels. */
    public void setLeftPadding(int padding) {
        leftPadding = padding;
        setHeaderColumn(headerColumns);
    }

    public void setListDivideDrawable(Drawable drawable) {
        list.setDivider(drawable);
    }

    /** Background of a pressed row. */
    public void setRowHighLightBackgroudDrawable(Drawable drawable) {
        list.setSelector(drawable);
    }

    /** Colour of the first column's text when it is coloured apart. */
    public void setStockNameColor(int color) {
        stockNameColor = color;
        rowAdapter.notifyDataSetChanged();
    }

    /** Colour of the code shown under the first column's text. */
    public void setStockCodeColor(int color) {
        stockCodeColor = color;
        rowAdapter.notifyDataSetChanged();
    }

    /** Whether the first column takes the stock-name colour instead of the row's colours. */
    public void setFirstColumnColorDifferent(boolean different) {
        firstColumnColorDifferent = different;
        rowAdapter.notifyDataSetChanged();
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        loadingListener = listener;
    }

    public void setOnTableLayoutClickListener(OnTableClickListener listener) {
        clickListener = listener;
    }

    /** The rows the table holds. */
    public List<CellHolder> getDataModel() {
        return dataModel;
    }

    /** Puts a page of rows at row offset: rows from the offset on are replaced by the page. */
    public void fillData(List<CellHolder> rows, int offset) {
        List<CellHolder> page = new ArrayList<>(rows);
        int from = Math.max(0, Math.min(offset, dataModel.size()));
        dataModel.subList(from, dataModel.size()).clear();
        dataModel.addAll(page);
        if (!page.isEmpty()) {
            requestedSize = -1;
        }
        loading = false;
        rowAdapter.notifyDataSetChanged();
    }

    /** The height of the column titles. */
    public int getHeaderHeight() {
        return header.getHeight();
    }

    /** The height of one row; 0 while none is shown. */
    public int getContentHeight() {
        View first = list.getChildAt(0);
        return first == null ? 0 : first.getHeight();
    }

    /** How far the rows are scrolled up, in pixels. */
    public int getScrllY() {
        View first = list.getChildAt(0);
        return first == null ? 0 : list.getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    /** Scrolls the rows up by dy pixels (down when negative); the rows do not scroll sideways (dx). */
    public void scrollRows(int dx, int dy) {
        list.scrollListBy(dy);
    }

    public void clearData() {
        dataModel.clear();
        checkedRows.clear();
        rowAdapter.notifyDataSetChanged();
    }

    /** Rows show a check box each, which the user ticks to pick the row. */
    public void setCanCheck(boolean canCheck) {
        this.canCheck = canCheck;
        setHeaderColumn(headerColumns);
    }

    public boolean isRowChecked(int index) {
        return index >= 0 && index < dataModel.size() && checkedRows.contains(dataModel.get(index));
    }

    /** Ticks every row (true) or none. */
    public void setAllChecked(boolean checked) {
        checkedRows.clear();
        if (checked) {
            checkedRows.addAll(dataModel);
        }
        rowAdapter.notifyDataSetChanged();
    }

    /** Ticks the rows that were not ticked and clears the others. */
    public void invertChecked() {
        for (CellHolder row : dataModel) {
            if (!checkedRows.remove(row)) {
                checkedRows.add(row);
            }
        }
        rowAdapter.notifyDataSetChanged();
    }

    /** The indexes of the ticked rows, in row order. */
    public List<Integer> getCheckedIndex() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < dataModel.size(); i++) {
            if (checkedRows.contains(dataModel.get(i))) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /** The items of values (one per row, in row order) that stand for the ticked rows. */
    public <T> List<T> getCheckedRows(List<T> values) {
        List<T> picked = new ArrayList<>();
        for (int i : getCheckedIndex()) {
            if (values != null && i < values.size()) {
                picked.add(values.get(i));
            }
        }
        return picked;
    }

    /** Forgets a page still awaited, so the last row asks for the next page again. */
    public void resetLoadState() {
        loading = false;
        requestedSize = -1;
    }

    /** The awaited page will not come (no more rows, or the request failed). */
    public void finishLoading() {
        loading = false;
    }

    /** The rows are shown from the first: a pull down has nothing more to show inside. */
    public boolean isScrolledToTop() {
        return !list.canScrollVertically(-1);
    }

    /** The last row is shown in full: a pull up has nothing more to show inside. */
    public boolean isScrolledToBottom() {
        return !list.canScrollVertically(1);
    }

    /** The row list; a pull past its top asks for a reload when pull-down loading is on. */
    private class RowList extends ListView {
        RowList(Context context) {
            super(context);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                       int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            if (isTouchEvent && deltaY < 0 && pullDownLoading && !loading && loadingListener != null) {
                loading = true;
                loadingListener.onRefresh();
            }
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataModel.size();
        }

        @Override
        public Object getItem(int position) {
            return dataModel.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setMinimumHeight(headerHeight > 0 ? headerHeight * 3 / 2 : 0);
            final CellHolder holder = dataModel.get(position);
            if (canCheck) {
                android.widget.CheckBox box = new android.widget.CheckBox(getContext());
                box.setChecked(checkedRows.contains(holder));
                box.setFocusable(false);
                box.setOnCheckedChangeListener((button, checked) -> {
                    if (checked) {
                        checkedRows.add(holder);
                    } else {
                        checkedRows.remove(holder);
                    }
                });
                row.addView(box);
            }
            for (int i = 0; i < headerColumns.length; i++) {
                String text = holder.values != null && i < holder.values.length ? holder.values[i] : "";
                int color = holder.colors != null && i < holder.colors.length ? holder.colors[i] : Color.BLACK;
                TextView cell = new TextView(getContext());
                cell.setText(text);
                cell.setTextColor(i == 0 && firstColumnColorDifferent ? stockNameColor : color);
                cell.setGravity(i == 0 ? Gravity.CENTER_VERTICAL | Gravity.LEFT : Gravity.CENTER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                if (i == 0 && !TextUtils.isEmpty(holder.code) && !holder.code.equals(text)) {
                    LinearLayout first = new LinearLayout(getContext());
                    first.setOrientation(VERTICAL);
                    first.setGravity(Gravity.CENTER_VERTICAL);
                    first.setPadding(leftPadding, 0, 0, 0);
                    first.addView(cell);
                    TextView code = new TextView(getContext());
                    code.setText(holder.code);
                    code.setTextColor(stockCodeColor);
                    first.addView(code);
                    row.addView(first, lp);
                } else {
                    cell.setPadding(i == 0 ? leftPadding : 0, 0, 0, 0);
                    row.addView(cell, lp);
                }
            }
            return row;
        }
    }
}
