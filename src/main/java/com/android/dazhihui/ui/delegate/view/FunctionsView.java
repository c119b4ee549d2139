/*
 * Shows function entries as horizontally swiped pages, each page a four-column grid, with a circle
 * indicator tied to the flow. setData builds the page lists: eight items per page plus a trailing
 * "更多" entry, or the given list as one page in static mode. The pager adapter then creates one
 * grid adapter per page. getView attaches those adapters to recycled page views and stretches the
 * last page to the tallest height measured so far. Theme changes re-notify every grid so cells
 * rebind their colors, and a cell click passes its bound item to the registered listener.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.FullyGridLayoutManager;
import com.android.dazhihui.ui.widget.dragexpandgrid.model.DragExpandItem;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能区域
 */
public class FunctionsView extends LinearLayout {

    private Context context;
    private ViewFlow viewFlow;
    private CircleFlowIndicator flowIndicator;
    private PagerAdapter pagerAdapter;
    private LayoutInflater inflater;
    /**
     * List from the last setData call; in static mode this same list object, not a copy, becomes
     * the single page.
     */
    private ArrayList<FunctionItemInfo> data;
    private ItemClickListener itemClickListener;
    private ThemeMode theme = ThemeMode.WHITE;
    /**
     * Rebuilt on every setData; its size sets both the page count and the number of grid adapters.
     */
    private List<List<FunctionItemInfo>> pages = new ArrayList<>();
    /**
     * Read only inside setData, so setStatic has to be called before setData to change how pages
     * are built.
     */
    private boolean staticMode = false;

    public FunctionsView(Context context) {
        this(context, null);
    }

