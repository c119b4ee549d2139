/*
 * Draws a price line and an average line scaled around the previous close. A MinChartDataManager
 * created with the view fetches the data. loadStock and startRefresh start it, while clearData and
 * detaching from the window stop it. The manager's updates are only forwarded to the outside
 * listener. A redraw happens when setStockVo or clearData is called.
 */
package com.android.dazhihui.ui.delegate.view.minchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * The order screens' intraday chart: the day's price line (and its average) of one stock against
 * its previous close, polled by a MinChartDataManager (2942/2940 every 5 s) while shown.
 */
public class TradeMinChartTreadPrice extends View {
    private final Paint pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint averagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint closePaint = new Paint();
    private final MinChartDataManager dataManager;
    private MinChartDataManager.MinDataListener onGetMinChartData;
    private StockVo stockVo;

    public TradeMinChartTreadPrice(Context context) {
        this(context, null);
    }

    public TradeMinChartTreadPrice(Context context, AttributeSet attrs) {
        super(context, attrs);
        pricePaint.setColor(0xFF3A6FD8);
        pricePaint.setStrokeWidth(2);
        averagePaint.setColor(0xFFE5A100);
        averagePaint.setStrokeWidth(2);
        closePaint.setColor(Color.GRAY);
        // The manager's listener is fixed at construction and reads onGetMinChartData on each
        // update. The outside listener can therefore be swapped at any time, and updates are
        // dropped while it is null.
        dataManager = new MinChartDataManager(new MinChartDataManager.MinDataListener() {
            @Override
            public void onMinDataUpdated(boolean first, StockVo stock) {
                if (onGetMinChartData != null) {
                    onGetMinChartData.onMinDataUpdated(first, stock);
                }
            }
        });
    }

    /** Told after each minute reply (first true for the first one of a stock). */
    public void setOnGetMinChartData(MinChartDataManager.MinDataListener listener) {
        onGetMinChartData = listener;
    }

    /** Starts polling the stock's data. */
    public void loadStock(StockVo vo) {
        stockVo = vo;
        dataManager.start(vo);
    }

    /** Draws the stock's data as it is now. */
    public void setStockVo(StockVo vo) {
        stockVo = vo;
        invalidate();
    }

    /** Polls the stock loaded last again. */
    public void startRefresh() {
        if (stockVo != null) {
            dataManager.start(stockVo);
        }
    }

    /** Stops polling and draws nothing. */
    public void clearData() {
        dataManager.stop();
        stockVo = null;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dataManager.stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without prices, minutes or a previous close, because the close is the
        // vertical centre of the chart.
        if (stockVo == null || stockVo.getCurrentData() == null || stockVo.getMinLength() == 0 || stockVo.getCp() == 0) {
            return;
        }
        int[] prices = stockVo.getCurrentData();
        int[] averages = stockVo.getmAveragePrice();
        int count = Math.min(stockVo.getMinLength(), prices.length);
        int cp = stockVo.getCp();
        // range is the largest distance of any drawn price from the close, at least 1, so y never
        // divides by zero; averages do not enter it.
        int range = 1;
        for (int i = 0; i < count; i++) {
            range = Math.max(range, Math.abs(prices[i] - cp));
        }
        float middle = getHeight() / 2f;
        // The step spreads the whole day's point count over the width, so a partial day fills only
        // the left part. With 241 total points, neighbours are width/240 apart.
        float step = getWidth() / (float) Math.max(1, stockVo.getMinTotalPoint() - 1);
        canvas.drawLine(0, middle, getWidth(), middle, closePaint);
        // Each segment joins point i-1 to point i. Average segments are drawn only as far as the
        // averages array reaches.
        for (int i = 1; i < count; i++) {
            canvas.drawLine((i - 1) * step, y(prices[i - 1], cp, range, middle), i * step, y(prices[i], cp, range, middle), pricePaint);
            if (averages != null && i < averages.length) {
                canvas.drawLine((i - 1) * step, y(averages[i - 1], cp, range, middle), i * step, y(averages[i], cp, range, middle), averagePaint);
            }
        }
    }

    private static float y(int price, int cp, int range, float middle) {
        // Maps the close to the middle and the farthest price to 2 px from an edge. With middle
        // 100, close 1000, range 50 and price 1050: 100 - 50*98/50 = 2.
        return middle - (price - cp) * (middle - 2) / range;
    }
}
