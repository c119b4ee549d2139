package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.ui.widget.CommentViewBZTJ;
import com.android.dazhihui.ui.widget.StockLandView;
import com.android.dazhihui.ui.widget.StockMinuteWidget;
import com.android.dazhihui.util.StockChartValues;

/**
 * The chart area of the stock detail screen: the big price, tabs for the minute chart, the
 * five-day chart, the K-line (KChartContainer) and "more" (the stock's facts), over one chart that
 * follows the tab ("more": the facts and the stock's comment floors); the minute chart polls the quote server while the screen shows. The fast-deal menu
 * opens under the chart; in landscape the bottom bar (StockLandView) switches the charts.
 */
public class StockChartContainer extends LinearLayout implements View.OnClickListener {
    public enum ChartType {
        MIN_CHART, FIVE_DAY_CHART, KLINE_CHART, MORE
    }

    private StockChartFragment.StockType stockType = StockChartFragment.StockType.OTHERS;
    private ChartType switchType = ChartType.MIN_CHART;
    private int kLinePeriod = ChartConstants.PeriodType.PERIOD_DAY.getValue();
    private StockChartFragment holder;
    private StockMinuteWidget chart;
    private MinChartContainer minChart;
    private FiveDayChartContainer fiveDayChart;
    private KChartContainer kChart;
    private StockChartPriceView priceView;
    private StockChartDetaisView detailsView;
    private MinChartLandDetailView detailPop;
    private FastDealMenu fastDealMenu;
    private StockLandView landView;
    private TextView moreView;
    private android.widget.ScrollView commentsView;
    private CommentViewBZTJ comments;
    private View minTab;
    private View fiveDayTab;
    private View klineTab;
    private View moreTab;
    private boolean running;

