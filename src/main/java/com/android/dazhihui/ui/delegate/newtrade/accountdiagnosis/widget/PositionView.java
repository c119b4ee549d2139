/*
 * Draws a gauge for a position fraction from 0 to 1. The gauge is a 280-degree arc, blue up to 75%
 * and red from 75% to 100%, with ticks and labels at 0, 25, 50, 75 and 100 percent, plus a pointer
 * and the value as a whole percent at the center. setMyPostion stores the fraction and invalidates
 * the view. onDraw runs drawGauge, which fixes the geometry and leaves the paint filled and
 * center-aligned, and then drawPointer, which reuses that geometry and paint state. Each drawing
 * step rotates the canvas about the center and brings it back upright.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.TextMeasure;

import java.text.NumberFormat;

/**
 * 我的仓位仪表盘
 */

public class PositionView extends View {

    private Paint paint;
    /** 轨道半径 */
    private int radius;
    /** 指针小圆半径 */
    private int pointerRadius;
    /** 文本大小 */
    private int smallTextSize;
    private int bigTextSize;
    private int smallerTextSize;
    /** 色彩值 */
    private int scaleColor;
    private int grayColor;
    private int blueColor;
    private int redColor;
    private int textGrayColor;
    /** 刻度线长度 */
    private int tickLength;
    private int tickOffset;
    /** 指针 */
    private Path pointerPath;
    /** 轨道宽度 */
    private int strokeWidth;
    /** 整体尺寸边界 */
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int viewHeight;
    private int viewWidth;
    /** 圆心点 */
    private int centerX;
    private int centerY;
    /** 我的仓位百分比 */
    private float myPosition;

    public PositionView(Context context) {
        super(context);
        paint = new Paint();
        init();
    }

