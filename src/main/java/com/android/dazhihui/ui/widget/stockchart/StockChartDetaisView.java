/*
 * Draws a compact quote panel: a toggle button with two stacked characters and an up or down arrow
 * at the right edge, and to its left a grid of label/value pairs in two or three columns. Each
 * onDraw reads the current StockVo from the holder. It then picks one preloaded label array and
 * fills the six-slot values array according to the security kind (plate, index, fund, non-domestic
 * or stock) and the font-size mode, and draws four or six items. setHolder must be called before
 * anything is drawn. Font and colour settings come from the constructor and can be changed later
 * through applyFontSize and applyTheme.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.FontSizeMode;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockChartValues;

import java.util.Arrays;

public class StockChartDetaisView extends View {
	/**
	 * A single paint whose size, colour and typeface are reset step by step in onDraw, so the
	 * order of those calls decides how each piece of text looks.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect tmpRect = new Rect();

	// VARS
	private StockVo dataModel;
	/**
	 * Vertical shift added to the first baseline of every column; nothing here changes it from 0.
	 */
	private int offset = 0;
	private int labelColor = 0xff888888;
	private int valueColor;
	private Rect textBounds = new Rect();
	private String[] labels;
	/**
	 * Six slots, the most items any layout draws; slots a four-item layout leaves unset keep the
	 * "--" written by the fill in onDraw.
	 */
	private String[] values = new String[0x6];
	/**
	 * true shows the up arrow on the toggle button, false the down arrow.
	 */
	private boolean detailPopShown = false;
	/**
	 * Source of the data model; onDraw draws nothing while this is null.
	 */
	private StockChartContainer holder;
	// CONST

	private int tlineIncrement;
	private int tlineMin;
	private int margin;// 其它界面边距

	/**
	 * Used only to measure label height; each draw starts it at subMenuFontWidth and lowers it
	 * until four rows fit.
	 */
	private int currentTextSize;// 记录当前显示的字号
	private Drawable btnBackground;
	private Drawable upIcon;
	private Drawable downIcon;
	private int subMenuFontWidth;
	private int tlinePrice;
	/**
	 * Set by font mode; half of it (tlineTop) is the unit of vertical spacing in the grid.
	 */
	private int topOffset;
	/**
	 * Button text size, which also fixes the button width (twice this) and the arrow size.
	 */
	private int fontSize;

	private String[] minuteCtrlLabels;
	private int lineWidth;
	private String[] hotLabels;
	private String[] hotLargeLabels;
	private String[] plateLabels;
	private String[] fundLabels;
	private String[] indexLabels;
	private String[] hkLabels;
	private String[] hkLargeLabels;
	private String[] hkStockLabels;
	private String[] kechuangLabels;
	private int leftPadding;
	private int topPadding;
	private int smallGap;

	/**
	 * Loads every dimension, drawable and label array once, so onDraw only switches between
	 * preloaded arrays; sizes follow the global font-size mode at construction and colours come
	 * from applyTheme.
	 */
	public StockChartDetaisView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = context.getResources();
		this.tlineIncrement = res.getDimensionPixelSize(R.dimen.tlineInc);
		this.tlineMin = res.getDimensionPixelSize(R.dimen.tlineMin);
		this.margin = res.getDimensionPixelOffset(R.dimen.dip10);
		btnBackground = getResources().getDrawable(R.drawable.stockchart_detais_bt_bg);
		upIcon = getResources().getDrawable(R.drawable.stockchart_detail_up);
		downIcon = getResources().getDrawable(R.drawable.stockchart_detail_down);
		subMenuFontWidth = res.getDimensionPixelSize(R.dimen.subMenuFontWidth);
		tlinePrice = res.getDimensionPixelSize(R.dimen.tlinePrice);
		if (AppConfig.getInstance().getFontSizeMode() == FontSizeMode.LARGE) {
			topOffset = res.getDimensionPixelOffset(R.dimen.dip30);
			fontSize = res.getDimensionPixelSize(R.dimen.font15);
		} else {
			topOffset = res.getDimensionPixelOffset(R.dimen.dip8);
			fontSize = res.getDimensionPixelSize(R.dimen.font10);
		}

		minuteCtrlLabels = res.getStringArray(R.array.minutectrl_label);
		lineWidth = res.getDimensionPixelSize(R.dimen.dip1);
		hotLabels = res.getStringArray(R.array.stock_details_array_hot);
		hotLargeLabels = res.getStringArray(R.array.stock_details_array_hot_large);
		plateLabels = res.getStringArray(R.array.minute_detail_array_plate);
		fundLabels = res.getStringArray(R.array.minute_detail_array_fund);
		indexLabels = res.getStringArray(R.array.minute_detail_array_index);
		labels = res.getStringArray(R.array.stock_details_array);
		hkLabels = res.getStringArray(R.array.stock_hk_details_array);
		hkLargeLabels = res.getStringArray(R.array.stock_hk_details_array_large);
		hkStockLabels = res.getStringArray(R.array.stock_hk_stock_details_array);
		kechuangLabels = res.getStringArray(R.array.stock_chart_details_top_kechuang);
		leftPadding = res.getDimensionPixelSize(R.dimen.dip15);
		topPadding = res.getDimensionPixelSize(R.dimen.dip25);
		smallGap = res.getDimensionPixelSize(R.dimen.dip2);
		applyTheme(AppConfig.getInstance().getThemeMode());
	}

	public StockChartDetaisView(Context context) {
		this(context, null);
	}

	public StockChartDetaisView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * onDraw replaces this field with the holder's model before drawing, so the redraw posted here
	 * shows whatever the holder returns.
	 */
	public void setDataModel(StockVo dataModel) {
		this.dataModel = dataModel;
		postInvalidate();
	}

	/**
	 * Redraws only when the arrow state actually changes.
	 */
	public void setDetailPopShow(boolean detailPopShown) {
		if (this.detailPopShown != detailPopShown) {
			this.detailPopShown = detailPopShown;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The holder and its model must both be present, otherwise not even the button is drawn.
		if (holder == null) {
			return;
		}
		dataModel = holder.getDataModel();
		if (dataModel == null) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		int tempLeft = leftPadding;
		int tempTop = topPadding;
		int btnSide = fontSize * 2;
		int arrowSize = fontSize - smallGap;
		int interval = arrowSize * 4 / 7;// 箭头和盘口两个文字之间的空白间隙的大小
		int btnH = interval + fontSize * 4;// 背景的高度

		this.currentTextSize = subMenuFontWidth;
		// 盘口按钮背景
		btnBackground.setBounds(w - margin - btnSide, (h - btnH) / 2, w - margin, (h + btnH) / 2);

		// Button geometry, e.g. fontSize 20 and smallGap 4 give btnSide 40, arrowSize 16, interval
		// 64/7 = 9 and btnH 9 + 80 = 89; the background is btnSide wide, inset by margin from the
		// right edge and centred vertically.
		btnBackground.draw(canvas);

		// 箭头和盘口文字
		paint.setTextSize(fontSize);
		paint.setColor(0xff3e6ac5);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		// 盘
		canvas.drawText("\u76d8", w - margin - btnSide / 2 - fontSize / 2, (h - btnH) / 2 + fontSize / 2 - paint.getFontMetrics().ascent,
				paint);
		// 口
		canvas.drawText("\u53e3", w - margin - btnSide / 2 - fontSize / 2, (h - btnH) / 2 + fontSize * 2 - paint.getFontMetrics().ascent,
				paint);

		// The arrow is centred horizontally in the button, its top 3.5 × fontSize below the button
		// top, under the two characters.
		if (!this.detailPopShown) {
			downIcon.setBounds(w - margin - btnSide / 2 - arrowSize / 2, (h - btnH) / 2 + fontSize * 3 + fontSize / 2, w - margin - btnSide / 2 + arrowSize / 2,
					(h + btnH - fontSize) / 2);
			downIcon.draw(canvas);
		} else {
			upIcon.setBounds(w - margin - btnSide / 2 - arrowSize / 2, (h - btnH) / 2 + fontSize * 3 + fontSize / 2, w - margin - btnSide / 2 + arrowSize / 2,
					(h + btnH - fontSize) / 2);
			upIcon.draw(canvas);
		}
		// Back to normal weight so the grid text is not bold.
		paint.setTypeface(Typeface.DEFAULT);

		int tlineTop = this.topOffset / 2;
		paint.setTextSize(currentTextSize);
		// A two-character sample gives the label height used for fitting and for row spacing.
		paint.getTextBounds("\u6700\u9ad8", 0, 0x2, textBounds);

		int labelHeight = textBounds.height();

		// 如果不够用了，则逐渐缩小字号显示。

		while (h - labelHeight * 4 - 0x5 * tlineTop / 2 < 0 && this.currentTextSize > 1) {
			// Shrinks until four label heights plus (5 × tlineTop) / 2 fit in h, stopping at size
			// 1; e.g. h 100 and tlineTop 8 need a label height of at most 20.
			this.currentTextSize--;
			paint.setTextSize(this.currentTextSize);
			paint.getTextBounds("\u6700\u9ad8", 0, 0x2, textBounds);
			labelHeight = textBounds.height();

		}

		paint.setTextSize(currentTextSize);

		// Resets all six slots every draw so values from an earlier layout cannot show through.
		Arrays.fill(this.values, "--");

		int totalShare = dataModel.getApi2206Data().sumValue;// 总股本
		String Share = ChartFormat.formatLong(dataModel.getApi2206Data().sumCirculationValue);
		String totalVal = ChartFormat.formatLong(totalShare);
		String tvText = dataModel.getTotalMarketValue();
		String tcText = dataModel.getCirculationValue();
		// For indexes both totals are rebuilt from the 2206 figures: nine or more digits use
		// trimToYi plus a two-character suffix; five to eight use divideByTenThousand with that
		// suffix when type is 0, else a one-character suffix; "0" becomes "--"; shorter strings
		// get a one-character suffix.
		if (Functions.isIndex(dataModel.getType(), dataModel.getMarketType())) {
			tvText = totalVal == null ? "--" : (totalVal.length() >= 0x9 ? trimToYi(totalVal) + "\u4e07\u4ebf"
					: (totalVal.length() >= 5 ? (dataModel.getType() == 0 ? Functions.divideByTenThousand(totalVal) + "\u4e07\u4ebf" : Functions
							.divideByTenThousand(totalVal) + "\u4ebf") : (totalVal.equals("0") ? "--" : totalVal + "\u4e07")));
			tcText = Share == null ? "--" : (Share.length() >= 0x9 ? trimToYi(Share) + "\u4e07\u4ebf" : (Share.length() >= 5 ? (dataModel.getType() == 0 ? Functions.divideByTenThousand(Share) + "\u4e07\u4ebf" : Functions.divideByTenThousand(Share) + "\u4ebf") : (Share
					.equals("0") ? "--" : Share + "\u4e07")));
		}

		// itemCount decides whether the third column is drawn; the branches below set 4 or 6.
		int itemCount = 0x4;
		// Branch order matters: a plate code wins over every later test, and type 10 is kept out
		// of the fund and non-domestic branches so it reaches the stock branches.
		if (Functions.isPlate(dataModel.getCode())) {
			labels = plateLabels;
			values[0] = ChartFormat.formatValue(dataModel.getmOp(), dataModel.getmDecimalLen());
			values[1] = ChartFormat.formatValue(dataModel.getCp(), dataModel.getmDecimalLen());
			// The total amount is scaled by 10000 before formatAmount, so its length-based unit
			// ranges apply to the scaled figure.
			values[2] = formatAmount(ChartFormat.formatLong(ColorUtil.decodeLong(dataModel.getmTotalAmount()) * 10000L));
			values[3] = formatAmount(ChartFormat.formatLong(ColorUtil.decodeLong(dataModel.getmVol())));
		} else if (Functions.isIndex(dataModel.getType(), dataModel.getMarketType())) {
			itemCount = 0x4;
			labels = indexLabels;
			values[0] = formatAmount(ChartFormat.formatLong(ColorUtil.decodeLong(dataModel.getmTotalAmount()) * 10000L));
			values[1] = formatAmount(ChartFormat.formatLong(ColorUtil.decodeLong(dataModel.getmVol())));
			values[2] = tvText;
			values[3] = tcText;
		} else if (Functions.isFund(dataModel.getType()) && dataModel.getType() != 10) {
			itemCount = 0x4;
			labels = fundLabels;
			values[0] = ChartFormat.formatLong(dataModel.getmTotalAmount()) + "\u4e07";// 成交额
			values[1] = dataModel.getApi2994Data().hideProfit;// 单位收益
			values[2] = dataModel.getApi2994Data().premiumPrice + "%";// 溢价
			values[3] = dataModel.getApi2994Data().priceLeverage;// 杠杆
		} else if (!Functions.isDomesticStock(dataModel.getCode()) && dataModel.getType() != 10) {
			// Non-domestic securities get six items in normal mode, the last being the amplitude
			// of high minus low against cp; other modes keep the first four.
			if (AppConfig.getInstance().getFontSizeMode() == FontSizeMode.NORMAL) {
				itemCount = 0x6;
				labels = hkLabels;
				values[0] = ChartFormat.formatValue(dataModel.getmUp(), dataModel.getmDecimalLen());
				values[1] = ChartFormat.formatValue(dataModel.getmDp(), dataModel.getmDecimalLen());
				values[2] = ChartFormat.formatValue(dataModel.getmOp(), dataModel.getmDecimalLen());
				values[3] = ChartFormat.formatValue(dataModel.getCp(), dataModel.getmDecimalLen());
				values[4] = ChartFormat.formatValue(dataModel.getmJj(), dataModel.getmDecimalLen());
				values[5] = ChartFormat.formatAmplitude(dataModel.getmUp() - dataModel.getmDp(), dataModel.getCp());
			} else {
				itemCount = 0x4;
				labels = hkLargeLabels;
				values[0] = ChartFormat.formatValue(dataModel.getmUp(), dataModel.getmDecimalLen());
				values[1] = ChartFormat.formatValue(dataModel.getmDp(), dataModel.getmDecimalLen());
				values[2] = ChartFormat.formatValue(dataModel.getmOp(), dataModel.getmDecimalLen());
				values[3] = ChartFormat.formatValue(dataModel.getCp(), dataModel.getmDecimalLen());
			}

		} else if (AppConfig.getInstance().getFontSizeMode() == FontSizeMode.LARGE) {
			itemCount = 4;
			labels = hotLargeLabels;
			values[0] = ChartFormat.formatValue(dataModel.getmUp(), dataModel.getmDecimalLen());
			values[1] = ChartFormat.formatValue(dataModel.getmDp(), dataModel.getmDecimalLen());
			values[2] = "--";
			// Without 2939 data values[2] and values[3] stay "--"; with it, values[2] is
			// ColorUtil.formatRatio of volume plus decoded element 6 against that decoded element
			// alone.
			if (dataModel.getmData2939() != null) {
				int[] data2939 = dataModel.getmData2939();
				long _outside_btn = ColorUtil.decodeLong(data2939[6]);
				values[2] = ColorUtil.formatRatio(dataModel.getmVol() + _outside_btn, ColorUtil.decodeLong(dataModel.getmData2939()[6]));
				values[3] = dataModel.getTotalMarketValue();
			}
		} else {
			// Stocks without the technology flag and not isKStock use the hot labels; the rest use
			// the kechuang labels, filled together with values by StockChartValues.getTopValues.
			if (!Functions.getTechnologyFlag(dataModel.getStockExtendedStatus()) && !dataModel.isKStock) {
				itemCount = 0x6;
				labels = hotLabels;
				values[0] = ChartFormat.formatValue(dataModel.getmUp(), dataModel.getmDecimalLen());
				values[1] = ChartFormat.formatValue(dataModel.getmDp(), dataModel.getmDecimalLen());
				String volume = ChartFormat.formatLong(dataModel.getmVol());
				// A volume of five or more digits goes through divideByTenThousand and gets a unit
				// suffix.
				values[2] = volume.length() >= 5 ? Functions.divideByTenThousand(volume) + "\u4e07" : volume;
				values[3] = "--";
				if (dataModel.getmData2939() != null) {
					int[] data2939 = dataModel.getmData2939();
					long _outside_btn = ColorUtil.decodeLong(data2939[6]);
					values[3] = ColorUtil.formatRatio(dataModel.getmVol() + _outside_btn, ColorUtil.decodeLong(dataModel.getmData2939()[6]));
				}

				values[4] = dataModel.getTotalMarketValue();
				values[5] = ChartFormat.formatValue(dataModel.getmLb(), 2);
			} else {
				itemCount = 6;
				this.labels = this.kechuangLabels;
				StockChartValues.getTopValues(this.dataModel, this.labels, this.values);
			}
		}
		// Column width is what remains after both margins, the button and the left padding,
		// divided by the column count, e.g. (720 − 40 − 40 − 30) / 3 = 203.
		Functions.adjustLabels(labels, dataModel);
		// 每列宽度
		int col2w = (w - margin * 2 - btnSide - tempLeft) / (itemCount / 2);
		// The grid text size depends only on font mode, not on the size measured above.
		if (AppConfig.getInstance().getFontSizeMode() == FontSizeMode.LARGE) {
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_medium));
		} else {
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_smallest));
		}

		paint.setColor(labelColor);
		// ascent is negative, so subtracting it puts the first baseline about one text height
		// below offset + tlineTop / 2.
		int baseline = (int) paint.getFontMetrics().ascent;
		int rowy = offset + tlineTop / 2 - baseline;
		canvas.drawText(this.labels[0], tempLeft, rowy, paint);
		// Each row advances by tlineTop / 2 plus the height measured in the shrink step, giving
		// label, value, label, value down each column.
		rowy += tlineTop / 2 + textBounds.height();
		paint.setColor(valueColor);
		canvas.drawText(this.values[0], tempLeft, rowy, paint);
		rowy += tlineTop / 2 + textBounds.height();
		paint.setColor(labelColor);
		canvas.drawText(this.labels[1], tempLeft, rowy, paint);
		rowy += tlineTop / 2 + textBounds.height();

		paint.setColor(valueColor);
		canvas.drawText(this.values[1], tempLeft, rowy, paint);

		// Second column; rows restart at the top.
		tempLeft = tempLeft + col2w;
		rowy = offset + tlineTop / 2 - baseline;
		paint.setColor(labelColor);
		canvas.drawText(this.labels[2], tempLeft, rowy, paint);
		rowy += tlineTop / 2 + textBounds.height();
		paint.setColor(valueColor);
		canvas.drawText(this.values[2], tempLeft, rowy, paint);
		rowy += tlineTop / 2 + textBounds.height();
		paint.setColor(labelColor);
		canvas.drawText(this.labels[3], tempLeft, rowy, paint);

		rowy += tlineTop / 2 + textBounds.height();

		paint.setColor(valueColor);
		canvas.drawText(this.values[3], tempLeft, rowy, paint);

		// Four-item layouts stop after two columns.
		if (itemCount == 4) {
			return;
		}

		// Third column, drawn from slots 4 and 5.
		tempLeft = tempLeft + col2w;
		rowy = offset + tlineTop / 2 - baseline;
		paint.setColor(labelColor);
		canvas.drawText(this.labels[4], tempLeft, rowy, paint);
		rowy += tlineTop / 2 + textBounds.height();
		paint.setColor(valueColor);
		canvas.drawText(this.values[4], tempLeft, rowy, paint);
		rowy += tlineTop / 2 + textBounds.height();
		paint.setColor(labelColor);
		canvas.drawText(this.labels[5], tempLeft, rowy, paint);

		rowy += tlineTop / 2 + textBounds.height();

		paint.setColor(valueColor);
		canvas.drawText(this.values[5], tempLeft, rowy, paint);

	}

	/**
	 * Shortens a digit string by its length, truncating: 5–6 digits drop four and keep two
	 * decimals ("123456" → "12.34"), 7 keep one ("1234567" → "123.4"), 8 keep none, all with one
	 * suffix; 9–10, 11 and 12 digits drop eight with another suffix ("123456789" → "1.23"); 13–14
	 * drop twelve with a two-character suffix; any other length is returned unchanged.
	 */
	private String formatAmount(String s) {
		String result = "--";
		int length = s.length();
		StringBuffer format = new StringBuffer(s);
		if (length >= 5 && length < 7) {
			format.delete(length - 4, length);
			int l = format.length();
			format.append(".").append(s.substring(l, l + 2));
			String fs = format.toString();
			result = fs + "\u4e07";
		} else if (length >= 7 && length < 8) {
			format.delete(length - 4, length);
			int l = format.length();
			format.append(".").append(s.substring(l, l + 1));
			String fs = format.toString();
			result = fs + "\u4e07";
		} else if (length >= 8 && length < 9) {
			format.delete(length - 4, length);
			int l = format.length();
			result = format.toString() + "\u4e07";
		} else if (length >= 9 && length < 11) {
			format.delete(length - 8, length);
			int l = format.length();
			format.append(".").append(s.substring(l, l + 2));
			String fs = format.toString();
			result = fs + "\u4ebf";
		} else if (length >= 11 && length < 12) {
			format.delete(length - 8, length);
			int l = format.length();
			format.append(".").append(s.substring(l, l + 1));
			String fs = format.toString();
			result = fs + "\u4ebf";
		} else if (length >= 12 && length < 13) {
			format.delete(length - 8, length);
			String fs = format.toString();
			result = fs + "\u4ebf";
		} else if (length >= 13 && length < 15) {
			format.delete(length - 12, length);
			int l = format.length();
			format.append(".").append(s.substring(l, l + 2));
			String fs = format.toString();
			result = fs + "\u4e07\u4ebf";
		} else {
			result = s;
		}
		return result;

	}

	/**
	 * Must be set before drawing, as both onDraw paths return early while it is null.
	 */
	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}

	// 去掉末尾八位数字，并保留两位小数
	private String trimToYi(String s) {
		// The decimals are the first two dropped digits, truncated: "123456789" → "1.23"; callers
		// pass only strings of nine or more digits.
		int length = s.length();
		StringBuffer format = new StringBuffer(s);
		format.delete(length - 8, length);
		int l = format.length();
		format.append(".").append(s.substring(l, l + 2));
		String fs = format.toString();

		return fs;
	}

	/**
	 * Called from the constructor as well, so colours are always set before the first draw.
	 */
	public void applyTheme(ThemeMode theme) {
		if (theme == ThemeMode.BLACK) {
			valueColor = 0xffc0c0c0;// 黑色风格下值的文字颜色
			labelColor = 0xff82878f;
		} else {
			valueColor = 0xff222222;
			labelColor = 0xff666666;
		}
		postInvalidate();
	}

	public void clearData() {
		dataModel = null;
		postInvalidate();
	}

	/**
	 * Uses the same values as the constructor; no redraw is posted here, so they show at the next
	 * draw.
	 */
	public void applyFontSize(FontSizeMode fontSizeMode) {
		if (fontSizeMode == FontSizeMode.LARGE) {
			topOffset = getResources().getDimensionPixelOffset(R.dimen.dip30);
			fontSize = getResources().getDimensionPixelSize(R.dimen.font15);
		} else {
			topOffset = getResources().getDimensionPixelOffset(R.dimen.dip8);
			fontSize = getResources().getDimensionPixelSize(R.dimen.font10);
		}
	}

}
