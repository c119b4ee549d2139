/*
 * Draws a ring chart of plate shares with a legend centered inside it, from a list of PlateItem
 * whose ratio strings are fractions of the whole. setData stores the list and invalidates the
 * view. onDraw then runs drawRing and drawLegend. drawRing works out the center and radius from
 * the current size and padding. drawLegend places its rows around that center, so it depends on
 * drawRing running first in the same pass. Both methods share one Paint, and each sets the style
 * it needs before drawing.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.PlateItem;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.TextMeasure;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * 板块饼图
 */
public class PlateMapView extends View {

    /** 板块的颜色 */
    private int plateColor1;
    private int plateColor2;
    private int plateColor3;
    private int plateColor4;
    private int plateColor5;
    private int plateColor6;
    /** 圆环背景色 */
    private int ringBgColor;
    /** 圆环宽度 */
    private int ringStrokeWidth;
    /** 色块宽度 */
    private int arcStrokeWidth;
    /** 圆环半径 */
    private int ringRadius;
    private int centerX;
    private int centerY;
    private int viewWidth;
    private int viewHeight;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    /** 灰色字 */
    private int grayColor;
    /** 间隔 */
    private int spacing;
    /** 小圆点半径 */
    private int dotRadius;
    /** 字大小 */
    private int textSize;
    private Paint paint;
    /** 百分比文本格式化 */
    private NumberFormat percentFormat;

    private ArrayList<PlateItem> data;

    public PlateMapView(Context context) {
        super(context);
        paint = new Paint();
        init();
    }

    public PlateMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        init();
    }

    private void init() {
        // Keeps at most one decimal, so a ratio of 0.253 shows as 25.3%.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(1);
        plateColor1 = getResources().getColor(R.color.plate_no1_color);
        plateColor2 = getResources().getColor(R.color.plate_no2_color);
        plateColor3 = getResources().getColor(R.color.plate_no3_color);
        plateColor4 = getResources().getColor(R.color.plate_no4_color);
        plateColor5 = getResources().getColor(R.color.plate_no5_color);
        plateColor6 = getResources().getColor(R.color.plate_no6_color);
        ringBgColor = getResources().getColor(R.color.plate_ring_bg_color);
        grayColor = getResources().getColor(R.color.captial_stock_gray);
        ringStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip30);
        arcStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip15);
        dotRadius = getResources().getDimensionPixelOffset(R.dimen.dip3);
        spacing = getResources().getDimensionPixelOffset(R.dimen.dip5);
        textSize = getResources().getDimensionPixelSize(R.dimen.font_smallest);
    }

    /**
     * Stores the caller's list reference; with null or an empty list only the gray ring is drawn.
     */
    public void setData(ArrayList<PlateItem> list) {
        data = list;
        invalidate();
    }

    /**
     * Indexes 0 to 4 get their own colors; index 5 and above all share plateColor6.
     */
    private int getColorForIndex(int i) {
        int color;
        switch (i) {
            case 0:
                color = plateColor1;
                break;
            case 1:
                color = plateColor2;
                break;
            case 2:
                color = plateColor3;
                break;
            case 3:
                color = plateColor4;
                break;
            case 4:
                color = plateColor5;
                break;
            default:
                color = plateColor6;
                break;
        }
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRing(canvas);
        drawLegend(canvas);
    }

    /**
     * 绘制圆环和色块
     *
     * @param canvas
     */
    private void drawRing(Canvas canvas) {
        if (getWidth() == 0) {
            return;
        }
        if (getWidth() != 0) {
            viewHeight = getHeight();
            viewWidth = getWidth();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();
            // Fits the ring and its stroke into the padded height. With height 300, padding 10 top
            // and bottom and a 60 px stroke, ringRadius is (300 - 20 - 120) / 2 = 80 and centerY
            // is 300 - 10 - 60 - 80 = 150.
            ringRadius = (viewHeight - paddingTop - paddingBottom - ringStrokeWidth * 2) / 2;

            centerX = paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2;
            centerY = viewHeight - paddingBottom - ringStrokeWidth - ringRadius;
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringStrokeWidth);
        paint.setColor(ringBgColor);

        RectF rect = new RectF(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY
                + ringRadius);
        // The gray background ring uses the wider stroke, and the colored arcs use the narrower
        // arcStrokeWidth on the same radius, so they sit inside the gray band.
        canvas.drawArc(rect, 0f, 360f, false, paint);

        if (data == null || data.size() == 0) {
            return;
        }
        paint.setStrokeWidth(arcStrokeWidth);
        // Canvas angle 0 points right, so turning by -90 makes the first slice start at the top,
        // with slices running clockwise.
        canvas.rotate(-90f, centerX, centerY);
        float startAngle = 0f;
        float preSweep;
        for (int i = 0; i < data.size(); i++) {
            // The ratio string times 360 gives the sweep, so "0.25" spans 90 degrees. Start angles
            // accumulate, so each slice begins where the previous one ended.
            float sweep = Functions.multiply(data.get(i).getRatio(), "360").floatValue();
            paint.setColor(getColorForIndex(i));
            // 每段多画1度，与下一段重叠
            canvas.drawArc(rect, startAngle, sweep + 1f, false, paint);
            preSweep = sweep;
            startAngle += preSweep;
        }
        // Turns the canvas back so the legend is drawn upright.
        canvas.rotate(90f, centerX, centerY);
        canvas.save();
        canvas.restore();
    }

    /**
     * 绘制图例
     *
     * @param canvas
     */
    private void drawLegend(Canvas canvas) {
        if (getWidth() == 0 || data == null || data.size() == 0) {
            return;
        }
        paint.setStrokeWidth(getResources().getDimension(R.dimen.dip1));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);

        // Row height comes from the first item's name and the column offset from a fixed sample
        // label, so the legend's position does not depend on the actual names.
        int textHeight = TextMeasure.getTextHeight(data.get(0).getName(), textSize);
        int textWidth = TextMeasure.getTextWidth("工程建筑:20.0%", textSize);
        // Centers the block of rows vertically on the ring. With 3 rows of height 20 and spacing
        // 10 the block is 80 high, top is centerY - 40, and the first dot sits at centerY - 30.
        int top = centerY - (textHeight * data.size() + (spacing * (data.size() - 1))) / 2;
        int baseline = top + textHeight / 2;
        for (int i = 0; i < data.size(); i++) {
            // The dot starts left of center by two dot radii, one spacing and a third of the
            // sample width. The text follows one spacing after the dot, with its baseline half a
            // text height below the dot's center.
            int x = centerX - dotRadius * 2 - spacing - textWidth / 3;
            paint.setColor(getColorForIndex(i));
            canvas.drawCircle(x + dotRadius, baseline, dotRadius, paint);
            paint.setColor(grayColor);
            String lagend = data.get(i).getName() + ":"
                    + percentFormat.format(new BigDecimal(data.get(i).getRatio()).floatValue());
            canvas.drawText(lagend, x + dotRadius * 2 + spacing, baseline + textHeight / 2, paint);
            baseline += (spacing + textHeight);
        }
    }
}