    public StockChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        chart = (StockMinuteWidget) findViewById(R.id.stock_chart);
        minChart = (MinChartContainer) findViewById(R.id.stock_chart_min);
        fiveDayChart = (FiveDayChartContainer) findViewById(R.id.stock_chart_five_day);
        fiveDayChart.setHolder(this);
        kChart = (KChartContainer) findViewById(R.id.stock_chart_kline);
        priceView = (StockChartPriceView) findViewById(R.id.stock_chart_price);
        priceView.setHolder(this);
        detailsView = (StockChartDetaisView) findViewById(R.id.stock_chart_details);
        detailsView.setHolder(this);
        detailsView.setOnClickListener(this);
        detailPop = new MinChartLandDetailView(getContext());
        detailPop.setVisibility(GONE);
        addView(detailPop, indexOfChild(detailsView) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dip25)));
        fastDealMenu = (FastDealMenu) findViewById(R.id.stock_chart_fast_deal);
        landView = (StockLandView) findViewById(R.id.stock_chart_land);
        moreView = (TextView) findViewById(R.id.stock_chart_more);
        commentsView = (android.widget.ScrollView) findViewById(R.id.stock_chart_comments);
        minTab = findViewById(R.id.stock_chart_tab_min);
        fiveDayTab = findViewById(R.id.stock_chart_tab_five);
        klineTab = findViewById(R.id.stock_chart_tab_kline);
        moreTab = findViewById(R.id.stock_chart_tab_more);
        minTab.setOnClickListener(this);
        fiveDayTab.setOnClickListener(this);
        klineTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);
        findViewById(R.id.stock_chart_fast_deal_button).setOnClickListener(this);
        showOrientation(getResources().getConfiguration().orientation);
    }

    /** The page that loads the stock's data and answers the views. */
    public void setHolder(StockChartFragment holder) {
        this.holder = holder;
        fastDealMenu.setHolder(holder);
        kChart.setHolder(this);
        minChart.setHolder(this);
        landView.setHolder(holder);
        landView.setOnChildListener(holder);
    }

    public StockChartFragment getHolder() {
        return holder;
    }

    /** The stock shown, with the quote and chart data loaded so far. */
    public StockVo getDataModel() {
        return holder == null ? null : holder.getStockVo();
    }

    public FiveDayChartContainer getFiveDayChart() {
        return fiveDayChart;
    }

    public MinChartContainer getMinChartContainer() {
        return minChart;
    }

    public KChartContainer getKChartContainer() {
        return kChart;
    }

    public StockLandView getLandView() {
        return landView;
    }

    /** The comment floors of the stock shown, under its facts in "more". */
    public CommentViewBZTJ getComments() {
        return comments;
    }

    public FastDealMenu getFastDealMenu() {
        return fastDealMenu;
    }

    /** Shows this stock (code with market prefix); "more" lists the facts given. */
    public void setStock(String code, String name, int type, StockChartFragment.StockType stockType, String facts) {
        this.stockType = stockType;
        chart.setStock(code, name, type);
        moreView.setText(facts);
        comments = new CommentViewBZTJ(getContext());
        commentsView.removeAllViews();
        commentsView.addView(comments);
        fastDealMenu.setVisibility(GONE);
        switchTo(ChartType.MIN_CHART);
    }

    public StockChartFragment.StockType getStockType() {
        return stockType;
    }

    public ChartType getSwitchType() {
        return switchType;
    }

    /** The K-line period (ChartConstants.PeriodType value) the K-line tab shows. */
    public void setKLinePeriod(int period) {
        kLinePeriod = period;
    }

    public int getKLinePeriod() {
        return kLinePeriod;
    }

    /** Shows the chart of the type; the minute and K-line charts poll while the screen shows. */
    public void switchTo(ChartType type) {
        switchType = type;
        minTab.setSelected(type == ChartType.MIN_CHART);
        fiveDayTab.setSelected(type == ChartType.FIVE_DAY_CHART);
        klineTab.setSelected(type == ChartType.KLINE_CHART);
        moreTab.setSelected(type == ChartType.MORE);
        moreView.setVisibility(type == ChartType.MORE ? VISIBLE : GONE);
        commentsView.setVisibility(type == ChartType.MORE ? VISIBLE : GONE);
        fiveDayChart.setVisibility(type == ChartType.FIVE_DAY_CHART ? VISIBLE : GONE);
        kChart.setVisibility(type == ChartType.KLINE_CHART ? VISIBLE : GONE);
        if (type == ChartType.KLINE_CHART && holder != null) {
            holder.requestKLineData();
        }
        if (type != ChartType.MIN_CHART) {
            minChart.stop();
            chart.stopRequests();
            minChart.setVisibility(GONE);
            return;
        }
        minChart.setVisibility(VISIBLE);
        chart.setChartMode(true, kLinePeriod);
        if (running) {
            chart.start();
            minChart.resume();
        }
    }

    /** A cost view changed size: its bars take the height of its chart's price area. */
    public void onCostViewResized() {
        kChart.getCostView().setDistributionHeight(kChart.getKLineViewHeight());
        minChart.getCostView().setDistributionHeight(chart.getHeight() * 2 / 3);
    }

    /** The stock's quote or five-day data arrived: the views that draw them redraw. */
    public void refreshData() {
        priceView.invalidate();
        detailsView.invalidate();
        if (getDataModel() != null && getDataModel().getHasFiveDayData()) {
            // the range reads the stock the chart last looked up: look it up first (the five-day reply can come first)
            fiveDayChart.getStockVo();
            fiveDayChart.computePriceRange();
        }
        fiveDayChart.refresh();
        minChart.getCostView().refresh();
        kChart.getCostView().refresh();
    }

    /** The strip's 盘口 button: the pop-up under it shows the day's detail (outer and inner volume, limits, average, range) or hides. */
    private void toggleDetailPop() {
        boolean show = detailPop.getVisibility() != VISIBLE && getDataModel() != null;
        if (show) {
            String[] labels = getResources().getStringArray(R.array.stock_details_array);
            String[] texts = new String[labels.length];
            int[] colors = new int[labels.length];
            StockChartValues.fillValues(getDataModel(), labels, texts, colors);
            for (int i = 0; i < labels.length; i++) {
                texts[i] = labels[i] + " " + texts[i];
            }
            detailPop.setDetailTexts(texts, colors);
        }
        detailPop.setVisibility(show ? VISIBLE : GONE);
        detailsView.setDetailPopShow(show);
    }

    /** The screen shows: the chart of the current tab starts polling. */
    public void start() {
        running = true;
        switchTo(switchType);
    }

    /** The screen is left: polling stops. */
    public void stop() {
        running = false;
        chart.stopRequests();
        minChart.stop();
    }

    /** In landscape the tabs give way to the bottom bar, which switches the charts there. */
    private void showOrientation(int orientation) {
        boolean land = orientation == Configuration.ORIENTATION_LANDSCAPE;
        landView.setVisibility(land ? VISIBLE : GONE);
        findViewById(R.id.stock_chart_tabs).setVisibility(land ? GONE : VISIBLE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showOrientation(newConfig.orientation);
    }

    @Override
    public void onClick(View v) {
        if (v == minTab) {
            holder.switchToMinuteChart();
        } else if (v == fiveDayTab) {
            holder.switchToFiveDayChart();
            holder.requestFiveDayData();
        } else if (v == klineTab) {
            kLinePeriod = ChartConstants.PeriodType.PERIOD_DAY.getValue();
            switchTo(ChartType.KLINE_CHART);
        } else if (v == moreTab) {
            switchTo(ChartType.MORE);
        } else if (v == detailsView) {
            toggleDetailPop();
        } else if (v.getId() == R.id.stock_chart_fast_deal_button) {
            fastDealMenu.setVisibility(fastDealMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }
}
