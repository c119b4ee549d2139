/*
 * Draws the latest price large and centred in the upper two thirds, and below it the change amount
 * and change rate side by side, coloured grey, red or green by the sign of the change. Each draw
 * reloads the model from the holder and resets both font sizes from the font-size mode. It then
 * shrinks each size until its text fits its area and draws.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.FontSizeMode;

public class StockChartPriceView extends View {
	// RESOURCES
	private Paint paint = new Paint();
	private Rect textBounds = new Rect();
	// VARS
	private StockVo dataModel;
	private StockChartContainer holder;
	/**
	 * Recomputed on every draw from the sign of changeValue.
	 */
	private int valueColor = 0xffff0000;
	private String currentValue;
	private int price;
	private String changeValue;
	private String changeRate;
	private int viewWidth;
	private int viewHeight;
	private int smallPadding = getResources().getDimensionPixelOffset(R.dimen.dip4);
	private int padding = getResources().getDimensionPixelOffset(R.dimen.dip5);
	/**
	 * Starting sizes only; onDraw overwrites both according to font mode.
	 */
	private int bigFontSize = getResources().getDimensionPixelSize(R.dimen.font35);
	private int smallFontSize = getResources().getDimensionPixelSize(R.dimen.font20);

	public StockChartPriceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StockChartPriceView(Context context) {
		this(context, null);
	}

	public StockChartPriceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}

	public void setDataModel(StockVo dataModel) {
		this.dataModel = dataModel;
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (holder == null) {
			return;
		}
		// Resetting each draw keeps the shrinking from earlier draws from accumulating.
		if (AppConfig.getInstance().getFontSizeMode() == FontSizeMode.LARGE) {
			smallFontSize = getResources().getDimensionPixelSize(R.dimen.font35);
			bigFontSize = getResources().getDimensionPixelSize(R.dimen.font50);
		} else {
			smallFontSize = getResources().getDimensionPixelSize(R.dimen.font20);
			bigFontSize = getResources().getDimensionPixelSize(R.dimen.font35);
		}
		dataModel = holder.getDataModel();
		if (dataModel == null) {
			return;
		}
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		// Height split, e.g. a view 150 high with smallPadding 4 gives 2 × 150 / 3 − 16 = 84 for
		// the price and 50 for the lower row.
		int bigH = 2 * viewHeight / 3 - smallPadding * 4;
		int smallH = 1 * viewHeight / 3;
		// 当前价格
		currentValue = dataModel.getCurrentValue();
		price = dataModel.getCp();
		// 涨跌额
		changeValue = dataModel.getZfValue();
		if (TextUtils.isEmpty(currentValue)) {
			currentValue = "--";
		}

		// A lone "-" counts as missing, the same as empty.
		if (TextUtils.isEmpty(changeValue) || changeValue.equals("-")) {
			changeValue = "--";
		}

		changeRate = dataModel.getZf();

		if (TextUtils.isEmpty(changeRate) || changeRate.equals("-")) {
			changeRate = "--";
		}

		// changeValue must be "--" or parse as a float: missing or zero gives grey, positive red,
		// negative green.
		if (changeValue.equals("--") || Float.valueOf(changeValue) == 0.0f) {
			valueColor = 0xff989898;
		} else {
			if (Float.valueOf(changeValue) > 0) {
				valueColor = 0xffdd0000;
			} else {
				valueColor = 0xff0db800;
			}
		}

		// 描绘股票价格用大号字体描绘。先选择一个颜色，然后确定一个比较大的字体。
		paint.setColor(valueColor);

		int maxValueSize = bigFontSize;

		paint.setTextSize(maxValueSize);
		paint.getTextBounds(currentValue, 0, currentValue.length(), textBounds);

		paint.setTextAlign(Align.LEFT);
		// The price shrinks until its height is at most bigH and its width is under viewWidth −
		// smallPadding, never below size 1.
		boolean outOfBorder = bigH < textBounds.height() || textBounds.width() >= (viewWidth - smallPadding);
		// 调整数字所用字号大小。
		while (outOfBorder && maxValueSize > 1) {
			maxValueSize--;
			paint.setTextSize(maxValueSize);
			paint.getTextBounds(currentValue, 0, currentValue.length(), textBounds);
			outOfBorder = bigH < textBounds.height() || textBounds.width() >= (viewWidth - smallPadding);
		}
		// 在顶部的方块中绘制最新的点数
		currentValue = dataModel.getCurrentValue();
		if (TextUtils.isEmpty(currentValue)) {
			currentValue = "--";
		}
		// Metrics come from the shrunken size; with ascent negative, the text top sits about
		// smallPadding / 4 below the view top.
		FontMetrics fm = paint.getFontMetrics();
		paint.setTextAlign(Align.CENTER);
		// 字数大于等于6个时候的偏移量处理
		if (currentValue.length() > 5 && AppConfig.getInstance().getFontSizeMode() == FontSizeMode.LARGE) {
			canvas.drawText(currentValue, viewWidth / 2, smallPadding * 3 - fm.ascent, paint);
		} else {
			canvas.drawText(currentValue, viewWidth / 2, smallPadding / 4 - fm.ascent, paint);
		}

		// 计算将要显示的字符串的大小，如果放不下则尝试缩小字号。
		paint.setTextSize(smallFontSize);
		// The change amount and change rate are measured at the same size, because they share one
		// line.
		paint.getTextBounds(changeValue, 0, changeValue.length(), textBounds);

		int valueWidth = textBounds.width();

		paint.getTextBounds(changeRate, 0, changeRate.length(), textBounds);
		int rateWidth = textBounds.width();

		// The amount is centred at viewWidth / 4 − padding and the rate at 3 × viewWidth / 4 −
		// padding, so half of each width must fit the room to its side; e.g. width 400 and padding
		// 10 allow 170 for the amount and 210 for the rate. The total must also fit with 4 ×
		// padding, and the rate's height must fit in smallH − padding.
		boolean tooWide = viewWidth / 4 - padding - 5 > 0 && viewWidth / 4 - padding - 5 < valueWidth / 2 || (viewWidth / 4 + padding - 5 > 0 && viewWidth / 4 + padding - 5 < rateWidth / 2)
				|| (valueWidth + rateWidth + padding * 4 > viewWidth) || smallH - padding < textBounds.height();
		while (tooWide && smallFontSize > 1) {
			smallFontSize--;
			paint.setTextSize(smallFontSize);
			paint.getTextBounds(changeValue, 0, changeValue.length(), textBounds);
			valueWidth = textBounds.width();

			paint.getTextBounds(changeRate, 0, changeRate.length(), textBounds);
			rateWidth = textBounds.width();
			tooWide = viewWidth / 4 - padding - 5 > 0 && viewWidth / 4 - padding - 5 < valueWidth / 2 || (viewWidth / 4 + padding - 5 > 0 && viewWidth / 4 + padding - 5 < rateWidth / 2)
					|| (valueWidth + rateWidth + padding * 4 > viewWidth) || smallH - padding < textBounds.height();
		}

		// 绘制下面的涨跌额和涨跌幅
		paint.setTextSize(smallFontSize);
		paint.setTextAlign(Align.CENTER);
		fm = paint.getFontMetrics();

		// Both baselines put the text top padding above the start of the lower third.
		canvas.drawText(changeValue, viewWidth / 4 - padding, viewHeight - smallH - fm.ascent - padding, paint);
		canvas.drawText(changeRate, 3 * viewWidth / 4 - padding, viewHeight - smallH - fm.ascent - padding, paint);

	}

	public void clearData() {
		dataModel = null;
		postInvalidate();
	}

}
