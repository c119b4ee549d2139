/*
 * Shows the figures of the K-line bar selected on the chart: its date or time, a large price with
 * change and percent change in a left block, and a grid of labelled values beside it. updateDetail
 * reads the bar at the data model's offset plus the selected screen index. It fills two parallel
 * arrays, values and valueColors, and then invalidates. The arrays hold 12 entries when the stock
 * has an extended status or is a GGT stock, and 10 otherwise. onDraw paints whatever those arrays
 * hold, and draws nothing until updateDetail has filled the arrays and labels, or while the screen
 * index is -1. setHolder must be called before either method runs.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3303Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceUnitManager;
import com.android.dazhihui.util.VolumeFormat;

public class KChartDetailView
  extends View
{
  private Paint paint;
  private int padding;
  /**
   * Scratch rectangle reused for every text measurement in onDraw.
   */
  private Rect r = new Rect();
  private int smallTextSize;
  /**
   * Label sets chosen by updateDetail: the second when the stock's CC tag is 1, the first
   * otherwise; extLabels names slots 10 and 11.
   */
  private String[] sub1_ZjtLabels;
  private String[] sub2_KcLabels;
  private String[] extLabels;
  private String[] sub1Labels;
  /**
   * values[i] is drawn in valueColors[i]; updateDetail sizes both to 10 or 12, or sets values to
   * null when the bar has no usable date.
   */
  private String[] values;
  private int[] valueColors;
  private StockChartContainer holder;
  private int maxTextSize;
  private int textSize;
  private int textColor = -2302756;
  private int item_xy_color = -409087;
  
  public KChartDetailView(Context context)
  {
    super(context);
    init();
  }
  
  public KChartDetailView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }
  
  public KChartDetailView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }
  
  private void init() {
	    applyTheme(AppConfig.getInstance().getThemeMode());
	    this.textSize = getResources().getDimensionPixelSize(R.dimen.font13);
	    this.smallTextSize = getResources().getDimensionPixelSize(R.dimen.font10);
	    this.item_xy_size = getResources().getDimensionPixelSize(R.dimen.font13);
	    this.padding = getResources().getDimensionPixelSize(R.dimen.dip10);
	    this.maxTextSize = getResources().getDimensionPixelSize(R.dimen.font35);
	    this.sub1_ZjtLabels = getResources().getStringArray(R.array.klinectrl_label1);
	    this.sub2_KcLabels = getResources().getStringArray(R.array.klinectrl_label2);
	    this.extLabels = getResources().getStringArray(R.array.klinectrl_label_kc_ext);
	    // Flag 1 is Paint.ANTI_ALIAS_FLAG.
	    this.paint = new Paint(1);
	    this.paint.setTextSize(this.textSize);
	  }

  private void applyTheme(ThemeMode model) {
	    if (model == ThemeMode.WHITE)
	    {
	      this.textColor = -14540254;
	      this.item_xy_color = -12686651;
	    }
	    else
	    {
	      this.textColor = -2302756;
	      this.item_xy_color = -409087;
	    }
	  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    int screenIndex = this.holder.getKChartContainer().getScreenIndex();
    if ((this.values == null) || (this.valueColors == null)) {
      return;
    }
    if ((this.sub1Labels == null) || (screenIndex == -1)) {
      return;
    }
    // Theme colors are read again on every draw, so a theme switch shows without a call to
    // setTheme.
    applyTheme(AppConfig.getInstance().getThemeMode());
    canvas.save();
    int dreamwidth = getWidth() - getPaddingLeft() - getPaddingRight();
    int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
    // Portrait uses 2 columns with 3 rows, or 4 rows for 12 values; landscape uses 2 rows with 3
    // columns, or 4 columns for 12 values, so each layout fits the 6 or 8 grid items exactly.
    int count = (this.values.length == 12) ? 4 : 3;
    int topGap;
    int column;
    if (getResources().getConfiguration().orientation == 1)
    {
    	column = 2;
    }
    else
    {
      if (this.values.length == 12) {
        column = 4;
      } else {
        column = 3;
      }
      count = 2;
    }
    // The width minus one text size is split into column + 1 equal cells; the first cell holds the
    // date, price and change block, and grid items start in the second. Example: 700 px of content
    // with a 40 px text size in portrait gives (700 − 40) / 3 = 220 px cells.
    int columnWidth = (dreamwidth - this.item_xy_size) / (column + 1);
    int paddingLeft = getPaddingLeft();
    // rowGap spaces count rows of text evenly over the height; topGap, used for the left block, is
    // half a gap in landscape and a full gap in portrait.
    int rowGap = (contentHeight - count * this.item_xy_size) / (count + 1);
    if (getResources().getConfiguration().orientation != 1)
    {
      topGap = rowGap / 2;
    }
    else {
    	topGap = rowGap;
    }
    this.paint.setTextSize(this.smallTextSize);
    // The date is centred in the first cell near its top, in the small text size.
    this.paint.getTextBounds(this.values[0], 0, this.values[0].length(), this.r);
    this.paint.setColor(this.valueColors[0]);
    canvas.drawText(this.values[0], paddingLeft + columnWidth / 2 - this.r.width() / 2, topGap / 2 + getPaddingTop() - this.paint.getFontMetrics().ascent, this.paint);
    this.paint.setTextSize(this.item_xy_size);
    // Change and percent are measured together so that the pair, separated by one text size, is
    // centred in the first cell on the bottom line.
    this.paint.getTextBounds(this.values[2], 0, this.values[2].length(), this.r);
    int changeWidth = this.r.width();
    this.paint.getTextBounds(this.values[3], 0, this.values[3].length(), this.r);
    int percentWidth = this.r.width();
    this.paint.setColor(this.valueColors[2]);
    canvas.drawText(this.values[2], paddingLeft + columnWidth / 2 - (changeWidth + percentWidth + this.item_xy_size) / 2, getHeight() - getPaddingBottom() - this.item_xy_size - this.paint.getFontMetrics().ascent, this.paint);
    this.paint.setColor(this.valueColors[3]);
    canvas.drawText(this.values[3], paddingLeft + columnWidth / 2 + (changeWidth - percentWidth + this.item_xy_size) / 2, getHeight() - getPaddingBottom() - this.item_xy_size - this.paint.getFontMetrics().ascent, this.paint);
    // Starts at the largest size; the loop below drops one pixel at a time until the price is
    // lower than the height left after three top gaps, the date and the change line, and narrower
    // than the cell minus twice padding, stopping at size 1.
    int priceTextSize = this.maxTextSize;
    this.paint.setTextSize(priceTextSize);
    this.paint.getTextBounds(this.values[1], 0, this.values[1].length(), this.r);
    // shrink the main price text until it fits its cell
    while ((priceTextSize > 1) && ((contentHeight - 2 * topGap - this.smallTextSize - this.item_xy_size - topGap < this.r.height()) || (this.r.width() >= columnWidth - this.padding * 2))) {
      this.paint.setTextSize(--priceTextSize);
      this.paint.getTextBounds(this.values[1], 0, this.values[1].length(), this.r);
    }
    this.paint.setColor(this.valueColors[1]);
    // The price is centred horizontally in the first cell and vertically around the middle of the
    // view, raised by half the difference between the change-line and date text sizes.
    canvas.drawText(this.values[1], columnWidth / 2 + paddingLeft - this.r.width() / 2, contentHeight / 2 + getPaddingTop() - priceTextSize / 2 - (this.item_xy_size - this.smallTextSize) / 2 - this.paint.getFontMetrics().ascent, this.paint);
    // Grid items start in the second cell, one gap below the top padding.
    int x = paddingLeft + columnWidth;
    int y = getPaddingTop() + rowGap;
    String str;
    this.paint.setTextSize(this.item_xy_size);
    // With 12 values the row gap is recomputed for four rows and five gaps; the first row keeps
    // the position computed from the earlier gap.
    if (this.values.length == 12) {
      rowGap = (contentHeight - 4 * this.item_xy_size) / 5;
    }
    int index;
    int str_width;
    for (int item = 4; item < this.values.length; item++)
    {
      // A missing value is replaced by an empty string in the array itself, so measuring and
      // drawing never see null.
      if (this.values[item] == null) {
    	  this.values[item] = "";
      }
      index = item - 4;
      // Items wrap row by row: after every column items x returns to the second cell and y drops
      // one text size plus a gap. Example: in portrait, items 4 and 5 share the first row and 6
      // and 7 the second.
      if ((index > 0) && (index % column == 0))
      {
        x = getPaddingLeft() + columnWidth;
        y += this.item_xy_size + rowGap;
      }
      this.paint.setColor(this.textColor);
      // Slots beyond the chosen label set take their labels from extLabels, counted from slot 10.
      if (item >= this.sub1Labels.length + 4) {
    	  str = this.extLabels[(item - 10)] + ":";
      } else {
    	  str = this.sub1Labels[index] + ":";
      }
      canvas.drawText(str, x, y - this.paint.getFontMetrics().ascent, this.paint);
      this.paint.getTextBounds(str, 0, str.length(), this.r);
      str_width = this.r.width();
      this.paint.setColor(this.valueColors[item]);
      // The value follows its label after a 5 px gap, in that slot's color.
      canvas.drawText(this.values[item], str_width + x + 5, y - this.paint.getFontMetrics().ascent, this.paint);
      x += columnWidth;
    }
    canvas.restore();
  }
  
  /**
   * Slots: 0 date, 1 column 4 of the bar, 2 and 3 change and percent change of column 4 against
   * the previous bar's column 4, 4 column 1, 5 set by the CC tag, 6 and 7 columns 2 and 3, 8
   * volume, 9 amount or column 7, 10 and 11 from the extended or GGT item list.
   */
  public void updateDetail()
  {
    StockVo dataModel = this.holder.getDataModel();
    if (dataModel == null) {
      return;
    }
    int ccTag = dataModel.getCCTag();
    int kLineOffset = dataModel.getKLineOffset();
    int[][] kData = dataModel.getKData();
    long[] kVolData = dataModel.getKVolData();
    long[] kAmountData = dataModel.getKAmountData();
    int decimalLen = dataModel.getmDecimalLen();
    this.sub1Labels = this.sub1_ZjtLabels;
    if (ccTag == 1) {
      this.sub1Labels = this.sub2_KcLabels;
    }
    long[][] avgPrice = this.holder.getKChartContainer().getAvgPrice();
    int screenIndex = this.holder.getKChartContainer().getScreenIndex();
    // Without a selection or data it invalidates but leaves the arrays as they were.
    if ((screenIndex == -1) || (avgPrice == null) || (kData == null)) {
      invalidate();
      return;
    }
    int length;
	// Arrays get 12 slots for an extended status or a GGT stock, else 10.
	boolean hasExtStatus = Functions.isExtendedStatus(dataModel.getStockExtendedStatus());
    boolean isGGT = Functions.isGgtStock(dataModel);
    if (hasExtStatus) {
      length = 12;
    } else if (isGGT) {
      length = 12;
    } else {
        length = 10;
    }
    this.values = new String[length];
    this.valueColors = new int[length];
    // The data index is the offset plus the screen index, clamped to the last avgPrice entry.
    // Returning here clears values and skips invalidate.
    int data_index = kLineOffset + screenIndex;
    if (data_index > avgPrice.length - 1) {
      data_index = avgPrice.length - 1;
    }
    if ((data_index < 0) || (data_index >= kData.length)) {
      this.values = null;
      return;
    }
    // Column 0 becomes the date text; two digits or fewer count as no usable date and clear the
    // values.
    String text = String.valueOf(kData[data_index][0]);
    if (text.length() <= 2) {
      this.values = null;
      return;
    }
    // An 8-digit value is split into 4, 2 and 2 digits joined by hyphens.
    if (text.length() == 8) {
    	text = new StringBuffer().append(text.substring(0, 4)).append("-").append(text.substring(4, 6)).append("-").append(text.substring(6, text.length())).toString();
    }
    this.values[0] = text;
    // Periods up to 5 use formatKLineTime's output instead, and a result of 9 characters or fewer
    // clears the values.
    if (this.holder.getKChartContainer().getKLinePeriodValue() <= 5)
    {
      this.values[0] = Functions.formatKLineTime(kData[data_index][0]);
      if (this.values[0].length() <= 9) {
        this.values = null;
        return;
      }
    }
    this.valueColors[0] = this.item_xy_color;

    this.values[1] = ChartFormat.formatValue(kData[data_index][4], decimalLen);
    this.valueColors[1] = getChangeColor(data_index, 4);
    if (data_index > 0)
    {
      this.values[2] = ColorUtil.formatChange(kData[data_index][4], kData[(data_index - 1)][4], decimalLen);
      this.valueColors[2] = ColorUtil.getCompareColor(kData[data_index][4], kData[(data_index - 1)][4]);
    }
    else
    {
      // The first bar has no previous bar, so change and percent show "--" in color 0, which is
      // fully transparent on Android.
      this.values[2] = "--";
      this.valueColors[2] = 0;
    }
    if (data_index > 0)
    {
    	this.values[3] = ColorUtil.formatChangePercent(kData[data_index][4], kData[(data_index - 1)][4]);
    	this.valueColors[3] = ColorUtil.getCompareColor(kData[data_index][4], kData[(data_index - 1)][4]);
    }
    else
    {
    	this.values[3] = "--";
    	this.valueColors[3] = 0;
    }
    this.values[4]= ChartFormat.formatValue(kData[data_index][1], decimalLen);
    this.valueColors[4] = getChangeColor(data_index, 1);
    long l = 0L;
    // With CC tag 1, slot 5 shows the previous bar's column 4 and slot 9 shows column 7 of this
    // bar.
    if (ccTag == 1)
    {
      if (data_index > 0) {
    	  this.values[5] = ChartFormat.formatValue(kData[(data_index - 1)][4], decimalLen);
      } else {
    	  this.values[5]  = "--";
      }
      this.valueColors[5] = this.textColor;
      this.values[9] = VolumeFormat.format(String.valueOf(kData[data_index][7]), true);
      this.valueColors[9] = this.textColor;
    }
    else {
    	// Otherwise slot 5 is a ratio built from the bar volume and a value decoded from entry 6
    	// of mData2939, and shows "--" when that value is 0 or the array is missing.
    	if (dataModel.getmData2939() == null){
    		l= 0L;
    	}else{
    		l= ColorUtil.decodeLong(dataModel.getmData2939()[6]);
    	}
      if (l != 0L)
      {
    	  this.values[5] = ColorUtil.formatRatio(kVolData[data_index] + l, l);
    	  this.valueColors[5] = this.textColor;
      }
      else
      {
    	  this.values[5] = "--";
    	  this.valueColors[5] = this.textColor;
      }
      // The stored amount gets four zeros appended before formatting, which scales it by 10,000:
      // 123 becomes 1230000. A zero or missing amount shows "--".
      if ((kAmountData == null) || (kAmountData[data_index] == 0L))
      {
    	  this.values[9] = "--";
      }
      else
      {
    	  this.values[9] = VolumeFormat.format(String.valueOf(kAmountData[data_index]) + "0000", true);
      }
      this.valueColors[9] = this.textColor;
    }
    this.values[6] = ChartFormat.formatValue(kData[data_index][2], decimalLen);
    this.valueColors[6] = getChangeColor(data_index, 2);
    this.values[7]= ChartFormat.formatValue(kData[data_index][3], decimalLen);
    this.valueColors[7] = getChangeColor(data_index, 3);
    this.values[8] = VolumeFormat.format(String.valueOf(kVolData[data_index]), true);
    // For extended-status stocks slot 8 becomes money, the volume times the stock's unit; GGT
    // stocks get the same volume format as the default.
    if (hasExtStatus)
    {
      text = PriceUnitManager.formatMoney(String.valueOf(kVolData[data_index] * StockVo.getUnit(dataModel)), true);
      this.values[8] = text;
    }
    else if (isGGT)
    {
      text = VolumeFormat.format(String.valueOf(kVolData[data_index]), true);
      this.values[8] = text;
    }
    this.valueColors[8] = this.textColor;
    Stock3303Vo.Item item ;
    // Slots 10 and 11 come from the 3303 item list for extended status or the 3313 list for GGT,
    // indexed by the screen index rather than data_index; only these two cases make the arrays 12
    // long.
    if (hasExtStatus)
    {
      item = dataModel.getStock3303Vo().getItem(screenIndex);
      text = PriceUnitManager.formatMoney(String.valueOf(item.getVolume()), true);
      this.values[10] = text;
      this.valueColors[10] = this.textColor;
      this.values[11] = VolumeFormat.format(String.valueOf(item.getAmount()), true);
      this.valueColors[11] = this.textColor;
    }
    else if (isGGT)
    {
      item = dataModel.getStock3313Vo().getItem(screenIndex);
      text = VolumeFormat.format(String.valueOf(item.getVolume()), true);
      this.values[10] = text;
      this.valueColors[10] = this.textColor;
      this.values[11] = VolumeFormat.format(String.valueOf(item.getAmount()), true);
      this.valueColors[11] = this.textColor;
    }
    invalidate();
  }
  
  // compares a value with the previous close, or with the open for the first bar
  private int getChangeColor(int index, int column)
  {
    int[][] kData = this.holder.getDataModel().getKData();
    if (index == 0) {
      return ColorUtil.getCompareColor(kData[index][column], kData[index][1]);
    }
    return ColorUtil.getCompareColor(kData[index][column], kData[(index - 1)][4]);
  }
  
  public void setHolder(StockChartContainer holder)
  {
    this.holder = holder;
  }
  
  /**
   * Text size of the grid labels, grid values and change line.
   */
  private int item_xy_size;
  
  protected void setTheme(ThemeMode model)
  {
    applyTheme(model);
  }

}
