/*
 * Computes and draws summary statistics for a selected span of K-line bars in a landscape panel.
 * updateStats reads bar, volume and amount arrays from the data model reached through the holder
 * fragment, fills twelve display strings with matching colors in values and valueColors, and
 * requests a redraw. onDraw then lays those strings out: two dates with prices and two fitted
 * change figures on the left half, and a three-by-two label/value grid on the right half.
 * setHolder must be called first, because both methods do nothing while holder is null, and onDraw
 * draws nothing until updateStats has allocated values. setTheme only swaps the three base colors
 * and schedules a redraw.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceUnitManager;
import com.android.dazhihui.util.VolumeFormat;

public class KChartPhaseStatsDetailLandView extends View {
    /**
     * Re-read from the holder on every onDraw; drawing stops if the container has no data model.
     */
    private StockVo dataModel;
    /**
     * Scratch rectangle for measuring the right-half grid labels; each measurement overwrites the
     * previous one, so the row spacing depends on the order of the calls.
     */
    private Rect boundsRect;
    private StockChartFragment holder;
    /**
     * Loaded once in the constructor; onDraw reads entries 0 to 5 through labels, so the resource
     * array needs at least six entries.
     */
    private String[] labelArray;
    private int labelColor;
    private int labelTextSize;
    /**
     * Null until the first updateStats that finds a data model; from then on it points to
     * labelArray.
     */
    private String[] labels;
    private int margin;
    private Paint paint;
    private int padding;
    private int smallTextSize;
    /**
     * Scratch rectangle for the left-half texts, reused for each date, label and fitted value.
     */
    private Rect textBounds;
    private int valueColor;
    private int valueTextSize;
    /**
     * Indexes match values: 0 and 1 use highlightColor, 4 and 5 use the rise/fall compare color,
     * and the rest use valueColor as it was at the last updateStats.
     */
    private int[] valueColors = null;
    /**
     * Slots 0–1 are the start and end times, 2 the previous close, 3 the end close, 4–5 the change
     * and change percent, 6–8 the high, low and mean, 9 the ratio, 10 the volume and 11 the
     * amount.
     */
    private String[] values = null;
    private int highlightColor = -409087;
    /**
     * Horizontal space in pixels between a label or date and the value drawn after it.
     */
    private int gap = 0;

    /**
     * Colors assigned here are replaced at once by the setTheme call at the end; Paint(1) sets the
     * anti-alias flag.
     */
    public KChartPhaseStatsDetailLandView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        this.paint = null;
        this.boundsRect = new Rect();
        this.textBounds = new Rect();
        this.labelColor = -4932146;
        this.valueColor = -14540254;
        this.paint = new Paint(1);
        Resources resources = c.getResources();
        this.padding = resources.getDimensionPixelOffset(R.dimen.dip4);
        this.margin = resources.getDimensionPixelOffset(R.dimen.dip5);
        this.labelArray = getResources().getStringArray(R.array.klinephasestats_label);
        this.valueTextSize = getResources().getDimensionPixelSize(R.dimen.font12);
        this.gap = resources.getDimensionPixelSize(R.dimen.dip5);
        this.smallTextSize = getResources().getDimensionPixelSize(R.dimen.font10);
        this.labelTextSize = getResources().getDimensionPixelSize(R.dimen.font12);
        setTheme(AppConfig.getInstance().getThemeMode());
    }

    public KChartPhaseStatsDetailLandView(Context c) {
        // Chains to the two-argument constructor and then to the three-argument one with defStyle
        // 0, so every path runs the same setup.
        this(c, null);
    }

    public KChartPhaseStatsDetailLandView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    /**
     * startIdx and endIdx are relative to the visible window; adding getKLineOffset turns them
     * into absolute indexes into the bar arrays, and the range is inclusive at both ends.
     */
    public void updateStats(int startIdx, int endIdx) {
        if (this.holder != null && this.holder.getStockChartContainer() != null) {
            StockVo dataModel = this.holder.getStockChartContainer().getDataModel();
            if (dataModel != null) {
                dataModel.getCCTag();
                int offset = dataModel.getKLineOffset();
                int[][] data = dataModel.getKData();
                long[] vol = dataModel.getKVolData();
                long[] money = dataModel.getKAmountData();
                int decimalLen = dataModel.getmDecimalLen();
                // Set before the null check on the average-price and bar data, so labels is ready
                // even if no values are computed.
                this.labels = this.labelArray;
                long[][] avsPrice = this.holder.getStockChartContainer().getKChartContainer().getAvgPrice();
                if (avsPrice != null && data != null) {
                    this.values = new String[12];
                    this.valueColors = new int[12];
                    // Example: offset 100 with startIdx 5 gives 105; if avsPrice has 103 rows, the
                    // clamp below lowers it to 102.
                    int startIdx2 = startIdx + offset;
                    int endIdx2 = endIdx + offset;
                    if (startIdx2 > avsPrice.length - 1) {
                        startIdx2 = avsPrice.length - 1;
                    }
                    if (endIdx2 > avsPrice.length - 1) {
                        endIdx2 = avsPrice.length - 1;
                    }
                    // Rejects negative indexes and indexes past the bar array, because avsPrice
                    // and data need not be the same length.
                    if (startIdx2 < 0 || endIdx2 < 0 || startIdx2 >= data.length || endIdx2 >= data.length) {
                        return;
                    }
                    // Column 0 of a bar is read as an integer time; an eight-digit value of the
                    // form yyyyMMdd becomes yyyy-MM-dd, with hyphens inserted after the fourth and
                    // sixth characters.
                    String startTime = String.valueOf(data[startIdx2][0]);
                    if (startTime.length() <= 2) {
                        return;
                    }
                    if (startTime.length() == 8) {
                        startTime = new StringBuffer().append(startTime.substring(0, 4)).append("-").append(startTime.substring(4, 6)).append("-").append(startTime.substring(6, startTime.length())).toString();
                    }
                    // For a period value of 5 or less, the plain form above is replaced by
                    // Functions.formatKLineTime. The update is abandoned unless that text is
                    // longer than nine characters.
                    if (holder.getStockChartContainer().getKChartContainer().getKLinePeriodValue() <= 5) {
                        startTime = Functions.formatKLineTime(data[startIdx2][0]);
                        if (startTime.length() <= 9) {
                            return;
                        }
                    }
                    this.values[0] = startTime;
                    this.valueColors[0] = this.highlightColor;
                    String endTime = String.valueOf(data[endIdx2][0]);
                    if (endTime.length() <= 2) {
                        return;
                    }
                    if (endTime.length() == 8) {
                        endTime = new StringBuffer().append(endTime.substring(0, 4)).append("-").append(endTime.substring(4, 6)).append("-").append(endTime.substring(6, endTime.length())).toString();
                    }
                    if (holder.getStockChartContainer().getKChartContainer().getKLinePeriodValue() <= 5) {
                        endTime = Functions.formatKLineTime(data[endIdx2][0]);
                        if (endTime.length() <= 9) {
                            return;
                        }
                    }
                    // The reference price is column 4 of the bar just before the range. When the
                    // range starts at index 0, there is no earlier bar, so column 1 of the first
                    // bar is used instead.
                    int preClose = 0;
                    if (startIdx2 > 0) {
                        preClose = data[startIdx2 - 1][4];
                    } else {
                        preClose = data[startIdx2][1];
                    }
                    this.values[1] = endTime;
                    this.valueColors[1] = this.highlightColor;
                    this.values[2] = ChartFormat.formatValue(preClose, decimalLen);
                    this.valueColors[2] = this.valueColor;
                    this.values[3] = ChartFormat.formatValue(data[endIdx2][4], decimalLen);
                    this.valueColors[3] = this.valueColor;
                    this.values[4] = ChartFormat.formatValue(data[endIdx2][4] - preClose, decimalLen);
                    // The change amount and the change percent share one color, which comes from
                    // comparing the end close with the reference price.
                    this.valueColors[4] = ColorUtil.getCompareColor(data[endIdx2][4], preClose);
                    this.values[5] = ColorUtil.formatChangePercent(data[endIdx2][4], preClose);
                    this.valueColors[5] = this.valueColors[4];
                    // The loop scans the range once. It takes the highest column 2 and the lowest
                    // column 3, and sums volume, amount and column 4. vol and money are indexed
                    // like data and must be at least as long over the range.
                    int max = Integer.MIN_VALUE;
                    int min = Integer.MAX_VALUE;
                    long totalVol = 0;
                    long totalMoney = 0;
                    long totalPrice = 0;
                    for (int i2 = startIdx2; i2 <= endIdx2; i2++) {
                        if (data[i2][2] > max) {
                            max = data[i2][2];
                        }
                        if (data[i2][3] < min) {
                            min = data[i2][3];
                        }
                        totalVol += vol[i2];
                        totalMoney += money[i2];
                        totalPrice += data[i2][4];
                    }
                    // The divisor is the bar count of the inclusive range; for indexes 10 to 12 it
                    // is 3, and the integer division truncates the mean.
                    int meanPrice = (int) (totalPrice / ((endIdx2 - startIdx2) + 1));
                    this.values[6] = ChartFormat.formatValue(max, decimalLen);
                    this.valueColors[6] = this.valueColor;
                    this.values[7] = ChartFormat.formatValue(min, decimalLen);
                    this.valueColors[7] = this.valueColor;
                    this.values[8] = ChartFormat.formatValue(meanPrice, decimalLen);
                    this.valueColors[8] = this.valueColor;
                    long flucVol;
                    // When the data model has no getmData2939 array, or its entry 6 decodes to
                    // zero, slot 9 shows "--". Otherwise the ratio is formatted from totalVol +
                    // flucVol against flucVol.
                    if (dataModel.getmData2939() == null) {
                        flucVol = 0;
                    } else {
                        flucVol = ColorUtil.decodeLong(dataModel.getmData2939()[6]);
                    }
                    if (flucVol != 0) {
                        this.values[9] = ColorUtil.formatRatio(totalVol + flucVol, flucVol);
                        this.valueColors[9] = this.valueColor;
                    } else {
                        this.values[9] = "--";
                        this.valueColors[9] = this.valueColor;
                    }
                    // The default volume format is kept for futures. Foreign stocks are
                    // re-formatted through PriceUnitManager.formatMoney instead.
                    this.values[10] = VolumeFormat.format(String.valueOf(totalVol), true);
                    if (Functions.isFuturesStock(dataModel)) {
                        this.values[10] = VolumeFormat.format(String.valueOf(totalVol), true);
                    } else if (Functions.isForeignStock(dataModel)) {
                        this.values[10] = PriceUnitManager.formatMoney(String.valueOf(totalVol), true);
                    }
                    this.valueColors[10] = this.valueColor;
                    if (totalMoney != 0) {
                        // Appending "0000" to the digits multiplies the summed amount by 10,000
                        // before formatting; 1234 becomes "12340000".
                        this.values[11] = VolumeFormat.format(String.valueOf(totalMoney) + "0000", true);
                    } else {
                        this.values[11] = "--";
                    }
                    this.valueColors[11] = this.valueColor;
                }
                // Runs even when the average-price or bar data was missing, so the view redraws
                // with whatever values were last computed.
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.holder != null && this.values != null && this.holder.getStockChartContainer() != null) {
            this.dataModel = this.holder.getStockChartContainer().getDataModel();
            if (this.dataModel == null) {
                return;
            }
            int width = getWidth();
            int height = getHeight();
            int centerX = width / 2;
            // Each left column is half of the left half minus the margin; width 800 and margin 10
            // give centerX 400 and columns of 195.
            int rectColomn1 = (centerX - this.margin) / 2;
            // Height limit for the fitted values; height 100 and padding 8 give (100 - 24) / 2 =
            // 38.
            int colomnHeight = (height - (this.padding * 3)) / 2;
            canvas.save();
            this.paint.setTextSize(this.valueTextSize);
            this.paint.getTextBounds(this.values[0], 0, this.values[0].length(), this.textBounds);
            this.paint.setColor(this.valueColors[0]);
            // ascent is negative, so subtracting it puts the top of the text padding pixels below
            // the top padding.
            float y = (getPaddingTop() + this.padding) - this.paint.getFontMetrics().ascent;
            canvas.drawText(this.values[0], this.margin, y, this.paint);
            // The previous close follows the start date, offset by the date's measured width plus
            // gap.
            float right = this.margin + this.textBounds.width() + this.gap;
            this.paint.setColor(this.valueColors[2]);
            canvas.drawText(this.values[2], right, y, this.paint);
            this.paint.getTextBounds(this.values[1], 0, this.values[1].length(), this.textBounds);
            this.paint.setColor(this.valueColors[1]);
            float x1 = this.margin + rectColomn1;
            float y1 = (getPaddingTop() + this.padding) - this.paint.getFontMetrics().ascent;
            canvas.drawText(this.values[1], x1, y1, this.paint);
            float right1 = x1 + this.textBounds.width() + this.gap;
            this.paint.setColor(this.valueColors[3]);
            canvas.drawText(this.values[3], right1, y1, this.paint);
            this.paint.setTextSize(this.smallTextSize);
            String text = "涨跌额：";
            this.paint.getTextBounds("涨跌额：", 0, "涨跌额：".length(), this.textBounds);
            this.paint.setColor(this.labelColor);
            float x2 = this.margin;
            // Places the bottom row so the label sits above height minus padding; subtracting
            // descent on the next line lifts descenders clear of the edge.
            float y2 = ((height - this.padding) - this.textBounds.height()) - this.paint.getFontMetrics().ascent;
            canvas.drawText(text, x2, y2 - this.paint.getFontMetrics().descent, this.paint);
            float x3 = x2 + this.textBounds.width() + (this.smallTextSize / 2);
            // The value starts at twice the small size and shrinks in steps of 2 until it fits the
            // column, or until the size reaches 2. With smallTextSize 20 it tries 40, then 38,
            // then 36, and so on.
            int textSize = this.smallTextSize * 2;
            this.paint.setTextSize(textSize);
            this.paint.getTextBounds(this.values[4], 0, this.values[4].length(), this.textBounds);
            // shrink the text until it fits into the first column
            while (true) {
                // The fit test uses the value's right edge against rectColomn1 and its height
                // against colomnHeight; the size floor stops the loop on very narrow views.
                if (textSize <= 2 || (this.textBounds.width() + x3 <= rectColomn1 && this.textBounds.height() <= colomnHeight)) {
                    break;
                }
                textSize -= 2;
                this.paint.setTextSize(textSize);
                this.paint.getTextBounds(this.values[4], 0, this.values[4].length(), this.textBounds);
            }
            this.paint.setColor(this.valueColors[4]);
            float y3 = ((height - this.padding) - this.textBounds.height()) - this.paint.getFontMetrics().ascent;
            canvas.drawText(this.values[4], x3, y3 - this.paint.getFontMetrics().descent, this.paint);
            this.paint.setTextSize(this.smallTextSize);
            String text2 = "涨跌幅：";
            this.paint.getTextBounds("涨跌幅：", 0, "涨跌幅：".length(), this.textBounds);
            this.paint.setColor(this.labelColor);
            // The change-percent label starts at the second left column, level with the end date
            // above it.
            float x4 = this.margin + rectColomn1;
            float y4 = ((height - this.padding) - this.textBounds.height()) - this.paint.getFontMetrics().ascent;
            canvas.drawText(text2, x4, y4 - this.paint.getFontMetrics().descent, this.paint);
            float x5 = x4 + this.textBounds.width() + (this.smallTextSize / 2);
            int textSize2 = this.smallTextSize * 2;
            this.paint.setTextSize(textSize2);
            this.paint.getTextBounds(this.values[5], 0, this.values[5].length(), this.textBounds);
            // shrink the text until it fits into the second column
            while (true) {
                // Same shrink rule as the first column, but the right edge may reach twice
                // rectColomn1.
                if (textSize2 <= 2 || (this.textBounds.width() + x5 <= rectColomn1 * 2 && this.textBounds.height() <= colomnHeight)) {
                    break;
                }
                textSize2 -= 2;
                this.paint.setTextSize(textSize2);
                this.paint.getTextBounds(this.values[5], 0, this.values[5].length(), this.textBounds);
            }
            this.paint.setColor(this.valueColors[5]);
            float y5 = ((height - this.padding) - this.textBounds.height()) - this.paint.getFontMetrics().ascent;
            canvas.drawText(this.values[5], x5, y5 - this.paint.getFontMetrics().descent, this.paint);
            this.paint.setTextSize(this.labelTextSize);
            int maxHeight = "最高".length();
            this.paint.getTextBounds("最高", 0, maxHeight, this.boundsRect);
            this.boundsRect.height();
            // The vertical free space left after two rows of label text is split into three equal
            // gaps; height 100 with labelTextSize 24 gives dH 17.
            int dH = (height - (this.labelTextSize * 2)) / 3;
            float x6 = this.margin + centerX;
            // The right half, minus a margin on each side, is split into three columns; centerX
            // 400 and margin 10 give dW 126.
            int dW = (centerX - (this.margin * 2)) / 3;
            this.paint.setColor(this.labelColor);
            // The first-row baseline sits dH below the top, so the label's top edge lands on that
            // gap.
            float y6 = dH - ((int) this.paint.getFontMetrics().ascent);
            canvas.drawText(this.labels[0], x6, y6, this.paint);
            this.paint.getTextBounds(this.labels[0], 0, this.labels[0].length(), this.boundsRect);
            this.paint.setColor(this.valueColors[6]);
            canvas.drawText(this.values[6], x6 + this.boundsRect.width() + this.gap, y6, this.paint);
            // The second-row baseline adds dH plus the height of labels[0], which boundsRect holds
            // after the measurement just above.
            float y7 = y6 + dH + this.boundsRect.height();
            this.paint.setColor(this.labelColor);
            canvas.drawText(this.labels[1], x6, y7, this.paint);
            this.paint.getTextBounds(this.labels[1], 0, this.labels[1].length(), this.boundsRect);
            this.paint.setColor(this.valueColors[7]);
            canvas.drawText(this.values[7], x6 + this.boundsRect.width() + this.gap, y7, this.paint);
            float x7 = x6 + dW;
            this.paint.setColor(this.labelColor);
            canvas.drawText(this.labels[2], x7, y6, this.paint);
            this.paint.getTextBounds(this.labels[2], 0, this.labels[2].length(), this.boundsRect);
            this.paint.setColor(this.valueColors[8]);
            canvas.drawText(this.values[8], x7 + this.boundsRect.width() + this.gap, y6, this.paint);
            // Measured from labels[2], so this column's second row can sit slightly apart from the
            // first column's second row.
            float y8 = y6 + dH + this.boundsRect.height();
            this.paint.setColor(this.labelColor);
            canvas.drawText(this.labels[3], x7, y8, this.paint);
            this.paint.getTextBounds(this.labels[3], 0, this.labels[3].length(), this.boundsRect);
            this.paint.setColor(this.valueColors[9]);
            canvas.drawText(this.values[9], x7 + this.boundsRect.width() + this.gap, y8, this.paint);
            float x8 = x7 + dW;
            this.paint.setColor(this.labelColor);
            canvas.drawText(this.labels[4], x8, y6, this.paint);
            this.paint.getTextBounds(this.labels[4], 0, this.labels[4].length(), this.boundsRect);
            this.paint.setColor(this.valueColors[10]);
            canvas.drawText(this.values[10], x8 + this.boundsRect.width() + this.gap, y6, this.paint);
            // Uses the height of labels[4], following the same per-column rule.
            float y9 = y6 + dH + this.boundsRect.height();
            this.paint.setColor(this.labelColor);
            canvas.drawText(this.labels[5], x8, y9, this.paint);
            this.paint.getTextBounds(this.labels[5], 0, this.labels[5].length(), this.boundsRect);
            this.paint.setColor(this.valueColors[11]);
            canvas.drawText(this.values[11], x8 + this.boundsRect.width() + this.gap, y9, this.paint);
            // Pairs with canvas.save at the start of the drawing; the canvas state itself is not
            // changed in between.
            canvas.restore();
        }
    }

    public void setHolder(StockChartFragment holder) {
        this.holder = holder;
    }

    /**
     * Only WHITE gets the light palette; every other mode falls back to the dark one. Colors
     * already stored in valueColors keep their old values until updateStats runs again.
     */
    public void setTheme(ThemeMode theme) {
        if (theme == ThemeMode.WHITE) {
            this.labelColor = -10066330;
            this.highlightColor = -12686651;
            this.valueColor = -14540254;
        } else {
            this.labelColor = -4932146;
            this.highlightColor = -409087;
            this.valueColor = -1182986;
        }
        // postInvalidate rather than invalidate, so a theme change may come from any thread.
        postInvalidate();
    }
}
