/*
 * Turns touches on a K-line chart into chart actions while the holder reports the NORMAL display
 * mode. A horizontal drag shifts the chart by whole bars through moveKLine, and a two-finger pinch
 * calls zoomIn or zoomOut. A fast release starts a Scroller fling, which computeScroll turns into
 * further bar shifts on each animation frame. The gesture state lives in touchMode, lastTouchX,
 * lastSpacing, activePointerId and a VelocityTracker that is created on the first intercepted
 * event and recycled on up or cancel. setHolder has to be called before the first touch reaches
 * onInterceptTouchEvent, because that method reads the holder without a check.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class KChartContentLayout
  extends LinearLayout
{
  /**
   * Scroller x already consumed by computeScroll; it is reset to 0 when a fling starts, so each
   * frame's difference is the distance moved since the previous frame.
   */
  int lastFlingX;
  private KChartContainer holder;
  private float lastSpacing = 1.0F;
  private float lastTouchX;
  private VelocityTracker velocityTracker;
  private float maxFlingVelocity;
  private float minFlingVelocity;
  private Scroller scroller;
  // 1: idle, 2: pinch zoom, 3: horizontal drag
  private int touchMode = 1;
  /**
   * A finger must travel farther than this many pixels horizontally before a drag begins.
   */
  private int touchSlop;
  
  public KChartContentLayout(Context context)
  {
    super(context);
    init(context);
  }
  
  public KChartContentLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }
  
  public KChartContentLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init(context);
  }
  
  /**
   * Starts a horizontal fling from x 0 with limits spanning the whole int range, so the holder's
   * canMove check, not the Scroller, decides whether each step is applied.
   */
  private void fling(int velocityX) {
	    if (!this.scroller.isFinished()) {
	      this.scroller.abortAnimation();
	    }
	    this.lastFlingX = 0;
	    this.scroller.fling(0, 0, velocityX, 0, -2147483648, 2147483647, 0, 0);
	    ViewCompat.postInvalidateOnAnimation(this);
	  }

  private void init(Context context)
  {
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    ViewConfiguration configuration = ViewConfiguration.get(context);
    this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    this.scroller = new Scroller(context, new DecelerateInterpolator(5.0F));
  }
  
  @Override
  public void computeScroll()
  {
    // Each frame turns the pixel distance since the previous frame into whole bars by integer
    // division by the bar width, while lastFlingX advances by the full distance, so a remainder
    // under one bar is dropped. Example: bar width 10 and a 25 px step moves 2 bars and loses 5
    // px. Frames keep being requested until the Scroller finishes, even when canMove refuses the
    // shift.
    if ((this.holder != null) && (!this.scroller.isFinished()) && (this.scroller.computeScrollOffset()))
    {
	  int i = this.scroller.getCurrX() - this.lastFlingX;
	  boolean movable = this.holder.canMove(i);
	  if (movable) {
	    this.holder.moveKLine(i / this.holder.getKLineWidth());
	  }
	  this.lastFlingX = this.scroller.getCurrX();
	  ViewCompat.postInvalidateOnAnimation(this);
	}
  }
  
  public int getTouchModel()
  {
    return this.touchMode;
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
	  // In any other display mode the event goes straight to the LinearLayout default, with no
	  // gesture handling or velocity tracking.
	  if (holder.getDisplayModel() == KChartContainer.DisplayMode.NORMAL) {
		    int action = event.getAction();
		    if (this.velocityTracker == null) {
		      this.velocityTracker = VelocityTracker.obtain();
		    }
		    this.velocityTracker.addMovement(event);
		    // Cases are MotionEvent action codes after masking off the pointer index bits: 0 down,
		    // 5 extra pointer down, 2 move, 6 extra pointer up, 1 up, 3 cancel.
		    switch (action & 0xFF)
		    {
		    case 0: 
		      // A new touch stops any running fling so the chart holds still under the finger, and
		      // records the start x and pointer id that drag distances are measured from.
		      this.scroller.abortAnimation();

			  lastTouchX = event.getX();
		      this.activePointerId = MotionEventCompat.getPointerId(event, 0);
		      break;
		    case 5: 
		      // A second finger enters zoom mode only if the two fingers are more than 10 px
		      // apart; the parent is then told not to take over the gesture.
		      this.lastSpacing = spacing(event);
		      if (this.lastSpacing > 10.0F)
		      {
		        getParent().requestDisallowInterceptTouchEvent(true);
		        this.touchMode = 2;
		      }
		      break;
		    case 2: 
		      float newSpacing;
		      // Zoom steps when the finger distance changes by more than 50 px but less than 200
		      // px, and only then is lastSpacing rebased; a jump of 200 px or more is ignored.
		      // Example: lastSpacing 300 and a new distance of 370 gives delta 70, so zoomIn runs
		      // and 370 becomes the new base.
		      if (this.touchMode == 2)
		      {
		        newSpacing = spacing(event);
		        float delta = newSpacing - this.lastSpacing;
		        if ((delta > 50.0F) && (delta < 200.0F))
		        {
		          this.holder.zoomIn();
		          this.lastSpacing = newSpacing;
		          break;
		        }
		        if ((delta < -50.0F) && (delta > -200.0F))
		        {
		          this.holder.zoomOut();
		          this.lastSpacing = newSpacing;
		          break;
		        }
		      }
		      else if ((this.touchMode != 3) && (Math.abs(event.getX() - this.lastTouchX) > this.touchSlop) && (shouldHandleMove(event)))
		      {
		        this.touchMode = 3;
		        this.holder.resetMoveLine();
		        getParent().requestDisallowInterceptTouchEvent(true);
		      }
		      if (this.touchMode == 3)
		      {
		        // The shift is the horizontal distance divided by the bar width, truncated toward
		        // zero, so movement under one bar shifts nothing.
		        if (shouldHandleMove(event))
		        {
		          int j = (int)(event.getX() - this.lastTouchX) / this.holder.getKLineWidth();
		          this.holder.moveKLine(j);
		        }

				// lastTouchX is rebased only after at least one bar width of travel, so small
				// moves add up. On rebase the surplus below a bar is dropped: with width 12, 30 px
				// of travel moves 2 bars and the next distance is measured from the current x,
				// losing 6 px.
				if (Math.abs(event.getX() - this.lastTouchX) >= this.holder.getKLineWidth()) {
		          this.lastTouchX = event.getX();
		        }
		      }
		      break;
		    case 6: 
		      // When one of two fingers lifts during a zoom, the gesture carries on as a drag
		      // measured from the x of the pointer at the other of the first two indices.
		      handlePointerUp(event);
		      if (this.touchMode == 2) {
		        int k = MotionEventCompat.getActionIndex(event);
		        this.lastTouchX = MotionEventCompat.getX(event, k == 0 ? 1 : 0);
		        this.touchMode = 3;
		      }
		      break;
		    case 1: 
		      this.activePointerId = -1;
		      if ((this.touchMode == 2) || (this.touchMode == 3)) {
		        if (this.touchMode == 3)
		        {
		          // Velocity is in pixels per second, capped at one eighth of the system maximum,
		          // and only a speed above the system minimum starts a fling. Returning true
		          // consumes the up event after a drag or zoom.
		          this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity / 8.0F);
		          int i = (int)this.velocityTracker.getXVelocity();
		          if (Math.abs(i) > this.minFlingVelocity) {
		            fling(i);
		          }
		        }
		        getParent().requestDisallowInterceptTouchEvent(false);
		        this.touchMode = 1;
		        this.holder.resetMoveLine();
		        if (this.velocityTracker != null)
		        {
		          this.velocityTracker.recycle();
		          this.velocityTracker = null;
		        }
		        return true;
		      }
		      // A touch that never entered drag or zoom only clears the move line and releases the
		      // tracker, leaving interception to the default.
		      this.holder.resetMoveLine();
		      if (this.velocityTracker != null)
		      {
		        this.velocityTracker.recycle();
		        this.velocityTracker = null;
		      }
		      break;
		    case 3: 
		      // Cancel ends a drag or zoom like an up event but never flings.
		      this.activePointerId = -1;
		      if ((this.touchMode == 2) || (this.touchMode == 3))
		      {
		        getParent().requestDisallowInterceptTouchEvent(false);
		        this.touchMode = 1;
		      }
		      this.holder.resetMoveLine();
		      if (this.velocityTracker != null)
		      {
		        this.velocityTracker.recycle();
		        this.velocityTracker = null;
		      }
		      break;
		    }
	  }
	  return super.onInterceptTouchEvent(event);
  }
  
  public void setHolder(KChartContainer holder)
  {
    this.holder = holder;
  }
  
  /**
   * Id of the pointer whose x drives dragging; -1 between gestures.
   */
  private int activePointerId = -1;
  
  /**
   * If the lifted pointer was the tracked one, tracking moves to the other of the first two
   * pointers and its x becomes the new drag origin, so the drag does not jump.
   */
  private void handlePointerUp(MotionEvent event)
  {
    int i = MotionEventCompat.getActionIndex(event);
    if (MotionEventCompat.getPointerId(event, i) == this.activePointerId)
    {
      int j = i == 0 ? 1 : 0;
      this.lastTouchX = MotionEventCompat.getX(event, j);
      this.activePointerId = MotionEventCompat.getPointerId(event, j);
    }
  }
  
  /**
   * Distance between the first two pointers; 0 when only one pointer is down, which can never pass
   * the 10 px zoom threshold.
   */
  private float spacing(MotionEvent event) {
	  if (event.getPointerCount() > 1) {
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return (float) Math.sqrt(x * x + y * y);
	  }
	  return 0.0F;
	}

    /**
     * In landscape (orientation 2) every move counts. In other orientations the touch must lie in
     * the K-line area and the holder must accept a shift by the x distance since lastTouchX.
     */
    private boolean shouldHandleMove(MotionEvent event)
    {
      if (getResources().getConfiguration().orientation == 2) {
        return true;
      }
      return (this.holder.isInKLineArea(event.getX(), event.getY())) && (this.holder.canMove(event.getX() - this.lastTouchX));
    }
}
