/*
 * Draws the crosshair cursor for a five-day minute chart: a vertical line at the selected minute,
 * a horizontal line at that minute's price, and a boxed "date time" label along the bottom edge.
 * All data comes from the FiveDayChartContainer given through setHolder, which must happen before
 * the first draw because onDraw calls the container straight away. The container supplies the
 * selected day (getScreenPage), the selected minute (getScreenIndex) and the price range. The
 * height of the container's trend price view is used as the vertical scale, so the horizontal line
 * uses the same scale as that chart. Colors and stroke width are set at construction and again by
 * each applyTheme call.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.TextMeasure;

/**
 * 分时移动线
 */
public class FiveDayMoveLineView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int lineColor;
	private int textColor;
	private int borderColor;
	private int fillColor;
	private FiveDayChartContainer container; //数据接口
	private float strokeWidth;
	private StockVo stockData;
	private int viewWidth;
	/**
	 * Updated only in onSizeChanged; it places the bottom label, so the label sits at y 0 until
	 * the first size change.
	 */
	private int viewHeight;
	private int fontSize; //时间文字的大小
	private StockVo.FiveDayData dayData;

	public FiveDayMoveLineView(Context context) {
		super(context);
		init();
	}

	public FiveDayMoveLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FiveDayMoveLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Sets the cursor colors and stroke width for the theme, then posts an invalidate so the next
	 * draw uses them.
	 */
	public void applyTheme(ThemeMode theme){
		if(theme == ThemeMode.BLACK){
			lineColor = 0xffD7E3EC;
			textColor = 0xffB4BDCE;
			borderColor = 0xff656B6E;
			fillColor = 0xff28303B;
			strokeWidth = 1.8f;
		}else{
			lineColor = 0xff3E6AC5;
			textColor = 0xff222222;
			borderColor = 0xff999999;
			fillColor = 0xffDBDBDB;
			strokeWidth = 2.1f;
		}
		postInvalidate();
	}

	/**
	 * Reads the label font size first, then applies the app's current theme.
	 */
	private void init() {
		fontSize = getResources().getDimensionPixelSize(R.dimen.font11);
		applyTheme(AppConfig.getInstance().getThemeMode());
	}

	/** 分时移动线
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//添加五日分时的画线
		stockData = container.getDataModel();
		if(stockData == null){
			return;
		}
		int horizontalPiot = container.getScreenPage();
		int verticalPivot = container.getScreenIndex();
		// The screen page is used directly as the day index into the five-day array.
		dayData = stockData.getFiveDayDatas()[horizontalPiot];
		if(dayData == null)
		{
			return;
		}
		if(dayData.mMinData == null)
		{
			return;
		}
		// Each minute entry is an int array whose field 0 is the time and field 1 the price; a
		// missing entry or an out-of-range index draws nothing.
		if(verticalPivot < 0 || verticalPivot >= dayData.mMinData.length || dayData.mMinData[verticalPivot] == null)
		{
			return;
		}
		int minuteLen = dayData.mMinData.length;
		if(minuteLen == 0)
			return;
		if (verticalPivot < 0 || verticalPivot >= minuteLen)
		{
			return;
		}
		canvas.save();
		int paddingBottom = getPaddingBottom();
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		//左边至少留出2个像素
		if(paddingLeft <2)
		{
			paddingLeft = 2;
		}
		int width = getWidth();
		// Splits the inner width into five equal day columns; for example width 502 with
		// paddingLeft 2 and paddingRight 0 gives 100.
		int minDayWidth = (width - paddingLeft - getPaddingRight()) /5;
		int maxPrice = container.getMinChartTreadPriceMaxValue();
		int minPrice = container.getMinChartTreadPriceMinValue();
		//计算时间与X轴的位置
		float baseXPivot = (horizontalPiot * minDayWidth  + paddingLeft) + ((minDayWidth-2)*1.0f * verticalPivot)/minuteLen;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(lineColor);
		paint.setStrokeWidth(strokeWidth);
		//分时线
		canvas.drawLine(baseXPivot, getPaddingTop(),baseXPivot, viewHeight -paddingBottom  - fontSize -10 , paint);
		//价格的横线
		float yPivot = priceToY(dayData.mMinData[verticalPivot][1] - minPrice, (maxPrice - minPrice));
		canvas.drawLine(paddingLeft, yPivot,  width, yPivot, paint);
		//将时间在时间下面显示
		paint.setTextSize(fontSize);
		paint.setStyle(Paint.Style.STROKE);
		String timePivot = ChartFormat.formatDate(dayData.dateTime);
		int time = dayData.mMinData[verticalPivot][0];
		timePivot += " " +ChartFormat.formatTime(time);
		int fontWidth = TextMeasure.getTextWidth(timePivot, fontSize);
		int offset = 5;
		int fontWidthHalf = fontWidth/2;
		//判断是否左边或右边越界
		if(((baseXPivot - fontWidthHalf - offset)<0))
		{
			baseXPivot = 0 +fontWidthHalf +offset;
		}else if(((baseXPivot + fontWidthHalf + offset)>getWidth() - paddingRight))
		{
			baseXPivot = getWidth() - paddingRight  - fontWidthHalf - offset;
		}
		//画边框
		RectF rect = new RectF(baseXPivot - fontWidthHalf - offset, viewHeight - paddingBottom  - fontSize - paint.getFontMetrics().bottom , baseXPivot + fontWidthHalf + offset, viewHeight - paddingBottom );
		// Fill first, then stroke the same rect, so the border stays on top of the fill.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawRect(rect, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		canvas.drawRect(rect, paint);

		//画文字
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		// Aligns the text baseline inside the box by offsetting from its top by the ascent, minus
		// the bottom metric.
		canvas.drawText(timePivot, baseXPivot, (viewHeight - paddingBottom  - fontSize - paint.getFontMetrics().ascent) - paint.getFontMetrics().bottom , paint);
		canvas.restore();
	}

	/**把价格转化成Y位置
	 * @param data
	 * @param spaceDown2MaxPrice
	 * @return
	 */
	private float priceToY(int data, int spaceDown2MaxPrice) {
		// Uses the trend price view's height, not this view's, so the line uses the same price
		// scale as the price chart; e.g. height 302, data 50, range 100 gives 302 - 50*300/100 - 2
		// = 150, and results at or below 0 become 0.
		int chartHeight = container.getTreadPriceView().getHeight();
		//负值按0处理，结果不小于0
		float toSpaceY = chartHeight - (data < 0?0:data)* (chartHeight - 2) * 1.0f / spaceDown2MaxPrice -2;
		if(toSpaceY>0 ){
			return toSpaceY;
		}else{
			return 0;
		}
	}

	public void setHolder(FiveDayChartContainer container) {
		this.container = container;
	}

	/**
	 * @see View#onSizeChanged(int, int, int, int)
	 * @param w
	 * @param h
	 * @param oldw
	 * @param oldh
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}
}
