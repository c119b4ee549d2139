/*
 * Shows every self-selected stock in a grid whose cells each hold a StockMinuteWidget, with four
 * tabs that switch all cells between an intraday chart and day, week or month K-line charts. The
 * adapter binds a stock to each recycled cell and sizes it. refreshWidgets walks the grid's
 * current children, sets each chart mode from currentTab and starts it. Refreshes go through
 * handler message 111, which is posted on resume, on a tab change and when scrolling goes idle.
 * onPause drops pending refreshes and stops the widgets' requests. Tapping a cell opens either an
 * option list or the stock navigator.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.SettingsStore;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.MySelfStockGridView;
import com.android.dazhihui.ui.widget.StockMinuteWidget;
import com.android.dazhihui.ui.widget.stockchart.ChartConstants;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.Vector;

/**
 * 多股同列分时界面
 */
public class SelfStockMoreMinuteActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Taken from SelfSelectedStockManager in init; the adapter, click handler, refresh and pause
     * loops all read it and treat null or empty as having no stocks.
     */
    private Vector<SelfStock> selfStocks;           // 个股队列
    private MySelfStockGridView gridView;                      // 列表
    protected StockAdapter adapter;                 // 适配器
    private View titleLayout;
    private TextView tabMin,tabKlineDay,tabKlineWeek,tabKlineMonth;  // 时间选择
    private View tabMinLayout,tabKlineDayLayout,tabKlineWeekLayout,tabKlineMonthLayout;
    /**
     * Read from the "index" intent extra, defaulting to 0, and used only to scroll the grid to
     * that cell once the adapter is set.
     */
    private int initialIndex = 0;                   // 初始选择索引位置
    //tab类型
    private final int minTabType = 0;
    private final int dayTabType = 1;
    private final int weekTabType = 2;
    private final int monthTabType = 3;
    /**
     * Starts equal to minTabType, so the selectTab(0) call in init changes nothing and sends no
     * refresh; the first refresh comes from onResume.
     */
    private int currentTab = minTabType;
    private View tabLayout;

    @Override
    public void init(Bundle savedInstanceState) {
        // Stores false under the key first_click_duogutonglie each time the screen is built.
        SettingsStore.getInstance().putBoolean("first_click_duogutonglie", "first_click_duogutonglie", false);
        setContentView(R.layout.self_stock_more_minute_activity);

        titleLayout = findViewById(R.id.title_layout);
        View previousView = findViewById(R.id.title_back);
        TextView titleView = (TextView)findViewById(R.id.title_str);
        titleView.setText("多股同列");
        previousView.setOnClickListener(this);

        Intent intent = this.getIntent();
        if(intent != null) {
            initialIndex = intent.getIntExtra("index", 0);
        }
        selfStocks = SelfSelectedStockManager.getInstance().getSelfStockVec();
        tabMinLayout = findViewById(R.id.tab_min_layout);
        tabMinLayout.setOnClickListener(this);
        tabKlineDayLayout = findViewById(R.id.tab_kline_day_layout);
        tabKlineDayLayout.setOnClickListener(this);
        tabKlineWeekLayout = findViewById(R.id.tab_kline_week_layout);
        tabKlineWeekLayout.setOnClickListener(this);
        tabKlineMonthLayout = findViewById(R.id.tab_kline_month_layout);
        tabKlineMonthLayout.setOnClickListener(this);
        tabMin = (TextView)findViewById(R.id.tab_min);
        // Set directly because selectTab(0) in init returns early while currentTab is already
        // minTabType.
        tabMin.setSelected(true);
        tabKlineDay = (TextView)findViewById(R.id.tab_kline_day);
        tabKlineWeek = (TextView)findViewById(R.id.tab_kline_week);
        tabKlineMonth = (TextView)findViewById(R.id.tab_kline_month);
        tabLayout = findViewById(R.id.tab_layout);

        gridView = (MySelfStockGridView) findViewById(R.id.mgrid_view);
        adapter = new StockAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rejects positions outside the current list, since selfStocks can have a
                // different size than when the grid was laid out.
                if(selfStocks != null && selfStocks.size() > position && position >= 0) {
                    // SH510050 opens OptionListNewActivity instead of the chart page, passing the
                    // fixed title, option values and a StockVo built with type 10.
                    if("SH510050".equals(selfStocks.get(position).getCode())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("BUNDLE_OPTION_TITLE", "上证50ETF期权");
                        bundle.putInt("option_type", 20296);
                        bundle.putInt("option_bs_type", 2);
                        bundle.putParcelable("stock_vo", new StockVo(selfStocks.get(position).getName(), selfStocks.get(position).getCode(),
                                10, false));
                        Intent intent = new Intent(SelfStockMoreMinuteActivity.this, OptionListNewActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        // Builds StockVos for the whole list in the same order, so the tapped
                        // position indexes both lists and the navigator can page through all
                        // stocks.
                        Vector<StockVo> mTempStocks = new Vector<StockVo>();
                        for(int i = 0; i < selfStocks.size(); i++) {
                            SelfStock goods = selfStocks.get(i);
                            StockVo stockVo = new StockVo(goods.getName(), goods.getCode(), goods.getType(), goods.isLoan(), goods.getSelfLatestPrice(),
                                    goods.getSelfGrowthRate(), goods.getSelfUpDown());
                            mTempStocks.add(stockVo);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("stock_vo", mTempStocks.get(position));
                        StockNavigator.openStock(SelfStockMoreMinuteActivity.this, mTempStocks, position, bundle);
                    }
                }
            }
        });
        // Charts in cells that scroll into view are only configured and started here, once
        // scrolling stops.
        gridView.setmScrollIdleListener(new MySelfStockGridView.ScrollIdleListener() {
            @Override
            public void onScrollIdle() {
                refreshWidgets(gridView);
            }
        });
        gridView.setSelection(initialIndex);
        // Must run after every view lookup above, because changeLookFace touches the tabs,
        // gridView and tabLayout without null checks.
        changeLookFace(mLookFace);
        selectTab(0);
    }

    protected void onResume()
    {
        super.onResume();
        // refreshWidgets only reaches children the grid has already created, and it skips any that
        // are null.
        handler.sendEmptyMessageDelayed(111, 200);
    }

    protected void onPause() {
        // Cancels any queued refresh first, so a pending message 111 cannot start the widgets
        // again after they are stopped.
        handler.removeMessages(111);
        pauseWidgets(gridView);
        super.onPause();
    }

    /**
     * Does nothing if position is already current. Otherwise it marks only the matching tab
     * selected and posts message 111. For example, going from minute to day sets currentTab 0→1,
     * and the refresh calls setChartMode(false, PERIOD_DAY) on each cell.
     */
    private void selectTab(int position){
        if(currentTab != position){
            currentTab = position;
            switch (position){
                case minTabType:
                    tabMin.setSelected(true);
                    tabKlineDay.setSelected(false);
                    tabKlineWeek.setSelected(false);
                    tabKlineMonth.setSelected(false);
                    break;
                case dayTabType:
                    tabMin.setSelected(false);
                    tabKlineDay.setSelected(true);
                    tabKlineWeek.setSelected(false);
                    tabKlineMonth.setSelected(false);
                    break;
                case weekTabType:
                    tabMin.setSelected(false);
                    tabKlineDay.setSelected(false);
                    tabKlineWeek.setSelected(true);
                    tabKlineMonth.setSelected(false);
                    break;
                case monthTabType:
                    tabMin.setSelected(false);
                    tabKlineDay.setSelected(false);
                    tabKlineWeek.setSelected(false);
                    tabKlineMonth.setSelected(true);
                    break;
            }
            handler.sendEmptyMessage(111);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. Message 111, which triggers refreshWidgets, is the only one it acts on.
     */
    private Handler handler = new Handler(){
      public void handleMessage(android.os.Message msg) {
          super.handleMessage(msg);
          if(msg.what == 111) {
              refreshWidgets(gridView);
          }
      }
    };
    /**
     * Loops up to the grid's total item count, but getChildAt returns null past the existing
     * children, so only those children are configured. The minute tab uses intraday mode (true)
     * with the PERIOD_DAY value. The other tabs use K-line mode (false) with their own period.
     * start() runs after every mode change.
     */
    public void refreshWidgets(MySelfStockGridView view) {

        int count = view.getTotalItemCount();
        if(selfStocks != null && selfStocks.size() != 0) {
            for(int i = 0; i < count; i++) {
                View item = view.getChildAt(i);
                if(item != null) {
                    StockMinuteWidget widget = (StockMinuteWidget) item.findViewById(R.id.minute_widget);
                    switch (currentTab){
                        case minTabType:
                            widget.setChartMode(true, ChartConstants.PeriodType.PERIOD_DAY.getValue());
                            break;
                        case dayTabType:
                            widget.setChartMode(false, ChartConstants.PeriodType.PERIOD_DAY.getValue());
                            break;
                        case weekTabType:
                            widget.setChartMode(false, ChartConstants.PeriodType.PERIOD_WEEK.getValue());
                            break;
                        case monthTabType:
                            widget.setChartMode(false, ChartConstants.PeriodType.PERIOD_MONTH.getValue());
                            break;
                    }
                    widget.start();
                }
            }
        }
    }

    /**
     * 暂停界面控件
     */
    public void pauseWidgets(MySelfStockGridView view) {
        // Uses the same child walk as refreshWidgets, so only the children that exist now are
        // stopped.
        int count = view.getTotalItemCount();
        if(selfStocks != null && selfStocks.size() != 0) {
            for(int i = 0; i < count; i++) {
                View item = view.getChildAt(i);
                if(item != null) {
                    StockMinuteWidget widget = (StockMinuteWidget) item.findViewById(R.id.minute_widget);
                    widget.stopRequests(); // pause
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab click also reports its own fixed counter id to Functions.statisticsCount after
        // switching tabs.
        int vId = v.getId();
        if(vId == R.id.title_back){
            finish();
        }else if(vId == R.id.tab_min_layout){
            selectTab(minTabType);
            Functions.statisticsCount("",20451);
        }else if(vId == R.id.tab_kline_day_layout){
            selectTab(dayTabType);
            Functions.statisticsCount("",20452);
        }else if(vId == R.id.tab_kline_week_layout){
            selectTab(weekTabType);
            Functions.statisticsCount("",20453);
        }else if(vId == R.id.tab_kline_month_layout){
            selectTab(monthTabType);
            Functions.statisticsCount("",20454);
        }
    }

    /**
     * A null mode changes nothing. Any non-null mode ends with an adapter refresh, so getView
     * re-applies mLookFace to each cell widget. Only WHITE and BLACK recolor the title, grid and
     * tabs.
     */
    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        if(mode != null) {
            switch (mode) {
                case WHITE:
                    if (titleLayout != null)
                        titleLayout.setBackgroundResource(R.drawable.bg_blue_gradient);
                    gridView.setBackgroundColor(0xfff0f0f5);
                    tabMin.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    tabMin.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_white);

                    tabKlineDay.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    tabKlineDay.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_white);

                    tabKlineWeek.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    tabKlineWeek.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_white);

                    tabKlineMonth.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    tabKlineMonth.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_white);

                    tabLayout.setBackgroundColor(0xffffffff);
                    break;
                case BLACK:
                    if (titleLayout != null)
                        titleLayout.setBackgroundResource(R.color.theme_black_header_bg);
                    gridView.setBackgroundColor(0xff11141a);
                    tabMin.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color_1));
                    tabMin.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_black);

                    tabKlineDay.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color_1));
                    tabKlineDay.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_black);

                    tabKlineWeek.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color_1));
                    tabKlineWeek.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_black);

                    tabKlineMonth.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color_1));
                    tabKlineMonth.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_black);

                    tabLayout.setBackgroundColor(0xff1b1f2a);
                    break;
            }
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    /**
     * One cell per entry in selfStocks; each cell's widget is told its stock code, name and type
     * on every bind.
     */
    class StockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so the grid shows no cells.
            if(selfStocks != null && selfStocks.size() > 0) {
                return selfStocks.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Always null; the click handler and getView index selfStocks directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the cached holder of a recycled view, so findViewById runs only when a cell
            // is first inflated.
            ViewHolder holder = null;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SelfStockMoreMinuteActivity.this).inflate(R.layout.self_stock_more_grid_item, null);
                holder.widget = (StockMinuteWidget) convertView.findViewById(R.id.minute_widget);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Guards against the list shrinking between getCount and getView; a cell past the end
            // keeps its previous stock.
            if(selfStocks != null && selfStocks.size() > position) {
                    holder.widget.setStock(selfStocks.get(position).getCode(), selfStocks.get(position).getName(), selfStocks.get(position).type);
            }
            ViewGroup.LayoutParams params = holder.widget.getLayoutParams();
            if(params != null) {
                // Sizes each cell to a third of the screen height left after the title and four
                // dip4 gaps. For example, with a 1920 screen, a 144 title and a 12 gap, the height
                // is (1920−144−48)/3 = 576.
                params.height = (AppConfig.getInstance().getScreenHeight() - getResources().getDimensionPixelOffset(R.dimen.title_height)
                        - getResources().getDimensionPixelOffset(R.dimen.dip4)*4)/3;
            }
            // Applied on every bind, so recycled cells follow the current theme after
            // changeLookFace.
            holder.widget.applyTheme(mLookFace);
            return convertView;
        }

        /**
         * Caches the widget lookup for a cell and is stored as the cell view's tag.
         */
        class ViewHolder {
            private StockMinuteWidget widget;
        }

        /**
         * Used by changeLookFace to rebind all visible cells with the new theme.
         */
        public void refresh() {
            notifyDataSetChanged();
        }
    }
}
