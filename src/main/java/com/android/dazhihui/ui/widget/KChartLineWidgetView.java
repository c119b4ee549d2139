/*
 * Draws a compact candlestick chart with four moving-average lines, a dashed quarter grid, five
 * Y-axis price labels at the right and callouts for the lowest low and highest high on screen. A
 * caller asks getRequestKDataLen for a row count and passes rows to setData. setData computes the
 * averages, selects the newest visibleCount rows and calls updateRange to fix the value span.
 * Every drawing pass maps that span into pixels through valueToY. onSizeChanged recomputes how
 * many columns fit and reselects the window, and onDraw paints the grid, legend, axis, candles and
 * then the averages over them. Column 2 is read as the high, column 3 as the low and column 4 as
 * the close; averages are stored ten times larger than row values.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.stockchart.ChartFormat;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.TextMeasure;

public class KChartLineWidgetView extends View {
	private int decimalPlaces = 2;
	/**
	 * Width in pixels kept free at the right for the Y-axis labels; it is taken off the width in
	 * computeVisibleCount and caps how wide the top label may be in updateRange.
	 */
	private int rightDistance;
	/**
	 * Horizontal step of one candle; column k of the window starts at left + k * columnWidth.
	 */
	private int columnWidth;
	/**
	 * How many rows fit across the view; it stays 0 until onSizeChanged sees a non-zero width.
	 */
	private int visibleCount;
	/**
	 * Gap kept below the plot area, added to the bottom padding when drawing.
	 */
	private int bottomInset;
	/**
	 * Working label size: updateRange resets it to baseTextSize and shrinks it so the top Y label
	 * fits.
	 */
	private int textSize;
	private int baseTextSize;
	/**
	 * Band above the plot area that holds the MA legend, whose text is centred in it.
	 */
	private int topInset;

	private int axisTextColor = 0xFFB1C0D6;
	private int textGap;
	private float textSizePx;
	private float lineWidth;
	private int riseColor = 0xFFEB1A28;
	private int fallColor = 0xFF4CA92A;
	private int labelColor;
	private int gridColor;
	/**
	 * Extra vertical margin above and below the plot, used only when chart gap is enabled in
	 * AppConfig.
	 */
	private int extraGap;
	/**
	 * Index of the first row shown; visible rows run from here up to startIndex + visibleCount,
	 * cut at the data length.
	 */
	private int startIndex;
	/**
	 * Span of the visible rows in row units, not scaled by ten; each updateRange resets both to
	 * the int extremes, so the first row replaces them.
	 */
	private long maxValue = Integer.MIN_VALUE, minValue = Integer.MAX_VALUE;//最大值与最小值

	private Paint paint;
	private Rect textBounds = new Rect();//文字范围类

	/**
	 * Rows of K line data; only columns 1 to 4 are read.
	 */
	private int[][] klineData;//K线数据
	/**
	 * maValues[row][period index] holds the average times ten, or 0 for rows before that period is
	 * complete.
	 */
	private long[][] maValues;//MA均线数据

	// MA均线周期数
	private int[] maPeriods = { 5, 10, 20, 30 };
	/**
	 * Colour k goes with period maPeriods[k], and applyTheme overwrites these entries in place;
	 * the last period, 30, is the longest and sets the extra history asked for in
	 * getRequestKDataLen.
	 */
	private int[] maColors = { 0xFFFFFFFF, 0xFFF9C201, 0xFFFF00FF, 0xFF00FF00 };

	/**
	 * All three constructors end here, so theme colours and sizes are loaded once per view.
	 */
	public KChartLineWidgetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public KChartLineWidgetView(Context context) {
		this(context, null);
	}

	public KChartLineWidgetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Applies the current theme and loads the dimensions used for drawing.
	 */
	private void initView() {

		AppConfig settings = AppConfig.getInstance();
		ThemeMode mode = settings.getThemeMode();
		// Colours come from the theme saved in AppConfig at creation; a later change needs
		// setTheme.
		applyTheme(mode);

		// Set up internal data
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);

		topInset = getResources().getDimensionPixelSize(R.dimen.dip12);
		bottomInset = getResources().getDimensionPixelSize(R.dimen.dip2);
		extraGap = getResources().getDimensionPixelSize(R.dimen.dip5);
		rightDistance = getResources().getDimensionPixelSize(R.dimen.dip30);
		textGap = getResources().getDimensionPixelOffset(R.dimen.dip2);
		baseTextSize = getResources().getDimensionPixelSize(R.dimen.font8);
		textSize = baseTextSize;

		columnWidth = getResources().getDimensionPixelSize(R.dimen.dip4);

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		DisplayMetrics disMetrics = getResources().getDisplayMetrics();
		textSizePx = 6;
		// Callout text base of 6 dp converted to pixels for this screen density.
		textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSizePx, disMetrics);

		// One dp in pixels, used for the average lines and wicks and as the narrowest candle body.
		lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, disMetrics);
	}

	/**
	 * 绘制背景表格
	 */
	private void drawGrid(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int top = getPaddingTop();
		int left = getPaddingLeft();
		int right = getPaddingRight();
		int bottom = getPaddingBottom();

		// 绘制背景网格
		canvas.save();
		paint.setColor(gridColor);
		paint.setStyle(Style.STROKE);
		// The stroke width is saved and restored at the end because the shared paint is reused by
		// every later drawing step.
		float strokeWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.stock_chart_line_width));
		canvas.drawRect(left + 1, top + 1, width - right - 1, height - bottom - 1, paint);
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));

		// Plot height without padding and insets; with chart gap enabled, extraGap is also taken
		// off above and below.
		int chartHeight = (height - topInset - bottomInset - top - bottom);
		if (AppConfig.getInstance().isChartGapEnabled()) {
			chartHeight = height - topInset - extraGap * 2 - bottomInset - top - bottom;
		}
		// Three interior lines at one, two and three quarters of the plot height; the border
		// rectangle supplies the top and bottom edges.
		for (int i = 1; i < 4; i++) {
			int startY = topInset + top + chartHeight / 4 * i;
			if (AppConfig.getInstance().isChartGapEnabled()) {
				startY = topInset + top + extraGap + chartHeight / 4 * i;
			}
			// Each line is a row of 2-pixel dashes every 6 pixels, stopping short of the Y-axis
			// label column.
			for (int drawX = left + 6; drawX < width - right - rightDistance; drawX += 6) {
				canvas.drawLine(drawX, startY, drawX + 2, startY, paint);
			}
		}
		paint.setStrokeWidth(strokeWidth);
		canvas.restore();
	}

	/**
	 * Get the number of K line days that should be requested
	 * 
	 * @return the number of K line data items needed for drawing, at most 150
	 */
	public int getRequestKDataLen() {
		// Asks for 30 rows more than are visible, so the first visible row already has a full
		// 30-period average; e.g. 60 columns request 90 rows. With no count yet, or when the sum
		// reaches 150, it returns 150.
		if (visibleCount > 0 && visibleCount + maPeriods[3] < 150)
			return visibleCount + maPeriods[3];
		else
			return 150;
	}

	/**
	 * Set up the K line data.
	 * 
	 * @param data
	 *            K line data, its length can be requested through
	 *            {@link #getRequestKDataLen() getRequestKDataLen}
	 * @param decP
	 *            Decimal precision Explain: Stock K 9.151, if fixed two
	 *            decimal, enter the 2, if you display three decimal places, then
	 *            enter 3
	 */
	public void setData(int[][] data, int decP) {
		// data must not be null; the array itself is kept, and updateRange may write into its high
		// column.
		this.klineData = data;
		this.decimalPlaces = decP;
		// Calculate the moving averages
		computeMa(this.klineData);
		// By calculating the visible data ranges
		startIndex = Math.max(0, this.klineData.length - visibleCount);

		// The window shows the newest rows: 150 rows with 60 columns give startIndex 90 and rows
		// 90 to 149. If visibleCount is still 0, startIndex equals the length and nothing is drawn
		// until onSizeChanged sets a count.
		updateRange();
	}

	/**
	 * Computes the moving averages of the closing prices, scaled by 10.
	 * 
	 * @param k
	 *            K line data
	 */
	private void computeMa(int[][] k) {
		// One row per K line, one column per MA period
		maValues = new long[k.length][maPeriods.length];

		// Each period keeps a running sum of column 4: the row leaving the window is subtracted
		// before the new row is added, so each row costs constant time.
		for (int i = 0; i < maPeriods.length; i++) {// i：maPeriods Index
			long sum = 0;
			for (int j = 0; j < k.length; j++) {// j：klineData Index
				if (j >= maPeriods[i]) {
					sum -= k[j - maPeriods[i]][4];
				}
				sum += k[j][4];

				if (j >= maPeriods[i] - 1) {
					// Written only once j reaches period - 1, where the divisor is always the full
					// period; e.g. period 5 with closes 100, 102, 104, 106, 108 gives 5200 / 5 =
					// 1040 at row 4. Earlier rows stay 0.
					maValues[j][i] = sum * 10 / Math.min(j + 1, maPeriods[i]);
				}
			}
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int old_w, int old_h) {
		super.onSizeChanged(w, h, old_w, old_h);
		// Only a changed, non-zero width recomputes the count, then startIndex and the range for
		// any data already set.
		if (w != 0 && w != old_w) {
			computeVisibleCount(w);
			if (this.klineData != null) {
				startIndex = Math.max(0, this.klineData.length - visibleCount);
				updateRange();
			}
		}
	}

	/**
	 * Calculate how many K lines fit into the view.
	 * 
	 * @param width
	 *            The control the width
	 */
	private void computeVisibleCount(int width) {
		// Integer division drops a partial column; e.g. width 400, no padding, rightDistance 60
		// and columnWidth 8 give 42 columns.
		this.visibleCount = (width - getPaddingLeft() - getPaddingRight() - rightDistance) / this.columnWidth;
	}

	/**
	 * Empty the display data.
	 */
	public synchronized void clearData() {
		// Synchronized with onDraw so a draw never sees one array cleared and the other still set;
		// postInvalidate lets this run off the UI thread.
		this.klineData = null;
		this.maValues = null;
		this.postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawGrid(canvas);// 绘制背景表格
		// The grid is drawn before this check, so an empty view still shows its frame and dashes.
		if (this.klineData == null || this.klineData.length <= 0)
			return;

		canvas.save();
		int w = getWidth();
		int h = getHeight();
		int top = getPaddingTop();
		int left = getPaddingLeft();
		int right = getPaddingRight();
		int bottom = getPaddingBottom();
		int trueTop = top + topInset;
		int trueBottom = bottom + bottomInset;
		int trueRight = right + rightDistance;
		// Clip to the padded area; trueTop, trueBottom and trueRight add the insets and the label
		// column to the padding to bound the plot itself.
		canvas.clipRect(left, top, w - right, h - bottom);
		drawMaLegend(canvas);// 绘制均线图标与数值标签
		drawYAxis(trueTop, trueBottom, canvas);// 绘制Y轴的数字
		drawCandles(left, trueTop, trueRight, trueBottom, canvas);// 绘制K线图
		// Averages are drawn after the candles so the lines lie on top of the bodies.
		drawMaLines(left, trueTop, trueRight, trueBottom, canvas);// 绘制均线
		canvas.restore();
	}

	/**
	 * 绘制顶部均线图标与数值标签
	 */
	private void drawMaLegend(Canvas canvas) {
		if (this.maValues == null || this.maValues.length == 0)
			return;

		// The legend shows the averages of the last data row, which is also the last visible row
		// after setData.
		int idx = maValues.length - 1;
		long[] maData = this.maValues[idx];
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int maxLen = maPeriods.length;
		int usedTextSize = this.textSize;

		// (均线)图标与数值标签
		paint.setStyle(Style.FILL);
		paint.setTextSize(usedTextSize);
		paint.getTextBounds("MA", 0, "MA".length(), textBounds);
		int maLegendWidth = textBounds.width();

		StringBuffer sb;
		long maxMaValue = maData[0];
		// 最大均线值，用于估算标签宽度
		for (int i = 0; i < maData.length; i++) {
			if (maxMaValue < maData[i])
				maxMaValue = maData[i];
		}
		sb = new StringBuffer();
		sb.append("20:" + ChartFormat.formatValue((int) ColorUtil.toDisplayValue(maxMaValue), decimalPlaces));
		
		paint.getTextBounds(sb.toString(), 0, sb.length(), textBounds);
		int textMaxWidth = textBounds.width();
		// Shrinks the font 2 px at a time while four labels as wide as the largest value, plus
		// gaps, would not fit beside the "MA" title; it stops at 2 px. The "20:" prefix sizes
		// every label like a two-digit period.
		while ((textMaxWidth + textGap) * maxLen >= availableWidth - maLegendWidth - textGap && usedTextSize > 2) {
			usedTextSize -= 2;
			paint.setTextSize(usedTextSize);
			paint.getTextBounds(sb.toString(), 0, sb.length(), textBounds);
			textMaxWidth = textBounds.width();
		}
		paint.setTextAlign(Align.LEFT);
		// 标题MA
		int mastart = 0;
		paint.setColor(maColors[mastart]);
		int clientLeft = getPaddingLeft();
		int textStart = clientLeft + textGap;
		// Centres the text height inside the topInset band; subtracting the ascent at the draw
		// call turns that top edge into a baseline.
		int baseLineY = (((topInset - 2) - usedTextSize) >> 1);
		canvas.drawText("MA", textStart, baseLineY - paint.getFontMetrics().ascent, paint);
		textStart += textGap + maLegendWidth;
		// 各周期均线数值
		for (int i = 0; i < maxLen; i++) {
			sb = new StringBuffer();
			// Fewer rows than the period means the last row has no average, so "--" is shown
			// instead of 0.
			if (idx + 1 < this.maPeriods[i]) {
				sb.append(maPeriods[i] + ":--");
			} else {
				sb.append(this.maPeriods[i] + ":" + ChartFormat.formatValue((int) ColorUtil.toDisplayValue(maData[i]), decimalPlaces));
			}
			
			paint.setColor(this.maColors[i]);
			canvas.drawText(sb.toString(), textStart, baseLineY - paint.getFontMetrics().ascent, paint);
			paint.getTextBounds(sb.toString(), 0, sb.length(), textBounds);
			// Each label advances by its own measured width plus textGap, so the labels pack from
			// left to right.
			textStart += (textGap + textBounds.width());
		}
	}

	private void drawMaLines(int left, int top, int right, int bottom, Canvas canvas) {
		final int[] periods = maPeriods;
		final int[] colors = maColors;
		// top and bottom arrive with the insets added, giving the same plot height that
		// drawCandles uses.
		int chartHeight = getHeight() - top - bottom;
		if (this.maValues == null) {
			return;
		}
		canvas.save();
		canvas.clipRect(left, top, getWidth() - right, getHeight() - bottom);
		// MA线条样式
		paint.setStrokeWidth(lineWidth);
		paint.setStyle(Style.FILL);
		// 4条线
		for (int i = 0; i < periods.length; i++) {
			
			// A period longer than the data has no averages and is skipped.
			if (this.klineData.length >= this.maPeriods[i]) {
				// 线条颜色
				paint.setColor(colors[i]);
				// 第一天
				int startDay = Math.max(startIndex, this.maPeriods[i] - 1);
				// startDay skips rows whose average is still 0; when it lies past the data, break
				// also ends the later periods, which are all longer.
				if (startDay >= this.maValues.length)
					break;
				// 第一个点为起始点
				float xStart;
				int yStart;
				// 横坐标x: (第一天的数据-第一天显示范围)*每天所需的宽度+1/2所需宽度+左定位点
				xStart = (startDay - startIndex) * columnWidth + columnWidth / 2 + left;
				// (均线/均线幅度*高度) +上定位点
				yStart = valueToY(this.maValues[startDay][i]- minValue*10, (maxValue -minValue)*10, top, chartHeight);
				// 确认画线时自动修正结束点
				int endDefault=(this.visibleCount + this.startIndex) > this.klineData.length ? this.klineData.length
						: (this.visibleCount + this.startIndex);
				for (int j = startDay; j < endDefault; j++) {
					if (j >= this.maValues.length)
						break;
					// Points sit at column centres; e.g. columnWidth 8 and left 0 put row
					// startIndex + 2 at x = 20. The first pass joins the start point to itself,
					// and each later pass adds one segment.
					float xStop = (j - startIndex) * columnWidth + columnWidth / 2 + left;//横坐标x
					// minValue and the span are multiplied by ten to match the stored averages.
					int yStop = valueToY(this.maValues[j][i] - minValue*10, (maxValue -minValue)*10, top, chartHeight);
					canvas.drawLine(xStart, yStart, xStop, yStop, paint);
					xStart = xStop;
					yStart = yStop;
				}
			}

		}
		canvas.restore();
	}

	/**
	 * 绘制侧边标尺
	 * 
	 * @param top 上定位点
	 * @param bottom 下定位点
	 * @param canvas 画布
	 */
	private void drawYAxis(int top, int bottom, Canvas canvas) {
		canvas.save();
		paint.setTextAlign(Align.RIGHT);
		paint.setColor(axisTextColor);
		paint.setTextSize(this.textSize);
		paint.setStyle(Style.FILL);
		String text = "";
		// Labels are right-aligned to the view's right edge, inside the column reserved by
		// rightDistance.
		float xStart = getWidth() - 1;
		float yStart = 0;
		float ascent = paint.getFontMetrics().ascent;

		// Digit height, used to centre the middle labels on their lines and to lift the bottom
		// label.
		paint.getTextBounds("1234567890", 0, 10, textBounds);
		int textHeight = textBounds.height();
		// 一条一条画的
		int chartHeight = (getHeight() - 2 - top - bottom);
		int height5 = chartHeight / 4;
		for (int i = 0; i < 5; i++) {
			// Five evenly spaced values from max down to min; e.g. max 1200 and min 1000 give
			// 1200, 1150, 1100, 1050, 1000.
			int y5 = (int) (this.maxValue-(this.maxValue-minValue)*i/4);
			text = ChartFormat.formatValue(y5, this.decimalPlaces);


			switch (i) {
			case 0: {
				// The top label hangs just below the plot's top edge.
				yStart = top + 1;
				break;
			}
			case 4: {
				// The bottom label ends one pixel above the plot's bottom edge.
				yStart = getHeight() - bottom - textHeight - 1;
				break;
			}
			default: {
				// 中间
				yStart = height5 * i + top - textHeight / 2;
				break;
			}
			}
			canvas.drawText(text, xStart, yStart - ascent, paint);
		}

		canvas.restore();
	}

	/**
	 * 绘制K线以及最高、最低值标注
	 * 
	 * @param left 定位点左
	 * @param top 定位点上
	 * @param right 定位点右
	 * @param bottom 定位点下
	 * @param canvas 画布
	 */
	private void drawCandles(int left, int top, int right, int bottom, Canvas canvas) {
		canvas.save();

		// right already includes rightDistance, so chartWidth ends at the label column; it decides
		// which side each callout goes to.
		int chartWidth = getWidth() - left - right;
		int chartHeight = getHeight() - top - bottom;

		// Body width is the column width minus one line width, but never
		// less than one line width
		float drawWidth = columnWidth - lineWidth;
		// e.g. columnWidth 4 and lineWidth 1.5 give a 2.5 px body.
		drawWidth = drawWidth < lineWidth ? lineWidth : drawWidth;//最小为1
		float drawWidthHalf = drawWidth / 2;
		if (AppConfig.getInstance().isChartGapEnabled()) {
			// With chart gap enabled, drawing may spill past the plot by extraGap plus bottomInset
			// above and below.
			canvas.clipRect(left, top - extraGap - bottomInset, getWidth() - right, getHeight() - bottom + extraGap + bottomInset);
		} else {
			canvas.clipRect(left, top, getWidth() - right, getHeight() - bottom);
		}
		boolean rising;
		// The window end is capped at the data length, so a short data set fills only the left
		// columns.
		int endIdx =( this.visibleCount + this.startIndex) > this.klineData.length ? this.klineData.length
				: (this.visibleCount + this.startIndex);
		// 极点最大与最小值及坐标集合
		int[][] minMax = new int[2][3];
		// K线文本字体大小
		int txtSize = (int) textSizePx+4;
		paint.setTextSize(txtSize);
		// K线笔刷粗细
		paint.setStrokeWidth(lineWidth);
		paint.setTextAlign(Align.CENTER);

		for (int i = this.startIndex; i < endIdx; i++) {
			int currentCol = (i - this.startIndex) * columnWidth + left;// 从0开始+左定位点
			// 确定红绿色
			rising = this.klineData[i][1] < this.klineData[i][4];
			// When column 1 equals the close, a close at or above the previous close counts as
			// rising; row 0 with equal values counts as falling.
			if (i > 0 && this.klineData[i][1] == this.klineData[i][4]) {
				rising = (this.klineData[i][4] >= this.klineData[i - 1][4]);
			}
			int lineColor = (rising ? riseColor : fallColor);// 确定红绿色
			paint.setColor(lineColor);
			int[] yPositions = { 0, 0, 0, 0 };// 定位点k线所需要的数据
			int headOrTail;
			for (int j = 0; j < yPositions.length; j++) {
				// k线数据
				headOrTail = j + 1;
				// yPositions[j] maps column j + 1: index 0 is column 1, 1 the high, 2 the low, 3
				// the close.
				yPositions[j] = valueToY((this.klineData[i][headOrTail]- minValue), (maxValue -minValue), top, chartHeight);
			}
			// 上下影线
			if (this.klineData[i][1] != 0) {
				// The segments from column 1 to the low and from the high to the close, together
				// with the body, span the whole high-to-low range; rows whose column 1 is 0 get no
				// wick.
				canvas.drawLine(currentCol + drawWidthHalf, yPositions[0], currentCol + drawWidthHalf, yPositions[2], paint);
				canvas.drawLine(currentCol + drawWidthHalf, yPositions[1], currentCol + drawWidthHalf, yPositions[3], paint);
			}
			// K线极点最大与最小值数据与坐标
			if (minMax[0][0] == 0 || (minMax[0][0] >= this.klineData[i][3])) {
				// A stored 0 means not set yet, and >= lets a tie move the low callout to the
				// later, rightward row.
				minMax[0][0] = this.klineData[i][3];// 最低值
				minMax[0][1] = (int) (currentCol + drawWidthHalf);// x
				minMax[0][2] = yPositions[2];// Y,确定低点的y坐标
			}
			if (minMax[1][0] == 0 || minMax[1][0] <= this.klineData[i][2]) {
				// Same rule for the high: 0 means not set yet, and ties go to the later row.
				minMax[1][0] = this.klineData[i][2];// 最高值
				minMax[1][1] = (int) (currentCol + drawWidthHalf);// 第i个日期的x坐标
				minMax[1][2] = yPositions[1];// Y,确定高点的Y坐标
			}
			if (rising) {
				// Body height runs from column 1's y to the close's y; 0 becomes 1 so a flat body
				// still shows.
				int kHeight = yPositions[0] - yPositions[3];
				kHeight = kHeight == 0 ? 1 : kHeight;

				// K线所占宽度
				paint.setColor(lineColor);
				float rl = 0;
				float rt = 0;
				// Bodies no wider than a line are filled; wider rising bodies are outlined with a
				// one-pixel inset on each side, which draws them hollow.
				if (drawWidth <= this.lineWidth) {
					paint.setStyle(Style.FILL);
				} else {
					rl = (drawWidth - 1 > 0 ? 1 : 0);
					rt = (drawWidth - 1 > 0 ? 1 : 0);
					paint.setStyle(Style.STROKE);
				}
				// K线: 左定位+偏移位, Y定位点, 左定位+绘制宽-偏移位, Y定位点+k线高度, 画笔
				canvas.drawRect(currentCol + rl, yPositions[3], currentCol + drawWidth - rt, yPositions[3] + kHeight, paint);
				paint.setStyle(Style.FILL);
			} else {
				paint.setColor(lineColor);
				paint.setStyle(Style.FILL);
				// row、col、row+endpos、col+endpos
				canvas.drawRect(currentCol, yPositions[0], currentCol + drawWidth, yPositions[3] + 1, paint);
			}
		}
		paint.setStyle(Style.FILL);
		//注释与k线最大最小值间隔
		int distance = (int) getResources().getDimension(R.dimen.dip15);
		 String lableText = ChartFormat.formatValue(minMax[0][0], decimalPlaces);//k线的最小值的注释 
		 //K线字体大小
		 paint.setTextSize(textSize);
		 paint.getTextBounds(lableText, 0, lableText.length(), this.textBounds);
		 int wid = this.textBounds.width();
		 // The low callout goes to the right of its point when the text fits before chartWidth,
		 // and otherwise mirrors to the left; its line slants up by half the text size and the
		 // text sits above the point.
		 paint.setColor(labelColor);
		 int hei = textSize;
		 //开始画低点注释
		 if (wid + distance + minMax[0][1]< chartWidth) {
			 // 标注线: X轴向右一段距离，Y向上一半高度
			 canvas.drawLine(minMax[0][1], minMax[0][2],minMax[0][1] + distance, minMax[0][2] - hei / 2, paint);
			 paint.setTextAlign(Align.LEFT);
			 //[k线最小值的数字,定位点+间隔,定位点Y-高-基准]--定位点X向右加上间隔；定位点y减高度，减基准
			 canvas.drawText(lableText, minMax[0][1]+ distance, minMax[0][2] - hei - paint.getFontMetrics().ascent, paint);
		 } else {
		 canvas.drawLine(minMax[0][1], minMax[0][2], minMax[0][1]- distance, minMax[0][2] - hei / 2, paint);
		 paint.setTextAlign(Align.RIGHT);
		 canvas.drawText(lableText, minMax[0][1] - distance, minMax[0][2] - hei - paint.getFontMetrics().ascent, paint);
		 }
		 // The high callout follows the same side rule, but its line slants down and its text sits
		 // just below the point.
		 lableText = ChartFormat.formatValue(minMax[1][0], decimalPlaces);
		 paint.getTextBounds(lableText, 0, lableText.length(), textBounds);
		 if (textBounds.width() + distance + minMax[1][1] < chartWidth) {
		 canvas.drawLine(minMax[1][1], minMax[1][2], minMax[1][1] + distance, minMax[1][2] + hei / 2, paint);
		 paint.setTextAlign(Align.LEFT);
		 canvas.drawText(lableText, minMax[1][1] + distance, minMax[1][2] + 1 - paint.getFontMetrics().ascent, paint);
		 } else {
		 canvas.drawLine(minMax[1][1], minMax[1][2], minMax[1][1] - distance, minMax[1][2] + hei / 2, paint);
		 paint.setTextAlign(Align.RIGHT);
		 canvas.drawText(lableText, minMax[1][1] - distance, minMax[1][2] + 1 - paint.getFontMetrics().ascent, paint);
		 }
		canvas.restore();
	}

	/**
	 * 将数值换算为Y坐标
	 * 
	 * @param val 所需比例值
	 * @param h 总比例值
	 * @param top 定位点Y
	 * @param displayHeight 总高
	 * @return Y坐标
	 */
	private int valueToY(long val, long h, int top, int displayHeight) {
		// val is the distance above the bottom of the span and h the span; e.g. displayHeight 101,
		// top 10, val 25, h 100 give 100 - 25 + 10 = 85. val 0 lands on the last pixel row and val
		// h on top.
		return (int) ((displayHeight - 1) - ((displayHeight - 1) * val / h)) + top;
	}

	/**
	 * Set the distance between the right side of the polyline
	 * 
	 * @param dis
	 *            the width reserved on the right for the axis labels
	 */
	public void setRightDistance(int dis) {
		// visibleCount is not recomputed here; the new width changes drawing at once but changes
		// the column count only at the next width change.
		this.rightDistance = dis;
	}

	
	/**
	 * Recomputes the value span over the visible rows only; candles and averages are both scaled
	 * into it, and the label font is refitted afterwards.
	 */
	public void updateRange() {
		maxValue = Integer.MIN_VALUE;
		minValue = Integer.MAX_VALUE;
		if (this.klineData == null) {
			invalidate();
			return;
		}
		final int endIdx =(this.visibleCount + this.startIndex) > this.klineData.length ? this.klineData.length
				: (this.visibleCount + this.startIndex);
		
		// 循环可见天数
		for (int i = this.startIndex; i < endIdx; i++) {
			 // 判断当前日期最大值是否为0,若为0则用收盘价显示
			 if (this.klineData[i][2] == 0) {
			 // This writes into the caller's array, before this row's high is compared against
			 // maxValue.
			 this.klineData[i][2] = this.klineData[i][4];
			 }
			//最大值
			if (this.klineData[i][2] > maxValue)
				maxValue = this.klineData[i][2];
			//最小值
			if (this.klineData[i][3] < minValue)
				minValue = this.klineData[i][3];

			// 循环MA均线
			if (maValues != null && i < this.maValues.length) {
				//均线个数maValues[0].length
				for (int j = 0; j < this.maValues[0].length; j++) {
					// Averages are divided by ten to compare in row units; zero averages, from
					// rows before a period completes, are kept out of the minimum.
					if (this.maxValue < (this.maValues[i][j]/10)) this.maxValue = this.maValues[i][j]/10;
					if (this.minValue > (this.maValues[i][j]/10) && 0 != this.maValues[i][j]) this.minValue = this.maValues[i][j]/10;
				}
			}
		}
		// A span under 4 is widened downward, which also keeps valueToY from dividing by zero;
		// e.g. max 1000 and min 998 become 1000 and 996.
		if (this.maxValue - this.minValue < 4)
			this.minValue = this.maxValue - 4;
		// The font restarts at the base size and shrinks 1 px at a time until the unformatted max
		// fits in rightDistance minus half a column; it stops one step below two thirds of the
		// base, so 24 goes no lower than 15.
		textSize = baseTextSize;
		// 最大值字体+间距
		while (TextMeasure.getTextWidth(String.valueOf(maxValue), textSize) > rightDistance - columnWidth / 2) {
			textSize--;
			if (textSize < ((baseTextSize * 2) / 3))
				break;
		}
		// invalidate, not postInvalidate, so this method belongs on the UI thread.
		invalidate();
	}

	/**
	 * WHITE gets the light palette and every other mode the dark one; both branches set every
	 * colour field, so the field defaults never reach the screen.
	 */
	private void applyTheme(ThemeMode mode) {
		if (mode == ThemeMode.WHITE) {
			this.gridColor = getResources().getColor(R.color.minute_bg_line_color_white);
			this.labelColor = 0xFFFF8800;// 高低标签最大值最小值文本颜色
			this.riseColor = 0xFFE30000;// 阳线
			this.fallColor = 0xFF1CA049;// 阴线
			this.axisTextColor = 0xFF333333;// y轴刻度文字颜色
			this.maColors[0] = 0xFF333333;
			this.maColors[1] = 0xFFE78512;
			this.maColors[2] = 0xFF2E8AE6;
			this.maColors[3] = 0xFFCC2996;
		} else {
			this.labelColor = 0xFFF9C201;
			this.gridColor = getResources().getColor(R.color.minute_bg_line_color);
			this.riseColor = 0xFFDB3B42;
			this.fallColor = 0xFF029336;
			this.axisTextColor = 0xFFB1C0D6;
			this.maColors[0] = 0xFFFFFFFF;
			this.maColors[1] = 0xFFF9C201;
			this.maColors[2] = 0xFFFF00FF;
			this.maColors[3] = 0xFF00FF00;
		}
	}

	/**
	 * Switches palettes after creation and schedules a repaint with postInvalidate.
	 */
	public void setTheme(ThemeMode mode) {
		applyTheme(mode);
		postInvalidate();
	}

}
