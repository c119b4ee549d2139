/*
 * Holds the window of bars that is drawn. StockVo's K-line offset is the first bar of the window,
 * and getKLineSize (inner width divided by kLineWidth) is its length. Moving, zooming and resizing
 * each change one of these two values and then call refresh. refresh recomputes viewMax and
 * viewMin over the window, which priceY and the other chart views read, and then redraws the
 * children. setData must run once the bars are in the StockVo: it precomputes avgPrice and jumps
 * to the newest bars. screenIndex is set by setMoveLine on a long press and marks the bar the
 * detail and cost views show.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.ColorUtil;

/**
 * The K-line chart of the stock screen: candles and moving averages over the volume bars of the
 * bars on screen (from StockVo.getKData, the first one at getKLineOffset). Dragging and flinging
 * move the bars, pinching zooms (KChartContentLayout); holding a bar shows the crosshair
 * (KChartMoveLineView) and its values (KChartDetailView); "区间统计" switches to the range picker
 * (KChartPhaseStatsView) and the range's statistics (KChartPhaseStatsDetailView, in landscape
 * KChartPhaseStatsDetailLandView); the cost distribution (StockCostView) shows on the right.
 */
public class KChartContainer extends FrameLayout implements KChartPhaseStatsView.PhaseChangeListener, View.OnClickListener {

    /**
     * STATS hides the crosshair and blocks setMoveLine, which acts only in NORMAL.
     */
    public enum DisplayMode {
        NORMAL, STATS
    }

    /** The moving averages drawn and kept per bar in getAvgPrice (times 10). */
    private static final int[] MA_DAYS = {5, 10, 20};
    /**
     * Matched to MA_DAYS by index. Outside the BLACK theme, onDraw paints the first line with
     * getMoveLineColor instead.
     */
    private static final int[] MA_COLORS = {0xFFFFFFFF, 0xFFF39800, 0xFFD23BE5};

    private StockChartContainer holder;
    private KChartContentLayout content;
    private KLineView kLineView;
    private KChartMoveLineView moveLineView;
    private KChartPhaseStatsView phaseStatsView;
    private KChartDetailView detailView;
    private KChartPhaseStatsDetailView statsDetailView;
    private KChartPhaseStatsDetailLandView statsDetailLandView;
    private TextView statsButton;
    private StockCostView costView;
    /**
     * Lower and upper bounds of kLineWidth for zooming, in pixels.
     */
    private int minKLineWidth;
    private int maxKLineWidth;
    private int detailHeight;
    private DisplayMode displayMode = DisplayMode.NORMAL;
    private int kLineWidth;
    /**
     * -1 means no crosshair is shown.
     */
    private int screenIndex = -1;
    private long[][] avgPrice;
    /**
     * The price range of the bars on screen, set by refresh and read by priceY.
     */
    private long viewMax;
    private long viewMin;

    public KChartContainer(Context context) {
        super(context);
        init(context);
    }

