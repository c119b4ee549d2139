/*
 * Draws two draggable handles over a K-line chart that mark a span of bars, plus lines through
 * them and a shaded band between. drawHandles turns dragLeftIndex and dragRightIndex into pixel
 * rectangles using the holder's bar width. When a handle rectangle is missing it first picks
 * defaults covering the last ten visible bars. Touches only act in the holder's STATS display
 * mode. A press picks a handle, moves map x to a bar index that stays ordered and inside the
 * visible data, and PhaseChangeListener receives the new pair. Size changes, hiding and
 * resetHandles clear the rectangles, so the next draw restores the defaults and notifies again.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeMode;

public class KChartPhaseStatsView extends View {
   protected Paint paint;
   private int averageViewHeight;
   private KChartContainer holder;
   private int bottomMargin;
   private int shadowHeight;
   // last touch y
   private int viewWidth;
   private int triangleSize;
   private int largePadding2;
   // last touch x
   private int largePadding;
   private int largePadding3;
   private int colorPoint;
   private int colorLine;
   private Rect rectLeft;
   private Rect rectRight;
   /**
    * Points to the same Rect as rectLeft or rectRight, or is null when no handle is held.
    * moveActiveHandle tells the handles apart by reference.
    */
   private Rect moveRect;
   private Bitmap phase_move_img;
   /**
    * Bar positions counted from the left of the view, not data indexes; dragLeftIndex is kept
    * below dragRightIndex.
    */
   private int dragLeftIndex;
   private int dragRightIndex;
   private StockVo model;
   private PhaseChangeListener phaseChangeListener;

   public KChartPhaseStatsView(Context context) {
      super(context);
      this.init();
   }

   public KChartPhaseStatsView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.init();
   }

   public KChartPhaseStatsView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.init();
   }

   protected void init() {
      this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.paint.setColor(-1);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setStrokeWidth(2.0F);
      Resources res = this.getResources();
      this.averageViewHeight = res.getDimensionPixelSize(R.dimen.dip20);//20
      this.largePadding2 = res.getDimensionPixelSize(R.dimen.dip5);//5
      this.largePadding3 = res.getDimensionPixelSize(R.dimen.dip5) ;//5
      this.bottomMargin = this.largePadding2;
      this.shadowHeight = res.getDimensionPixelSize(R.dimen.dip10);
      this.triangleSize = res.getDimensionPixelSize(R.dimen.dip20);//20

      this.setBackgroundColor(0);

      applyTheme(AppConfig.getInstance().getThemeMode());

   }

   /**
    * In STATS mode every event is consumed, even when it misses both handles. holder must already
    * be set.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if(this.holder.getDisplayModel()!= KChartContainer.DisplayMode.STATS){
         return super.onTouchEvent(event);
      }

      int action = event.getAction();
      largePadding = (int)event.getX();
      viewWidth = (int)event.getY();
      // Masking with 255 drops the pointer-index bits so multi-touch actions match the plain
      // constants.
      switch (action & 255) {
         case MotionEvent.ACTION_DOWN:
            if(hitsLeftHandle(largePadding, viewWidth)){
               moveRect =rectLeft;
            }else if(hitsRightHandle(largePadding, viewWidth)){
               moveRect=rectRight;
            }else{
               moveRect=null;
            }
            if(moveRect!=null){
               // Stops a scrolling parent from taking the gesture over while a handle is being
               // dragged.
               getParent().requestDisallowInterceptTouchEvent(true);
            }
            // a press on a handle also moves it
         case MotionEvent.ACTION_MOVE:
            if(moveRect!=null){
               moveActiveHandle(largePadding, viewWidth);
            }
            break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            moveRect=null;
         break;
      }
      return true;
   }

   /**
    * The hit area grows by largePadding3 to the left, above and below, but not to the right. The
    * right handle grows to the right instead, and the left handle wins where the two overlap.
    */
   private boolean hitsLeftHandle(int x, int y) {
      if(rectLeft==null){
         return false;
      }
      if((x > rectLeft.left -  largePadding3) && (x < rectLeft.right)) {
         if((y > rectLeft.top -  largePadding3)   && (y < rectLeft.bottom+ largePadding3)) {
            return true;
         }
      }
         return false;
   }

   private boolean hitsRightHandle(int x, int y) {
      if(rectRight==null){
         return false;
      }
      if (x > rectRight.left && x < rectRight.right+ largePadding3 && y > rectRight.top- largePadding3 && y < rectRight.bottom  + largePadding3) {
         return true;
      }
      return false;
   }

   private void moveActiveHandle(int x, int y)
   {
      // With zero padding and an 8-pixel bar width, x = 83 gives index 10.
      int index = (x - getPaddingLeft()) / holder.getKLineWidth();
      boolean flag = false;
      if (moveRect == rectLeft)
      {
         // A left index at or past the right handle becomes dragRightIndex - 1. With the right
         // handle at 5 and index 7, the left handle moves to 4. It is then floored at 0.
         int oldLeft = dragLeftIndex;
         if (index < dragRightIndex)
            dragLeftIndex = index;
         else
            dragLeftIndex = dragRightIndex- 1;
         if (dragLeftIndex < 0)
            dragLeftIndex = 0;
         if (oldLeft != dragLeftIndex)
            flag = true;
      }
      else if (moveRect == rectRight)
      {
         // The right handle stays past the left one and is capped at the last bar that is both
         // visible and present in kData.
         int oldRight = dragRightIndex;
         if (index > dragLeftIndex)
            dragRightIndex = index;
         else
            dragRightIndex = dragLeftIndex+ 1;
         int kLineSize = holder.getKLineSize();
         int dataLength = model.getKData().length;
         int maxIndex;
         if (dataLength > kLineSize)
            maxIndex = kLineSize - 1;
         else
            maxIndex = dataLength - 1;
         if (dragRightIndex > maxIndex)
            dragRightIndex = maxIndex;
         if (oldRight != dragRightIndex)
            flag = true;
      }
      // The listener only hears about index changes, not purely vertical moves.
      if (flag && phaseChangeListener != null)
         phaseChangeListener.onRangeChanged(dragLeftIndex, dragRightIndex);
     // Only the top follows the finger; drawHandles later clamps it and recomputes the other
     // edges.
     moveRect.top = (y - triangleSize / 2);
      invalidate();
   }

   public void refresh() {
      invalidate();
   }

   public void applyTheme(ThemeMode themeMode) {
      Resources res=getResources();
      if (themeMode == ThemeMode.BLACK) {
         colorPoint = -1;
         colorLine=436207615;
         this.phase_move_img = BitmapFactory.decodeResource(res, R.drawable.phasestats_move_black);
      }else {
         this.colorPoint = -9390104;
         colorLine=426817512;
         this.phase_move_img = BitmapFactory.decodeResource(res, R.drawable.phasestats_move_white);
      }
      postInvalidate();
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      this.rectLeft = null;
      this.rectRight = null;
      invalidate();
   }

   @Override
   public void setVisibility(int visibility) {
      super.setVisibility(visibility);
      if (visibility != VISIBLE) {
         this.rectLeft = null;
         this.rectRight = null;
      }

   }


   public void resetHandles() {
      this.rectLeft = null;
      this.rectRight = null;
      invalidate();
   }

   /**
    * At least two bars are needed. t is the top edge of the handle area, while b is an inset
    * measured up from the bottom; the chart gap setting adds shadowHeight to both.
    */
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      if(this.holder ==null){
         return;
      }

      this.model=this.holder.getDataModel();
      if(model==null){
         return;
      }
      int[][] klines_ = model.getKData();
      if(klines_ ==null){
         return;
      }
      if (klines_.length <= 1){
         return;
      }
      canvas.save();
      int l=getPaddingLeft();
      int r=getPaddingRight();

      int t=getPaddingTop() + this.averageViewHeight;
      int b=getPaddingBottom() +  this.bottomMargin;

      if(AppConfig.getInstance().isChartGapEnabled()){
         t=getPaddingTop() + this.averageViewHeight  + shadowHeight;
         b=getPaddingBottom() +  this.bottomMargin + shadowHeight;
      }

      this.paint.setStyle(Paint.Style.FILL);
      drawHandles( l, t,  r, b, canvas);
      canvas.restore();
   }

   /**
    * lastIndex is the smaller of the visible bar count and the data length, minus one. The default
    * span is lastIndex - 9 to lastIndex, so with lastIndex 59 it covers bars 50 to 59.
    */
   private void drawHandles(int l, int t, int r, int b, Canvas canvas) {
      int maxIndex_ = this.holder.getKLineSize();
      int size_ = this.model.getKData().length;
      int lastIndex;
      if (size_ > maxIndex_)
         lastIndex = maxIndex_ - 1;
      else
         lastIndex = size_ - 1;
      int kLineWidth=holder.getKLineWidth();
      if (rectLeft == null || rectRight == null)
      {
         if (rectLeft == null)
         {
            dragLeftIndex = (lastIndex - 9);
            if (dragLeftIndex < 0)
               dragLeftIndex = 0;
            rectLeft = new Rect();

            // A new handle starts vertically centred between t and the view bottom.
            rectLeft.top = ((t + this.getHeight()) / 2 - this.triangleSize / 2);
         }
         if (rectRight == null)
         {
            dragRightIndex = lastIndex;
            rectRight = new Rect();
            rectRight.top = ((t + this.getHeight()) / 2 - this.triangleSize / 2);
         }
         if (phaseChangeListener != null)
            phaseChangeListener.onRangeChanged(dragLeftIndex,dragRightIndex);
      }

      // Each handle's top stays within [t, height - b - triangleSize], so both keep clear of the
      // bottom margin b.
      if (rectLeft.top < t)
         rectLeft.top = t;
      else if (rectLeft.top > this.getHeight() - b - this.triangleSize)
         rectLeft.top = (this.getHeight() - b - this.triangleSize);
      if (rectRight.top < t)
         rectRight.top = t;
      else if (rectRight.top > this.getHeight() - b - this.triangleSize)
         rectRight.top = (this.getHeight() - b - this.triangleSize);
      rectLeft.bottom = (rectLeft.top + this.triangleSize);
      Rect rectLeft2 = rectLeft;
      // Centres the handle on its bar. With l = 0, bar width 8, index 10 and triangleSize 20, left
      // = 80 - 10 + 4 = 74 and the centre is at 84.
      int leftX = l + dragLeftIndex * kLineWidth - this.triangleSize / 2 +kLineWidth / 2;
      rectLeft2.left = leftX;
      rectLeft.right = rectLeft.left + this.triangleSize;
      rectRight.bottom = (rectRight.top + this.triangleSize);
      int rightX = l + dragRightIndex * kLineWidth - this.triangleSize / 2 + kLineWidth / 2;
      rectRight.left = rightX;
      rectRight.right = (rectRight.left + this.triangleSize);
      this.paint.setColor(this.colorPoint);
      canvas.drawLine(rectLeft.left + this.triangleSize / 2, t, rectLeft.left + this.triangleSize / 2, this.getHeight() - b, this.paint);
      canvas.drawLine(rectRight.left + this.triangleSize / 2, t, rectRight.left + this.triangleSize / 2, this.getHeight() - b, this.paint);
     this.paint.setColor(this.colorLine);
      // The band runs between the two handle centres; the handle bitmaps are drawn after it and
      // scaled into their rectangles.
      canvas.drawRect(rectLeft.left + this.triangleSize / 2, t, rectRight.left + this.triangleSize / 2, this.getHeight() - b, this.paint);
      this.paint.setColor(this.colorPoint);
      canvas.drawBitmap(this.phase_move_img, null, this.rectLeft, this.paint);
      canvas.drawBitmap(this.phase_move_img, null, this.rectRight, this.paint);
   }

   public void setHolder(KChartContainer container) {
      this.holder = container;
   }

   /**
    * Sets the top inset of the handle area; it takes effect on the next draw.
    */
   public void setAverageViewHeight(int viewHeight) {
      this.averageViewHeight = viewHeight;
   }

   public void setOnPhaseStatsChangeListener(PhaseChangeListener listener) {
      this.phaseChangeListener = listener;
   }

   /**
    * Receives bar positions counted from the left of the view, with left below right.
    */
   interface PhaseChangeListener
   {
      void onRangeChanged(int leftIndex, int rightIndex);
   }
}
