/*
 * Draws the five-day volume bars. drawContent draws the border, a dashed middle line and four
 * dashed day dividers, and stores paddingLeft. onDraw then draws a 3-px vertical bar for each
 * minute, from its volume height down to the bottom edge. All bars share the scale from
 * container.getFiveDayMaxVol, and they use the same five-column x mapping as the price chart.
 * setHolder must provide the container; without it onDraw draws no bars.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeMode;

public class FiveDayVolumnView extends StockChartBaseView {
	private StockVo stockData;
	private StockVo.FiveDayData dayData;
	private int maxVol;
	private int labelFontSize;
	/**
	 * Set in drawContent and never below 2; onDraw reads it, so bars are drawn correctly only once
	 * drawContent has run.
	 */
	int paddingLeft;
	private int downColor;
	private int upColor;
	private int textColor;
	private Rect bounds = new Rect();
	private FiveDayChartContainer container; //数据接口

	public FiveDayVolumnView(Context context) {
		super(context);
	}

	public FiveDayVolumnView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FiveDayVolumnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initPaint() {
		super.initPaint();
		applyTheme(AppConfig.getInstance().getThemeMode());
		labelFontSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
	}

	/**
	 * Only bgColor and textColor differ between the themes; the up and down bar colors use the
	 * same resources in both.
	 */
	public void applyTheme(ThemeMode theme) {
		if(theme == ThemeMode.BLACK){
			bgColor = getResources().getColor(R.color.minute_bg_line_color);
			textColor = getResources().getColor(R.color.minute_default_volum_text_color);
			downColor = getResources().getColor(R.color.minute_default_volum_low_color);
			upColor = getResources().getColor(R.color.minute_default_volum_up_color);
		}else{
			bgColor = getResources().getColor(R.color.minute_bg_line_color_white);
			textColor = getResources().getColor(R.color.minute_white_top_text);
			downColor = getResources().getColor(R.color.minute_default_volum_low_color);
			upColor = getResources().getColor(R.color.minute_default_volum_up_color);
		}
		updateBackgroundColor(getWidth(), getHeight());
		this.postInvalidate();
	}
	/**
	 * @param container the container to set
	 */
	public void setHolder(FiveDayChartContainer container) {
		this.container = container;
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
		canvas.save();
		if(stockData != null){
			//画成交量柱
			maxVol = container.getFiveDayMaxVol();
			int width = getWidth();
			int height = getHeight();
			// Uses the same five-column split as the grid drawn in drawContent.
			int dayWidth = (width - paddingLeft - getPaddingRight())/5;
			for(int i = 0;i<stockData.getFiveDayDatas().length;i++){
				dayData = stockData.getFiveDayDatas()[i];
				if(dayData != null && dayData.mMinData != null){
					if(dayData.mMinData.length > 0)
					for(int j = 0;j<dayData.mMinData.length;j++){
						// Computed in integer arithmetic, so x is cut down to a whole pixel,
						// unlike the float mapping in the price chart.
						float xPivot = paddingLeft + dayWidth * i + ((dayWidth-2)*j)/ dayData.mMinData.length;
						if(dayData.mMinData[j]!=null){
							// Field 3 of a minute entry is its volume.
							int yPivot = volumeToY(dayData.mMinData[j][3]);
							//判断颜色
							int color;
							// A bar gets upColor when the price (field 1) has not dropped; equal
							// values count as up. The first minute is compared with the day's closePrice, and
							// later minutes with the previous minute.
							if(j==0 || dayData.mMinData[j-1] == null){
								color = (dayData.mMinData[j][1] - dayData.closePrice)>=0 ? upColor: downColor;
							}else{
								color = (dayData.mMinData[j][1] -dayData.mMinData[j-1][1])>=0 ? upColor : downColor;
							}
							// The stroke width is saved and restored around each bar so that the 3
							// px width does not affect later drawing.
							float oldStrokeWidth = paint.getStrokeWidth();
							paint.setColor(color);
							paint.setStrokeWidth(3);
							canvas.drawLine((float)xPivot, yPivot, (float)xPivot, height-1, paint);
							paint.setStrokeWidth(oldStrokeWidth);
						}
					}
				}
			}
		}
		canvas.restore();
	}

	/**
	 * 把成交量的值转化为y的位置
	 * @param data
	 * @return
	 */
	private int volumeToY(int data) {
		// Scales the volume over height - 2; e.g. height 102, maxVol 500, data 250 gives 100 - 50
		// = 50. The division runs in float before the maxVol check, so a zero maxVol throws no
		// exception and gives chartHeight, which draws a zero-height bar.
		int height = getHeight();
		float ratio = data * 1.0f / maxVol;
		int chartHeight = height - 2;
		int volumeHeight = (int) (ratio * chartHeight);
		//防止maxVol为0而变成NAN
		if(maxVol == 0){
			return chartHeight;
		}
		return chartHeight - volumeHeight;
	}


	@Override
	protected void drawContent(Canvas canvas) {
		int viewWidth = getWidth();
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
		//中间横虚线
		for(int i =paddingLeft + 6;i<viewWidth -paddingRight;i+=6){
			// Half of the inner height, computed in ints, plus the top padding.
			float y = (viewHeight - paddingTop - paddingBottom)/2 + paddingTop;
			canvas.drawLine((float)i, y, (float)i + 1, y, paint);
		}
		//分隔每天的竖虚线
		int dayWidth = (viewWidth - paddingLeft - paddingRight)/5;
		for(int i = 0 ; i < 4;i ++){
			int currentWidth = paddingLeft  + (i + 1)*dayWidth;
			for(int j= paddingTop + 6;j<viewHeight  - paddingBottom;j+=6){
				canvas.drawLine((float)currentWidth, j, (float)currentWidth, (float)j + 1, paint);
			}
		}
		paint.setStrokeWidth(oldWidth);	//为了不至于影响后面的画笔的宽度
		canvas.restore();
	}
}
