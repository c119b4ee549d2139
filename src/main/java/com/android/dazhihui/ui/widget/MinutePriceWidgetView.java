package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.ColorUtil;

/**
 * The small minute chart of StockMinuteWidget: the price line and the average line of the day over
 * all its points (the upper three quarters, scaled between the max and min the widget gives, with
 * the previous close in the middle) and the volume of each point below (red when the price rose
 * against the point before, green when it fell).
 */
public class MinutePriceWidgetView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int stockType = 1;
    private int closePrice;
    private int maxValue;
    private int minValue;
    private int totalPoints = 241;
    private int decLen = 2;
    private int[] prices;
    private int[] averages;
    private int[] times;
    private int[] volumes;
    private int[] dealCounts;
    private int detailsTag;
    private int length;
    private int gridColor;
    private int priceColor;
    private int averageColor;

    public MinutePriceWidgetView(Context context) {
        this(context, null);
    }

    public MinutePriceWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinutePriceWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTheme(AppConfig.getInstance().getThemeMode());
    }

    public void setStockType(int stockType) {
        this.stockType = stockType;
    }

    public void setClosePrice(int closePrice) {
        this.closePrice = closePrice;
    }

    public void setMaxMinValue(int maxValue, int minValue) {
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    /** Number of points a full day has (x axis). */
    public void set2942TotalPoint(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public void setdecLen(int decLen) {
        this.decLen = decLen;
    }

    public void setDataAverage(int[] averages) {
        this.averages = averages;
    }

    public void setData(int[] prices) {
        this.prices = prices;
    }

    public void setDataTimes(int[] times) {
        this.times = times;
    }

    public void setTradeData(int[] volumes) {
        this.volumes = volumes;
    }

    public void setDataCj(int[] dealCounts) {
        this.dealCounts = dealCounts;
    }

    /** 1 when the rows carry a deal count as fifth value. */
    public void setDetailstag(int detailsTag) {
        this.detailsTag = detailsTag;
    }

    /** Number of points received so far. */
    public void setLength(int length) {
        this.length = length;
    }

    public void clearData() {
        prices = null;
        averages = null;
        times = null;
        volumes = null;
        dealCounts = null;
        length = 0;
    }

    public void setTheme(ThemeMode mode) {
        if (mode == ThemeMode.WHITE) {
            gridColor = 0xFFE5E5E5;
            priceColor = 0xFF2E8AE6;
            averageColor = 0xFFE78512;
        } else {
            gridColor = 0xFF2B3038;
            priceColor = 0xFFFFFFFF;
            averageColor = 0xFFF9C201;
        }
        postInvalidate();
    }

    /** x of point index over the day's points. */
    int pointToX(int index, int width) {
        if (totalPoints <= 1) {
            return 0;
        }
        return (int) ((long) index * (width - 1) / (totalPoints - 1));
    }

    /** y of a price in the price area (maxValue at the top, minValue at the bottom). */
    int priceToY(int price, int priceHeight) {
        if (maxValue <= minValue) {
            return priceHeight / 2;
        }
        return (int) ((long) (maxValue - price) * (priceHeight - 1) / (maxValue - minValue));
    }

    /** Colour of the volume bar of point index: its price against the point before (the close for the first). */
    int volumeColor(int index) {
        int before = index == 0 ? closePrice : prices[index - 1];
        return ColorUtil.getCompareColor(prices[index], before);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int priceHeight = height * 3 / 4;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridColor);
        canvas.drawRect(0, 0, width - 1, height - 1, paint);
        canvas.drawLine(0, priceHeight, width, priceHeight, paint);
        canvas.drawLine(0, priceHeight / 2, width, priceHeight / 2, paint);
        if (prices == null || length <= 0) {
            return;
        }
        int count = Math.min(length, prices.length);
        drawLine(canvas, prices, count, width, priceHeight, priceColor);
        if (averages != null && stockType != 0) {
            drawLine(canvas, averages, Math.min(count, averages.length), width, priceHeight, averageColor);
        }
        if (volumes != null) {
            int maxVolume = 1;
            for (int i = 0; i < count && i < volumes.length; i++) {
                maxVolume = Math.max(maxVolume, volumes[i]);
            }
            int volumeHeight = height - priceHeight - 1;
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count && i < volumes.length; i++) {
                int x = pointToX(i, width);
                int top = height - 1 - (int) ((long) volumes[i] * volumeHeight / maxVolume);
                paint.setColor(volumeColor(i));
                canvas.drawLine(x, height - 1, x, top, paint);
            }
        }
    }

    private void drawLine(Canvas canvas, int[] values, int count, int width, int priceHeight, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        for (int i = 1; i < count; i++) {
            canvas.drawLine(pointToX(i - 1, width), priceToY(values[i - 1], priceHeight),
                    pointToX(i, width), priceToY(values[i], priceHeight), paint);
        }
    }
}
