/*
 * Draws a sector's intraday chart: a dotted grid, a price line with a gradient fill in the white
 * theme, red abnormal-change labels tied to time points, and price and percent scale text. setData
 * stores [time, value] rows and derives a value range centred on the close price, which priceToY
 * and every drawing step then share. onDraw runs the grid, line, labels and scale in that order.
 * drawLabels asks the holder for each point's events and rebuilds labelRects and labelKeys, which
 * onTouchEvent hit-tests to hand a clicked label's key back to the holder. Labels are neither
 * drawn nor clickable until setHolder has been called.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.AbnormalChangeVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.TextMeasure;

import java.util.ArrayList;
import java.util.List;

/**
 * 走势图
 *
 */
public class PlateAbnormalChangeChartView extends View {

    /**
     * Set by findLabelRect for the label it has just placed and read right afterwards by
     * drawLabels for the connector line: a positive value puts the label that far above the point,
     * a negative value that far below it.
     */
    private int labelOffset;//标签与点的偏移距离
    private int labelPaddingH;//标签的左右间距
    private int labelPaddingV;//标签的上下间距
    private int dotRadius;//点的半径
    private int labelColor;// 中间刻度文字颜色
    private float lineWidth;// 线的宽度
    /**
     * A quarter of the drawable height, set in onSizeChanged; the horizontal grid rows sit at one,
     * two and three steps.
     */
    private int gridStep;// 表格的大小

    /** 背景颜色 */
    private int bgLineColor;
    /** 均价线颜色 */
    private int jjColor;
    /** 价格线颜色 */
    private int xjColor;

    /**
     * Base gap between a point and its label (10dip); findLabelRect adds whole label heights to it
     * while searching for a free spot.
     */
    private int labelGap;//标签与点的间距

    /** 最大值 */
    private int maxValue;
    /** 最小值 */
    private int minValue;

    /** 显示小数点的个数 */
    private int precision = 2;

    /** 是否去掉小数点 */
    private int trimDecimalFlag = 0;

    /** 分时图点数 */
    private int pointCount = 241;
    /** 数据 */
    private int[][] dataPoints;

    /**
     * Created lazily by resetPaths on the first drawPriceLine, so it stays null until data has
     * been drawn once.
     */
    private Path linePath;

    /**
     * Reference price: the value range is centred on it, the middle scale row shows it and the
     * percentages are relative to it. A value of -1 makes getMaxAndMinValue keep the old range,
     * and 0 hides the scale text.
     */
    private int closePrice;

    /**
     * Number of rows of dataPoints actually filled; it can be below pointCount, so the line stops
     * partway across while x spacing still uses the full array length.
     */
    private int dataCount;

    private int viewWidth;

    private int viewHeight;

    private Paint.FontMetrics fontMetrics;

    private Path fillPath = new Path();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Receives a fresh vertical LinearGradient on each drawPriceLine.
     */
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 设置渐变色的起止颜色
    private int gradientEndColor = 0x4CA4CAFF;
    private int gradientStartColor = 0x4CA4CAFF;

    /**
     * Five upward plus five downward candidate slots, so each search pass in findLabelRect tries
     * up to ten positions.
     */
    private int labelSearchSteps = 5;//标签位置向上或向下搜索的步数

    private Context context;
    /**
     * Source of the abnormal-change items, their visibility and the selected key; drawLabels draws
     * nothing while it is null.
     */
    private PlateAbnormalChangeView holder;
    private int fontSize;
    /**
     * labelRects and labelKeys are filled together in drawLabels, so index i in both lists refers
     * to the same label; they hold only what the last draw produced.
     */
    private List<RectF> labelRects;//标签集合
    /**
     * Index returned by hitTestLabel at ACTION_DOWN, or -1 if the press missed; ACTION_UP must hit
     * the same index to count as a click.
     */
    private int pressedIndex;//被按下的标签位置
    private List<String> labelKeys;//标签索引集合（用于比较标签选中）