    public FunctionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.functions_view_layout, this);
        viewFlow = (ViewFlow) findViewById(R.id.xc_viewpage);
        flowIndicator = (CircleFlowIndicator) findViewById(R.id.xc_indic_viewpage);
        pagerAdapter = new PagerAdapter();
        viewFlow.setAdapter(pagerAdapter);
        viewFlow.setFlowIndicator(flowIndicator);
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {

            }
        });
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Outside static mode the list must be non-null because splitPages reads its size.
     * rebuildPages must follow every page change, since the grid adapters hold references to the
     * page lists themselves.
     */
    public void setData(ArrayList<FunctionItemInfo> data) {
        this.data = data;
        // Static mode adds no "更多" entry, so the page shows exactly the given items.
        if (isStatic()) {
            pages.clear();
            pages.add(this.data);
        } else {
            splitPages();
        }
        pagerAdapter.rebuildPages();
    }

    /**
     * Pages hold at most eight real items, and "更多" always ends the last page. With 10 items,
     * groupSize is 1 + 1 = 2: page 0 holds items 0–7 and page 1 holds items 8–9 plus "更多". With 16
     * items mod is 0, giving two full pages and a third page holding only "更多".
     */
    private void splitPages() {
        pages.clear();
        final int limit = 8;
        if (data.size() >= limit) {
            int groupSize = data.size() / limit;
            int mod = data.size() % limit;
            if (mod != 0) {
                groupSize++;
            }
            // 预先放了groupSize组
            for (int i = 0; i < groupSize; i++) {
                List<FunctionItemInfo> page = new ArrayList<>();
                int end;
                // The last group of an uneven split stops at the list end; with 10 items and i =
                // 1, i * limit + limit would be 16 and overrun the list.
                if (mod != 0 && i == groupSize - 1) {
                    end = data.size();
                } else {
                    end = i * limit + limit;
                }
                for (int j = i * limit; j < end; j++) {
                    page.add(data.get(j));
                }
                pages.add(page);
            }
            // A remainder page has at most seven items, so appending "更多" keeps it within eight
            // entries.
            if (mod != 0) {
                pages.get(pages.size() - 1).add(new FunctionItemInfo("更多", R.drawable.add_func, 0, new ArrayList<DragExpandItem>(), true));
            } else {
                // 如果正好整除,则另起一页作为最后一页
                List<FunctionItemInfo> lastPage = new ArrayList<>();
                lastPage.add(new FunctionItemInfo("更多", R.drawable.add_func, 0, new ArrayList<DragExpandItem>(), true));
                pages.add(lastPage);
            }
        } else {
            // With fewer than 8 items a copy of the list passed to setData becomes the single page,
            // and "更多" is appended to that copy. With 5 items the page holds 6 entries.
            pages.add(new ArrayList<>(data));
            pages.get(0).add(new FunctionItemInfo("更多", R.drawable.add_func, 0, new ArrayList<DragExpandItem>(), true));
        }
    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(FunctionItemInfo item);
    }

    /**
     * WHITE uses a color resource; every other theme gets the fixed dark color. getView and
     * bindItem both read theme, so notifyPages is needed for existing cells to pick up the change.
     */
    public void setTheme(ThemeMode themeMode) {
        this.theme = themeMode;
        if (theme == ThemeMode.WHITE) {
            setBackgroundColor(getResources().getColor(R.color.white_color));
        } else {
            setBackgroundColor(0xff262d38);
        }
        pagerAdapter.notifyPages();
    }

    /**
     * ViewFlow adapter producing one page view per entry of pages, each backed by the grid adapter
     * at the same index.
     */
    private class PagerAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        // 最后一个RecyclerView
        private RecyclerView lastRecycler;
        /**
         * Largest measured page height seen so far; it is only ever raised in getView, including
         * across rebuildPages calls.
         */
        private int maxHeight;
        /**
         * Null until the first rebuildPages, which is why notifyPages checks it before iterating.
         */
        private GridAdapter gridAdapters[];

        public PagerAdapter() {
            inflater = LayoutInflater.from(context);
        }

        public void notifyPages() {
            if (gridAdapters != null) {
                for (GridAdapter adapter : gridAdapters) {
                    adapter.notifyDataSetChanged();
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Creates fresh adapters on every call; index i must match page i because getView looks
         * adapters up by position.
         */
        public void rebuildPages() {
            gridAdapters = new GridAdapter[pages.size()];
            for (int i = 0; i < gridAdapters.length; i++) {
                gridAdapters[i] = new GridAdapter();
                gridAdapters[i].setItems(pages.get(i));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PageHolder holder;
            if (convertView == null) {
                holder = new PageHolder();
                convertView = inflater.inflate(R.layout.functions_viewflow_item, null);
                holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView);
                convertView.setTag(holder);
            } else {
                holder = (PageHolder) convertView.getTag();
            }
            // Four columns, so a full page of eight entries lays out as two rows.
            holder.recyclerView.setLayoutManager(new FullyGridLayoutManager(context, 4));
            holder.recyclerView.setAdapter(gridAdapters[position]);
            // This is the height from the view's last layout pass; a freshly inflated page reports
            // 0 and cannot raise maxHeight yet.
            int height = holder.recyclerView.getMeasuredHeight();
            // Whichever recycled view is currently showing the last page becomes the one
            // syncHeights stretches.
            if (position == pages.size() - 1) {
                lastRecycler = holder.recyclerView;
            }
            if (height > maxHeight) {
                maxHeight = height;
            }
            syncHeights();
            if (theme == ThemeMode.BLACK) {
                holder.recyclerView.setBackgroundColor(0xff262d38);
            } else {
                holder.recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            return convertView;
        }

        // 最后一页不足最大高度时,拉伸到最大高度
        private void syncHeights() {
            if (lastRecycler != null) {
                if (lastRecycler.getMeasuredHeight() < maxHeight) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lastRecycler.getLayoutParams();
                    params.height = maxHeight;
                    lastRecycler.setLayoutParams(params);
                    notifyDataSetChanged();
                }
            }
        }

        private class PageHolder {
            private RecyclerView recyclerView;
        }

        /**
         * One adapter per page. Its item list is the page list from pages itself, not a copy.
         */
        private class GridAdapter extends RecyclerView.Adapter {

            private List<FunctionItemInfo> items = new ArrayList<>();

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The cast holds because createItemHolder only ever returns FunctionViewHolder.
                bindItem((FunctionViewHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemHolder(parent, viewType);
            }

            public void setItems(List<FunctionItemInfo> items) {
                this.items = items;
            }

            public FunctionViewHolder createItemHolder(ViewGroup parent, int viewType) {
                View view = FunctionsView.this.inflater.inflate(R.layout.functions_item, null);
                return new FunctionViewHolder(view);
            }

            public void bindItem(FunctionViewHolder holder, int position) {
                FunctionItemInfo item = items.get(position);
                holder.title.setText(item.getFunname());
                // "更多" entries always show the add icon and ignore imgurl.
                if (item.isMore()) {
                    holder.icon.setImageResource(R.drawable.add_func);
                } else {
                    // When sgamer is "-1", imgurl is treated as a drawable name in this package.
                    // getIdentifier returns 0 when no such drawable exists, and the icon is then
                    // cleared. Other values load imgurl through ImageLoader.
                    if (item.getSgamer().equals("-1")) {
                        int icon = getResources().getIdentifier(item.getImgurl(), "drawable", context.getPackageName());
                        if (icon != 0) {
                            holder.icon.setImageResource(icon);
                        } else {
                            holder.icon.setImageDrawable(null);
                        }
                    } else {
                        ImageLoader.getInstance(context).loadImage(item.getImgurl(), holder.icon);
                    }
                }
                if (theme == ThemeMode.BLACK) {
                    holder.itemView.setBackgroundResource(R.drawable.functions_item_black_bg);
                    holder.title.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text_old));
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.bg_white);
                    holder.title.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
                }
                // Storing the item on every bind makes a recycled holder report the item it
                // currently shows when clicked.
                holder.setItem(item);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            public class FunctionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                private ImageView icon;
                private TextView title;
                private FunctionItemInfo item;

                public FunctionViewHolder(View itemView) {
                    super(itemView);
                    icon = (ImageView) itemView.findViewById(R.id.imgIcon);
                    title = (TextView) itemView.findViewById(R.id.tvFunction);
                    itemView.setOnClickListener(this);
                }

                public void setItem(FunctionItemInfo item) {
                    this.item = item;
                }

                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set after the data; with no
                    // listener the click does nothing.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            }
        }

    }

    public boolean isStatic() {
        return staticMode;
    }

    public void setStatic(boolean staticMode) {
        this.staticMode = staticMode;
    }
}
