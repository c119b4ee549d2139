/*
 * Shows statistics for a chosen span of K-line bars, split into a left block and a right block.
 * updateRange shifts the two visible bar indexes by the model's K-line offset and clamps them. It
 * then formats twelve strings into values, each with a colour in valueColors, and invalidates.
 * onDraw lays those strings out from the current width and height. In the left half it puts two
 * rows of two values, then two labelled values along the bottom. In the right half it draws three
 * columns of key and value pairs taken from the keys resource array. setHolder must run before
 * updateRange, which reads the holder without a null check.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceUnitManager;
import com.android.dazhihui.util.VolumeFormat;

public class KChartPhaseStatsDetailView extends View {
   private int dateColor;
   private StockChartContainer holder;
   private String[] keys;
   private String[] keys_;
   private int keys_color;
   private StockVo model;
   private Paint paint;
   private String[] values;
   private int[] valueColors;
   private int values_color;
   private int fontSize_20;
   private int fontSize_13;
   private int fontSize;
   private int fontSize2;
   private int shadowHeight;
   private int padding5;
   private Rect rect;
   private Rect temp;

   public KChartPhaseStatsDetailView(Context context) {
      this(context, (AttributeSet)null);
   }

   public KChartPhaseStatsDetailView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * The three colours set here are overwritten by the applyTheme call at the end of the
    * constructor.
    */
   public KChartPhaseStatsDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.rect = new Rect();
      this.temp = new Rect();
      this.keys_color=-4932146;
      this.values_color=-14540254;
      this.dateColor=-409087;
      Resources resources= context.getResources();
      shadowHeight = resources.getDimensionPixelOffset(R.dimen.dip4) ;
      padding5= resources.getDimensionPixelOffset(R.dimen.dip5) ;
      keys_=getResources().getStringArray(R.array.klinephasestats_label);
      fontSize_20 = getResources().getDimensionPixelSize(R.dimen.font12);
      fontSize_13 = resources.getDimensionPixelSize(R.dimen.dip15);
      fontSize = getResources().getDimensionPixelSize(R.dimen.font8);//8
      fontSize2 = getResources().getDimensionPixelSize(R.dimen.font13);

      applyTheme(AppConfig.getInstance().getThemeMode());
   }

   /**
    * Takes bar indexes counted from the left of the visible chart. Any failed index or date check
    * returns without invalidating, so the previously computed values stay on screen. A null
    * average-price array or null kData only forces a redraw of the old values. keys is assigned
    * before any values, so whenever onDraw sees non-null values, keys is set too.
    */
   public void updateRange(int leftIndex, int rightIndex) {
      final StockVo model=this.holder.getDataModel();
      if (model == null) {
         return;
      }

      model.getCCTag();
      int localOffset=model.getKLineOffset();
      final int[][] kData=model.getKData();
      final long[] kVolData=model.getKVolData();
      final long[] kAmountData=model.getKAmountData();
      final int decimalLen=model.getmDecimalLen();


      keys=keys_;
      final long[][] avgValue=holder.getKChartContainer().getAvgPrice();
      if(avgValue == null ){
         invalidate();
         return;
      }

      if(kData==null){
         invalidate();
         return;
      }

      // Both arrays are rebuilt on each call into locals, which replace the fields onDraw reads only
      // once filled. values_color_ is the same array as the local valueColors.
      String[] values=new String[12];
      String values_=null;
      int[] valueColors=new int[12];
      int[] values_color_=valueColors;
      // Turns visible indexes into data indexes; with an offset of 100, a left index of 3 becomes
      // 103.
      leftIndex+=localOffset;
      rightIndex+=localOffset;


      // Caps both indexes at the last average-price entry. With 50 entries, a right index of 60
      // becomes 49. Indexes still past the end of kData are rejected below rather than clamped.
      if (leftIndex > avgValue.length - 1) {
         leftIndex = avgValue.length - 1;
      }

      if (rightIndex > avgValue.length - 1) {
         rightIndex = avgValue.length - 1;
      }

      if (leftIndex < 0) {
         return;
      }

      if (rightIndex < 0) {
         return;
      }

      if (leftIndex > kData.length -1){
         return;
      }
      if (rightIndex>kData.length -1){
         return;
      }


      // Column 0 of a bar holds its date or time. An 8-digit value is split 4-2-2 with hyphens, so
      // 12345678 becomes 1234-56-78. Values of two digits or fewer abort the update.
      values_=String.valueOf(kData[leftIndex][0]);
      if(values_.length()<=2){
         return;
      }
      if(values_.length()==8){
         values_=new StringBuffer().
                 append(values_.substring(0, 4))
                 .append("-")
                 .append(values_.substring(4, 6))
                 .append("-")
                 .append(values_.substring(6, values_.length())).toString();
      }

      // For a period value of 5 or less, formatKLineTime replaces the hyphenated text, and a
      // result of 9 characters or fewer aborts the update.
      if(holder.getKChartContainer().getKLinePeriodValue()<=5){
         values_=Functions.formatKLineTime(kData[leftIndex][0]);
         if(values_.length()<=9){
            return;
         }
      }
      values[0]=values_;
      values_color_[0]=dateColor;

      values_=String.valueOf(kData[rightIndex][0]);
      if(values_.length()<=2){
         return;
      }
      if(values_.length()==8){
         values_=new StringBuffer().
                 append(values_.substring(0, 4))
                 .append("-")
                 .append(values_.substring(4, 6))
                 .append("-")
                 .append(values_.substring(6, values_.length())).toString();
      }

      if(holder.getKChartContainer().getKLinePeriodValue()<=5){
         values_=Functions.formatKLineTime(kData[rightIndex][0]);
         if(values_.length()<=9){
            return;
         }
      }
      values[1]=values_;
      values_color_[1]=dateColor;
      // The reference price is column 4 of the bar before the range. When the range starts at bar
      // 0 there is no earlier bar, so column 1 of the first bar is used instead.
      int pre_close_=0;
      if(leftIndex>0){
         pre_close_=kData[leftIndex-1][4];
      }else{
         pre_close_=kData[leftIndex][1];
      }
      values[2]= ChartFormat.formatValue(pre_close_, decimalLen);
      values_color_[2]=values_color;
      int close_=kData[rightIndex][4];
      values[3]=ChartFormat.formatValue(close_, decimalLen);
      values_color_[3]=values_color;
      // Change and its percentage share one colour, picked by comparing the last close against the
      // reference price.
      int gp_=close_-pre_close_;
      values[4]=ChartFormat.formatValue(gp_, decimalLen);
      values_color_[4]= ColorUtil.getCompareColor(close_,pre_close_);
      values[5]=ColorUtil.formatChangePercent(close_, pre_close_);
      values_color_[5]=values_color_[4];
      long volume_=0l;;
      long amount_=0l;
      long zjCount_=0l;
      int max_=Integer.MIN_VALUE;
      int min_=Integer.MAX_VALUE;
      // The range is inclusive at both ends. Column 2 is scanned for the maximum and column 3 for
      // the minimum, while volume, amount and column 4 are summed into longs so long ranges don't
      // overflow int.
      for(int i=leftIndex;i<=rightIndex;i++){
         final int[] the_=kData[i];
         if(the_[2]>max_){
            max_=the_[2];
         }
         if(the_[3]<min_){
            min_=the_[3];
         }
         volume_+=kVolData[i];
         amount_+=kAmountData[i];
         zjCount_+=the_[4];
      }
      final int count_=rightIndex-leftIndex+1 ;
      // Rounded average of column 4 over count bars. Values 10 and 11 give (21 + 1) / 2 = 11;
      // values 10, 11 and 12 give (33 + 1) / 3 = 11.
      int avg_= (int) ((zjCount_+count_/2)/count_);
      values[6]=ChartFormat.formatValue(max_, decimalLen);
      values_color_[6]=values_color;
      values[7]=ChartFormat.formatValue(min_, decimalLen);;
      values_color_[7]=values_color;;
      values[8]=ChartFormat.formatValue(avg_, decimalLen);
      values_color_[8]=values_color;
      // _2939 is element 6 of the model's 2939 array, or 0 when that array is null. A zero leaves
      // values[9] as "--" instead of calling formatRatio.
      final long _2939=model.getmData2939()==null ? 0L: ColorUtil.decodeLong(model.getmData2939()[6])  ;
      values_="--";
      if (_2939!= 0L) {
         values_= ColorUtil.formatRatio(volume_ + _2939, _2939);
      }
      values[9]=values_;
      values_color_[9]=values_color;
      // Only a foreign stock that fails usesVolumeFormat goes through
      // PriceUnitManager.formatMoney; every other stock uses VolumeFormat.
      if(Functions.usesVolumeFormat(model)){
         values_= VolumeFormat.format(String.valueOf(volume_), true);
      }else if(Functions.isForeignStock(model)){
         values_= PriceUnitManager.formatMoney(String.valueOf(volume_),true);
      }
      else{values_=VolumeFormat.format(String.valueOf(volume_), true); }
      values[10]=values_;
      values_color_[10]=values_color;

      // Appending "0000" to the decimal string scales the summed amount by 10000 before
      // formatting. A total of 0 shows "--".
      if(amount_!=0){
         values_=VolumeFormat.format(  String.valueOf(amount_) + "0000", true);
      }else{
         values_="--";
      }
      values[11]=values_;
      values_color_[11]=values_color;
      this.values=values;
      this.valueColors=valueColors;


      invalidate();
   }

   /**
    * Draws nothing until a holder is set, updateRange has produced values and the holder has a
    * data model.
    */
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      if(holder==null){
         return;
      }
      if(this.values==null){
         return;
      }

         this.model = this.holder.getDataModel();
      if (this.model == null) {
         return;
      }

         int w = (int)this.getWidth();
         int h = (int)this.getHeight();

         // zo_ splits the view in half; dis_w_ is one of two left-half columns and dis_h_ one of
         // three rows after four shadowHeight gaps. With w = 400, padding5 = 10, h = 120 and
         // shadowHeight = 8, this gives zo_ = 200, dis_w_ = 95 and dis_h_ = 29.
         int zo_=w/2;
         int dis_w_=(zo_-padding5)/2;
         int dis_h_=(h-shadowHeight*4)/3;
         canvas.save();
         int font_=fontSize_20;
         paint.setTextSize(font_);
         // The font shrinks one pixel at a time until values[0] is narrower than dis_w_ - 1.
         // values[1] reuses that size without being measured.
         while(paint.measureText(values[0])>=dis_w_-1 && font_>1){
            font_--;
            paint.setTextSize(font_);
         }
         paint.setTextSize(font_);
         paint.getTextBounds(values[0], 0, values[0].length(), this.temp);
         int l=padding5;
         paint.setColor(valueColors[0]);
         // ascent is negative, so subtracting it puts the top of the text at shadowHeight below
         // the top padding.
         canvas.drawText(values[0] ,l,shadowHeight+getPaddingTop() - this.paint.getFontMetrics().ascent, this.paint);

         paint.getTextBounds(values[1], 0, values[1].length(), this.temp);
         l=padding5+dis_w_;
         paint.setColor(valueColors[1]);
         canvas.drawText(values[1] ,l,shadowHeight+getPaddingTop() - this.paint.getFontMetrics().ascent, this.paint);

         // The second row goes back to the full font and is centred vertically in the second
         // dis_h_ band using the measured text height.
         paint.setTextSize(fontSize_20);
         paint.getTextBounds(values[2], 0, values[2].length(), this.temp);
         l=padding5;
         paint.setColor(valueColors[2]);
         canvas.drawText(values[2], l, shadowHeight*2+dis_h_+getPaddingTop() + (dis_h_ - this.temp.height()) / 2 - paint.getFontMetrics().ascent, paint);
         paint.getTextBounds(values[3], 0, values[3].length(), this.temp);
         l=padding5+dis_w_;
         paint.setColor(valueColors[3]);
         canvas.drawText(values[3], l, shadowHeight*2+dis_h_+getPaddingTop() + (dis_h_ - this.temp.height()) / 2 - paint.getFontMetrics().ascent, paint);

         // The bottom row shows a small label and then its value. The value starts at three times
         // fontSize and drops by 2 until its right edge, l plus its width, stays within dis_w_ and
         // its height within dis_h_.
         paint.setTextSize(fontSize);
         paint.getTextBounds("涨跌额：", 0, "涨跌额：".length(), this.temp);
         l=padding5;
         paint.setColor(keys_color);
         // The baseline is chosen so that the text bottom sits about shadowHeight above the view
         // bottom.
         canvas.drawText("涨跌额：", l, h - shadowHeight-temp.height()-paint.getFontMetrics().ascent-paint.getFontMetrics().descent, paint);
         l+=temp.width()+fontSize/2;
         font_=fontSize*3;
         paint.setTextSize(font_);
         paint.getTextBounds(values[4], 0, values[4].length(), this.temp);

         while((temp.width()+l>dis_w_ || temp.height() > dis_h_) && font_>2){
            font_-=2;
            paint.setTextSize(font_);
            paint.getTextBounds(values[4], 0, values[4].length(), this.temp);
         }

         paint.setColor(valueColors[4]);
         canvas.drawText(values[4], l, h - shadowHeight-temp.height()-paint.getFontMetrics().ascent-paint.getFontMetrics().descent, paint);

         paint.setTextSize(fontSize);
         paint.getTextBounds("涨跌幅：", 0, "涨跌幅：".length(), this.temp);
         l=padding5+dis_w_;
         paint.setColor(keys_color);
         canvas.drawText("涨跌幅："  , l, h - shadowHeight-temp.height()-paint.getFontMetrics().ascent-paint.getFontMetrics().descent, paint);
         l+=temp.width()+fontSize/2;
         font_=fontSize*3;
         paint.setTextSize(font_);
         paint.getTextBounds(values[5], 0, values[5].length(), this.temp);

         // The second bottom value lives in the second column, so its right edge is checked
         // against dis_w_ * 2.
         while((temp.width()+l>dis_w_*2 || temp.height() > dis_h_) && font_>2){
            font_-=2;
            paint.setTextSize(font_);
            paint.getTextBounds(values[5], 0, values[5].length(), this.temp);
         }

         paint.setColor(valueColors[5]);
         canvas.drawText(values[5]   , l, h - shadowHeight-temp.height()-paint.getFontMetrics().ascent-paint.getFontMetrics().descent, paint);




      // A local copy of fontSize2 is shrunk, so every draw starts again from the full size.
      int fontSize2 = this.fontSize2;
      paint.setTextSize(fontSize2);
      paint.getTextBounds("最高"  , 0 ,"最高".length(), rect);
      // shrink the font until four text rows fit into the view height
      while (h-rect.height()*4-shadowHeight*5/2 < 0 && fontSize2>1) {
         fontSize2--;
         paint.setTextSize(fontSize2);
         paint.getTextBounds("最高", 0, "最高".length(), rect);
      }
      paint.setTextSize(fontSize2);
      // The right half, after two padding5 margins, is split into three columns. With w = 400 and
      // padding5 = 10, perWidth is (200 - 20) / 3 = 60.
      int perWidth = (w/2 - padding5*2)/3;

      int dis2_h_=shadowHeight/2;
      int x = zo_ +padding5;
      int offsetY2=dis2_h_;
      int mintue;
      paint.setColor(keys_color);
      mintue = (int)paint.getFontMetrics().ascent;
      // Every column restarts at this baseline and then steps down by dis2_h_ plus one text height
      // for each of its four lines: key, value, key, value.
      int i = 0 + offsetY2 - mintue;
      canvas.drawText(keys[0], x, i, paint);

      i += dis2_h_ + rect.height();
      paint.setColor((valueColors[6]));
      canvas.drawText(values[6], x, i, paint);
      i += dis2_h_ + rect.height();

      paint.setColor(keys_color);
      canvas.drawText(keys[1], x, i, paint);

      i += dis2_h_ + rect.height();
      paint.setColor((valueColors[7]));
      canvas.drawText(values[7], x, i, paint);


      // The second column holds keys[2] and keys[3] with values 8 and 9; the third holds keys[4]
      // and keys[5] with values 10 and 11.
      x += perWidth;
      i = 0 + offsetY2 - mintue;
      paint.setColor(keys_color);
      canvas.drawText(keys[2], x, i, paint);
      i += dis2_h_ + rect.height();

      paint.setColor((valueColors[8]));
      canvas.drawText(values[8], x, i, paint);

      i += dis2_h_ + rect.height();
      paint.setColor(keys_color);
      canvas.drawText(keys[3], x, i, paint);

      i += dis2_h_ + rect.height();
      paint.setColor((valueColors[9]));
      canvas.drawText(values[9], x, i, paint);
      x += perWidth;
      i = 0 + offsetY2 - mintue;
      paint.setColor(keys_color);
      canvas.drawText(keys[4], x, i, paint);
      i += dis2_h_ + rect.height();
      paint.setColor((valueColors[10]));
      canvas.drawText(values[10], x, i, paint);

      i += dis2_h_ + rect.height();
      paint.setColor(keys_color);
      canvas.drawText(keys[5], x, i, paint);
      i += dis2_h_ + rect.height();
      paint.setColor((valueColors[11]));
      canvas.drawText(values[11], x, i, paint);

         canvas.restore();
         return;
   }

   /**
    * Must be called before updateRange, which reads the holder's data model and chart container.
    */
   public void setHolder(StockChartContainer holder) {
      this.holder = holder;
   }

   /**
    * keys_color is read directly by onDraw and changes at once. dateColor and values_color were
    * copied into valueColors by the last updateRange, so those cells keep their old colours until
    * the next updateRange.
    */
   public void applyTheme(ThemeMode themeMode){
      if(themeMode== ThemeMode.WHITE){
         keys_color=-10066330;
         dateColor=-12686651;
         values_color=-14540254;
      }else{
         keys_color=-4932146;
         dateColor=-409087;
         values_color=-1182986;

      }
      postInvalidate();
   }

}