    public PlateAbnormalChangeChartView(Context context) {
        this(context, null);
    }

    public PlateAbnormalChangeChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sizes come from dimension resources. Line width is then overridden by screen width and
     * theme: at least 1080 px gives 4 (3.2 outside the white theme), at least 720 px gives 2.6
     * (2.2), and any other nonzero width gives 1.7 (1.55). A width of 0 keeps the dimension value.
     * The theme is read only here, so a later theme change does not alter the width.
     */
    public PlateAbnormalChangeChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        labelRects = new ArrayList<>();//标签
        labelKeys = new ArrayList<>();//标签索引
        this.context = context;
        fontSize = this.context.getResources().getDimensionPixelSize(R.dimen.font10);
        textPaint.setTextSize(fontSize);
        dotRadius = getResources().getDimensionPixelOffset(R.dimen.dip3);
        labelGap = getResources().getDimensionPixelOffset(R.dimen.dip10);
        labelPaddingH = getResources().getDimensionPixelOffset(R.dimen.dip3);
        labelPaddingV = getResources().getDimensionPixelOffset(R.dimen.dip2);
        updateColors();
        lineWidth = getResources().getDimension(R.dimen.dipOneHalf);
        if (AppConfig.getInstance().getScreenWidth() >= 1080) {
            lineWidth = 4;
            if (AppConfig.getInstance().getThemeMode() != ThemeMode.WHITE) lineWidth = 3.2f;
        } else if (AppConfig.getInstance().getScreenWidth() >= 720) {
            lineWidth = 2.6f;
            if (AppConfig.getInstance().getThemeMode() != ThemeMode.WHITE) lineWidth = 2.2f;
        } else if (AppConfig.getInstance().getScreenWidth() != 0) {
            lineWidth = 1.7f;
            if (AppConfig.getInstance().getThemeMode() != ThemeMode.WHITE) lineWidth = 1.55f;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        // Integer step; for example, h = 401 gives 400 / 4 = 100, which places the rows at 100,
        // 200 and 300.
        gridStep = (viewHeight - 1) / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The order matters: labels paint over the line, and drawLabels rebuilds the hit areas
        // that onTouchEvent relies on.
        drawGrid(canvas);
        drawPriceLine(canvas);
        drawLabels(canvas);
        drawYAxisLabels(canvas);
    }

    /**
     * 设置holder（用于分发标签点击事件）
     * @param holder
     */
    public void setHolder(PlateAbnormalChangeView holder) {
        this.holder = holder;
    }

    /**
     * 绘制表格
     *
     * @param canvas
     */
    public void drawGrid(Canvas canvas) {
        // textPaint is shared by all drawing steps, so its colour, width and style are set again
        // here on every draw.
        textPaint.setColor(bgLineColor);
        textPaint.setStrokeWidth(2);
        textPaint.setStyle(Paint.Style.STROKE);
        int i;
        int j;

        // 画水平方向上的线
        canvas.drawLine(1, gridStep * 2, viewWidth - 1, gridStep * 2, textPaint);

        // 画中间两条竖线
        i = gridStep;
        // The rows at one and three steps are dashed by drawing a 1 px segment every 6 px.
        for (j = 1; j < viewWidth - 3; j += 6)
            canvas.drawLine(j, i, j, i + 1, textPaint);
        i = gridStep * 3;
        for (j = 1; j < viewWidth - 3; j += 6)
            canvas.drawLine(j, i, j, i + 1, textPaint);

        // 画竖线
        for (int k = 1; k <= 3; k++) {
            // Columns sit at quarters of the width less the borders; for example, width 402 gives
            // x = 101, 201 and 301, each dotted with a 1 px segment every 9 px.
            int vlineX = (viewWidth - 2) / 4 * k + 1;
            for (j = 1; j < viewHeight - 1; j += 9)
                canvas.drawLine(vlineX, j, vlineX, j + 1, textPaint);
        }
    }

