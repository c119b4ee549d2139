/*
 * Lets the first child, a header, scroll out of view above the other children, and scroll back in.
 * It does this by making the layout taller than its parent by the header's height, then scrolling
 * the layout itself between 0 (header fully shown) and maxScrollY (header fully hidden). Movement
 * arrives in three ways: nested scrolls and flings from scrolling children; dispatchTouchEvent
 * taking over moves above a visible TableLayoutGroup once that table is at its top or bottom; and
 * onTouchEvent for drags that no child handled. Each path ends in collapse, expand or settle,
 * which start the OverScroller that computeScroll advances frame by frame, while scrollTo clamps
 * every position. The gesture paths only collapse when canShow is true.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

public class NestedLinearLayout extends LinearLayout implements NestedScrollingParent {

    /**
     * Header height, set in onSizeChanged, and the upper bound that scrollTo enforces; 0 until the
     * first size change.
     */
    private int maxScrollY = 0;
    /**
     * When false, downward drags move at a quarter of the finger distance and settle always
     * returns to maxScrollY.
     */
    private boolean canShow = false;
    private OverScroller scroller = null;
    /**
     * Y of the previous event seen by dispatchTouchEvent, so deltas there are per event rather
     * than since ACTION_DOWN.
     */
    private float lastDispatchY = 0;
    /**
     * Set as soon as an animation toward maxScrollY starts (true) or toward 0 starts (false), not
     * when it finishes.
     */
    private boolean expanded = true;
    int touchSlop;
    /**
     * Two trackers are kept because dispatchTouchEvent and onTouchEvent both feed the same events,
     * and each clears its own tracker on ACTION_DOWN.
     */
    private VelocityTracker touchVelocityTracker;
    private VelocityTracker dispatchVelocityTracker;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * True once dispatchTouchEvent has taken a gesture away from the table; it stays set until
     * release or cancel, so later moves keep scrolling this layout.
     */
    private boolean consumed;
    /**
     * Set once a single dispatched move step exceeds touchSlop; cleared on up or cancel.
     */
    private boolean scrolling;
    boolean dragging;
    float lastTouchY = 0;

    private ShowHideListener showHideListener;

    private TableLayoutGroup tableLayout;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewCc;

    public void setShowHideListener(ShowHideListener showHideListener) {
        this.showHideListener = showHideListener;
    }


    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts any nested scroll that includes the vertical axis; horizontal-only scrolls are
        // left to the child.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Finger moving up (dy > 0) while the header is still partly shown and the child cannot
        // scroll further down: this layout takes the whole step.
        boolean needUp = dy > 0 && getScrollY() < maxScrollY && !ViewCompat.canScrollVertically(target, 1);
        // Finger moving down while the child is already at its top: this layout pulls the header
        // back in.
        boolean needDown = dy < 0 && getScrollY() <= maxScrollY && !ViewCompat.canScrollVertically(target, -1);
        if (needDown || needUp) {
            if (needDown && !canShow) {
                // Damped pull: with dy = -20, the layout moves by -5 and reports -5 as consumed,
                // so the child receives the other -15.
                scrollBy(0, dy / 4);
                consumed[1] = dy / 4;
            } else {
                scrollBy(0, dy);
                consumed[1] = dy;
            }
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Snaps any half-shown header to one end once the child's nested scroll ends.
        settle();
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // With the header fully hidden, the child handles the fling itself.
        if (getScrollY() >= maxScrollY) {
            return false;
        }

        if (velocityY < 0 && ViewCompat.canScrollVertically(target, -1)) {
            return false;
        }
        if (velocityY > 0 && ViewCompat.canScrollVertically(target, 1)) {
            return false;
        }

        // Only flings above the system minimum are consumed, and only when the child cannot move
        // further in that direction.
        if (Math.abs(velocityY) > minFlingVelocity) {
            handleFling((int) velocityY);
            return true;
        }
        return false;
    }

    /**
     * Takes velocityY in nested-scroll sign, where negative means the content moves toward its
     * top. An upward content fling while expanded shows the header if canShow allows it, and
     * otherwise re-snaps to maxScrollY; a downward fling while collapsed hides the header.
     */
    public void handleFling(int velocityY) {
        if (velocityY < 0 && expanded) {
            if (canShow) {
                collapse(400);
            } else {
                expand(400);
            }
        } else if (velocityY > 0 && !expanded) {
            expand(400);
        }
    }

    public NestedLinearLayout(Context context) {
        this(context, null, 0);
    }

    public NestedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchVelocityTracker = VelocityTracker.obtain();
        dispatchVelocityTracker = VelocityTracker.obtain();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must be measured first so the header's height is known; getChildAt(0) requires
        // at least one child.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int oriHeight = getChildAt(0).getMeasuredHeight();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // For example, if the parent offers 1000 px and the header is 200 px tall, the layout asks
        // for 1200 px, so scrolling by 200 hides the header and leaves the rest filling the
        // parent.
        int newSizeHeight = height + oriHeight;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(newSizeHeight, heightMode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scroll range is the header's measured height; the views below are looked up again on
        // every size change.
        maxScrollY = getChildAt(0).getMeasuredHeight();
        tableLayout = (TableLayoutGroup) findViewWithTag("table_layout_tag");

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerViewCc = (RecyclerView) findViewById(R.id.rvCc);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float moveY = ev.getY();
        float moveX = ev.getX();
        dispatchVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during an animation freezes the layout where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                dispatchVelocityTracker.clear();
                dispatchVelocityTracker.addMovement(ev);
                consumed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over only when the finger is above a visible table.
                if (tableLayout != null && isPointInView(tableLayout, moveX, moveY) && tableLayout.getVisibility() == View.VISIBLE) {
                    int dy = (int) (moveY - lastDispatchY);
                    if (!scrolling) {
                        if (Math.abs(dy) > touchSlop) {
                            scrolling = true;
                        }
                    }
                    // Redirects the move to this layout when a takeover is already under way, when
                    // the table is at its top and the finger moves down, or when it is at its
                    // bottom and the finger moves up.
                    if (scrolling && tableLayout != null && (consumed || (tableLayout.isScrolledToTop() && dy >= 0) || (tableLayout.isScrolledToBottom() && dy < 0))) {
                        if (canShow) {
                            scrollBy(0, -dy);
                        } else {
                            scrollBy(0, -dy / 4);
                        }
                        // Updated here because the early return skips the update at the end of the
                        // method.
                        lastDispatchY = moveY;
                        if (!consumed) {
                            // On the first takeover, children get a copy of the event marked
                            // ACTION_CANCEL so the table drops the gesture; later moves return
                            // true without reaching them at all.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                        consumed = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                scrolling = false;
                // Velocity in pixels per second, capped at the system maximum; a positive Y value
                // means the finger moved down.
                dispatchVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) dispatchVelocityTracker.getYVelocity();
                int velocityX = (int) dispatchVelocityTracker.getXVelocity();
                if (tableLayout != null && isPointInView(tableLayout, moveX, moveY)) {
                    // Only vertical-dominant flings count, for example vy = 3000 with vx = 500.
                    if (velocity != 0 && Math.abs(velocity) > Math.abs(velocityX) && Math.abs(velocity) > minFlingVelocity) {
                        if (tableLayout != null && tableLayout.getVisibility() == View.VISIBLE) {
                            if (velocity > 0 && canShow && tableLayout.isScrolledToTop() && expanded) {
                                collapse(400);
                                return true;
                            } else if (tableLayout.isScrolledToBottom() && !expanded) {
                                expand(400);
                                return true;
                            }
                        }
                    }
                    settle();
                    // Ends a takeover without passing ACTION_UP to children, which already
                    // received a cancel.
                    if (consumed) {
                        consumed = false;
                        return false;
                    }
                } else {
                    // Outside the table a fling needs twice the minimum velocity, and flings that
                    // start above either RecyclerView are left to those lists.
                    if (velocity != 0 && Math.abs(velocity) > Math.abs(velocityX) && Math.abs(velocity) > minFlingVelocity * 2) {
                        if ((recyclerView != null && isPointInView(recyclerView, moveX, moveY)) || (recyclerViewCc != null && isPointInView(recyclerViewCc, moveX, moveY))) {
                        } else {
                            if (velocity > 0 && canShow && expanded) {
                                collapse(400);
                            } else if (!expanded) {
                                expand(400);
                            }
                        }
                    }
                    // Skipped when a collapse or expand has just started the scroller, so settle
                    // does not override that target.
                    if (scroller.isFinished()) settle();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                scrolling = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation(); //停止反弹效果
                }
                // Restores a half-moved header if the gesture is cancelled above the table.
                if (tableLayout != null && isPointInView(tableLayout, moveX, moveY) && tableLayout.getVisibility() == View.VISIBLE) {
                    settle();
                    if (consumed) {
                        consumed = false;
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        lastDispatchY = moveY;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Converts the event point, which is relative to this layout, into screen coordinates and
     * tests it against the view's screen rectangle, edges included. For example, with this layout
     * at screen y 300 and an event at y 50, the test uses 350.
     */
    private boolean isPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        int[] own = new int[2];
        getLocationOnScreen(own);
        x += own[0];
        y += own[1];
        int[] location = new int[2];
        //获取在整个屏幕内的绝对坐标
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float moveY = ev.getY();
        // Seeds lastTouchY on first use so the first delta is not measured from 0.
        if (lastTouchY == 0) {
            lastTouchY = moveY;
        }
        touchVelocityTracker.addMovement(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                touchVelocityTracker.clear();
                touchVelocityTracker.addMovement(ev);
                lastTouchY = moveY;
                // Claims the gesture so this view receives the moves and release that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Delta since the previous event, so dragging starts only when a single step
                // exceeds touchSlop.
                float dy = moveY - lastTouchY;
                if (!dragging) {
                    if (Math.abs(dy) > touchSlop) {
                        dragging = true;
                    }
                }
                if (dragging) {
                    if (canShow) {
                        scrollBy(0, (int) -dy);
                    } else {
                        scrollBy(0, (int) -dy / 4);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                touchVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) touchVelocityTracker.getYVelocity();
                if (velocity != 0 && Math.abs(velocity) > minFlingVelocity) {
                    // A downward fling shows the header only if canShow is true; every other fast
                    // release hides it.
                    if (velocity > 0 && canShow) {
                        collapse(400);
                    } else {
                        expand(400);
                    }
                }
                if (scroller.isFinished()) settle();

                // Tested against the position at release, because an animation started just above
                // has not moved the layout yet. With maxScrollY = 200 and canShow true, this fires
                // for scrollY 100 to 159; with canShow false it fires for 1 to 159.
                if (getScrollY() > 0 && getScrollY() < maxScrollY * 0.8 && getScrollY() < maxScrollY && (Math.abs(getScrollY()) >= maxScrollY / 2 || !canShow)) {
                    if (showHideListener != null) {
                        showHideListener.onScrollEnd();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation(); //停止反弹效果
                }
                break;
            default:
                break;
        }
        lastTouchY = moveY;
        return super.onTouchEvent(ev);
    }

    /**
     * Acts only when the header is partly shown. With maxScrollY = 200: at 80 with canShow true it
     * animates to 0; at 120, or at 80 with canShow false, it animates to 200.
     */
    public void settle() {
        if (getScrollY() > 0 && getScrollY() < maxScrollY) {
            if (Math.abs(getScrollY()) < maxScrollY / 2 && canShow) {
                collapse(500);
            } else {
                expand(500);
            }
        }
    }

    public void collapse(int duration) {
        // Animates from the current position to 0 over duration ms; invalidate triggers
        // computeScroll, which moves the layout.
        scroller.startScroll(0, getScrollY(), 0, -getScrollY(), duration);
        invalidate();
        // The listener hears of the new state when the animation starts, not when it finishes.
        expanded = false;
        if (showHideListener != null) {
            showHideListener.onStateChanged(expanded);
        }
    }

    public void expand(int duration) {
        // Animates the remaining distance up to maxScrollY, hiding the header.
        scroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY(), duration);
        invalidate();
        expanded = true;
        if (showHideListener != null) {
            showHideListener.onStateChanged(expanded);
        }
    }

    public void resetState() {
        // Posted to the UI thread; it jumps straight to the hidden header with no animation and
        // turns canShow off.
        post(new Runnable() {
            @Override
            public void run() {
                expanded = true;
                canShow = false;
                if (showHideListener != null) {
                    showHideListener.onStateChanged(expanded);
                }
                scrollTo(0, maxScrollY);
            }
        });
    }

    public void setCanShow(boolean show) {
        this.canShow = show;
    }

    public boolean getCanShow() {
        return this.canShow;
    }

    public void ensureExpanded() {
        // Uses a slower 1000 ms animation, and does nothing when already expanded.
        if (!expanded) expand(1000);
    }

    public boolean getExpanded() {
        return this.expanded;
    }

    @Override
    public void computeScroll() {
        // Called during each draw; re-invalidating keeps frames coming until the scroller reaches
        // its end.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every move, including scrollBy and the scroller, is clamped to 0 to maxScrollY: at
        // scrollY 190 with maxScrollY 200, scrollBy(0, 30) stops at 200.
        if (y < 0) {
            y = 0;
        }
        if (y > maxScrollY) {
            y = maxScrollY;
        }
        // Unchanged positions skip the framework scroll call, avoiding a needless redraw.
        if (getScrollY() != y) {
            super.scrollTo(x, y);
        }
    }

    /**
     * onScrollEnd fires from onTouchEvent releases that end partway; onStateChanged receives the
     * new expanded value from collapse, expand and resetState.
     */
    public interface ShowHideListener {
        public void onScrollEnd();

        public void onStateChanged(boolean expand);
    }
}