    public PositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        init();
    }

    private void init() {
        pointerPath = new Path();

        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip15);
        pointerRadius = getResources().getDimensionPixelOffset(R.dimen.dip2);
        blueColor = getResources().getColor(R.color.position_diagosis_ring_blue);
        redColor = getResources().getColor(R.color.position_diagosis_ring_red);
        textGrayColor = getResources().getColor(R.color.captial_stock_gray);
        scaleColor = getResources().getColor(R.color.position_diagosis_scale_color);
        grayColor = getResources().getColor(R.color.captial_stock_gray);
        tickLength = getResources().getDimensionPixelOffset(R.dimen.dip8);
        tickOffset = getResources().getDimensionPixelOffset(R.dimen.dip2);

        smallTextSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
        bigTextSize = getResources().getDimensionPixelSize(R.dimen.font_28sp);
        smallerTextSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);

    }

    /**
     * The value is used as given: 0.63 shows 63% and points the needle 36 degrees right of
     * straight up.
     */
    public void setMyPostion(float position) {
        myPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGauge(canvas);
        drawPointer(canvas);
    }

    /**
     * 绘制仪表盘和刻度
     *
     * @param canvas
     */
    private void drawGauge(Canvas canvas) {
        if (getWidth() == 0) {
            return;
        }
        // Geometry is worked out once, on the first draw that has a non-zero width. Once viewWidth
        // is non-zero, later draws keep the cached values.
        if (viewWidth == 0) {
            viewHeight = getHeight();
            viewWidth = getWidth();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();
            // The radius is the padded height minus two strokes, divided by 1.8, and the center
            // sits one radius above the bottom padding. Height 300 with no padding and a 30 px
            // stroke gives radius 133 and centerY 167.
            radius = (int) ((viewHeight - paddingTop - paddingBottom - strokeWidth * 2) / 1.8);
            centerX = paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2;
            centerY = viewHeight - paddingBottom - radius;
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        RectF rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // After a 50-degree turn, the transparent 0–80 segment covers screen angles 50 to 130,
        // leaving an 80-degree gap centered on straight down. Blue then runs from 130 to 342 and
        // red from 340 round to 50, 280 degrees in all.
        canvas.rotate(50f, centerX, centerY);
        paint.setAlpha(0x00);
        canvas.drawArc(rect, 0f, 80f, false, paint);
        paint.setAlpha(0xff);
        paint.setColor(blueColor);
        canvas.drawArc(rect, 80f, 212f, false, paint);
        paint.setColor(redColor);
        canvas.drawArc(rect, 290f, 70f, false, paint);
        canvas.rotate(-50f, centerX, centerY);
        canvas.save();
        canvas.restore();

        // 刻度线
        paint.setStrokeWidth(getResources().getDimension(R.dimen.dip1));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(scaleColor);
        paint.setTextSize(smallTextSize);

        // Ticks are drawn pointing up and placed by cumulative turns. -70 reaches 25%, another -70
        // reaches 0%, -80 more wraps to +140 (100%), then -70 gives +70 (75%), and a last -70
        // returns to 0 (50%). The turns total 360, leaving the canvas upright for drawPointer.
        canvas.rotate(-70f, centerX, centerY);
        // Each tick starts tickOffset inside the band's inner edge and runs tickLength toward the
        // center. Its label's baseline sits another tickOffset plus one text height further in.
        canvas.drawLine(centerX, centerY - radius + strokeWidth / 2 + tickOffset, centerX, centerY - radius
                + strokeWidth / 2 + tickOffset + tickLength, paint);
        paint.setColor(grayColor);
        int textHeight = TextMeasure.getTextHeight("25%", smallTextSize);
        canvas.drawText("25%", centerX, centerY - radius + strokeWidth / 2 + 2 * tickOffset + tickLength
                + textHeight, paint);

        canvas.rotate(-70f, centerX, centerY);
        canvas.drawLine(centerX, centerY - radius + strokeWidth / 2 + tickOffset, centerX, centerY - radius
                + strokeWidth / 2 + tickOffset + tickLength, paint);
        paint.setColor(grayColor);
        canvas.drawText("0%", centerX, centerY - radius + strokeWidth / 2 + 2 * tickOffset + tickLength
                + textHeight, paint);
        paint.setColor(blueColor);
        // A circle with half the stroke width at the start of the blue arc rounds that end.
        canvas.drawCircle(centerX, centerY - radius, strokeWidth / 2, paint);

        paint.setColor(scaleColor);
        canvas.rotate(-80f, centerX, centerY);
        canvas.drawLine(centerX, centerY - radius + strokeWidth / 2 + tickOffset, centerX, centerY - radius
                + strokeWidth / 2 + tickOffset + tickLength, paint);
        paint.setColor(grayColor);
        canvas.drawText("100%", centerX, centerY - radius + strokeWidth / 2 + 2 * tickOffset + tickLength
                + textHeight, paint);
        paint.setColor(redColor);
        // Rounds the red arc's end at 100% in the same way.
        canvas.drawCircle(centerX, centerY - radius, strokeWidth / 2, paint);
        paint.setColor(scaleColor);
        canvas.rotate(-70f, centerX, centerY);
        canvas.drawLine(centerX, centerY - radius + strokeWidth / 2 + tickOffset, centerX, centerY - radius
                + strokeWidth / 2 + tickOffset + tickLength, paint);
        paint.setColor(grayColor);
        canvas.drawText("75%", centerX, centerY - radius + strokeWidth / 2 + 2 * tickOffset + tickLength
                + textHeight, paint);

        paint.setColor(scaleColor);
        canvas.rotate(-70f, centerX, centerY);
        canvas.drawLine(centerX, centerY - radius + strokeWidth / 2 + tickOffset, centerX, centerY - radius
                + strokeWidth / 2 + tickOffset + tickLength, paint);
        paint.setColor(grayColor);
        canvas.drawText("50%", centerX, centerY - radius + strokeWidth / 2 + 2 * tickOffset + tickLength
                + textHeight, paint);

        canvas.save();
        canvas.restore();
    }

    /**
     * 绘制指针
     *
     * @param canvas
     */
    private void drawPointer(Canvas canvas) {
        // Depends on the geometry cached by drawGauge; until it exists, nothing is drawn.
        if (getWidth() == 0 || viewWidth == 0) {
            return;
        }

        TextMeasure.getTextHeight("25%", smallTextSize);
        paint.setTextSize(smallerTextSize);
        paint.setColor(textGrayColor);
        int textHeight = TextMeasure.getTextHeight("我的仓位", smallerTextSize);
        // The text is centered on centerX because drawGauge left the paint center-aligned. The
        // caption sits below the center and the percentage above it.
        canvas.drawText("我的仓位", centerX, centerY + textHeight + tickOffset, paint);
        paint.setTextSize(bigTextSize);
        NumberFormat format = NumberFormat.getPercentInstance();
        // No decimals are kept, so 0.634 shows as 63%.
        format.setMaximumFractionDigits(0);
        TextMeasure.getTextHeight(format.format(myPosition), bigTextSize);
        canvas.drawText(format.format(myPosition), centerX, centerY - tickOffset, paint);

        // Maps 0..1 onto -140..+140 degrees from straight up, the two ends of the colored arc. 0.5
        // points straight up, and the cast truncates, so 0.634 gives 177 - 140 = 37.
        int angle = (int) (myPosition * 280) - 140;
        paint.setColor(redColor);
        canvas.rotate(angle, centerX, centerY);
        paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dip3));
        canvas.drawCircle(centerX, centerY, pointerRadius, paint);
        // The pointer is a triangle with its base across the hub circle and its tip at the same
        // inner point where the ticks start.
        pointerPath.moveTo(centerX - pointerRadius, centerY);
        pointerPath.lineTo(centerX, centerY - radius + strokeWidth / 2 + tickOffset);
        pointerPath.lineTo(centerX + pointerRadius, centerY);
        pointerPath.lineTo(centerX - pointerRadius, centerY);
        canvas.drawPath(pointerPath, paint);
        canvas.rotate(-angle, centerX, centerY);
    }
}