    /**
     * 画分时线
     *
     * @param canvas
     */
    public void drawPriceLine(Canvas canvas) {
        // maxValue is 0 only before data is set or after clearData, so either check means there is
        // nothing to draw.
        if (dataPoints == null || maxValue == 0) {
            return;
        }
        float x = 0;
        float y = 0;

        resetPaths();
        final float baseY;
        baseY = priceToY(dataPoints[0][1] - minValue, maxValue - minValue);

        // The fill path starts at the bottom-left, rises to the first value, follows the line and
        // drops to the bottom at the last point, enclosing the area under the curve.
        fillPaint.setShader(new LinearGradient(1, viewHeight - 1, 1, 1, gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR));
        fillPath.moveTo(x + 1, viewHeight - 1);
        fillPath.lineTo(x + 1, baseY + 2);

        for (int i = 0; i < dataCount; i++) {
            // x spreads pointCount slots over the width less 3 px, starting at 1. For example,
            // with width 243 and 240 points, point 120 sits at 1 + 240 * 120 / 240 = 121.
            x = 1 + (viewWidth - 2 - 1) * 1.0f * i / pointCount;
            y = priceToY(dataPoints[i][1] - minValue, maxValue - minValue);
            // The first point only starts the line, because the fill path already reached it via
            // baseY; every point is shifted 2 px down.
            if (i == 0) {
                linePath.moveTo(x, y + 2);
            } else {
                linePath.lineTo(x, y + 2);
                fillPath.lineTo(x, y + 2);
            }
            if (i == dataCount - 1) {
                fillPath.lineTo(x, viewHeight - 1);
            }
        }
        // The area fill is drawn only in the white theme; other themes show the line alone.
        if (AppConfig.getInstance().getThemeMode() == ThemeMode.WHITE) {
            fillPath.close();
            canvas.drawPath(fillPath, fillPaint);
        }
        // TextMeasure.sharedPaint is a static paint, so every attribute used here is set before
        // drawing.
        TextMeasure.sharedPaint.setAntiAlias(true);
        TextMeasure.sharedPaint.setStyle(Paint.Style.STROKE);
        TextMeasure.sharedPaint.setColor(xjColor);
        TextMeasure.sharedPaint.setStrokeWidth(lineWidth);
        canvas.drawPath(linePath, TextMeasure.sharedPaint);
    }

