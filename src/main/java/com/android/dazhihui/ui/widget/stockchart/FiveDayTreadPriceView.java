/*
 * Draws the five-day minute price chart and turns touches into a cursor selection. drawContent
 * draws the grid, with five day columns, and stores paddingLeft, dayWidth and viewWidth, which
 * onDraw, selectAt and verticalFont read later. onDraw draws one price path and one average path
 * per day that has data, then price and percent labels. When the container is not in NORMAL mode,
 * a touch is mapped to a day index and a minute index, and changes are reported through
 * container.setCursorPosition. Lifting the finger queues hideTask, which hides the move view and
 * clears the selection 1.5 s later.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeMode;

public class FiveDayTreadPriceView extends StockChartBaseView {

	private StockVo stockData;
	private int maxPrice;
	private int minPrice;
	private int viewWidth;
	private FiveDayChartContainer container; //数据接口
	private int labelFontSize;
	private int paddingLeft;
	private float lineWidth;
	private int avgColor;
	private int priceColor;
	private int topTextColor;
	private ThemeMode theme;
	private StockVo.FiveDayData dayData;
	private Path priceLine = new Path();
	private Path avgLine = new Path();
	/**
	 * 当前分时屏选中的分时在数据集中的索引
	 */
	public int selectedMinute = -1;
	/**
	 * 当前选中的日期索引
	 */
	public int selectedDay = -1;
	/**
	 * Last touch x, kept so refreshSelection can select again at the same spot after the data
	 * changes.
	 */
	private int touchX;
	/**
	 * Set in drawContent; selectAt divides by it, so it needs drawContent to have run first.
	 */
	private int dayWidth;
	private int offset ;

	public FiveDayTreadPriceView(Context context) {
		super(context);
	}

	public FiveDayTreadPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FiveDayTreadPriceView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Because this runs after applyTheme, its line-width tiers take effect at startup: for a dark
	 * theme at 1080 px or more the width is 3.2 here, while a later applyTheme call gives 3.6. A
	 * screen width of 0 keeps the resource value.
	 */
	@Override
	protected void initPaint() {
		super.initPaint();
		applyTheme(AppConfig.getInstance().getThemeMode());
		labelFontSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
		lineWidth = getResources().getDimension(R.dimen.dipOneHalf);
		offset = getResources().getDimensionPixelOffset(R.dimen.dip10);
		if(AppConfig.getInstance().getScreenWidth()>=1080){
			lineWidth = 4;
			if(AppConfig.getInstance().getThemeMode() !=ThemeMode.WHITE){
				lineWidth = 3.2f;
			}
		}else if(AppConfig.getInstance().getScreenWidth()>=720){
			lineWidth = 2.6f;
			if(AppConfig.getInstance().getThemeMode() !=ThemeMode.WHITE){
				lineWidth = 2.2f;
			}
		}else if(AppConfig.getInstance().getScreenWidth()==0){
		}else{
			lineWidth = 1.7f;
			if(AppConfig.getInstance().getThemeMode() !=ThemeMode.WHITE){
				lineWidth = 1.55f;
			}
		}
	}
	public void setHolder(FiveDayChartContainer container) {
		this.container = container;
	}
	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = (int) event.getX();
		//普通模式直接按钮滑动效果
		if(container.getDisplayModel() == FiveDayChartContainer.DisplayMode.NORMAL){
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// DOWN falls through into MOVE, so a press selects at once; both stop the parent from
		// intercepting, so its scrolling does not take the gesture.
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			// Cancels a queued hide so the cursor stays up while the finger is down.
			removeCallbacks(hideTask);	//去掉隐藏
			// 绘制十字交叉指标
			selectAt(touchX);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 通知十字交叉指标隐藏
			postDelayed(hideTask, 1500);
			break;
		}
		// Consumes every event in this mode so the later MOVE and UP events arrive here.
		return true;
	}

	/**
	 * Hides the move view, resets both indices to -1 (no selection) and redraws.
	 */
	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			container.setMoveViewVisibility(View.GONE);
			selectedMinute = -1;
			selectedDay = -1;
			postInvalidate();
		}
	};
	public void refreshSelection(){
		selectAt(touchX);
	}

	private void selectAt(int x){
		//根据X坐标 反算 选中的时间点
		stockData = container.getDataModel();
		if(stockData == null){
			return;
		}
		//计算当前点所在的日期页
		int daySelectedPosition = (x - paddingLeft) / dayWidth;
		if(daySelectedPosition > stockData.getFiveDayDatas().length-1){
			daySelectedPosition = stockData.getFiveDayDatas().length-1;
		}
		// Kept unchanged when the chosen day has no minute data.
		int minuteSelectedPosition = selectedMinute;

		//需要考虑部分天数没有数据的情况
		int startDay = stockData.getFiveDayDatas().length-1;//默认startDay从最后一天算起
		for(int i = 0;i<stockData.getFiveDayDatas().length;i++){
			if(stockData.getFiveDayDatas()[i]!= null && stockData.getFiveDayDatas()[i].mMinData != null){
				startDay = i;
				break;
			}
		}

		int endDay = 0;//找不到有数据的日期时endDay为0
		for(int i = stockData.getFiveDayDatas().length-1 ;i >= 0;i--){
			if(stockData.getFiveDayDatas()[i]!= null && stockData.getFiveDayDatas()[i].mMinData != null){
				endDay = i;
				break;
			}
		}

		if(endDay < startDay){
			return;
		}
		// Touches before the first day with data snap to its first minute; touches after the last
		// day with data snap to its last minute, taken from minLen.
		if(daySelectedPosition < startDay){
			daySelectedPosition = startDay;
			minuteSelectedPosition = 0;
		}else if(daySelectedPosition > endDay){
			daySelectedPosition = endDay;
			if(stockData.getFiveDayDatas()[daySelectedPosition]!= null){
				minuteSelectedPosition = stockData.getFiveDayDatas()[daySelectedPosition].minLen - 1;
			}
		}else{
			if(stockData.getFiveDayDatas()[daySelectedPosition]!= null && stockData.getFiveDayDatas()[daySelectedPosition].mMinData!= null){
				int minuteNum = stockData.getFiveDayDatas()[daySelectedPosition].mMinData.length;
				//计算当页的分时点
				minuteSelectedPosition = ((x - paddingLeft - dayWidth * daySelectedPosition) * minuteNum )/ dayWidth;
				if(minuteSelectedPosition > minuteNum - 1){
					minuteSelectedPosition = minuteNum - 1;
				}
				if(minuteSelectedPosition > stockData.getFiveDayDatas()[daySelectedPosition].minLen - 1){
					minuteSelectedPosition = stockData.getFiveDayDatas()[daySelectedPosition].minLen - 1;
				}
				if(minuteSelectedPosition < 0){
					minuteSelectedPosition = 0;
				}
			}
		}
		// Notifies the container only when the day or the minute changes.
		if(minuteSelectedPosition != selectedMinute || daySelectedPosition != selectedDay){
			selectedMinute = minuteSelectedPosition;
			selectedDay = daySelectedPosition;
			container.setCursorPosition(selectedDay,selectedMinute);
		}
	}

	/**
	 * Stores the theme and sets the grid color and line colors. The line-width tiers read the
	 * theme from AppConfig rather than from the argument. The background is then rebuilt at the
	 * current size.
	 */
	public void applyTheme(ThemeMode theme) {
		this.theme = theme;
		if(theme==ThemeMode.BLACK){
			bgColor =getResources().getColor(R.color.minute_bg_line_color);
			topTextColor = getResources().getColor(R.color.white);
			avgColor = getResources().getColor(R.color.minute_default_jj_color);
			priceColor  = getResources().getColor(R.color.minute_default_xj_color);
		} else{
			topTextColor = getResources().getColor(R.color.minute_white_top_text);
			avgColor = getResources().getColor(R.color.minute_white_jj_color);
			priceColor  = getResources().getColor(R.color.minute_white_xj_color);
			bgColor = getResources().getColor(R.color.minute_bg_line_color_white);
		}
		if(AppConfig.getInstance().getScreenWidth()>=1080){
			lineWidth = 4;
			if(AppConfig.getInstance().getThemeMode() !=ThemeMode.WHITE){
				lineWidth = 3.6f;
			}
		}else if(AppConfig.getInstance().getScreenWidth()>=720){
			lineWidth = 2.6f;
			if(AppConfig.getInstance().getThemeMode() !=ThemeMode.WHITE){
				lineWidth = 2.2f;
			}
		}else if(AppConfig.getInstance().getScreenWidth()==0){
		}else{
			lineWidth = 1.7f;
			if(AppConfig.getInstance().getThemeMode() !=ThemeMode.WHITE){
				lineWidth = 1.55f;
			}
		}
		updateBackgroundColor(getWidth(), getHeight());
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(container == null){
			return;
		}
		stockData = container.getDataModel();
		if(stockData == null){
			return;
		}
		//画分时图的走势
		maxPrice = container.getFiveDayChartMaxShowPrice();
		minPrice = container.getFiveDayChartMinShowPrice();
		if(stockData != null){
			canvas.save();
			//画分时线
			float oldWidth = paint.getStrokeWidth();
			int interval = maxPrice - minPrice;
			//只要有一天有数据则显示纵坐标，否则不显示
			boolean isShowMinInfo = false;
			// The paths are reset for each day, so the lines of separate days are never joined.
			for(int i = 0;i<stockData.getFiveDayDatas().length;i++){
			dayData = stockData.getFiveDayDatas()[i];
			if(dayData != null && dayData.mMinData != null && dayData.mMinData.length > 0){
				avgLine.reset();
				priceLine.reset();
				for(int j = 0;j<dayData.mMinData.length;j++){
					// Same x mapping as selectAt's column split, but it uses dayWidth - 2, which
					// leaves a gap before the next column.
					float xPivot =  paddingLeft+ dayWidth * i + ((dayWidth-2)*1.0f * j)/dayData.mMinData.length;
					if(dayData.mMinData[j]!=null){
						// Field 1 is the price and field 2 the average, both measured from
						// minPrice.
						float yPivot = priceToY(dayData.mMinData[j][1]-minPrice, interval) ;
						float yPivot_J = priceToY(dayData.mMinData[j][2]-minPrice, interval) ;
						// Only the first minute starts each path; later points are shifted 2 px
						// down and joined to the previous point with a straight line.
						if(j==0)
						{
							priceLine.moveTo(xPivot, yPivot);
							avgLine.moveTo(xPivot, yPivot_J);
						}else
						{
							priceLine.lineTo(xPivot, yPivot + 2);
							avgLine.lineTo(xPivot, yPivot_J + 2);
						}
					}
				}
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(lineWidth);
				//画均线
				paint.setColor(avgColor);
				// The average line is drawn first so the price line lies on top of it.
				canvas.drawPath(avgLine, paint);
				//画价格线
				paint.setColor(priceColor);
				canvas.drawPath(priceLine, paint);
				isShowMinInfo = true;
			}
			}
			paint.setStrokeWidth(oldWidth);	//重置
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(2);
			// Labels appear only if at least one day drew a line.
			if(isShowMinInfo)
				{
				//画纵向坐标及数字
				verticalFont(canvas);
				}
			canvas.restore();
		}
	}

	/**把价格转化成Y位置
	 * @param data
	 * @param spaceDown2MaxPrice
	 * @return
	 */
	private float priceToY(int data,int spaceDown2MaxPrice) {
		int chartHeight = getHeight();
		//负值按0处理，结果不小于0
		float toSpaceY = chartHeight - (data < 0?0:data)* (chartHeight - 2) * 1.0f / spaceDown2MaxPrice -2;
		if(toSpaceY>0 ){
			return toSpaceY;
		}else{
			return 0;
		}
	}
	/**
	 * 画纵向坐标：最高价、中间价、最低价及涨跌百分比
	 * @param canvas
	 */
	private void verticalFont(Canvas canvas)
	{
		// Writes three rows for max, mid and min; e.g. max 1100, min 900 gives 1100, 1000, 900,
		// using integer division.
		int interval = maxPrice - minPrice;
		int beforeClosePrice = stockData.getFiveCp();
		paint.setTextSize(labelFontSize);
		for(int i = 0;i<3;i++){
			int price = maxPrice - interval * i / 2;
			if(price >= 0){
				// Rows sit at 2, then half, then all of (height - font - 5); e.g. height 205, font
				// 20 gives 2, 92, 182.
				int beginY = (getHeight() - labelFontSize - 5) * i / 2 + 2;
				String priceFont = ChartFormat.formatValue(price, stockData.getmDecimalLen());
				// Percent distance from the five-day close price, to one decimal; e.g. close 1000
				// and price 1100 give "10.0%". The bottom row gets a "-" prefix.
				String percentFont = String.format("%.1f", Float.valueOf(100.0f * Math.abs(price - beforeClosePrice) / beforeClosePrice)) + "%";
				if(i == 2){
					percentFont = "-" + percentFont;
				}
				// For type 0 the decimal point and the getmDecimalLen() digits after it are cut
				// off; e.g. "12.34" with 2 decimals becomes "12".
				if(stockData.getType() == 0)
				{
					priceFont = priceFont.substring(0, priceFont.length()-stockData.getmDecimalLen()-1);
				}
				//文字的颜色
				paint.setColor(i < 1 ? 0xffEF3939 : (i == 1 ? topTextColor : 0xff4CA927));
				paint.setTextAlign(Paint.Align.LEFT);
				//左端画价格
				canvas.drawText(priceFont, 2, beginY - paint.getFontMetrics().ascent, paint);
				// The middle row shows only its price, with no percent.
				if(i != 1){
					//右端画百分比
					paint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(percentFont, viewWidth - 2, beginY - paint.getFontMetrics().ascent, paint);
				}
			}
		}
	}

	public int getMaxPrice() {
		return maxPrice;
	}

	public int getMinPrice() {
		return minPrice;
	}

	@Override
	protected void drawContent(Canvas canvas) {
		viewWidth = getWidth();
		int viewHeight = getHeight();
		int paddingTop  = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		paddingLeft = getPaddingLeft();
		if(paddingLeft <2)
		{
			paddingLeft = 2;
		}
		//画四周的边框
		canvas.save();
		paint.setColor(bgColor);
		paint.setStyle(Paint.Style.STROKE);
		float oldWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
		canvas.drawRect(paddingLeft, paddingTop ,  viewWidth -paddingRight, viewHeight - paddingBottom, paint);
		int screenNum = 5;
		int totalWidth = (viewWidth - paddingLeft - paddingRight);
		int dayWidth = totalWidth / screenNum;
		int dayHeight = (viewHeight - paddingTop - paddingBottom)/ 4;
		this.dayWidth = dayWidth;
		paint.setStyle(Paint.Style.FILL);
		for(int i = 0;i<3;i++){
			if(i != 1){//横线方向
				paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
				int currentHeight = paddingTop + (i + 1) * dayHeight;
				for(int j= paddingLeft + 6;j<viewWidth -paddingRight;j+=6){
					canvas.drawLine(j, currentHeight, j+1, currentHeight, paint);
				}
			}else{//中间线
				paint.setStrokeWidth(oldWidth * 2/3);
				canvas.drawLine(paddingLeft, paddingTop +2*dayHeight, viewWidth -paddingRight, paddingTop +2*dayHeight, paint);
			}
		}

		//中间竖线
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
		for(int i = 0 ; i < 4;i ++){
			int currentWidth = paddingLeft  + (i + 1)*dayWidth;
			//画虚线
			for(int j= paddingTop + 6;j<viewHeight - paddingBottom;j+=6){
				canvas.drawLine(currentWidth, j, currentWidth, j +1, paint);
			}
		}

		paint.setStrokeWidth(oldWidth);
		canvas.restore();
	}
}
