/*
 * Draws a horizontal bar histogram of chip cost distribution beside a time-share or K-line chart,
 * using the price/volume list of the bar or point the bound chart is currently showing. Nothing is
 * drawn until bindChart has been called and the holder has a stock. Each price row becomes a line
 * from the left edge whose length is its volume over the largest volume, with a big-volume overlay
 * and a highlight on the row equal to the average cost. A touch in the top titleHeight pixels
 * opens a report page; in K-line mode a label and arrow are drawn there, and a wrapped notice
 * replaces the bars when no distribution exists. Colors and the arrow bitmap come from setTheme,
 * and the size used for bars comes from onSizeChanged.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.ServerUrls;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer.ChartType;
import com.android.dazhihui.util.TextMeasure;

import java.util.List;

/**
 * 筹码分布视图
 *
 */
public class StockCostDistributionView extends View {

	/**
	 * Texts of the no-data notice: tipTitle is drawn centered, and one of the two messages is
	 * wrapped and drawn left-aligned below it.
	 */
	String tipTitle = "提示";
	String noRightsMessage = "暂不支持后复权";
	String noHistoryMessage = "当前时间暂无历史筹码数据";

	// 颜色
	// 背景
	private int backgroundColor;
	// 条柱
	private int barColor;
	// 放量
	private int bigVolColor;
	// 高亮
	private int highlightColor;
	// 分割线
	private int lineColor;
	// 文本
	private int tipColor;
	// 标题
	private int titleColor;
	// 画笔
	private Paint fillPaint = new Paint();
	private Paint textPaint = new Paint();
	/**
	 * Chosen in init from screen width and theme; it stays 0 when the reported screen width is 0.
	 */
	private float strokeWidth;
	/**
	 * Defaults only; init replaces these with dimension resources before any drawing.
	 */
	private int titleTextSize = 30;
	private int textSize = 30;
	private int smallTextSize = 26;
	/**
	 * Cached by onSizeChanged; bar lengths, the border and the notice wrap width use these rather
	 * than getWidth.
	 */
	private int viewHeight;
	private int viewWidth;
	/**
	 * Set on ACTION_DOWN and kept for the rest of the gesture, so the later move and up events of
	 * a title touch are consumed as well.
	 */
	private boolean touchInTitle = false;

	// 父视图
	private StockChartContainer chartContainer;
	private StockChartContainer.ChartType chartType;

	/**
	 * Height of the top title strip, set from outside through setTitleHeight; at its default of 0
	 * the strip and its touch area are empty.
	 */
	int titleHeight;
	int titleMargin;
	private  Bitmap costRightBitmap;
	String reportLabel = "查看筹码报告";
	private  int iconGap;
	private  int iconHeight;
	private Context context;
	private ThemeMode theme;
	/**
	 * Horizontal insets of the notice text; the wrap width is viewWidth minus both.
	 */
	int textLeft = 20;
	int textRight = 20;
	/**
	 * Recomputed on every K-line draw that has no distribution, and reset to null first so a stale
	 * notice is never drawn.
	 */
	String[] wrappedLines;
	/**
	 * Space kept below the lowest K-line price row, in pixels.
	 */
	int bottomPadding ;

