/*
 * A ViewPager that fans page events out to one set listener plus any added listeners, and that can
 * be switched off for touch. Its own forwarding listener is installed once on the parent class at
 * construction; the overridden setter and add/remove methods only change the fields it reads.
 * Touch handling skips intercepting a wide horizontal move while the public dragging flag is set,
 * and refuses all touch while scrolling is disabled.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager extends ViewPager {
    /**
     * Cleared on each down event here but set nowhere in this class, so only outside code can turn
     * it on.
     */
    public boolean dragging = false;
    private float downX;
    private float downY = 0.0f;
    private int touchSlop = 0;
    private boolean scrollEnabled = true;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Created on first add; may hold nulls and duplicates, which are skipped and called twice
     * respectively.
     */
    private List<ViewPager.OnPageChangeListener> extraPageListeners;

    // Forwards page events to the single listener and to all added listeners
    private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            if (MyViewPager.this.pageListener != null) {
                MyViewPager.this.pageListener.onPageSelected(arg0);
            }
            if (MyViewPager.this.extraPageListeners != null) {
                int extraCount = MyViewPager.this.extraPageListeners.size();
                for (int i = 0; i < extraCount; i++) {
                    ViewPager.OnPageChangeListener listener = MyViewPager.this.extraPageListeners.get(i);
                    if (listener != null) {
                        listener.onPageSelected(arg0);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (MyViewPager.this.pageListener != null) {
                MyViewPager.this.pageListener.onPageScrolled(arg0, arg1, arg2);
            }
            if (MyViewPager.this.extraPageListeners != null) {
                int extraCount = MyViewPager.this.extraPageListeners.size();
                for (int i = 0; i < extraCount; i++) {
                    ViewPager.OnPageChangeListener listener = MyViewPager.this.extraPageListeners.get(i);
                    if (listener != null) {
                        listener.onPageScrolled(arg0, arg1, arg2);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            if (MyViewPager.this.pageListener != null) {
                MyViewPager.this.pageListener.onPageScrollStateChanged(arg0);
            }
            if (MyViewPager.this.extraPageListeners != null) {
                int extraCount = MyViewPager.this.extraPageListeners.size();
                for (int i = 0; i < extraCount; i++) {
                    ViewPager.OnPageChangeListener listener = MyViewPager.this.extraPageListeners.get(i);
                    if (listener != null) {
                        listener.onPageScrollStateChanged(arg0);
                    }
                }
            }
        }
    };

    public MyViewPager(Context context) {
        this(context, null);
    }

    private void initPager() {
        // Calls the parent setter directly because this class's override would only store the
        // listener in pageListener.
        super.setOnPageChangeListener(this.internalPageListener);
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    /**
     * Replaces only the single listener; the forwarding listener stays installed on the parent.
     */
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (this.extraPageListeners == null) {
            this.extraPageListeners = new ArrayList<>();
        }
        this.extraPageListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (this.extraPageListeners != null) {
            // ArrayList.remove drops the first matching entry, so a listener added twice stays
            // registered once.
            this.extraPageListeners.remove(listener);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.scrollEnabled) {
            // Never intercepting while disabled leaves every touch to the children.
            return false;
        }
        float x2 = ev.getX();
        float y2 = ev.getY();
        // A down records the start point and clears dragging.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.downX = x2;
            this.downY = y2;
            this.dragging = false;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int deltaX = (int) Math.abs(this.downX - x2);
            int deltaY = (int) Math.abs(this.downY - y2);
            // Example: down at (100,100), move to (140,110), slop 16: deltaX 40 exceeds 16 and 20
            // exceeds deltaY 10, so with dragging set the pager does not intercept and the child
            // keeps the gesture.
            if (deltaX > this.touchSlop && deltaX * 0.5f > deltaY && this.dragging) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setIsCanScroll(boolean isCanScroll) {
        this.scrollEnabled = isCanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.scrollEnabled) {
            // Returning false means the pager consumes nothing, so swipes cannot change the page.
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
