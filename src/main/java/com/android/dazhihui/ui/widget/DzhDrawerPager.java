/*
 * Hosts two DzhDrawerFrameLayout children, a drawer at index 0 and content at index 1, and reveals
 * the drawer by scrolling the content layer to negative x. Touches are sorted on ACTION_DOWN into
 * zones. onInterceptTouchEvent decides whether a horizontal drag belongs to the pager or to a
 * scrollable child, and onTouchEvent then moves the content with dragContent. Releasing settles
 * through settleDrag and switchPage into a Scroller animation. The content layer drives that
 * animation by calling back onScroll until completeScroll posts scrollEndRunnable, which returns
 * scrollState to idle and notifies the DrawerObserver.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class DzhDrawerPager extends FrameLayout implements DzhDrawerFrameLayout.ScrollObserver {
    /**
     * Quintic ease-out: (t-1)^5+1 runs from 0 to 1 and is already 0.96875 at t = 0.5, so most of
     * the travel happens early in the animation.
     */
    private static final Interpolator SCROLL_INTERPOLATOR = new Interpolator() {

        @Override // android.animation.TimeInterpolator
        public float getInterpolation(float t) {
            float t2 = t - 1.0f;
            return (t2 * t2 * t2 * t2 * t2) + 1.0f;
        }
    };
    /**
     * Id of the pointer whose x drives the drag; -1 means no pointer is tracked.
     */
    private int activePointerId = -1;
    /**
     * 1 means the content covers the pager (scroll 0), and 0 means the drawer is open (content
     * scrolled to -0.8 of the width). switchPage sets this before any animation finishes.
     */
    public int currentPage = 1;
    private DzhDrawerFrameLayout drawerLayer;
    private DrawerObserver drawerObserver;
    private boolean dragEnabled = true;
    /**
     * Width of the touch strips used by touchZone, set in onLayout to a fifth of the pager width.
     * It is also the drawer's right margin, so the drawer spans the remaining 80%.
     */
    private int edgeWidth;
    private boolean isBeingDragged;
    private float lastMotionX;
    private float lastMotionY;
    private float initialMotionX;
    private float initialMotionY;
    private int maxFlingVelocity;
    private int minFlingDistance;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Set once a gesture has been judged to belong to a child, whether vertical or scrollable in
     * x. Later MOVE events of that gesture are then not intercepted.
     */
    private boolean childCanScroll;
    /**
     * Runs when a settle animation ends: back to the idle state, then the observer callback.
     */
    private final Runnable scrollEndRunnable = new Runnable() {

        @Override
        public void run() {
            DzhDrawerPager.this.setScrollState(0);
            if (DzhDrawerPager.this.drawerObserver != null) {
                DzhDrawerPager.this.drawerObserver.onDrawerSettled();
            }
        }
    };
    /**
     * 0 idle, 1 dragging by finger, 2 settling under the Scroller.
     */
    private int scrollState = 0;
    private Scroller scroller;
    private DzhDrawerFrameLayout contentLayer;
    private int settleThreshold;
    private int touchSlop;
    /**
     * Zone of the current gesture, computed once on ACTION_DOWN and reused by later events until
     * the next down.
     */
    private int touchZone;

    public interface DrawerObserver {
        void onDrawerSettled();
    }

    public DzhDrawerPager(Context context) {
        this(context, null);
    }

    public DzhDrawerPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzhDrawerPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DzhDrawerPager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    void init() {
        // 262144 is ViewGroup.FOCUS_AFTER_DESCENDANTS, so this view takes focus only when no child
        // wants it.
        setDescendantFocusability(262144);
        setFocusable(true);
        Context context = getContext();
        this.scroller = new Scroller(context, SCROLL_INTERPOLATOR);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        // Thresholds are scaled by density. At density 3 they give a 1200 px/s minimum fling, a 75
        // px minimum fling distance and a 6 px margin for catching a running animation.
        this.minFlingVelocity = (int) (400.0f * density);
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.minFlingDistance = (int) (25.0f * density);
        this.settleThreshold = (int) (density * 2.0f);
        // 0 is "auto" and 1 is "yes" for accessibility importance; an explicit setting made
        // earlier is kept.
        if (ViewCompat.getImportantForAccessibility(this) == 0) {
            ViewCompat.setImportantForAccessibility(this, 1);
        }
    }

    @Override // android.view.ViewGroup
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are cached on the first layout with exactly two children. The drawer's right
        // margin is rewritten every such pass so the drawer stays 20% narrower than the pager.
        if (getChildCount() == 2) {
            int width = right - left;
            if (this.drawerLayer == null) {
                this.drawerLayer = (DzhDrawerFrameLayout) getChildAt(0);
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.drawerLayer.getLayoutParams();
            // For a 1000 px wide pager this gives an edge of about 200 px.
            this.edgeWidth = (int) (((float) width) * 0.19999999f);
            if (params.rightMargin != this.edgeWidth) {
                params.rightMargin = this.edgeWidth;
            }
            if (this.contentLayer == null) {
                this.contentLayer = (DzhDrawerFrameLayout) getChildAt(1);
                // The content layer reports animation frames back through onScroll, which advances
                // the Scroller.
                this.contentLayer.setScrollObserver(this);
            }
        }
        // Also throws when the first layout happens with a child count other than two.
        if (this.contentLayer == null || this.drawerLayer == null) {
            throw new IllegalStateException("DzhDrawerPaper must host two direct DzhDrawerFragment as child");
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        // Drops a pending end-of-settle callback so the observer is not called after detach.
        removeCallbacks(this.scrollEndRunnable);
        super.onDetachedFromWindow();
    }

    private void setScrollState(int newState) {
        if (this.scrollState != newState) {
            this.scrollState = newState;
        }
    }

    /**
     * Moves the content by the finger movement since the last event. A rightward finger gives a
     * negative dx and opens the drawer further. The result is clamped to [-0.8*width, 0]; with
     * width 1000, scroll -790 and dx -30 give -820, which is clamped to -800.
     */
    private void dragContent(float x) {
        if (this.contentLayer != null) {
            float dx = this.lastMotionX - x;
            this.lastMotionX = x;
            float oldScrollX = (float) this.contentLayer.getScrollX();
            float scrollX = oldScrollX + dx;
            if (scrollX > 0.0f) {
                scrollX = 0.0f;
            } else if (scrollX < -getWidth() * 0.8f) {
                scrollX = -getWidth() * 0.8f;
            }
            this.contentLayer.scrollTo((int) scrollX, this.contentLayer.getScrollY());
            this.contentLayer.invalidate();
        }
    }

    public void showDrawer(boolean smoothScroll) {
        if (this.contentLayer != null && this.currentPage != 0) {
            switchPage(0, 0, smoothScroll);
        }
    }

    public void showContent(boolean smoothScroll) {
        if (this.contentLayer != null && this.currentPage != 1) {
            switchPage(1, 0, smoothScroll);
        }
    }

    /**
     * Animates to the other page, judged only by currentPage and not by the live scroll position.
     */
    public void toggle() {
        if (this.contentLayer != null) {
            if (this.currentPage == 1) {
                showDrawer(true);
            } else {
                showContent(true);
            }
        }
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * A fast, long enough gesture picks the page by velocity sign: positive (rightward) opens the
     * drawer and negative shows the content. Otherwise the halfway point decides. With width 1000,
     * a release at scroll -450 is past -400, so the drawer opens.
     */
    private void settleDrag(float x, int vel) {
        if (this.contentLayer != null) {
            float dx = this.lastMotionX - x;
            int totalDelta = (int) (x - this.initialMotionX);
            this.lastMotionX = x;
            float scrollX = ((float) this.contentLayer.getScrollX()) + dx;
            int delta = Math.abs(totalDelta);
            if (delta > this.minFlingDistance && Math.abs(vel) > this.minFlingVelocity) {
                switchPage(vel > 0 ? 0 : 1, vel, true);
            } else if (scrollX < -getWidth() * 0.8f / 2.0f) {
                switchPage(0, 0, true);
            } else {
                switchPage(1, 0, true);
            }
        }
    }

    /**
     * Page 0 targets x = -0.8*width and page 1 targets x = 0, keeping the current y. Other page
     * values are ignored.
     */
    private void switchPage(int page, int velocity, boolean smoothScroll) {
        if (this.contentLayer != null) {
            switch (page) {
                case 0:
                    this.currentPage = 0;
                    if (smoothScroll) {
                        smoothScrollTo((int) (-getWidth() * 0.8f), this.contentLayer.getScrollY(), velocity);
                        return;
                    } else {
                        scrollContentTo((int) (-getWidth() * 0.8f), this.contentLayer.getScrollY());
                        return;
                    }
                case 1:
                    this.currentPage = 1;
                    if (smoothScroll) {
                        smoothScrollTo(0, this.contentLayer.getScrollY(), velocity);
                        return;
                    } else {
                        scrollContentTo(0, this.contentLayer.getScrollY());
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Jumps without animation. A running settle is stopped first so a later onScroll frame cannot
     * drag the content back.
     */
    private void scrollContentTo(int x, int y) {
        if (this.scrollState == 2) {
            this.scroller.forceFinished(true);
            setScrollState(0);
        }
        this.contentLayer.scrollTo(x, y);
        this.contentLayer.invalidate();
    }

    /**
     * Maps t in [0,1] onto a small symmetric curve, about -0.233 at t = 0, 0 at t = 0.5 and +0.233
     * at t = 1. smoothScrollTo uses it to weight distance.
     */
    float interpolateSine(float t) {
        return (float) Math.sin((double) ((float) (((double) (t - 0.5f)) * 0.4712389167638204d)));
    }

    /**
     * Starts a Scroller animation from the content's current scroll and enters state 2. When
     * already at the target, it ends any running settle immediately and stays idle.
     */
    void smoothScrollTo(int x, int y, int velocity) {
        if (this.contentLayer != null) {
            int sx = this.contentLayer.getScrollX();
            int sy = this.contentLayer.getScrollY();
            int dx = x - sx;
            int dy = y - sy;
            if (dx == 0 && dy == 0) {
                completeScroll(false);
                setScrollState(0);
                return;
            }
            setScrollState(2);
            int width = getWidth();
            int halfWidth = width / 2;
            // An effective distance around half the width, nudged by how far the content actually
            // has to move.
            float distance = ((float) halfWidth) + (((float) halfWidth) * interpolateSine(Math.min(1.0f, (1.0f * ((float) Math.abs(dx))) / ((float) width))));
            int absVelocity = Math.abs(velocity);
            // With a velocity, the duration is the time to cover that distance at that speed,
            // times 4. For width 1000, dx -800 and velocity 2000, the distance is about 547 px,
            // giving 274*4 = 1096 ms, which is capped to 600. Without a velocity it is (|dx|/width
            // + 1)*100, so 180 ms for the same dx.
            int duration = absVelocity > 0 ? Math.round(Math.abs(distance / ((float) absVelocity)) * 1000.0f) * 4 : (int) (((((float) Math.abs(dx)) / ((float) width)) + 1.0f) * 100.0f);
            this.scroller.startScroll(sx, sy, dx, dy, Math.min(duration, 600));
            // Triggers the content layer to redraw, after which it is expected to call onScroll
            // for each frame.
            ViewCompat.postInvalidateOnAnimation(this.contentLayer);
        }
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Acts only while settling. abortAnimation moves the Scroller to its final position, which is
     * then applied to the content. postEvents chooses between notifying on the next animation
     * frame and notifying synchronously.
     */
    private void completeScroll(boolean postEvents) {
        if (this.contentLayer != null) {
            boolean needPopulate = this.scrollState == 2;
            if (needPopulate) {
                this.scroller.abortAnimation();
                int oldX = this.contentLayer.getScrollX();
                int oldY = this.contentLayer.getScrollY();
                int x = this.scroller.getCurrX();
                int y = this.scroller.getCurrY();
                if (!(oldX == x && oldY == y)) {
                    this.contentLayer.scrollTo(x, y);
                    this.contentLayer.invalidate();
                }
            }
            if (!needPopulate) {
                return;
            }
            if (postEvents) {
                ViewCompat.postOnAnimation(this, this.scrollEndRunnable);
            } else {
                this.scrollEndRunnable.run();
            }
        }
    }

    public void setDragAble(boolean flag) {
        this.dragEnabled = flag;
    }

    /**
     * Re-derives the page from the scroll, but only at the two ends. A content left mid-way keeps
     * the previous page value.
     */
    private void updatePageFromScroll() {
        if (this.contentLayer != null) {
            if (this.contentLayer.getScrollX() <= ((int) (-getWidth() * 0.8f))) {
                this.currentPage = 0;
            } else if (this.contentLayer.getScrollX() >= 0) {
                this.currentPage = 1;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.dragEnabled) {
            return false;
        }
        // Masked action codes: 0 down, 1 up, 2 move, 3 cancel, 6 secondary pointer up.
        int action = ev.getAction() & 255;
        if (ev.getAction() == 0) {
            updatePageFromScroll();
            this.touchZone = touchZone(ev.getX(), ev.getY());
        }
        // Up or cancel ends interception and discards the tracker. A drag already in progress has
        // been handed to onTouchEvent, which settles it.
        if (action == 3 || action == 1) {
            this.isBeingDragged = false;
            this.activePointerId = -1;
            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
            return false;
        }
        Log.i("DzhDrawerPaper", "onInterceptTouchEvent mMarkAction=" + this.touchZone);
        // Zone 0 is the left strip while content is shown, where a rightward drag may start
        // opening the drawer.
        if (this.touchZone == 0) {
            if (action != 0) {
                if (this.isBeingDragged) {
                    return true;
                }
                if (this.childCanScroll) {
                    return false;
                }
            }
            switch (action) {
                case 0:
                    this.initialMotionX = ev.getX();
                    this.lastMotionX = this.initialMotionX;
                    this.initialMotionY = ev.getY();
                    this.lastMotionY = this.initialMotionY;
                    this.activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    this.childCanScroll = false;
                    // When a settle animation is still more than settleThreshold from its end, the
                    // finger catches it and dragging starts at once. Otherwise the animation is
                    // finished and the gesture starts fresh.
                    this.scroller.computeScrollOffset();
                    int finalX = this.scroller.getFinalX();
                    if (this.scrollState != 2 || Math.abs(finalX - this.scroller.getCurrX()) <= this.settleThreshold) {
                        completeScroll(false);
                        this.isBeingDragged = false;
                        break;
                    } else {
                        this.scroller.abortAnimation();
                        this.isBeingDragged = true;
                        requestDisallowIntercept(true);
                        setScrollState(1);
                        break;
                    }
                case 2:
                    if (this.activePointerId != -1) {
                        int pointerIndex = MotionEventCompat.findPointerIndex(ev, this.activePointerId);
                        if (pointerIndex >= 0) {
                            float x = MotionEventCompat.getX(ev, pointerIndex);
                            float dx = x - this.lastMotionX;
                            float xDiff = Math.abs(dx);
                            float y = MotionEventCompat.getY(ev, pointerIndex);
                            float yDiff = Math.abs(y - this.initialMotionY);
                            // A child under the finger that can still scroll in the gesture's
                            // direction gets the gesture first. dx == 0 skips that check.
                            if (dx == 0.0f || !canScroll(this, false, (int) dx, (int) x, (int) y)) {
                                // A drag starts only past the paging slop, with x movement more
                                // than twice the y movement, and only in portrait (width <
                                // height).
                                if (xDiff > ((float) this.touchSlop) && ((double) (0.5f * xDiff)) > ((double) yDiff) && getWidth() < getHeight()) {
                                    this.isBeingDragged = true;
                                    requestDisallowIntercept(true);
                                    setScrollState(1);
                                    // lastMotionX is placed one slop from the start so the content
                                    // moves only by the distance beyond the slop. With slop 16,
                                    // start 20 and x 40, the first drag step is 4 px.
                                    if (dx > 0.0f) {
                                        this.lastMotionX = this.initialMotionX + ((float) this.touchSlop);
                                    } else {
                                        this.lastMotionX = this.initialMotionX - ((float) this.touchSlop);
                                    }
                                    this.lastMotionY = y;
                                } else if (yDiff > ((float) this.touchSlop)) {
                                    this.childCanScroll = true;
                                    break;
                                }
                                if (this.isBeingDragged) {
                                    dragContent(x);
                                    break;
                                }
                            } else {
                                this.lastMotionX = x;
                                this.lastMotionY = y;
                                this.childCanScroll = true;
                                Log.i("DzhDrawerPaper", "onInterceptTouchEvent Child View canScroll");
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    break;
                case 6:
                    handlePointerUp(ev);
                    break;
            }
            // The tracker is fed here, as well as in onTouchEvent, so the fling velocity covers
            // the intercepted part of the gesture.
            if (this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
            }
            this.velocityTracker.addMovement(ev);
        } else if (this.touchZone == 1) {
            return true;
        } else {
            // Zone 2 forwards each event to the drawer layer directly, in addition to normal
            // dispatch.
            if (this.touchZone == 2) {
                this.drawerLayer.dispatchTouchEvent(ev);
            }
        }
        return this.isBeingDragged;
    }

    // 0: left edge while content is shown, 1: content strip beside the open drawer,
    // 2: elsewhere while the drawer is open, -1: none of these
    private int touchZone(float x, float y) {
        // The strips are edgeWidth wide: the left one when content is shown, the right one when
        // the drawer is open.
        if (this.currentPage == 1 && ((float) this.edgeWidth) > x) {
            return 0;
        }
        if (this.currentPage == 0 && ((float) (getWidth() - this.edgeWidth)) < x) {
            return 1;
        }
        if (this.currentPage == 0) {
            return 2;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // After this check every event is consumed, except a down arriving before the children are
        // cached.
        if (!this.dragEnabled) {
            return false;
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(ev);
        switch (ev.getAction() & 255) {
            case 0:
                if (this.contentLayer == null) {
                    return false;
                }
                // A new touch stops any settle animation where it is; the content stays at that
                // scroll until the gesture ends.
                this.scroller.abortAnimation();
                this.initialMotionX = ev.getX();
                this.lastMotionX = this.initialMotionX;
                this.initialMotionY = ev.getY();
                this.lastMotionY = this.initialMotionY;
                this.activePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            case 1:
                if (this.isBeingDragged) {
                    VelocityTracker tracker = this.velocityTracker;
                    // Velocity in pixels per second along x, capped at the system maximum fling
                    // velocity.
                    tracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    int velocity = (int) VelocityTrackerCompat.getXVelocity(tracker, this.activePointerId);
                    settleDrag(MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, this.activePointerId)), velocity);
                    this.activePointerId = -1;
                    resetDragState();
                    break;
                } else if (this.touchZone == 1) {
                    showContent(true);
                    break;
                }
                break;
            case 2:
                if (!this.isBeingDragged) {
                    int pointerIndex = MotionEventCompat.findPointerIndex(ev, this.activePointerId);
                    float x = MotionEventCompat.getX(ev, pointerIndex);
                    float xDiff = Math.abs(x - this.lastMotionX);
                    float y = MotionEventCompat.getY(ev, pointerIndex);
                    float yDiff = Math.abs(y - this.lastMotionY);
                    // Here only a leftward movement (closing direction) can start a drag, with the
                    // same slop and twice-horizontal rule and no portrait check.
                    if (x - this.lastMotionX < 0.0f && xDiff > ((float) this.touchSlop) && ((double) (0.5f * xDiff)) > ((double) yDiff)) {
                        this.isBeingDragged = true;
                        requestDisallowIntercept(true);
                        if (x - this.initialMotionX > 0.0f) {
                            this.lastMotionX = this.initialMotionX + ((float) this.touchSlop);
                        } else {
                            this.lastMotionX = this.initialMotionX - ((float) this.touchSlop);
                        }
                        this.lastMotionY = y;
                        setScrollState(1);
                    }
                }
                if (this.isBeingDragged) {
                    dragContent(MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, this.activePointerId)));
                    break;
                } else {
                    Log.i("DzhDrawerPaper", "onTouchEvent mIsBeingDragged == false");
                    break;
                }
            case 3:
                // A cancelled drag settles as if released with zero velocity, so only the halfway
                // point decides the page.
                if (this.isBeingDragged) {
                    settleDrag(MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, this.activePointerId)), 0);
                    this.activePointerId = -1;
                    resetDragState();
                    break;
                } else if (this.touchZone == 1) {
                    showContent(true);
                    break;
                }
                break;
            case 5:
                // A new pointer takes over the drag, and lastMotionX restarts from its position so
                // the content does not jump.
                int index = MotionEventCompat.getActionIndex(ev);
                this.lastMotionX = MotionEventCompat.getX(ev, index);
                this.activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            case 6:
                handlePointerUp(ev);
                // Re-reads x for whichever pointer is now active after the hand-off.
                this.lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, this.activePointerId));
                break;
        }
        return true;
    }

    private void requestDisallowIntercept(boolean b) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(b);
        }
    }

    /**
     * When the lifted pointer is the active one, the other of the first two pointers takes over.
     * The velocity history is cleared because it described the old pointer.
     */
    private void handlePointerUp(MotionEvent ev) {
        int pointerIndex = MotionEventCompat.getActionIndex(ev);
        if (MotionEventCompat.getPointerId(ev, pointerIndex) == this.activePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            this.lastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
            this.activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (this.velocityTracker != null) {
                this.velocityTracker.clear();
            }
        }
    }

    private void resetDragState() {
        this.isBeingDragged = false;
        this.childCanScroll = false;
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * Hit-tests from the top-most child down, translating x and y into each child's coordinates
     * including scroll offsets, and recurses into groups. checkV false keeps the starting view
     * itself from counting. -dx asks whether content can move with the finger: a rightward finger
     * checks scrolling toward the start.
     */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            int count = group.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && x + scrollX >= child.getLeft() && x + scrollX < child.getRight() && y + scrollY >= child.getTop() && y + scrollY < child.getBottom() && canScroll(child, true, dx, (x + scrollX) - child.getLeft(), (y + scrollY) - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && ViewCompat.canScrollHorizontally(v, -dx);
    }

    public void setDrawerObserver(DrawerObserver observer) {
        this.drawerObserver = observer;
    }

    @Override // com.android.dazhihui.ui.widget.DzhDrawerFrameLayout.ScrollObserver
    public void onScroll() {
        if (this.contentLayer != null) {
            if (this.scroller.isFinished() || !this.scroller.computeScrollOffset()) {
                completeScroll(true);
                return;
            }
            int oldX = this.contentLayer.getScrollX();
            int oldY = this.contentLayer.getScrollY();
            int x = this.scroller.getCurrX();
            int y = this.scroller.getCurrY();
            if (!(oldX == x && oldY == y)) {
                this.contentLayer.scrollTo(x, y);
                this.contentLayer.invalidate();
            }
            ViewCompat.postInvalidateOnAnimation(this.contentLayer);
        }
    }
}