    /**
     * 绘制标签
     * @param canvas
     */
    public void drawLabels(Canvas canvas) {
        if (dataPoints == null || maxValue == 0) {
            return;
        }
        if (holder == null){
            return;
        }
        //清空标签集合与标签索引集合
        labelRects.clear();
        labelKeys.clear();
        AbnormalChangeVo.dataItem lastItem = null;//用于记录最后一个有效数据
        float x;
        float y;

        // Uses the same x and y formulas as drawPriceLine, so the dots sit on the line.
        for (int i = 0; i < dataCount; i++) {
            x = 1 + (viewWidth - 2 - 1) * 1.0f * i / pointCount;
            y = priceToY(dataPoints[i][1] - minValue, maxValue - minValue);
            // Events are looked up by the row's time value as a string, and only the first item
            // per point gets a label.
            List<AbnormalChangeVo.dataItem> items = holder.getChangeItems(String.valueOf(dataPoints[i][0]));//获取异动数据
            //判空
            if (items == null || items.size() <= 0) {
                continue;
            }
            AbnormalChangeVo.dataItem item = items.get(0);
            if (item == null) {
                continue;
            }
            if (!holder.isItemVisible(item)){//判断是否可见
                continue;
            }
            // After the loop, lastItem holds the latest visible event.
            lastItem = item;
            String abnormalType = item.name;
            textPaint.setColor(0xFFEF3939);
            textPaint.setStyle(Paint.Style.FILL);
            //画点
            canvas.drawCircle(x, y + 2, dotRadius, textPaint);
            //获取矩形的宽与高
            Rect rect = new Rect();
            textPaint.getTextBounds(abnormalType, 0, abnormalType.length(), rect);
            // Label size is the text bounds plus padding on each side. findLabelRect must run
            // before the connector line is drawn, because it sets labelOffset.
            RectF rectF = findLabelRect(x, y + 2, rect.width() + labelPaddingH * 2, rect.height() + labelPaddingV * 2);
            canvas.drawLine(x, y + 2, x, y + 2 - labelOffset, textPaint);
            textPaint.setStyle(Paint.Style.STROKE);
            labelRects.add(rectF);
            // Keys take the form time + "+" + code, the same form that is compared with
            // holder.getSelectedChangeTime and handed back on a click.
            labelKeys.add(item.time + "+" + item.code);
            // A selected label gets a filled red box with white text; other labels get an outlined
            // box with red text.
            if ((item.time + "+" + item.code).equals(holder.getSelectedChangeTime())) {
                //选中的标签
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            canvas.drawRect(rectF, textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setStyle(Paint.Style.FILL);
            fontMetrics = textPaint.getFontMetrics();
            if ((item.time + "+" + item.code).equals(holder.getSelectedChangeTime())) {
                //选中的标签
                textPaint.setColor(0xFFFFFFFF);
            }else{
                textPaint.setColor(0xFFEF3939);
            }
            // ascent is negative, so subtracting it moves the baseline below the box top plus
            // padding, then 3 px back up.
            canvas.drawText(abnormalType, rectF.left + labelPaddingH, rectF.top + labelPaddingV -
                    fontMetrics.ascent - 3, textPaint);
        }
        // When nothing is selected yet, the latest visible event becomes selected, so any draw
        // that shows a label leaves a selection behind.
        if (holder != null && TextUtils.isEmpty(holder.getSelectedChangeTime()) && lastItem != null){
            holder.setSelectedChangeTime(lastItem.time + "+" + lastItem.code);
        }
    }

    /**
     * 寻找一个标准的label框的位置
     *
     * @param x      点的x坐标
     * @param y      点的y坐标
     * @param width  label框的宽度
     * @param height label框的高度
     * @return
     */
    private RectF findLabelRect(float x, float y, float width, float height) {
        int step;
        RectF rectF = null;
        float left = x;
        float right = x + width;
        float top;
        float bottom;
        boolean rectOver = true;
        int size = 2 * labelSearchSteps;
        //初始状态(第一条信息),标签显示在点的正上方
        labelOffset = labelGap;
        top = y - labelOffset - height;
        bottom = y - labelOffset;
        if (labelRects.size() > 0) {
            // First pass: steps 0 to 4 stack the label upward one label height at a time, and
            // steps 5 to 9 do the same below the point. With gap 10 and height 20, the offsets are
            // 10, 30, 50, 70, 90, then -10, -30, -50 and so on.
            for (step = 0; step < size; step++) {
                if (step < labelSearchSteps) {
                    labelOffset = labelGap + (int) (step * height);
                } else {
                    labelOffset = -labelGap - (int) ((step - labelSearchSteps) * height);
                }
                // A negative offset means below the point: the box top lies that far under it.
                if (labelOffset < 0) {
                    top = y - labelOffset;
                    bottom = y - labelOffset + height;
                } else {
                    top = y - labelOffset - height;
                    bottom = y - labelOffset;
                }
                // x is clamped so the box stays inside the horizontal padding; near the right edge
                // the box shifts left.
                if (x < getPaddingLeft()) {
                    left = getPaddingLeft();
                    right = left + width;
                } else if (x + width > getWidth() - getPaddingRight()) {
                    right = getWidth() - getPaddingRight();
                    left = right - width;
                } else {
                    left = x;
                    right = x + width;
                }
                rectF = new RectF(left, top, right, bottom);
                // Once an upward slot passes the top padding, step jumps to labelSearchSteps - 1,
                // so the loop increment moves on to the downward slots.
                if (top < getPaddingTop() && step < labelSearchSteps) {//比例尺最高值上线
                    step = labelSearchSteps - 1;
                    continue;
                }
                // Slots that pass the bottom padding are skipped.
                if (bottom > getHeight() - getPaddingBottom()) {//比例尺最低值下线
                    continue;
                }
                // rectOver turns false only after every existing label has been checked without an
                // overlap; the first overlap ends that check.
                for (int i = 0; i < labelRects.size(); i++) {
                    if (isOverlapping(rectF, labelRects.get(i))) {//矩形有交叉，需要调整
                        break;
                    }
                    if (i == labelRects.size() - 1) {
                        rectOver = false;
                    }
                }
                if (!rectOver) {
                    break;
                }
            }
            // Second pass, used when every slot collided: it tries below first (steps 1 to 4),
            // then above. It takes the first slot not cut off at the top without testing for
            // overlap, so labels may cover each other.
            if (rectOver) {
                for (step = 1; step <= size; step++) {
                    if (step < labelSearchSteps) {
                        labelOffset = -labelGap - (int) (step * height);
                    } else {
                        labelOffset = labelGap + (int) ((step - labelSearchSteps) * height);
                    }
                    if (labelOffset < 0) {
                        top = y - labelOffset;
                        bottom = y - labelOffset + height;
                    } else {
                        top = y - labelOffset - height;
                        bottom = y - labelOffset;
                    }
                    if (x < getPaddingLeft()) {
                        left = getPaddingLeft();
                        right = left + width;
                    } else if (x + width > getWidth() - getPaddingRight()) {
                        right = getWidth() - getPaddingRight();
                        left = right - width;
                    } else {
                        left = x;
                        right = x + width;
                    }

                    if (top < getPaddingTop() && step < labelSearchSteps) {
                        step = labelSearchSteps - 1;
                        continue;
                    }
                    // A slot past the bottom padding falls back to straight above the point at
                    // labelGap, without horizontal clamping.
                    if (bottom > getHeight() - getPaddingBottom()) {
                        labelOffset = labelGap;
                        top = y - labelOffset - height;
                        bottom = y - labelOffset;
                        left = x;
                        right = x + width;
                    }
                    rectF = new RectF(left, top, right, bottom);
                    break;
                }
            }
        } else {
            //初始步骤(第一条信息)，不需要判断重叠问题
            rectF = new RectF(left, top, right, bottom);
        }
        if (rectF == null) {
            rectF = new RectF(left, top, right, bottom);
        }
        return rectF;
    }

    /**
     * 判断矩形是否重叠
     * @param rect1 第一个矩形
     * @param rect2 第二个矩形
     * @return
     */
    private boolean isOverlapping(RectF rect1,RectF rect2){
        // Compares the distance between centres with half the summed sizes. Boxes that merely
        // touch count as overlapping; for example, two 20 px tall boxes whose centres are 20 px
        // apart.
        float dx=Math.abs(rect1.centerX()-rect2.centerX());
        float dy=Math.abs(rect1.centerY()-rect2.centerY());
        return (dy>((rect1.height()+rect2.height())/2.0f))?false:((dx>((rect1.width()+rect2.width())/2.0f))?false:true);
    }

    /**
     * 控件的触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionCode = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int position;
        switch (actionCode) {
            // Returning true on a label press keeps the following events of the gesture coming to
            // this view; a press elsewhere goes to the default handling.
            case MotionEvent.ACTION_DOWN: // 事件按下
                pressedIndex = hitTestLabel(touchX, touchY);
                if (pressedIndex != -1) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:// 事件抬起
               position = hitTestLabel(touchX, touchY);
                // A click counts only when the release lands on the same label that was pressed.
                if (position != -1 && position == pressedIndex) {
                    if (labelKeys != null){
                        // The key is handed to the holder; this view does not request a redraw
                        // here.
                        holder.setSelectedChangeTime(labelKeys.get(position));
                    }
                    return true;// 抬起和落下的为同一个能点击的标签说明在这次点击事件中，用户点击了该标签
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 判断点击事件在哪一个标签上
     * @param x
     * @param y
     * @return
     */
    private int hitTestLabel(int x, int y){
        if (labelRects == null || labelRects.size() <= 0){
            return  -1;
        }
        for (int i = 0; i < labelRects.size(); i++) {
            // The comparisons are strict, so a tap exactly on an edge misses; where labels
            // overlap, the earliest drawn one wins.
            if (Math.abs(x - labelRects.get(i).centerX()) < labelRects.get(i).width() / 2.0f &&
                    Math.abs(y - labelRects.get(i).centerY()) < labelRects.get(i).height() / 2.0f) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 画坐标尺(y轴)的数字
     *
     * @param canvas
     */
    private void drawYAxisLabels(Canvas canvas) {
        // Without a close price the percentages cannot be computed, so no scale text is drawn.
        if (dataPoints == null || closePrice == 0) {
            return;
        }

        String scaleStr;
        String scaleStr1;

        // Three rows: the top shows maxValue, the middle the midpoint (equal to closePrice, since
        // the range is symmetric) and the bottom minValue. For example, a range of 960 to 1040
        // gives 1040, 1000 and 960.
        for (int i = 0; i < 3; i++) {
            int scale = (int) (maxValue - (maxValue - minValue) * i / 2) ;

            if (scale < 0) {
                continue;
            }
            // Row tops run from y = 2 down to the height less one text size and 5 px.
            int y = (int) ((viewHeight - textPaint.getTextSize() - 5) * i / 2.0f + 2);

            scaleStr = ChartFormat.formatValue(scale, precision);

            // Percent distance from the close with one decimal; for example, 1040 against 1000
            // gives 4.0%. The bottom row gets a minus sign in front.
            scaleStr1 = String.format("%.1f", 100.0f * Math.abs(scale - closePrice) / closePrice) + "%";
            if (i == 2) {
                scaleStr1 = "-" + scaleStr1;
            }

            // When trimDecimalFlag is 0, the last precision + 1 characters are removed from the
            // formatted value.
            if (trimDecimalFlag == 0) {
                scaleStr = scaleStr.substring(0, scaleStr.length() - precision - 1);
            }
            // The top row is red, the middle uses labelColor and the bottom is green; percentages
            // are drawn right-aligned on the top and bottom rows only.
            textPaint.setColor(i < 1 ? 0xFFEF3939 : (i == 1 ? labelColor : 0xFF4CA927));
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setStyle(Paint.Style.FILL);
            fontMetrics = textPaint.getFontMetrics();
            canvas.drawText(scaleStr, 2, y - fontMetrics.ascent, textPaint);
            if (i != 1){
                textPaint.setTextAlign(Paint.Align.RIGHT);
                fontMetrics = textPaint.getFontMetrics();
                canvas.drawText(scaleStr1, viewWidth - 2, y - fontMetrics.ascent, textPaint);
            }

        }
    }

    public void resetPaths() {
        if (linePath == null) {
            linePath = new Path();
        } else {
            linePath.reset();
        }
        if (fillPath == null) {
            fillPath = new Path();
        } else {
            fillPath.reset();
        }
    }

    /**
     * 把值换算成y坐标
     *
     * @param value
     * @param span
     * @return
     */
    private float priceToY(int value, int span) {
        // Values below minValue are clamped to the bottom edge.
        if (value < 0) {
            value = 0;
        }
        // Maps value / span onto the height less 2 px, measured up from the bottom. For example,
        // height 202, span 80 and value 20 give temp = 50 and y = 150. Values that reach the top
        // return 0.
        float temp = value * (viewHeight - 2) * 1.0f / span;

        if ((viewHeight - 2 - temp) > 0) {
            return   viewHeight - temp - 2;
        } else {
            return 0;
        }
    }

    /**
     * Changes only the close price; the range is recomputed by setData, not here.
     */
    public void setClosePrice(int closePrice) {
        this.closePrice = closePrice;
    }

    public void setData(int[][] points, int count, int closePrice, int precision) {
        dataPoints = points;
        // pointCount becomes the array length, which fixes the x spacing; count sets how many rows
        // are drawn and must not exceed that length.
        this.pointCount = dataPoints.length;
        this.closePrice = closePrice;
        this.dataCount = count;
        this.precision = precision;
        getMaxAndMinValue();
    }

    private void getMaxAndMinValue() {
        if (dataPoints == null || closePrice == -1) {
            return;
        }
        // Starting from the integer extremes lets the loop find the real maximum and minimum; with
        // no rows, both start at closePrice.
        maxValue = dataCount > 0 ? Integer.MIN_VALUE : closePrice;
        minValue = dataCount > 0 ? Integer.MAX_VALUE : closePrice;

        for (int i = 0; i < dataCount; i++) {
            if (dataPoints[i][1] > maxValue) {
                maxValue = dataPoints[i][1];
            }
            if (dataPoints[i][1] < minValue) {
                minValue = dataPoints[i][1];
            }
        }

        int divider = 100;
        // The largest deviation from the close, in either direction.
        int offSet = Math.max(Math.abs(maxValue - closePrice), Math.abs(minValue - closePrice));// 与昨收价的最大偏差
        if (offSet == closePrice) {
            if (maxValue == 0 && minValue == 0) {
                offSet = 28;
            }
        }
        // A zero close would divide by zero below, so a fixed range of 0 to 2 is used instead.
        if (closePrice == 0) {
            maxValue = 2;
            minValue = 0;
        } else {
            // Rounds the deviation up, in integer maths, to the next multiple of 0.5% of the
            // close, always strictly above it. For a close of 1000 and a deviation of 37: 37 * 200
            // / 1000 = 7, then (1 + 7) * 1000 / 200 = 40, so the range is 960 to 1040.
            offSet = (1 + offSet * divider * 2 / closePrice) * closePrice / (2 * divider);
            maxValue = closePrice + offSet;
            minValue = closePrice - offSet;
        }

        // postInvalidate schedules a redraw and may be called from a non-UI thread.
        postInvalidate();
    }

    /**
     * 清空数据
     */
    public void clearData() {
        // A zero maxValue and null data make every drawing step return early; no redraw is
        // requested here.
        maxValue = 0;
        minValue = 0;
        dataCount = 0;
        dataPoints = null;
    }

    /**
     * 根据主题设置颜色
     */
    private void updateColors() {
        // Only the black theme uses the dark colour set; every other mode uses the white-theme
        // colours.
        if (AppConfig.getInstance().getThemeMode() == ThemeMode.BLACK) {
            bgLineColor = getResources().getColor(R.color.minute_bg_line_color);
            labelColor = getResources().getColor(R.color.white);
            jjColor = getResources().getColor(R.color.minute_default_jj_color);
            xjColor = getResources().getColor(R.color.minute_default_xj_color);
        } else {
            bgLineColor = getResources().getColor(R.color.minute_bg_line_color_white);
            labelColor = getResources().getColor(R.color.black);
            jjColor = getResources().getColor(R.color.minute_white_jj_color);
            xjColor = getResources().getColor(R.color.minute_white_xj_color);
        }
    }

    /**
     * 主题变更时响应
     */
    public void onThemeChanged(ThemeMode mode) {
        // Colours are reread from AppConfig rather than from the mode argument, and the line width
        // is not recomputed.
        updateColors();
        postInvalidate();
    }
}
