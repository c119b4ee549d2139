/*
 * Draws the crosshair for the bar selected on a K-line chart. A vertical line runs through the
 * bar's centre over the K-line view and the params view, and also over the DDE view in portrait at
 * period 7. A horizontal line marks the bar's column 4 value, and in landscape a boxed date label
 * sits under the last view crossed. All geometry, scale limits and data come from the
 * KChartContainer holder, so setHolder must be called before the first draw. Nothing is drawn
 * until the holder has a data model, a selected index other than -1 and average-price data.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.TextMeasure;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KChartMoveLineView
  extends View
{
  private int backgroundColor;
  private int borderColor;
  private int textColor;
  private int bottomOffset;
  private KChartContainer holder;
  protected Paint paint;
  /**
   * Space kept free at the right edge; the horizontal line stops this far from it.
   */
  private int rightDistance;
  private int labelPadding;
  /**
   * For periods above 5, column 0 digits are parsed as yyyyMMdd and shown as yyyy/MM/dd.
   */
  private SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
  private DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
  
  public KChartMoveLineView(Context context)
  {
    super(context);
    init();
  }
  
  public KChartMoveLineView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }
  
  public KChartMoveLineView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }
  
  protected void init()
  {
    // Flag 1 turns on anti-aliasing.
    this.paint = new Paint(1);
    this.paint.setColor(-1);
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setStrokeWidth(2.0F);
    this.lineHeight = getResources().getDimensionPixelSize(R.dimen.dip20);
    this.moveLineWidth = getResources().getDimensionPixelSize(R.dimen.dip5);
    this.bottomOffset = this.moveLineWidth;
    this.labelPadding = getResources().getDimensionPixelSize(R.dimen.dip10);
    this.rightDistance = getResources().getDimensionPixelSize(R.dimen.dip80);
    // padding holds a font-size dimension and is used below as the label text size and box height.
    this.padding = getResources().getDimensionPixelSize(R.dimen.font11);
    setBackgroundColor(0);
    setTheme(AppConfig.getInstance().getThemeMode());
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    canvas.save();
    StockVo vo = this.holder.getDataModel();
    if (vo == null) {
      canvas.restore();
      return;
    }
    int[][] values = vo.getKData();
    int offset = vo.getKLineOffset();
    int pos = this.holder.getScreenIndex();
    int w = this.holder.getKLineWidth();
    long[][] avgPrice = this.holder.getAvgPrice();
    int paddingLeft = getPaddingLeft();
    int paddingRight = getPaddingRight();
    int paddingTop = getPaddingTop() + this.lineHeight;
    int paddingBottom = getPaddingBottom() + this.bottomOffset;
    int top;
    int bottom;
    // The price area starts below lineHeight and, when the chart gap is enabled, is inset by
    // labelPadding at top and bottom; its height feeds scaleToY.
    if (AppConfig.getInstance().isChartGapEnabled())
    {
      top = getPaddingTop() + this.lineHeight + this.labelPadding;
      bottom = getPaddingBottom() + this.bottomOffset + this.labelPadding;
    }
    else
    {
      top = paddingTop;
      bottom = paddingBottom;
    }
    long high = this.holder.getKLineViewMaxValue();
    long low = this.holder.getKLineViewMinValue();
    this.paint.setColor(this.holder.getMoveLineColor());
    this.paint.setStyle(Paint.Style.FILL);
    int height = this.holder.getKLineViewHeight() - top - bottom;
    if ((pos == -1) || (avgPrice == null) || (values == null)) {
      canvas.restore();
      return;
    }
    // The line sits at the centre of slot pos: with bar width 10, pos 3 and left padding 4, x is
    // 30 + 4 + 5 = 39.
    float x = pos * w + paddingLeft + w / 2;
    // The vertical line runs from below the lineHeight band to the bottom of the K-line view, then
    // resumes over the params view after skipping the middle layout.
    canvas.drawLine(x, this.lineHeight, x, this.holder.getKLineViewHeight(), this.paint);
    int viewTop = this.holder.getKLineViewHeight() + this.holder.getMiddleLayoutHeight();
    canvas.drawLine(x, viewTop, x, this.holder.getParamsViewHeight() + viewTop, this.paint);
    // viewTop ends at the bottom of the last view crossed, which is where the date label box
    // starts.
    if ((this.holder.getKLinePeriodValue() == 7) && (getResources().getConfiguration().orientation == 1))
    {
      viewTop += this.holder.getParamsViewHeight();
      canvas.drawLine(x, viewTop, x, this.holder.getDDEViewHeight() + viewTop, this.paint);
      viewTop += this.holder.getDDEViewHeight();
    }
    else {
      viewTop += this.holder.getParamsViewHeight();
    }
    // Offset plus screen index, clamped to the last avgPrice entry; an index outside the data
    // draws only the vertical lines.
    int valueIndex = pos + offset;
    if (valueIndex > avgPrice.length - 1) {
      valueIndex = avgPrice.length - 1;
    }
    if ((valueIndex < 0) || (valueIndex >= values.length)) {
      canvas.restore();
      return;
    }
    // The value is taken relative to the view minimum, so the range low to high maps onto the
    // price area.
    int sy = scaleToY(values[valueIndex][4] - low, high - low, top, height);
    canvas.drawLine(paddingLeft + 1, sy, getWidth() - this.rightDistance - 1, sy, this.paint);
    if (getResources().getConfiguration().orientation != 2) {
      canvas.restore();
      return;
    }
    this.paint.setStyle(Paint.Style.STROKE);
    int period = this.holder.getKLinePeriodValue();
    String label = "";
    // Periods up to 5 use formatKLineTime; longer periods reformat the date, and a parse failure
    // leaves the label empty.
    if (period <= 5)
    {
      label = Functions.formatKLineTime(values[valueIndex][0]);
    }
    else
    {
      try
      {
        Date date = this.format1.parse(String.valueOf(values[valueIndex][0]));
        label = this.format.format(date);
      }
      catch (ParseException e)
      {
        // an unparseable date leaves the label empty
      }
    }
    int textWidth = TextMeasure.getTextWidth(label, this.padding);
    this.paint.setTextSize(this.padding);
    this.paint.setStyle(Paint.Style.STROKE);
    int halfWidth = textWidth / 2;
    // keep the date label inside the view
    if (x - halfWidth - 5.0F < 0.0F) {
      x = halfWidth + 5;
    } else if (x + halfWidth + 5.0F > getWidth() - paddingRight) {
      x = getWidth() - paddingRight - (halfWidth + 5);
    }
    // The box is filled with the background color, then outlined with the border color, and the
    // text is centred on x over it.
    RectF rect = new RectF(x - halfWidth - 5.0F, viewTop, x + halfWidth + 5.0F, this.padding + viewTop + this.paint.getFontMetrics().bottom - 3.0F);
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setColor(this.backgroundColor);
    canvas.drawRect(rect, this.paint);
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setColor(this.borderColor);
    canvas.drawRect(rect, this.paint);
    this.paint.setColor(this.textColor);
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(label, x, viewTop - this.paint.getFontMetrics().ascent, this.paint);
    canvas.restore();
  }
  
  private int lineHeight;
  private int moveLineWidth;
  private int padding;
  
  /**
   * Maps a value to a pixel row, with 0 at the bottom and max at the top: (height − 1) −
   * pos·(height − 1)/max + top. Example: height 201, top 30, max 1000: pos 0 gives 230, pos 500
   * gives 130, pos 1000 gives 30.
   */
  private int scaleToY(long pos, long max, int top, int height) {
	    int y = height - 1;
	    return (int)(y - pos * y / max) + top;
	  }
  
  /**
   * Sets lineHeight, the top band the vertical line stays out of and the top offset of the price
   * area.
   */
  public void setAverageViewHeight(int height)
  {
    this.lineHeight = height;
  }
  
  public void setHolder(KChartContainer holder)
  {
    this.holder = holder;
  }
  
  public void setRightDistance(int rightDistance)
  {
    this.rightDistance = rightDistance;
  }
  
  /**
   * BLACK selects the dark colors and any other mode the light ones; postInvalidate requests a
   * redraw and may be called off the UI thread.
   */
  public void setTheme(ThemeMode model)
  {
    if (model == ThemeMode.BLACK)
    {
      this.textColor = -4932146;
      this.borderColor = -10130578;
      this.backgroundColor = -14143429;
    }
    else
    {
      this.textColor = -14540254;
      this.borderColor = -6710887;
      this.backgroundColor = -2368549;
    }
    postInvalidate();
  }

}