    public KChartContainer(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        // With density 2 this gives a 6px minimum, a 48px maximum, a 16px starting width and a
        // 128px detail height. The minimum is never below 3px.
        minKLineWidth = Math.max(3, (int) (3 * density));
        maxKLineWidth = (int) (24 * density);
        kLineWidth = (int) (8 * density);
        detailHeight = (int) (64 * density);

        content = new KChartContentLayout(context);
        content.setHolder(this);
        kLineView = new KLineView(context);
        content.addView(kLineView, new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Children are added bottom to top. The crosshair, range picker, detail panels, cost view
        // and button therefore draw over the chart, in that order.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        moveLineView = new KChartMoveLineView(context);
        moveLineView.setHolder(this);
        moveLineView.setVisibility(GONE);
        addView(moveLineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        phaseStatsView = new KChartPhaseStatsView(context);
        phaseStatsView.setHolder(this);
        phaseStatsView.setOnPhaseStatsChangeListener(this);
        phaseStatsView.setVisibility(GONE);
        addView(phaseStatsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        detailView = new KChartDetailView(context);
        detailView.setVisibility(GONE);
        addView(detailView, new LayoutParams(LayoutParams.MATCH_PARENT, detailHeight));

        statsDetailView = new KChartPhaseStatsDetailView(context);
        statsDetailView.setVisibility(GONE);
        addView(statsDetailView, new LayoutParams(LayoutParams.MATCH_PARENT, detailHeight));

        statsDetailLandView = new KChartPhaseStatsDetailLandView(context);
        statsDetailLandView.setVisibility(GONE);
        addView(statsDetailLandView, new LayoutParams(LayoutParams.MATCH_PARENT, detailHeight));

        costView = new StockCostView(context);
        costView.setVisibility(GONE);
        // The cost view takes a third of the screen width at the right edge.
        addView(costView, new LayoutParams(getResources().getDisplayMetrics().widthPixels / 3, LayoutParams.MATCH_PARENT, Gravity.RIGHT));

        statsButton = new TextView(context);
        statsButton.setText(R.string.kline_phase_stats);
        statsButton.setTextColor(0xFFF39800);
        // The padding uses the bar width from the time of creation, so zooming does not change it.
        statsButton.setPadding(kLineWidth, kLineWidth / 2, kLineWidth, kLineWidth / 2);
        statsButton.setOnClickListener(this);
        addView(statsButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setBackgroundColor(AppConfig.getInstance().getThemeMode() == ThemeMode.BLACK ? 0xFF0F1317 : 0xFFFFFFFF);
    }

    public void setHolder(StockChartContainer holder) {
        this.holder = holder;
        detailView.setHolder(holder);
        statsDetailView.setHolder(holder);
        // The landscape panel is given the holder's own holder.
        statsDetailLandView.setHolder(holder.getHolder());
        costView.bindChart(holder, StockChartContainer.ChartType.KLINE_CHART);
    }

    /** Shows or hides the cost distribution (筹码分布) of the bar under the crosshair, else the newest. */
    public void setChengBenViewVisiable(int visibility) {
        costView.setVisibility(visibility);
        costView.refresh();
    }

    public StockCostView getCostView() {
        return costView;
    }

    public ChartConstants.PeriodType getKLinePeriod() {
        for (ChartConstants.PeriodType type : ChartConstants.PeriodType.values()) {
            // Values that match no type fall back to PERIOD_DAY: 6 gives a day.
            if (type.getValue() == getKLinePeriodValue()) {
                return type;
            }
        }
        return ChartConstants.PeriodType.PERIOD_DAY;
    }

    public StockChartContainer getStockChartContainer() {
        return holder;
    }

    public StockVo getDataModel() {
        return holder == null ? null : holder.getDataModel();
    }

    public DisplayMode getDisplayModel() {
        return displayMode;
    }

    /** Switches between the chart (NORMAL) and the range picker with its statistics (STATS). */
    public void setDisplayModel(DisplayMode mode) {
        displayMode = mode;
        // The crosshair is cleared first, so its detail panel does not stay over the statistics.
        resetMoveLine();
        boolean stats = mode == DisplayMode.STATS;
        phaseStatsView.resetHandles();
        phaseStatsView.setVisibility(stats ? VISIBLE : GONE);
        // Chooses the portrait or landscape panel by the orientation at the moment of the switch.
        boolean land = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        statsDetailView.setVisibility(stats && !land ? VISIBLE : GONE);
        statsDetailLandView.setVisibility(stats && land ? VISIBLE : GONE);
        statsButton.setSelected(stats);
    }

    @Override
    public void onClick(View v) {
        setDisplayModel(displayMode == DisplayMode.STATS ? DisplayMode.NORMAL : DisplayMode.STATS);
    }

    @Override
    public void onRangeChanged(int leftIndex, int rightIndex) {
        // Both panels get the range; only the visible one shows it.
        statsDetailView.updateRange(leftIndex, rightIndex);
        statsDetailLandView.updateStats(leftIndex, rightIndex);
    }

    /** The K-line period shown (ChartConstants.PeriodType value). */
    public int getKLinePeriodValue() {
        // Needs setHolder first, because holder is read without a check.
        return holder.getKLinePeriod();
    }

    public int getKLineWidth() {
        return kLineWidth;
    }

    /** How many bars the width holds. */
    public int getKLineSize() {
        int width = kLineView.getWidth() - kLineView.getPaddingLeft() - kLineView.getPaddingRight();
        // Inner width over bar width, at least 1. 330px with 16px bars holds 20; before layout the
        // width is 0, which gives 1.
        return Math.max(1, width / kLineWidth);
    }

    /** The bar under the crosshair, counted from the first bar on screen; -1 without one. */
    public int getScreenIndex() {
        return screenIndex;
    }

    /** The moving averages (MA5, MA10, MA20 times 10) of every bar. */
    public long[][] getAvgPrice() {
        return avgPrice;
    }

    public long getKLineViewMaxValue() {
        return viewMax;
    }

    public long getKLineViewMinValue() {
        return viewMin;
    }

    /** The candle area: the top two thirds. */
    public int getKLineViewHeight() {
        // A height of 300 gives 200 for the candles and 100 for the volume.
        return kLineView.getHeight() * 2 / 3;
    }

    public int getMiddleLayoutHeight() {
        return 0;
    }

    /** The volume area under the candles. */
    public int getParamsViewHeight() {
        return kLineView.getHeight() - getKLineViewHeight();
    }

    /** The DDE indicator area; this chart has none. */
    public int getDDEViewHeight() {
        return 0;
    }

    public int getMoveLineColor() {
        return AppConfig.getInstance().getThemeMode() == ThemeMode.BLACK ? 0xFFADADAD : 0xFF555555;
    }

    public boolean isInKLineArea(float x, float y) {
        // Only y is tested. Since the two heights add up to the chart's height, any y inside the
        // chart counts.
        return y <= getKLineViewHeight() + getParamsViewHeight();
    }

    /** Whether a move by dx pixels (right: older bars) has bars to show. */
    public boolean canMove(float dx) {
        StockVo vo = getDataModel();
        if (vo == null || vo.getKData() == null) {
            return false;
        }
        int offset = vo.getKLineOffset();
        // A move to the right needs older bars (offset above 0) and a move to the left needs newer
        // ones (offset below maxOffset). dx of 0 gives false.
        return dx > 0 ? offset > 0 : dx < 0 && offset < maxOffset(vo);
    }

    /** Moves the window by bars (positive: to older bars), kept within the data. */
    public void moveKLine(int bars) {
        StockVo vo = getDataModel();
        if (vo == null || vo.getKData() == null || bars == 0) {
            return;
        }
        // The offset goes down by bars: offset 50 moved by 3 becomes 47. Results are clamped to
        // 0..maxOffset.
        vo.setKLineOffset(Math.max(0, Math.min(maxOffset(vo), vo.getKLineOffset() - bars)));
        refresh();
    }

    /** Wider bars, fewer on screen; the newest bar on screen stays. */
    public void zoomIn() {
        zoomTo(Math.min(maxKLineWidth, kLineWidth + 2));
    }

    /** Narrower bars, more on screen. */
    public void zoomOut() {
        zoomTo(Math.max(minKLineWidth, kLineWidth - 2));
    }

    private void zoomTo(int width) {
        StockVo vo = getDataModel();
        // The window's end is taken at the old width so the newest bar stays. 100 bars at offset
        // 80 with 20 on screen end at 100; if 15 fit after zooming in, the offset becomes 85.
        int end = vo == null ? 0 : vo.getKLineOffset() + getKLineSize();
        kLineWidth = width;
        if (vo != null && vo.getKData() != null) {
            vo.setKLineOffset(Math.max(0, Math.min(maxOffset(vo), end - getKLineSize())));
        }
        refresh();
    }

    private int maxOffset(StockVo vo) {
        // The offset that puts the newest bar at the right end, or 0 when all bars fit.
        return Math.max(0, vo.getKData().length - getKLineSize());
    }

    /** Hides the crosshair and the bar's values. */
    public void resetMoveLine() {
        screenIndex = -1;
        moveLineView.setVisibility(GONE);
        detailView.setVisibility(GONE);
    }

    /** Shows the crosshair on the bar at x. */
    public void setMoveLine(float x) {
        StockVo vo = getDataModel();
        if (vo == null || vo.getKData() == null || displayMode != DisplayMode.NORMAL) {
            return;
        }
        // Index of the last bar drawn. 100 bars at offset 90 with room for 20 give 9, so the
        // crosshair stays on a real bar.
        int last = Math.min(getKLineSize(), vo.getKData().length - vo.getKLineOffset()) - 1;
        // x maps to a column by bar width: x 50 with 16px bars and no padding is column 3.
        screenIndex = Math.max(0, Math.min(last, (int) (x - kLineView.getPaddingLeft()) / kLineWidth));
        moveLineView.setVisibility(VISIBLE);
        moveLineView.invalidate();
        detailView.setVisibility(VISIBLE);
        detailView.updateDetail();
        // The cost view follows the crosshair bar.
        costView.refresh();
    }

    /** New bars arrived: the newest fill the screen. */
    public void setData() {
        StockVo vo = getDataModel();
        // Expects a holder with bars: vo and its getKData are used without a check.
        int[][] k = vo.getKData();
        avgPrice = new long[k.length][MA_DAYS.length];
        for (int m = 0; m < MA_DAYS.length; m++) {
            long sum = 0;
            // A running sum over column 4 adds each bar and drops the bar MA_DAYS[m] places back.
            for (int i = 0; i < k.length; i++) {
                sum += k[i][4];
                if (i >= MA_DAYS[m]) {
                    sum -= k[i - MA_DAYS[m]][4];
                }
                // Stored times 10 to keep one decimal. Before a window is full, the divisor is the
                // number of bars so far: 10, 11 and 12 give an MA5 of 330/3 = 110 at the third
                // bar.
                avgPrice[i][m] = sum * 10 / Math.min(i + 1, MA_DAYS[m]);
            }
        }
        // Shows the newest bars and clears any crosshair left from the old data.
        vo.setKLineOffset(maxOffset(vo));
        resetMoveLine();
        refresh();
    }

    /** Recomputes the price range of the bars on screen and redraws. */
    public void refresh() {
        StockVo vo = getDataModel();
        if (vo != null && vo.getKData() != null && vo.getKData().length > 0) {
            int[][] k = vo.getKData();
            viewMax = Long.MIN_VALUE;
            viewMin = Long.MAX_VALUE;
            // The window's top comes from column 2 and its bottom from column 3.
            int end = Math.min(k.length, vo.getKLineOffset() + getKLineSize());
            for (int i = vo.getKLineOffset(); i < end; i++) {
                viewMax = Math.max(viewMax, k[i][2]);
                viewMin = Math.min(viewMin, k[i][3]);
            }
            // A flat window is widened by one on each side so priceY does not divide by zero.
            if (viewMax == viewMin) {
                viewMax++;
                viewMin--;
            }
            // The range is also stored on the StockVo, as ints.
            vo.setKChartShowPrice((int) viewMax, (int) viewMin);
        }
        // The range is computed before the views that read it are invalidated.
        costView.refresh();
        kLineView.invalidate();
        moveLineView.invalidate();
        phaseStatsView.refresh();
    }

    /** Draws the candles, the averages and the volume bars; holding a bar shows the crosshair. */
    private class KLineView extends View implements View.OnLongClickListener {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The last touch x. onLongClick gets no coordinates, so it uses this value.
         */
        private float touchX;
        /**
         * True from a long press until up or cancel. While it is set, moves drag the crosshair.
         */
        private boolean holding;

        KLineView(Context context) {
            super(context);
            setOnLongClickListener(this);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            if (holding && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                setMoveLine(touchX);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                holding = false;
            }
            // The base handling still runs, so long presses are still detected.
            return super.onTouchEvent(event);
        }

        @Override
        public boolean onLongClick(View v) {
            holding = true;
            setMoveLine(touchX);
            return true;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            StockVo vo = getDataModel();
            if (vo != null && vo.getKData() != null) {
                // A new width changes how many bars fit, so the window jumps to the newest bars
                // and the range is recomputed.
                vo.setKLineOffset(maxOffset(vo));
                refresh();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            StockVo vo = getDataModel();
            if (vo == null || vo.getKData() == null || vo.getKData().length == 0) {
                return;
            }
            int[][] k = vo.getKData();
            // Volumes are indexed the same way as the bars.
            long[] vols = vo.getKVolData();
            int offset = vo.getKLineOffset();
            int end = Math.min(k.length, offset + getKLineSize());
            int priceHeight = getKLineViewHeight();
            int volTop = priceHeight + getMiddleLayoutHeight();
            int volHeight = getParamsViewHeight();
            // Starts at 1 so a window whose volumes are all zero does not divide by zero.
            long maxVol = 1;
            for (int i = offset; i < end; i++) {
                maxVol = Math.max(maxVol, vols[i]);
            }
            for (int i = offset; i < end; i++) {
                int[] bar = k[i];
                // Centre of column i-offset: column 2 with 16px bars and no padding is at 40.
                float x = (i - offset) * kLineWidth + getPaddingLeft() + kLineWidth / 2f;
                // The colour comes from comparing columns 4 and 1. An even result is drawn in
                // COLOR_RISE.
                paint.setColor(ColorUtil.getCompareColor(bar[4], bar[1]) == ColorUtil.COLOR_EVEN ? ColorUtil.COLOR_RISE
                        : ColorUtil.getCompareColor(bar[4], bar[1]));
                // The wick runs from the column 2 price to the column 3 price.
                canvas.drawLine(x, priceY(bar[2], priceHeight), x, priceY(bar[3], priceHeight), paint);
                // The body spans the prices of columns 1 and 4. It is at least 1px tall and inset
                // 1px on each side, which leaves a gap between bars.
                float top = priceY(Math.max(bar[1], bar[4]), priceHeight);
                float bottom = Math.max(top + 1, priceY(Math.min(bar[1], bar[4]), priceHeight));
                canvas.drawRect(x - kLineWidth / 2f + 1, top, x + kLineWidth / 2f - 1, bottom, paint);
                // Volume bars scale to the largest volume in the window: half the largest volume
                // fills half the volume area.
                float volY = volTop + volHeight - volHeight * (float) vols[i] / maxVol;
                canvas.drawRect(x - kLineWidth / 2f + 1, volY, x + kLineWidth / 2f - 1, volTop + volHeight, paint);
            }
            for (int m = 0; m < MA_DAYS.length; m++) {
                paint.setColor(m == 0 && AppConfig.getInstance().getThemeMode() != ThemeMode.BLACK ? getMoveLineColor() : MA_COLORS[m]);
                // Each segment joins bar i-1 to bar i. Dividing by 10 undoes the scale of
                // avgPrice.
                for (int i = offset + 1; i < end; i++) {
                    float x0 = (i - 1 - offset) * kLineWidth + getPaddingLeft() + kLineWidth / 2f;
                    canvas.drawLine(x0, priceY(avgPrice[i - 1][m] / 10, priceHeight), x0 + kLineWidth,
                            priceY(avgPrice[i][m] / 10, priceHeight), paint);
                }
            }
        }

        private float priceY(long price, int height) {
            // viewMax maps to 0 and viewMin to height-1. A height of 301 with a range of
            // 1000..1100 puts 1050 at 150.
            return (float) (height - 1) * (viewMax - price) / (viewMax - viewMin);
        }
    }
}
