/*
 * Draws a five-axis radar chart: a pentagon outline with spokes and axis labels, a translucent
 * polygon for five values, and a score number in the middle. setMap copies the map's keys into
 * labels and its values into values, in iteration order, and invalidates the view; setScore stores
 * the score. onDraw runs drawGrid, which sizes the chart once and draws the outline through
 * drawSpokes, and then drawData, which draws only when the map holds exactly five entries.
 * calcPointX and calcPointY turn an angle, measured clockwise from the top, and a length into view
 * coordinates, using normalizeAngle and getQuadrant.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.TextMeasure;

import java.util.LinkedHashMap;
import java.util.Map;

public class RadoView extends View {
    /** 分数 */
    private int score;
    /**
     * values and labels are sized from this in init. setCount changes the loop bounds and the
     * angle step but not the lengths of those arrays.
     */
    private int count = 5;
    /** 各项数值 */
    private int[] values;
    private int[] scaleRadii;
    private int radius;
    private String[] labels;
    /** 画笔 */
    private Paint linePaint;
    private Paint textPaint;
    private Paint fillPaint;
    private Paint scorePaint;
    /**
     * pointX, pointY, prevX and prevY are shared scratch fields; drawSpokes uses prevX and prevY
     * to join each vertex to the one before it.
     */
    private double pointX;
    private double pointY;
    private double prevX;
    private double prevY;
    private int padding;

    /**
     * Backs getMap and the five-entry check in drawData; the drawing itself reads labels and
     * values.
     */
    LinkedHashMap<String, Integer> dataMap = new LinkedHashMap<>();

    public RadoView(Context context) {
        super(context);
        init();
    }

    public RadoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        values = new int[count];
        labels = new String[]{"持股分散度", "盈利能力", "选股能力", "稳定性", "交易频率"};

        padding = getResources().getDimensionPixelOffset(R.dimen.dip5);

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.action_diagosis_rado_line_color));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.action_diagosis_rado_textcolor));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_medium));
        textPaint.setTextAlign(Paint.Align.CENTER);

        scorePaint = new Paint();
        scorePaint.setColor(Color.WHITE);
        scorePaint.setStyle(Paint.Style.STROKE);
        scorePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip2));
        scorePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_medium));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(getResources().getColor(R.color.action_diagosis_rado_inside_color));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAlpha(0x7f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        drawData(canvas);
    }

    private void drawGrid(Canvas canvas) {
        if (getWidth() == 0) {
            return;
        }
        // While scaleRadii is null the radius has not been worked out, so this runs once. It
        // leaves room for a label row above and below: height 400, padding 10 and text height 30
        // give radius (400 - 20 - 60) / 2 = 160.
        if (scaleRadii == null) {
            int textHeight = TextMeasure.getTextHeight("持股分散度", (int) textPaint.getTextSize());
            radius = (getHeight() - padding * 2 - textHeight * 2) / 2;
            scaleRadii = new int[]{radius / 5, radius / 5 * 2, radius / 5 * 3, radius / 5 * 4, radius};
        }

        // 辐射线
        drawSpokes(canvas, 360 / count, radius);
    }

    /**
     * 绘制数据线
     *
     * @param canvas
     */
    private void drawData(Canvas canvas) {
        // Until a five-entry map is set, only the outline and the default labels appear.
        if (getWidth() == 0 || dataMap.size() != 5 || values.length != 5) {
            return;
        }
        canvas.save();
        Path path = new Path();
        path.reset();
        // Integer division; with five axes the step is exactly 72 degrees.
        double angle = 360 / count;
        for (int i = 0; i < values.length; i++) {
            // Each value is read as a percentage of the radius, so 80 with radius 160 puts that
            // vertex 128 px from the center.
            float scaleValue = Functions.multiply(Functions.divide("" + values[i], "100", 2).toString(), "" + radius)
                    .floatValue();
            pointX = calcPointX(i * angle, scaleValue);
            pointY = calcPointY(i * angle, scaleValue);
            if (i == 0) {
                path.moveTo((float) pointX, (float) pointY);
            } else {
                path.lineTo((float) pointX, (float) pointY);
            }
            prevX = pointX;
            prevY = pointY;
        }
        canvas.restore();
        canvas.drawPath(path, fillPaint);

        // The score is centered horizontally by half its measured width, and that same half width
        // is added to the vertical center to place the baseline.
        canvas.drawText("" + score, getMeasuredWidth() / 2 - scorePaint.measureText("" + score) / 2, getMeasuredHeight()
                / 2 + scorePaint.measureText("" + score) / 2, scorePaint);
    }

    /**
     * 画网格
     *
     * @param canvas
     * @param angle
     * @param length
     */
    private void drawSpokes(Canvas canvas, double angle, double length) {
        canvas.save();
        // Each pass draws the spoke to vertex i and the edge from the previous vertex. On the last
        // vertex it also draws the closing edge back to vertex 0.
        for (int i = 0; i < count; i++) {
            int textHeight = TextMeasure.getTextHeight(labels[i], (int) textPaint.getTextSize());
            int textWidth = TextMeasure.getTextWidth(labels[i], (int) textPaint.getTextSize());
            pointX = calcPointX(i * angle, length);
            pointY = calcPointY(i * angle, length);
            canvas.drawLine(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, (float) pointX, (float) pointY,
                    linePaint);
            if (i > 0) {
                canvas.drawLine((float) prevX, (float) prevY, (float) pointX, (float) pointY, linePaint);
            }
            if (i == count - 1) {
                canvas.drawLine((float) pointX, (float) pointY, (float) calcPointX(0f, length),
                        (float) calcPointY(0f, length), linePaint);
            }
            prevX = pointX;
            prevY = pointY;

            // Labels go on the outer outline, which is the one drawGrid requests. Label 0 goes
            // above its vertex, 1 to the right, 2 and 3 below, and 4 to the left.
            if (length == radius) {
                if (i == 0) {
                    canvas.drawText(labels[i], (float) prevX, (float) (prevY - padding), textPaint);
                } else if (i == 1) {
                    canvas.drawText(labels[i], (float) (prevX + textWidth / 2 + padding),
                            (float) (prevY + textHeight / 2), textPaint);
                } else if (i == 2) {
                    canvas.drawText(labels[i], (float) prevX, (float) (prevY + textHeight + padding), textPaint);
                } else if (i == 3) {
                    canvas.drawText(labels[i], (float) (prevX), (float) (prevY + textHeight + padding), textPaint);
                } else if (i == 4) {
                    canvas.drawText(labels[i], (float) (prevX - textWidth / 2 - padding), (float) (prevY + textHeight
                            / 2), textPaint);
                }
            }
        }
        canvas.restore();
    }

    /**
     * 计算顶点的X坐标
     *
     * @param angle
     * @param length
     * @return
     */
    private double calcPointX(double angle, double length) {
        // With width 300, angle 72 folds to 18 in quadrant 1, so x = 150 + L·cos 18°, right of
        // center. Angle 216 folds to 54 in quadrant 3, so x = 150 - L·cos 54°. Angle 0 folds to
        // 90, giving x = 150.
        double offset = length * Math.cos((normalizeAngle(angle)) / 180 * Math.PI);
        double pointX = 0f;
        switch (getQuadrant(angle)) {
            case 1:
            case 2:
                pointX = getMeasuredWidth() / 2 + offset;
                break;
            case 3:
            case 4:
                pointX = getMeasuredWidth() / 2 - offset;
                break;
        }
        return pointX;
    }

    /**
     * 计算顶点的Y坐标
     *
     * @param angle
     * @param length
     * @return
     */
    private double calcPointY(double angle, double length) {
        // Quadrants 1 and 4 lie above the center and 2 and 3 below it. Angle 0 gives y = h/2 - L,
        // the top vertex, and 144 folds to 54 in quadrant 2, giving y = h/2 + L·sin 54°.
        double offset = length * Math.sin((normalizeAngle(angle)) / 180 * Math.PI);
        double pointY = 0f;
        switch (getQuadrant(angle)) {
            case 1:
            case 4:
                pointY = getMeasuredHeight() / 2 - offset;
                break;
            case 2:
            case 3:
                pointY = getMeasuredHeight() / 2 + offset;
                break;
        }
        return pointY;
    }

    public void setMap(LinkedHashMap<String, Integer> dataMap) {
        // The map must not hold more entries than the arrays made in init. With fewer entries, the
        // remaining slots keep their earlier contents.
        this.dataMap = dataMap;
        int k = 0;
        for (Map.Entry<String, Integer> entry : dataMap.entrySet()) {
            String key = entry.getKey();
            Integer value = entry.getValue();
            labels[k] = key;
            values[k] = value;
            k++;
        }
        invalidate();
    }

    public LinkedHashMap<String, Integer> getMap() {
        return this.dataMap;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
        postInvalidate();
    }

    /**
     * Returns the angle's distance from the horizontal axis: 72 becomes 18, 144 becomes 54, 216
     * becomes 54 and 288 becomes 18. Values outside 0 to 360 come back unchanged.
     */
    private double normalizeAngle(double angle) {
        double newAngle;
        if (angle >= 0 && angle <= 90) {
            newAngle = 90 - angle;
        } else if (angle > 90 && angle <= 180) {
            newAngle = angle - 90;
        } else if (angle > 180 && angle <= 270) {
            newAngle = 270 - angle;
        } else if (angle > 270 && angle <= 360) {
            newAngle = angle - 270;
        } else {
            newAngle = angle;
        }
        return newAngle;
    }

    /**
     * Each boundary belongs to the lower quadrant, so 90 is quadrant 1 and 180 is quadrant 2.
     * Outside 0 to 360 the result is 0, and the calc methods then return 0.
     */
    private int getQuadrant(double angle) {
        int quad = 0;
        if (angle >= 0 && angle <= 90) {
            quad = 1;
        } else if (angle > 90 && angle <= 180) {
            quad = 2;
        } else if (angle > 180 && angle <= 270) {
            quad = 3;
        } else if (angle > 270 && angle <= 360) {
            quad = 4;
        }
        return quad;
    }

}
