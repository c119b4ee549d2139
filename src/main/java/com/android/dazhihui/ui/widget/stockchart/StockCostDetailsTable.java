/*
 * Turns one cost distribution into two text lines and draws them: refresh reads the stock through
 * the holder set by setHolder, picks the distribution and the latest price, sums volumes into the
 * profit share and stores the texts, then onDraw paints whatever texts were last stored. Without a
 * holder or data, refresh stores dashes.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeMode;

/**
 * The figures under the cost distribution of the minute chart: the average cost and the share of
 * the holdings bought at or below the latest price (获利比例), one per line. The K-line and
 * landscape tables (the subclasses) read the distribution of the K-line bar, or set both on one
 * line.
 */
public class StockCostDetailsTable extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StockChartContainer holder;
    private final boolean kline;
    private final boolean oneLine;
    private String[] texts = new String[0];

    public StockCostDetailsTable(Context context) {
        this(context, false, false);
    }

    protected StockCostDetailsTable(Context context, boolean kline, boolean oneLine) {
        super(context);
        this.kline = kline;
        this.oneLine = oneLine;
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
    }

    public void setHolder(StockChartContainer holder) {
        this.holder = holder;
    }

    public void setTheme(ThemeMode theme) {
        paint.setColor(theme == ThemeMode.WHITE ? 0xFF222222 : 0xFFADADAD);
        invalidate();
    }

    /** Recomputes the figures from the distribution shown. */
    public void refresh() {
        StockVo stock = holder == null ? null : holder.getDataModel();
        StockVo.Api3010Item item = null;
        int latest = 0;
        if (stock != null && kline && stock.getKData() != null && stock.getKData().length > 0) {
            int[][] k = stock.getKData();
            int index = holder.getKChartContainer().getScreenIndex();
            // -1 means no cursor, so the last bar is used; otherwise the screen index is offset
            // into the whole series and clamped, e.g. offset 100 and index 5 give bar 105, but
            // with only 103 bars it becomes 102.
            index = index == -1 ? k.length - 1 : Math.min(k.length - 1, stock.getKLineOffset() + index);
            item = stock.getKChart3010Item(k[index][0]);
            // Column 4 of a K-line row is the price the profit share is measured against.
            latest = k[index][4];
        } else if (stock != null && !kline && stock.getMinLength() > 0) {
            // The minute chart always uses distribution 0, measured against the price of the
            // newest minute.
            item = stock.getMinChart3010Item(0);
            latest = stock.getMinData()[stock.getMinLength() - 1][1];
        }
        if (item == null || item.priceList.isEmpty()) {
            texts = new String[]{"平均成本 --", "获利比例 --"};
        } else {
            // The sums are long so large volumes cannot overflow before the division.
            long all = 0;
            long profit = 0;
            for (StockVo.Api3010PriceItem price : item.priceList) {
                all += price.vol;
                profit += price.price <= latest ? price.vol : 0;
            }
            texts = new String[]{"平均成本 " + item.averageCost,
                    "获利比例 " + ChartFormat.formatValue(all == 0 ? 0 : (int) (profit * 10000 / all), 2) + "%"};
        }
        invalidate();
    }

    public String[] getTexts() {
        return texts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float line = fm.descent - fm.ascent;
        for (int i = 0; i < texts.length; i++) {
            // One-line tables split the width in halves; otherwise lines stack by the font's
            // height.
            float x = oneLine ? i * getWidth() / 2f + 4 : 4;
            float y = (oneLine ? 0 : i * line) - fm.ascent + 4;
            canvas.drawText(texts[i], x, y, paint);
        }
    }
}
