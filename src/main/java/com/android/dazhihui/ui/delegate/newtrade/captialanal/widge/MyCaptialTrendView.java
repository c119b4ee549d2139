/*
 * Draws a profit-or-asset trend as an animated red polyline over a date axis, with Y ticks derived
 * from the data, and shows a tooltip for the day nearest a touch. setData computes the period's
 * date labels and start/end dates, prepends a zero entry for the previous day, then computes ticks
 * and points. onDraw runs drawAxes first, which fills the layout fields (plot size, label width,
 * xScale) that drawTrend, drawTooltip and onTouchEvent then read. A Handler advances the line
 * animation one redraw at a time, clears the selection after a timeout and locks the parent
 * ScrollView during a held touch. setPeriodDate must come before setData to affect the axis, and
 * setParentScroll must come before any touch.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.DelegateManager;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.TrendEntry;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.TextMeasure;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyCaptialTrendView extends View {

	private static final int LINE_CHART = 0;
	private static final int COLUMN_CHART = 1;

	/**
	 * Handler message codes; animation frames use code 0, which setData cancels with
	 * removeMessages(0).
	 */
	private static final int CLEAR_SELECTION = 5;
	private static final int LOCK_PARENT_SCROLL = 6;

	/**
	 * Either LINE_CHART or COLUMN_CHART; it chooses baseStep in setData and which fields the
	 * tooltip shows.
	 */
	private int mode = LINE_CHART;
	private List<TrendEntry> entries;
	private List<DateLabel> dateLabels;
	private List<TrendPoint> trendPoints;
	private int borderColor;// 边框颜色
	private int trendLineColor; // 线条颜色
	private int gridLineColor; // 网格颜色
	private int baseLineColor; // 基线颜色
	private int axisTextColor; // 坐标文字颜色
	private int redColor;
	private int blueColor;
	private int titleColor;
	private int infoTextColor;
	private int dateTextColor;
	private int periodType;

	private int smallTextSize;// 部分数据信息字体大小
	private int titleTextSize;
	private int axisTextSize;// 坐标刻度文字大小
	private int dateTextSize;// 底部时间刻度文字大小
	private int tickLength;
	private int leftMargin;// 图形距离Y轴刻度文字的间距
	private float lineStrokeWidth; // 线条宽度
	private float axisStrokeWidth;
	private float markerStrokeWidth;
	/**
	 * Pixels per day along X, set in drawAxes from chartWidth / dayCount; it stays 0 until the
	 * first draw, and onTouchEvent ignores touches while it is 0.
	 */
	private float xScale;
	/**
	 * Pixels per data unit along Y, set in drawTrend as the pixel spacing of one tick divided by
	 * tickStep.
	 */
	private float yScale;
	private int bottomMargin;// 图形距离底部最小宽度
	private int plotWidth; // x轴宽度
	private int plotHeight;// Y轴高度
	/**
	 * Pixel row of the zero tick, shifted down by half a label height like the grid lines; values
	 * are plotted upward from it.
	 */
	private float zeroY;
	private int axisLabelWidth;// Y轴刻度数字宽
	private int chartWidth; // 实际图形占的宽度

	private int markerRadius;
	private int markerRing;// 浮标外环半径
	private int markerOuter;// 浮标环宽度
	private int tickCount;
	private float tickStep;// 刻度间隔
	private float[] tickValues;
	private int labelHeight;
	private Context context;

	private float smallPadding;
	private float largePadding;// 提示框左右外边距

	/**
	 * Count of trendPoints drawn so far; drawTrend clamps it to the list size and the Handler
	 * raises it between frames.
	 */
	private int animIndex; // 动画已绘制的点数
	/**
	 * Tick spacing is always a multiple of this: 10 for the line chart, 500 for the column chart.
	 */
	private int baseStep = 10;// 刻度间隔基数
	private int animDelay;
	private String endDate;
	private String startDate;
	/**
	 * Days from startDate to endDate inclusive, as computed in computeDateLabels; the X axis is
	 * divided into this many slots.
	 */
	private int dayCount; // 当前区间时间段内天数

	private SimpleDateFormat dateFormat;
	private ScrollView parentScroll; // 父ScrollView
	/**
	 * Vertical touch position used only to place the tooltip box.
	 */
	private float touchY;// 纵向
	private Handler animHandler;
	private Path linePath;
	/**
	 * Day index (X position) of the selected point, or -1 for none; the tooltip draws only when
	 * both selections are set.
	 */
	private int selectedY = -1; // 选择的点
	/**
	 * Position of the selected point in trendPoints and entries, or -1 for none.
	 */
	private int selectedIndex = -1;
	private Paint paint;
	private final int minTicks = 5;
	private final int maxTicks = 6;

	public MyCaptialTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyCaptialTrendView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context c) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePath = new Path();
		this.context = c;

		redColor = getResources().getColor(R.color.captial_stock_red);
		blueColor = getResources().getColor(R.color.captial_stock_blue);

		smallPadding = getResources().getDimensionPixelOffset(R.dimen.dip5);
		largePadding = getResources().getDimensionPixelOffset(R.dimen.dip10);

		markerRadius = getResources().getDimensionPixelOffset(R.dimen.dip5);
		markerRing = getResources().getDimensionPixelOffset(R.dimen.dip1);// 浮标外环半径
		markerOuter = getResources().getDimensionPixelOffset(R.dimen.dip4);// 浮标外环宽度

		baseLineColor = getResources().getColor(R.color.captial_trend_buttom_line);
		gridLineColor = getResources().getColor(R.color.captial_trend_trnder_line);
		trendLineColor = getResources().getColor(R.color.captial_trend_trnder_line);

		axisTextColor = getResources().getColor(R.color.captial_trend_left_text);
		dateTextColor = getResources().getColor(R.color.captial_trend_buttom_text);
		borderColor = getResources().getColor(R.color.captial_stock_red);

		infoTextColor = getResources().getColor(R.color.captial_stock_black);
		titleColor = getResources().getColor(R.color.captial_stock_black);

		smallTextSize = getResources().getDimensionPixelSize(R.dimen.font12);
		titleTextSize = getResources().getDimensionPixelSize(R.dimen.font14);
		axisTextSize = getResources().getDimensionPixelSize(R.dimen.font10);
		dateTextSize = getResources().getDimensionPixelSize(R.dimen.font12);
		tickLength = getResources().getDimensionPixelSize(R.dimen.dip5);
		leftMargin = getResources().getDimensionPixelOffset(R.dimen.dip10);

		lineStrokeWidth = 5.1f;// 线条宽度
		axisStrokeWidth = 1f;
		markerStrokeWidth = 2.5f;
		dateLabels = new ArrayList<DateLabel>();
		trendPoints = new ArrayList<TrendPoint>();
		dateFormat = new SimpleDateFormat("yyyyMMdd");

		// Handles every message on the UI thread; the period switch runs for each message, so the
		// touch timers also advance the animation and set animDelay.
		animHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Longer periods have more points, so each frame adds more of them: 1, 1, 2, 6 or
				// 12 points per redraw for periods 0 to 4.
				switch (periodType) {
				case 0:// 1月
					animIndex += 1;
					animDelay = 20;
					break;
				case 1:// 2月
					animIndex += 1;
					animDelay = 20;
					break;
				case 2:// 3月
					animIndex += 2;
					animDelay = 20;
					break;
				case 3:// 6月
					animIndex += 6;
					animDelay = 20;
					break;
				case 4:// 12月
					animIndex += 12;
					animDelay = 10;
					break;
				default:
					break;
				}

				// CLEAR_SELECTION fires 2 s after a touch and clears the selection, which hides the
				// tooltip.
				if (CLEAR_SELECTION == msg.what) {
					selectedY = -1;
					selectedIndex = -1;
				} else if (LOCK_PARENT_SCROLL == msg.what) {

					// LOCK_PARENT_SCROLL fires 180 ms after ACTION_DOWN and stops the parent ScrollView
					// intercepting, so a held finger scrubs the chart instead of scrolling.
					setParentScrollAble(false);
				}
				invalidate();
			}
		};
	}

	/**
	 * 设置类型
	 * 
	 * @param type
	 */
	public void setPeriodDate(int type) {
		// Only stores the period; computeDateLabels reads it and runs only from setData, so the
		// axis changes after the next setData call.
		this.periodType = type;
		selectedY = -1;

		invalidate();
	}

	/**
	 * Order matters: computeDateLabels sets startDate, which the prepended entry and computePoints
	 * need, and computeTicks needs the final entries list.
	 */
	public void setData(List<TrendEntry> data, int chartMode) {

		mode = chartMode;
		if (mode == LINE_CHART) {
			baseStep = 10;
		} else if (mode == COLUMN_CHART) {
			baseStep = 500;
		}

		selectedY = -1;
		selectedIndex = -1;
		// Cancels pending animation frames from an earlier data set before the animation restarts
		// at 0.
		animHandler.removeMessages(0);

		computeDateLabels();
		entries = data;
		// The zero entry on the day before startDate is inserted into the caller's list itself;
		// daysBetween gives it -1, so its point lands at index 0, the origin where drawTrend's
		// path starts.
		entries.add(0, new TrendEntry(previousDay(startDate), "0", "0"));
		animIndex = 0;
		animDelay = 100;
		// Ticks use every total, including the added zero entry.
		computeTicks();
		computePoints();
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawAxes(canvas); // Y轴Label
		drawTrend(canvas); // 折线
		// The tooltip needs both the day index and the list position; either being -1 means
		// nothing is selected.
		if (selectedY == -1 || selectedIndex == -1) {
			return;
		}

		drawTooltip(canvas); // 浮动数据提示框

	}

	/**
	 * 绘制坐标轴
	 * 
	 * @param canvas
	 */
	private void drawAxes(Canvas canvas) {
		// Recomputes plot size and label width on every draw, so drawTrend and drawTooltip always
		// use the current view size.
		int width = this.getWidth(); // 控件宽度
		int height = this.getHeight();// 控件高度
		int paddingTop = this.getPaddingTop();// 控件上方边距
		int paddingLeft = this.getPaddingLeft();// 控件左方边距
		int paddingRight = this.getPaddingRight();// 控件右方边距
		int paddingBottom = this.getPaddingBottom();// 控件底部边距

		plotHeight = height - paddingTop - paddingBottom;
		plotWidth = width - paddingLeft - paddingRight;// 实际图形宽度

		canvas.save();
		paint.setStrokeWidth(axisStrokeWidth);// 线条宽度
		paint.setPathEffect(null);
		paint.setAntiAlias(true);
		axisLabelWidth = 0;
		labelHeight = 0;

		// Y轴宽度
		for (int i = 0; i < tickCount; i++) {

			// Width is measured on the float form, such as "-20.0", while the drawn label uses the
			// integer form.
			String tick = "" + tickValues[i];
			int labelWidth = TextMeasure.getTextWidth(tick, axisTextSize);
			labelHeight = TextMeasure.getTextHeight(tick, axisTextSize);

			if (labelWidth > axisLabelWidth) {
				axisLabelWidth = labelWidth;
			}
		}

		chartWidth = plotWidth - axisLabelWidth - leftMargin; // 实际图形占的宽度

		bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dip8) + TextMeasure.getTextHeight("0", dateTextSize);

		paint.setStyle(Paint.Style.FILL);

		for (int i = 0; i < tickCount; i++) {
			paint.setTextSize(axisTextSize);
			paint.setColor(axisTextColor);

			// Tick i is spaced evenly upward from the baseline using integer division; with 360
			// usable pixels and 4 ticks each step is 120, giving rows 360, 240, 120 and 0.
			int y = plotHeight - bottomMargin - (plotHeight - bottomMargin) / (tickCount - 1) * i;

			String sstick = "" + (int) (tickValues[i]); // 整数
			String text = com.android.dazhihui.util.Functions.formatNumberString(sstick);
			int labelX = axisLabelWidth;
			TextMeasure.drawText(text, getPaddingLeft() + labelX, y, Paint.Align.RIGHT, canvas, paint);

			if (i == 0) {
				paint.setColor(baseLineColor);
			} else {
				paint.setColor(gridLineColor);
			}
			// Grid lines sit half a label height below each tick row; drawTrend and drawTooltip
			// apply the same shift so the plot lines up with the grid.
			canvas.drawLine(axisLabelWidth + getPaddingLeft() + leftMargin, y + (0 + labelHeight / 2), plotWidth
					+ getPaddingLeft(), y + (0 + labelHeight / 2), paint);
		}

		canvas.restore();

		canvas.save();
		chartWidth = plotWidth - (axisLabelWidth + leftMargin); // 实际图形占的宽度

		// Example: a chartWidth of 600 over a 30-day span gives 20 pixels per day.
		xScale = 0;
		if (dayCount > 0) {
			BigDecimal decimal = com.android.dazhihui.util.Functions.divide(chartWidth + "", dayCount + "", 4); // 保留4位小数
			xScale = decimal.floatValue();
		}
		for (DateLabel dateLabel : dateLabels) {
			int offset = dateLabel.offset;
			String label = dateLabel.text;

			paint.setColor(baseLineColor);
			// Each date label gets a short tick below the baseline at startX + xScale * offset,
			// the same X formula used for points with the same index.
			canvas.drawLine(axisLabelWidth + getPaddingLeft() + leftMargin + xScale * offset, plotHeight - bottomMargin
					+ labelHeight / 2, axisLabelWidth + getPaddingLeft() + leftMargin + xScale * offset, plotHeight
					- bottomMargin + labelHeight / 2 + tickLength, paint);
			// 文本画在刻度线下方
			paint.setColor(dateTextColor);
			paint.setTextSize(dateTextSize);

			TextMeasure.drawText(label, (int) (axisLabelWidth + getPaddingLeft() + leftMargin + xScale * offset), plotHeight
					- TextMeasure.getTextHeight("0", dateTextSize) / 2, Paint.Align.CENTER, canvas, paint);
		}

		canvas.restore();

	}

	/**
	 * 绘制折线
	 * 
	 * @param canvas
	 */
	private void drawTrend(Canvas canvas) {

		// Skips drawing until setData has built one point per entry.
		if (entries == null || trendPoints.size() != entries.size()) {
			return;
		}

		yScale = 0;
		zeroY = 0;

		// computeTicks always yields a range from minBound at or below 0 to maxBound at or above 0
		// in whole steps, so one tick equals 0; its row becomes zeroY. Example: 120 pixels per
		// tick with tickStep 20 gives yScale 6.
		for (int i = 0; i < tickValues.length; i++) {
			if (tickValues[i] == 0) {
				yScale = com.android.dazhihui.util.Functions.divide((plotHeight - bottomMargin) / (tickCount - 1) + ""
						, tickStep + "", 4).floatValue();
				int s = plotHeight - bottomMargin - (plotHeight - bottomMargin) / (tickCount - 1) * i + labelHeight / 2;
				zeroY = s;
				break;
			}
		}
		// A zeroY of 0 means no zero row was found or it sits at the very top, and nothing is
		// drawn.
		if (zeroY == 0) {
			return;
		}

		canvas.save();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineStrokeWidth);
		paint.setAntiAlias(true);

		// 折线平移位置计算
		float startX = axisLabelWidth + getPaddingLeft() + leftMargin;
		float baseY = zeroY;
		float startY = 0;

		startY = zeroY;

		// The Handler can overshoot, such as +12 per frame, so the count is clamped to the list
		// size.
		if (animIndex > trendPoints.size()) {
			animIndex = trendPoints.size();
		}

		linePath.reset();

		// Starts at the zero row; the first point is the prepended zero entry at index 0, so the
		// path begins without a jump.
		linePath.moveTo(startX, startY);

		// Only the first animIndex points are joined, so each redraw extends the line further.
		for (int i = 0; i < animIndex; i++) {
			TrendPoint point = trendPoints.get(i);
			float x = startX + point.index * xScale;
			startY = zeroY - (point.value * yScale);
			linePath.lineTo(x, startY);
		}
		paint.setColor(redColor);
		canvas.drawPath(linePath, paint); // 绘制线条
		canvas.restore();

		// Schedules the next frame until all points are drawn; the Handler raises animIndex and
		// invalidates, which calls back here.
		if (animIndex < trendPoints.size()) {
			animHandler.sendEmptyMessageDelayed(0, animDelay);
		}
	}

	/**
	 * 绘制浮动数据框
	 * 
	 * @param canvas
	 */
	private void drawTooltip(Canvas canvas) {
		canvas.save();
		float startX = axisLabelWidth + getPaddingLeft() + leftMargin;
		int startY = plotHeight - bottomMargin + labelHeight / 2;
		// Same row as the topmost grid line, including its integer-division rounding, so the
		// marker spans the full grid height.
		int endY = plotHeight - bottomMargin - (plotHeight - bottomMargin) / (tickCount - 1) * (tickCount - 1) + labelHeight / 2;

		paint.setStrokeWidth(markerStrokeWidth);
		paint.setColor(trendLineColor);
		canvas.drawLine(startX + xScale * selectedY, startY, startX + xScale * selectedY, endY, paint);
		// formatDate produces yyyy-MM-dd, the format getWeekday parses, so it is applied before
		// the weekday lookup.
		String title = formatDate(entries.get(selectedIndex).date);

		title = title + " " + getWeekday(formatDate(entries.get(selectedIndex).date));
		int titleHeight = TextMeasure.getTextHeight(title, titleTextSize);
		int titleWidth = TextMeasure.getTextWidth(title, titleTextSize);

		com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount();

		String m1 = "";
		String m2 = "";
		// Line mode shows dayValue first and then total; column mode shows total first and then
		// dayValue.
		if (mode == LINE_CHART) {
			m1 = "当日盈亏：" + entries.get(selectedIndex).dayValue;
			m2 = "累计盈亏：" + entries.get(selectedIndex).total;
		} else if (mode == COLUMN_CHART) {
			m1 = "总资产：" + entries.get(selectedIndex).total;
			m2 = "股票市值：" + entries.get(selectedIndex).dayValue;
		}

		int m1Height = TextMeasure.getTextHeight(m1, smallTextSize);
		int m1Width = TextMeasure.getTextWidth(m1, smallTextSize);
		int m2Height = TextMeasure.getTextHeight(m2, smallTextSize);
		int m2Width = TextMeasure.getTextWidth(m2, smallTextSize);

		// The box is as wide as its widest line plus padding on both sides, and as tall as the
		// three lines plus four paddings: above, between each pair and below.
		float width = Math.max(titleWidth, Math.max(m1Width, m2Width)) + smallPadding * 2;
		float height = (titleHeight + m1Height + m2Height) + smallPadding * 4;

		// 在提示画框左不离右边距,右不过左边距 的left right
		TrendPoint point = trendPoints.get(selectedIndex);
		float left;
		// The box goes left of the point, largePadding away, when there is room before chart
		// start; otherwise it goes right unless that would cross plotWidth, in which case it is
		// pinned to the right edge.
		if (point.index * xScale >= largePadding + width) {
			// 点的左侧(提示画框显示在左侧)
			left = axisLabelWidth + getPaddingLeft() + leftMargin + point.index * xScale - largePadding - width;
		} else if ((axisLabelWidth + getPaddingLeft() + leftMargin) + point.index * xScale + largePadding + width > plotWidth) {
			// 右侧超出范围
			left = plotWidth - width;
		} else {
			// 点的右侧，按右距离让位
			left = axisLabelWidth + getPaddingLeft() + leftMargin + point.index * xScale + largePadding;
		}

		// 显示在上下部分时
		float top;
		// Centres the box on the touch row, clamped between the top and the baseline; with a
		// height of 80 and touchY 20 the top is 0.
		if (touchY < height / 2) {
			top = 0;
		} else if (touchY > plotHeight - bottomMargin - height / 2) {
			top = plotHeight - bottomMargin - height;
		} else {
			top = touchY - height / 2;
		}
		// 圆点的位置
		float cicleX = (axisLabelWidth + getPaddingLeft() + leftMargin) + trendPoints.get(selectedIndex).index * xScale;
		float cicleY = zeroY - (trendPoints.get(selectedIndex).value * yScale);
		paint.setAntiAlias(true);
		// 画实心圆
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(redColor);
		canvas.drawCircle(cicleX, cicleY, markerRadius, paint);
		// 画白色圈
		paint.setStrokeWidth(markerRing); // 外环宽度
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		// The white ring's stroke is centred half its width beyond the filled radius, so it wraps
		// the dot without covering it.
		canvas.drawCircle(cicleX, cicleY, markerRadius + markerRing / 2, paint);
		// 画外环
		paint.setStrokeWidth(markerOuter);// 外环宽度
		paint.setColor(getResources().getColor(R.color.captial_stock_red_btm));
		// The outer ring is centred past the white ring by half its own width, so the three
		// circles nest edge to edge.
		canvas.drawCircle(cicleX, cicleY, markerRadius + markerRing + markerOuter / 2, paint);
		paint.setStrokeWidth(markerStrokeWidth);

		// 画框提示框
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, top, left + width, top + height, paint);
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, left + width, top + height, paint);
		paint.setStyle(Paint.Style.FILL);

		int titleX = (int) (left + smallPadding);
		int titleY = (int) (top + smallPadding);

		paint.setColor(titleColor);
		paint.setTextSize(titleTextSize);
		paint.setFakeBoldText(true);
		TextMeasure.drawText(title, titleX, titleY, Paint.Align.LEFT, canvas, paint);
		paint.setFakeBoldText(false);

		paint.setTextSize(smallTextSize);
		paint.setColor(infoTextColor);
		titleX = (int) (left + smallPadding);
		titleY = (int) (top + titleHeight + 2 * smallPadding);
		TextMeasure.drawText(m1, titleX, titleY, Paint.Align.LEFT, canvas, paint);

		titleX = (int) (left + smallPadding);
		titleY = (int) (top + titleHeight + m1Height + 3 * smallPadding);
		TextMeasure.drawText(m2, titleX, titleY, Paint.Align.LEFT, canvas, paint);
	}

	/***
	 * 是否可以消耗ScrollView的滚动事件
	 * 
	 * @param enable
	 */
	private void setParentScrollAble(boolean enable) {
		// parentScroll must have been set through setParentScroll before any touch reaches this
		// call.
		parentScroll.requestDisallowInterceptTouchEvent(!enable);
	}

	public void setParentScroll(ScrollView scrollView) {
		this.parentScroll = scrollView;
	}

	/**
	 * Every path returns true, so this view keeps receiving the rest of each gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		touchY = event.getY() - event.getFlags();

		int i;

		// Touches before data and points are ready, or before drawAxes has set xScale, are
		// consumed without selecting.
		if (entries == null || trendPoints.size() != entries.size()) {
			return true;
		}

		if (xScale == 0) {
			return true;
		}

		// A finger held for 180 ms locks the parent scroll; the selection clears 2 s after the
		// touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			animHandler.sendEmptyMessageDelayed(LOCK_PARENT_SCROLL, 180);
			animHandler.sendEmptyMessageDelayed(CLEAR_SELECTION, 2000);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release the scroll lock is cancelled or undone, and the 2-second clear timer
			// restarts from the lift.
			animHandler.removeMessages(LOCK_PARENT_SCROLL);
			setParentScrollAble(true);
			animHandler.removeMessages(CLEAR_SELECTION);
			animHandler.sendEmptyMessageDelayed(CLEAR_SELECTION, 2000);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		}

		// Only touches between chart start and the right edge of the plot select a point.
		float startX = axisLabelWidth + getPaddingLeft() + leftMargin;
		if (x > startX && x < plotWidth + getPaddingLeft()) {

			// Converts the touch X into a fractional day index with 2 decimals.
			BigDecimal decimal = Functions.divide((x - startX) + "", xScale + "", 2); // 保留2位小数
			float value = decimal.floatValue();

			int index = -1;

			// Finds the nearest point; a tie goes to the left one. With indices 0, 1, 2, 5, a
			// value of 3.4 picks index 2 at position 2, and 3.6 picks index 5 at position 3.
			for (i = 0; i < trendPoints.size(); i++) {
				if (i == 0 && value <= trendPoints.get(i).index) {
					index = trendPoints.get(i).index;
					break;
				}

				if (i == trendPoints.size() - 1 && value >= trendPoints.get(i).index) {
					index = trendPoints.get(i).index;
					break;
				}

				if (value >= trendPoints.get(i).index && value <= trendPoints.get(i + 1).index) {
					if (value - trendPoints.get(i).index <= trendPoints.get(i + 1).index - value) {
						index = trendPoints.get(i).index;
					} else {
						index = trendPoints.get(i + 1).index;
						i = i + 1;
					}
					break;
				}
			}
			// 未找到对应的点
			if (i >= trendPoints.size()) {
				i = -1;
			}

			// selectedY keeps the day index for the marker X, and selectedIndex keeps the list
			// position for the data lookup.
			selectedY = index;
			selectedIndex = i;

			invalidate();
			return true;
		}
		return true;
	}

	/**
	 * 计算坐标轴上的刻度,刻度值基数为baseStep
	 */
	private void computeTicks() {

		// Builds an axis from the totals that always includes 0, with at most 5 intervals, each a
		// multiple of baseStep.
		int step;// 刻度跨度
		int max;
		int min;
		int maxBound;
		int minBound;
		String maxValue = "0";
		String minValue = "0";// 坐标轴最大最小值

		for (int i = 0; i < entries.size(); i++) {
			String sum = entries.get(i).total;

			if (new BigDecimal(sum).floatValue() - new BigDecimal(maxValue).floatValue() > 0) {
				maxValue = sum;
			}

			if (new BigDecimal(sum).floatValue() - new BigDecimal(minValue).floatValue() < 0) {
				minValue = sum;
			}
		}

		// Clamping puts 0 inside the range, so drawTrend can always find a zero tick.
		if (new BigDecimal(maxValue).floatValue() < 0) {
			maxValue = "0";
		}

		if (new BigDecimal(minValue).floatValue() > 0) {
			minValue = "0";
		}

		max = new BigDecimal(maxValue).intValue();
		min = new BigDecimal(minValue).intValue();

		step = baseStep; // 刻度

		// A flat or tiny range widens to -baseStep..baseStep; all-zero data in line mode gives
		// ticks -10, 0 and 10.
		if (((max == 0) && (min == 0)) || ((max == 0) && (min >= -baseStep)) || ((min == 0) && (max <= baseStep))) {
			max = baseStep;// 规定最小刻度范围为-baseStep到baseStep
			min = -baseStep;
		}

		// 最大值取比网格刻度大一级的整数
		maxBound = max % step != 0 ? (max / step + 1) * step : max;
		// 最小值取比网格刻度小一级的整数
		minBound = min % step != 0 ? (min / step - 1) * step : min;

		int currentIndex = 1;
		// Example with baseStep 10, max 37 and min -12: step 10 gives bounds 40 and -20, which is
		// 6 intervals, so step becomes 20 with bounds 40 and -20, which is 3 intervals.
		while (((maxBound / step) - (minBound / step)) > 4) {
			currentIndex += 1;
			step = baseStep * currentIndex;

			maxBound = max % step != 0 ? (max / step + 1) * step : max;
			minBound = min % step != 0 ? (min / step - 1) * step : min;
		}
		tickStep = step;// 刻度间隔
		// The example gives 4 ticks: -20, 0, 20 and 40.
		tickCount = ((maxBound / step) - (minBound / step)) + 1; // 刻度数

		tickValues = new float[tickCount];
		for (int i = 0; i < tickCount; i++) {
			tickValues[i] = step * i + minBound;
		}
	}

	/**
	 * Sets startDate to the first day of the month that lies periodType-dependent months back,
	 * sets endDate to the last day of the current month, and places a label every step days.
	 */
	private void computeDateLabels() {

		int offset, step = 7;
		Calendar c = Calendar.getInstance();// 获取当前日期
		Calendar endCalendar = Calendar.getInstance();// 获取当前日期

		// Both calendars start from the yyyyMMdd string returned by TradeManager.getDate(0); it is
		// cut into year, month and day.
		String start = TradeManager.getDate(0);
		c.set(Calendar.YEAR, Integer.parseInt(start.substring(0, 4)));
		c.set(Calendar.MONTH, Integer.parseInt(start.substring(4, 6)) - 1);
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(start.substring(6, 8)));

		endCalendar.set(Calendar.YEAR, Integer.parseInt(start.substring(0, 4)));
		endCalendar.set(Calendar.MONTH, Integer.parseInt(start.substring(4, 6)) - 1);
		endCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(start.substring(6, 8)));

		String date = startDate;
		// For an unknown period, startDate keeps its previous value.
		switch (periodType) {
		case 0: // 1个月
			c.add(Calendar.MONTH, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);// 当日是每月第一天日期
			date = dateFormat.format(c.getTime());
			step = 7;
			break;

		case 1: // 2个月
			c.add(Calendar.MONTH, -1);
			c.set(Calendar.DAY_OF_MONTH, 1);// 当日是每月第一天日期
			date = dateFormat.format(c.getTime());
			step = 14;
			break;

		case 2: // 3个月
			c.add(Calendar.MONTH, -2);
			c.set(Calendar.DAY_OF_MONTH, 1);// 当日是每月第一天日期
			date = dateFormat.format(c.getTime());
			step = 21;
			break;

		case 3: // 6个月
			c.add(Calendar.MONTH, -5);
			c.set(Calendar.DAY_OF_MONTH, 1);// 当日是每月第一天日期
			date = dateFormat.format(c.getTime());

			step = 60;
			break;

		case 4: // 12个月
			c.add(Calendar.MONTH, -11);
			c.set(Calendar.DAY_OF_MONTH, 1);// 当日是每月第一天日期
			date = dateFormat.format(c.getTime());
			step = 90;
			break;

		default:
			break;
		}

		startDate = date;

		// Ends the axis on the last day of the current month, so the span runs past the latest
		// data.
		endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		endDate = dateFormat.format(endCalendar.getTime());

		// The +1 makes the range inclusive; a 30-day month in period 0 gives a dayCount of 30.
		dayCount = daysBetween(startDate, endDate) + 1;
		String curDate = startDate, lable;

		dateLabels.clear();
		offset = 1;
		// In a 30-day month with step 7, offsets 1, 8, 15, 22 and 29 label days 1, 8, 15, 22 and
		// 29; offset 36 falls past endDate and stops.
		while ((Functions.compare(curDate, endDate) <= 0)) {// curDate <= endDate
			lable = curDate.substring(4, 6) + "-" + curDate.substring(6);

			DateLabel label = new DateLabel(lable, offset);
			dateLabels.add(label);

			// Each label date is recomputed from startDate plus offset - 1 days, not added to the
			// previous date.
			offset += step;
			c = Calendar.getInstance();
			try {
				c.setTime(dateFormat.parse(startDate));
			} catch (ParseException e) {
				Functions.printException(e);
			}
			c.add(Calendar.DAY_OF_MONTH, offset - 1);
			curDate = dateFormat.format(c.getTime());
		}
	}

	/**
	 * Maps each entry to its total and a day index counted from startDate, where startDate itself
	 * is 1, matching the label offsets.
	 */
	private void computePoints() {

		float value;
		int index, days = 0;

		trendPoints.clear();

		for (int i = 0; i < entries.size(); i++) {

			String sum = entries.get(i).total;
			// Entries dated outside the axis range get indices below 0 or above dayCount and are
			// drawn off the chart.
			days = daysBetween(startDate, entries.get(i).date);

			// 当前price和横坐标index
			value = new BigDecimal(sum).floatValue();
			index = days + 1;
			TrendPoint point = new TrendPoint(value, index);
			trendPoints.add(point);
		}
	}

	/**
	 * An X-axis label: MM-dd text and its day offset from startDate, counted from 1.
	 */
	class DateLabel {
		String text;
		int offset;

		public DateLabel(String text, int offset) {
			this.text = text;
			this.offset = offset;
		}
	}

	/**
	 * A plotted point: total as value and day offset as index.
	 */
	class TrendPoint {
		float value;
		int index;

		public TrendPoint(float value, int index) {
			this.value = value;
			this.index = index;
		}
	}

	/**
	 * Expects at least 8 characters in yyyyMMdd form and returns yyyy-MM-dd.
	 */
	private String formatDate(String date) {
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}

	/**
	 * 计算两个日期相差的天数
	 */
	private int daysBetween(String smalldate, String bigdate) {

		// If a parse fails, the exception is logged and the calendar keeps its previous time,
		// which is the current time for the first date.
		long between_days;

		Calendar cal = Calendar.getInstance();

		try {
			cal.setTime(dateFormat.parse(smalldate));
		} catch (ParseException e) {
			Functions.printException(e);
		}

		long time1 = cal.getTimeInMillis();
		try {
			cal.setTime(dateFormat.parse(bigdate));
		} catch (ParseException e) {
			Functions.printException(e);
		}
		long time2 = cal.getTimeInMillis();

		// Whole days by millisecond difference, truncated toward zero; 86,400,000 ms per day fits
		// in int.
		between_days = (time2 - time1) / (1000 * 3600 * 24);

		return new BigDecimal(between_days + "").intValue(); // 多少天
	}

	/**
	 * 根据日期取得星期几
	 */
	private String getWeekday(String date) {
		// Matches Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday; an unparsed date
		// gives the weekday of the current time.
		String weekDate = "";
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf1.parse(date));
		} catch (ParseException e) {
			Functions.printException(e);
		}

		if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
			weekDate += "星期天";
		}

		if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
			weekDate += "星期一";
		}

		if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
			weekDate += "星期二";
		}

		if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
			weekDate += "星期三";
		}

		if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
			weekDate += "星期四";
		}

		if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
			weekDate += "星期五";
		}

		if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
			weekDate += "星期六";
		}

		return weekDate;
	}

	/**
	 * Returns the yyyyMMdd day before the given yyyyMMdd date; it is static and uses its own
	 * formatters.
	 */
	public static String previousDay(String date) {
		Calendar calendar = Calendar.getInstance();
		Date d = null;
		try {
			d = new SimpleDateFormat("yyyyMMdd").parse(date);
		} catch (ParseException e) {
			Functions.printException(e);
		}

		calendar.setTime(d);

		// Calendar is lenient by default, so day 0 rolls back to the last day of the previous
		// month, and of the previous year in January.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);

		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
	}
}