	public StockCostDistributionView(Context context, AttributeSet attrs,
                                     int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public StockCostDistributionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StockCostDistributionView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Run by every constructor: picks the bar stroke width, loads sizes from resources, sets up
	 * both paints and applies the current theme so the colors and bitmap exist before the first
	 * draw.
	 */
	public void init(Context context) {
		this.context= context;
		// Example: a 1080-wide screen gets 3.0; a 720-wide screen gets 2.6 in the white theme and
		// 2.2 otherwise.
		if (AppConfig.getInstance().getScreenWidth()>= 1080) {
			strokeWidth = 3.0f;
		} else if (AppConfig.getInstance().getScreenWidth() >= 720) {
			strokeWidth = 2.6f;
			if (AppConfig.getInstance().getThemeMode() !=  ThemeMode.WHITE) {
				strokeWidth = 2.2f;
			}
		} else if (AppConfig.getInstance().getScreenWidth() != 0) {
			strokeWidth = 1.7f;
			if (AppConfig.getInstance().getThemeMode() != ThemeMode.WHITE) {
				strokeWidth = 1.55f;
			}
		}

		iconGap = getResources().getDimensionPixelOffset(R.dimen.dip4);
		iconHeight =getResources().getDimensionPixelOffset(R.dimen.dip7);
		titleMargin = getResources().getDimensionPixelOffset(R.dimen.dip14);
		titleTextSize =getResources().getDimensionPixelSize(R.dimen.font12);
		textSize = getResources().getDimensionPixelSize(R.dimen.font12);

		smallTextSize= getResources().getDimensionPixelSize(R.dimen.font11);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(getResources().getColor(R.color.yellow));
		textPaint.setStyle(Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);

		setTheme(AppConfig.getInstance().getThemeMode());
		bottomPadding =getResources().getDimensionPixelSize(R.dimen.dip5);
	}

	/**
	 * Must be called before onDraw draws anything; the type selects which container supplies the
	 * screen index and which price scale and y mapping are used.
	 */
	public void bindChart(StockChartContainer holder,
						  StockChartContainer.ChartType type) {
		this.chartContainer = holder;
		this.chartType = type;
	}

	/**
	 * Maps a price offset above the minimum to a y inside the area between the title strip and
	 * bottomPadding, higher prices nearer the top; negative offsets and negative results clamp to
	 * 0. Example: height 300, titleHeight 40, bottomPadding 10, range 100, value 50 gives value_y
	 * = 50*250/100 = 125 and y = 300-125-10+2 = 167.
	 */
	private float klinePriceY(int value, int range) {
		int height = getHeight();
		float value_y = (value < 0 ? 0 : value) * (height - titleHeight-bottomPadding)
				* 1.0f / range;
		float y = height - value_y -bottomPadding +2;

		return y > 0 ? y : 0;
	}

	/**
	 * Same mapping over the full height with a 2-pixel margin at each end. Example: height 200,
	 * value 25, range 100 gives value_y = 25*196/100 = 49 and y = 200-49-2 = 149.
	 */
	private float minPriceY(int value, int range) {
		int height = getHeight();
		float value_y = (value < 0 ? 0 : value) * (height - 4) * 1.0f / range;
		float y = height - value_y - 2;

		return y > 0 ? y : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits, so the comparison with ACTION_DOWN also works
		// during multi-touch.
		int actionCode = event.getAction() & MotionEvent.ACTION_MASK;

		if (actionCode == MotionEvent.ACTION_DOWN) {
			// A touch inside the title strip opens BrowserActivity with the report address in the
			// "nexturl" extra; any exception while starting it is swallowed.
			if (event.getY() > 0 && event.getY()<titleHeight) {
				touchInTitle = true;
				try {
					Intent intent = new Intent(chartContainer.getHolder().getActivity(),
							BrowserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("nexturl", ServerUrls.ZLCM_ZL_URL);
					intent.putExtras(bundle);
					chartContainer.getHolder().getActivity().startActivity(intent);
				} catch (Exception e) {
				}
			} else {
				touchInTitle = false;
			}

		}
		// Once the gesture began in the title, every event of it is consumed here.
		if (touchInTitle) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(chartContainer==null||chartContainer.getHolder()==null)
			return;
		StockVo stock = chartContainer.getHolder().getStockVo();
		if (stock == null) {
			return;
		}

		List<StockVo.Api3010PriceItem> list = null;
		StockVo.Api3010Item item = null;
		int maxPrice = 0;
		int minPrice = 0;
		// Time-share: an out-of-range screen index, such as -1 when no cursor is shown, falls back
		// to the last point; column 0 of that row is the key for the distribution item.
		if (this.chartType == ChartType.MIN_CHART) {
			int index = chartContainer.getMinChartContainer().getScreenIndex();
			int[][] data = stock.getMinData();
			if (data != null) {
				if (index < 0 || index > stock.getMinLength() - 1) {
					index = stock.getMinLength() - 1;
				}
				item = stock.getMinChart3010Item(data[index][0]);
				if (item != null) {
					list = item.priceList;
				}
			}
			maxPrice = stock.getMinChartMaxShowPrice();
			minPrice = stock.getMinChartMinShowPrice();
		} else if (this.chartType == ChartType.KLINE_CHART) {
			// The K-line screen index is relative to the visible window, so the stock's K-line
			// offset is added; -1 means the last bar. Example: offset 100 and screen index 5 give
			// row 105, clamped to the last row.
			int index = chartContainer.getKChartContainer().getScreenIndex();
			int firstIndex = stock.getKLineOffset();
			int[][] data = stock.getKData();
			if (data != null) {
				if (index == -1) {
					index = data.length - 1;
				} else {
					index = firstIndex + index;
				}
				if (index > data.length - 1) {
					index = data.length - 1;
				}
				item = stock.getKChart3010Item(data[index][0]);
				if(item!=null){
					list = item.priceList;
				}
			}
			maxPrice = stock.getKChartMaxShowPrice();
			minPrice = stock.getKChartMinShowPrice();
			textPaint.setColor(titleColor);
			textPaint.setTextSize(titleTextSize);
			FontMetrics metrics = textPaint.getFontMetrics();

			// Portrait: the label is centered, shifted left by half the icon gap, and the arrow is
			// placed one gap past the text's right edge.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				textPaint.setTextAlign(Align.CENTER);
				Rect bound = new Rect();
				// Subtracting half of top plus bottom centers the glyph box vertically. Example:
				// titleHeight 40, top -28 and bottom 8 give 20+14-4 = 30.
				int basey = (int) (titleHeight / 2 - metrics.top / 2 - metrics.bottom / 2);
				canvas.drawText(reportLabel, getWidth()/2-iconGap/2, basey, textPaint);

				textPaint.getTextBounds(reportLabel, 0, reportLabel.length(), bound);
				int width = bound.width();
				Rect dst= new Rect(getWidth()/2+(width-iconGap)/2+iconGap,
						titleHeight/2-iconHeight/2,
						getWidth()/2+(width+iconGap)/2+iconGap,
						titleHeight/2+iconHeight/2);

				canvas.drawBitmap(costRightBitmap,null,dst,textPaint);
			}else{
				// Landscape: the label is left-aligned 15 pixels from the edge and the arrow
				// follows right after it.
				textPaint.setTextAlign(Align.LEFT);
				Rect bound = new Rect();
				int leftPopPadding = 15;
				int basey = (int) (titleHeight / 2 - metrics.top / 2 - metrics.bottom / 2);
				canvas.drawText(reportLabel,leftPopPadding,basey, textPaint);

				textPaint.getTextBounds(reportLabel, 0, reportLabel.length(), bound);
				int width = bound.width();
				Rect dst= new Rect(iconGap+leftPopPadding+width,
						titleHeight/2-iconHeight/2,
						leftPopPadding+width+iconGap+iconGap,
						titleHeight/2+iconHeight/2);

				canvas.drawBitmap(costRightBitmap,null,dst,textPaint);
			}
			this.fillPaint.setStyle(Paint.Style.FILL);
			this.fillPaint.setStrokeWidth(1);
			this.fillPaint.setColor(lineColor);

			// Divider under the title strip.
			canvas.drawLine(0, titleHeight, getWidth(), titleHeight, fillPaint);
		}

		if (list != null && list.size() != 0) {
			// 获取平均成本
			int averageCost = 0;
			if (item != null) {
				try {
					averageCost = (int) Math.round(Float.parseFloat(item.averageCost) * Math
							.pow(10, item.delen));
				} catch (Exception e) {
				}
			}
			int range = maxPrice - minPrice;
			// The row with the largest volume spans the whole viewWidth, and every other bar is
			// scaled against it.
			int maxVol = Integer.MIN_VALUE;
			for (StockVo.Api3010PriceItem vo : list) {
				if (vo.vol > maxVol) {
					maxVol = vo.vol;
				}
			}

			// 上下左右四条线
			fillPaint.setStyle(Paint.Style.STROKE);
			fillPaint.setStrokeWidth(1);
			fillPaint.setColor(lineColor);

			// Frame around the histogram, drawn as a stroke.
			canvas.drawRect(1,1, viewWidth, viewHeight-1, fillPaint);


			// 设置线宽
			fillPaint.setStrokeWidth(strokeWidth);
			if (this.chartType == ChartType.KLINE_CHART) {
				for (StockVo.Api3010PriceItem vo : list) {
					// Rows above the shown maximum are skipped; rows below the minimum give a
					// negative offset, which the y mapping clamps to the bottom.
					if (vo.price > maxPrice) {
						continue;
					}
					float startYHeight = klinePriceY(vo.price-minPrice, range);
					// Example: vol 300, maxVol 600 and viewWidth 200 give a 100-pixel bar.
					float stopXWidth = vo.vol * 1.0f / maxVol * viewWidth;
					float stopXWidth_bigVol = vo.bigVol * 1.0f / maxVol * viewWidth;
					if(averageCost!=0&& vo.price==averageCost){
						fillPaint.setColor(highlightColor);
					}else{
						fillPaint.setColor(barColor);
					}


					canvas.drawLine(0, startYHeight, stopXWidth,
							startYHeight, fillPaint);

					// The big-volume part is drawn after the main bar from the same left edge, so
					// it covers the start of that bar.
					fillPaint.setColor(bigVolColor);
					canvas.drawLine(0, startYHeight, stopXWidth_bigVol,
							startYHeight, fillPaint);
				}
			} else {
				for (StockVo.Api3010PriceItem vo : list) {
					if (vo.price > maxPrice) {
						continue;
					}
					float startYHeight = minPriceY(vo.price-minPrice, range);
					float stopXWidth = vo.vol * 1.0f / maxVol * viewWidth;
					float stopXWidth_bigVol = vo.bigVol * 1.0f / maxVol * viewWidth;
					fillPaint.setColor(barColor);
					if(averageCost!=0&& vo.price==averageCost){
						fillPaint.setColor(highlightColor);
					}else{
						fillPaint.setColor(barColor);
					}


					canvas.drawLine(0, startYHeight, stopXWidth,
							startYHeight, fillPaint);

					fillPaint.setColor(bigVolColor);
					canvas.drawLine(0, startYHeight, stopXWidth_bigVol,
							startYHeight, fillPaint);
				}
			}
		}else{
			// The notice reason is chosen in this order: a period shorter than a day, ex-rights
			// mode 1, then an empty list; a null list outside those cases shows no notice. The
			// time-share mode draws nothing here.
			if (this.chartType == ChartType.KLINE_CHART) {
				this.wrappedLines=null;
				if(chartContainer.getKChartContainer().getKLinePeriod().getValue()< ChartConstants.PeriodType.PERIOD_DAY.getValue()){
					wrappedLines =wrapText(noHistoryMessage, viewWidth-
							textLeft-textRight,textPaint);
				}else if(StockVo.getExRights()==1){
					wrappedLines =wrapText(noRightsMessage, viewWidth-
							textLeft-textRight,textPaint);
				}else if(list!=null && list.size()==0){
					wrappedLines =wrapText(noHistoryMessage, viewWidth-
							textLeft-textRight,textPaint);
				}

				if(wrappedLines!=null){
					// The tip title sits two text sizes below the title strip, and each wrapped
					// line then moves down by its own text height plus 20 pixels.
					int top = titleHeight+textSize*2;
					int center=getWidth()/2;

					textPaint.setColor(tipColor);
					textPaint.setTextSize(textSize);
					textPaint.setTextAlign(Align.CENTER);
					canvas.drawText(tipTitle,center,top,textPaint);

					top+=textSize*2;

					textPaint.setTextSize(smallTextSize);
					textPaint.setTextAlign(Align.LEFT);
					int startX = textLeft;
					for (String line : wrappedLines) {
						canvas.drawText(line, startX, top, textPaint);
						top += TextMeasure.getTextHeight(line, smallTextSize)+20;
					}
				}
			}
		}

	}



	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h,  oldw, oldh);
		this.viewWidth=w;
		this.viewHeight=h;
	}

	/**
	 * Returns null for a non-positive width. It sets the paint to smallTextSize, takes ceil(text
	 * width / maxWidth) as the line count, then grows each line one character at a time until it
	 * overflows. Example: text 250 wide and maxWidth 100 give 3 lines.
	 */
	private String[] wrapText(String text, float maxWidth,Paint paint) {
		if (maxWidth <= 0) {
			return null;
		}
		paint.setTextSize(smallTextSize);
		float length = paint.measureText(text);
		int lines = (int) Math.ceil(length / maxWidth);

		if (lines == 1) {
			return new String[] { text };
		}

		String[] ret = new String[lines];
		int len = text.length();
		int linesIndex = 0;
		for (int i = 0, j = 1; i < len && linesIndex != lines; j++) {
			// 最后一行预留省略号的宽度
			float lineWidth = linesIndex == lines - 1
					? maxWidth - paint.measureText("...") : maxWidth;
			// The first j-i characters no longer fit, so one is dropped and the next line starts
			// at it.
			if (paint.measureText(text, i, j) > lineWidth) {
				ret[linesIndex] = (String) text.subSequence(i, --j);
				if (linesIndex == lines - 1) {
					ret[linesIndex] += "...";
				}

				i = j;
				linesIndex++;
			}
			// The rest of the text fits, so it becomes the current line.
			if (j == len) {
				ret[linesIndex] = (String) text.subSequence(i, j);
				break;
			}
		}

		return ret;
	}


	/**
	 * 设置主题
	 *
	 * @param theme
	 *            主题
	 */
	public void setTheme(ThemeMode theme) {
		this.theme = theme;
		// Only BLACK gets the dark palette and dark arrow; every other theme uses the light set.
		// postInvalidate lets this be called off the UI thread.
		if (this.theme == ThemeMode.BLACK) {
			backgroundColor = 0xff262834;
			bigVolColor = 0xffff0400;
			barColor = 0xfff9c206;
			highlightColor = 0xff00acf9;
			lineColor = 0xff4b596f;

			tipColor = 0xffedf2f6;
			titleColor = 0xff00acf9;
			costRightBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.cost_right_black);
		} else {
			backgroundColor = 0xffffffff;
			bigVolColor = 0xffff0000;
			barColor = 0xfff9c206;
			highlightColor = 0xff00acc0;
			lineColor = 0xffd6d6d6;

			tipColor = 0xff222222;
			titleColor = 0xff3e6ac5;
			costRightBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.cost_right_white);
		}
		this.setBackgroundColor(backgroundColor);
		postInvalidate();
	}


	/**
	 * Takes effect on the next draw; no redraw is requested here.
	 */
	public void setTitleHeight(int titleHeight) {
		this.titleHeight = titleHeight;
	}
}
