/*
 * Shows a left menu beneath a two-page ViewPager. Page 1 holds the provider's front fragment; page
 * 0 is a transparent fragment 0.8 of the width wide that uncovers left_stub, where the provider's
 * left fragment is placed. onInterceptTouchEvent takes every touch, and onTouchEvent routes each
 * gesture by the area chosen at ACTION_DOWN: to the pager, to a fake drag of the curtain edge, or
 * to left_stub. The context must be a MainScreen. setObserver must run before the pager builds its
 * pages, because page 1 and its tag come from the observer.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.util.Functions;

public class SlideableFrame extends FrameLayout {
    /**
     * Supplies the fragment shown in left_stub and the one shown on page 1; each call is used as
     * the current fragment, and tags come from their class simple names.
     */
    public interface FragmentProvider {
        Fragment getLeftFragment();
        Fragment getFrontFragment();
    }

    /**
     * In the shown code it is only called with false, when a tap on the curtain edge closes the
     * menu.
     */
    public interface LeftMenuShowListener {
        void onLeftMenuShown(boolean shown);
    }

    /**
     * Returning true takes every touch from the children; onTouchEvent passes each event on to the
     * child chosen for the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    // 按下时决定由谁处理事件：0=viewPager 1=前帘露出的边缘 2=左侧菜单
    private int touchArea;
    private CustomViewPager viewPager;
    private FramePagerAdapter pagerAdapter;
    private FragmentProvider observer;
    private FrameLayout leftStub;

    private FragmentManager fragmentManager;
    /**
     * The left fragment now shown in left_stub; updateFragment hides it before showing the next
     * one.
     */
    Fragment currentFragment;
    private LeftMenuShowListener leftMenuListener;
    /**
     * Stays true until the gesture moves more than 5 px in x or y from downEvent.
     */
    private boolean tapping = true;
    private float lastX;
    /**
     * A copy of the ACTION_DOWN event, used for the tap test and recycled at ACTION_UP or
     * ACTION_CANCEL.
     */
    private MotionEvent downEvent;
    private MainScreen mainScreen;

    // 用于运算的中间变量
    private int leftMargin;
    /**
     * Both are set in onLayout: width 1080 gives leftMargin 216.
     */
    private int width;

    /**
     * Only FragmentActivity is checked, but the cast below needs MainScreen, so any other activity
     * fails with ClassCastException.
     */
    public SlideableFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!(context instanceof FragmentActivity)) {
            throw new RuntimeException("the Activity of SlideableFrame must be a FragmentActivity");
        }
        mainScreen = (MainScreen) context;
        fragmentManager = mainScreen.getSupportFragmentManager();

        LayoutInflater.from(context).inflate(R.layout.frame_slideable, this);
    }

    /**
     * Has no effect until onFinishInflate has created the pager.
     */
    public void setScrollable(boolean isScrollable){
        if (viewPager != null) {
            viewPager.setScrollable(isScrollable);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so the pager is looked up here and not in
        // the constructor.
        initViews();
    }

    /*
     * 两页的viewpager：第1页为前帘fragment，第0页为透明页，露出下面的leftStub
     */
    private void initViews() {
        viewPager = (CustomViewPager)findViewById(R.id.front_curtain);
        leftStub = (FrameLayout)findViewById(R.id.left_stub);
        pagerAdapter = new FramePagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        // Starts on the front page, so the menu is hidden.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }
        });

    }

    /*
     * leave 20% of the width to the right of the left stub
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With width 1080 the stub's right margin is 216, the strip where the front page still
        // shows while page 0 is current.
        width = r - l;
        leftMargin = (int) (width * .2f);
        LayoutParams params = (LayoutParams) leftStub.getLayoutParams();
        params.rightMargin = leftMargin;
        super.onLayout(changed, l, t, r, b);
    }

    /*
     * get touch area to do correct event dispatch
     */
    private int computeTouchArea(float x, float y) {
        // Page 1 (curtain shown) gives 0, and the pager gets the events. Page 0 with x in the
        // rightmost leftMargin pixels, where the curtain edge shows, gives 1. The rest of page 0
        // gives 2, the menu. -1 comes from a page outside 0..1, and its events are dropped.
        int currPos = viewPager.getCurrentItem();

        if (currPos == 1) {
            return 0;
        }
        // With width 1080 and leftMargin 216, x=900 on page 0 is past 864 and gives 1, while x=500
        // gives 2.
        if (currPos == 0 && x > width - leftMargin) {
            return 1;
        }
        if (currPos == 0) {
            return 2;
        } else
            return -1;
    }

    /*
     * manage touch interaction with gestures
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The area is chosen only at ACTION_DOWN; each later event of the gesture follows the same
        // route.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchArea = computeTouchArea(event.getX(), event.getY());
        }
        switch (touchArea) {
            case 2:
                leftStub.dispatchTouchEvent(event);
                break;
            case 0: {
                try {
                    // Exceptions thrown while the pager handles an event are caught and printed,
                    // so they do not leave this method.
                    viewPager.dispatchTouchEvent(event);
                } catch (Exception e) {
                    Functions.printException(e);
                }
                break;
            }
            case 1: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // 第一次按下是在前帘区域，记录按下的位置就可以了

                        if (!viewPager.beginFakeDrag()) {
                            // No fake drag to move or end: the rest of the gesture is dropped.
                            touchArea = -1;
                            break;
                        }
                        lastX = event.getX();
                        tapping = true;
                        // Copied with obtain because the event passed in may be reused after this
                        // call; the copy is recycled at ACTION_UP or ACTION_CANCEL.
                        downEvent = MotionEvent.obtain(event);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // dx is measured from lastX, so each move drags only the new distance:
                        // lastX 900 and x 880 give fakeDragBy(-20), and lastX becomes 880.
                        final float dx = MotionEventCompat.getX(event, MotionEventCompat.getActionIndex(event)) - lastX;
                        lastX += dx;
                        viewPager.fakeDragBy(dx);
                        if(tapping){
                            // Once false it stays false for the gesture: a down at (900,300) is
                            // still a tap at (903,304) but not at (907,300).
                            tapping = Math.abs(event.getX() - downEvent.getX()) <= 5 && Math.abs(event.getY() - downEvent.getY()) <= 5;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // Ends the drag begun at ACTION_DOWN; a tap also forces page 1 and reports
                        // the menu as hidden.
                        viewPager.endFakeDrag();
                        if(tapping){//单击
                            viewPager.setCurrentItem(1);
                            if(leftMenuListener != null)
                                leftMenuListener.onLeftMenuShown(false);
                        }
                        downEvent.recycle();
                        break;
                    }

                    default:
                        break;
                }
            }

            default:
                break;
        }

        return true;
    }

    /*
     * pager的page
     */
    class FramePagerAdapter extends PagerAdapter {

        /**
         * One transaction collects the attach, add and detach steps of a pager update and is
         * committed once in finishUpdate.
         */
        private FragmentManager mFragmentManager;
        private FragmentTransaction mCurTransaction = null;

        private Fragment mCurrentPrimaryItem = null;

        // 一个透明页加上前帘页，因此page数量为2
        private int pageCount = 2;

        public FramePagerAdapter(FragmentManager fm) {
            mFragmentManager = fm;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            final long itemId = getItemId(position);

            String itemName = makeItemName(container.getId(), itemId, position);
            Fragment fragment = getFragment(position);
            // A fragment already added, such as a front fragment detached earlier, is attached
            // again; otherwise it is added under its tag.
            if (fragment.isAdded()) {
                mCurTransaction.attach(fragment);
            } else {
                mCurTransaction.add(container.getId(),
                        fragment,
                        makeItemName(container.getId(), itemId, position));
            }
            // Pages other than the primary one keep their menu and visible hint off until
            // setPrimaryItem picks them.
            if (fragment != mCurrentPrimaryItem) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            // Detach keeps the fragment in the manager, so instantiateItem can attach the same
            // instance again.
            mCurTransaction.detach((Fragment)object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment)object;
            if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                mCurrentPrimaryItem = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (mCurTransaction != null) {
                // executePendingTransactions runs the commit now, so the fragments' views exist
                // before the pager matches them in isViewFromObject.
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page view belongs to the fragment whose root view it is.
            return ((Fragment)object).getView() == view;
        }

        private String makeItemName(int viewId, long id, int position) {
            // 前帘页以其类名作为tag，其余页用viewId+id的方式命名
            if (position == 1)
                return observer.getFrontFragment().getClass().getSimpleName();
            else
                return "android:switcher:" + viewId + ":" + id;
        }

        public Fragment getFragment(int position) {
            if (position == 1)
                return observer.getFrontFragment();
            else {
                // Each call for page 0 builds a new transparent fragment.
                return new TransparentFragment(position, SlideableFrame.this);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE for the front page makes notifyDataSetChanged rebuild it and ask the
            // observer again; page 0 is kept.
            if (object instanceof TransparentFragment) {
                return POSITION_UNCHANGED;
            } else {
                return POSITION_NONE;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public float getPageWidth(int position) {
            // Page 1 takes the default full width; page 0 takes 0.8, leaving 20% where the front
            // page shows.
            if (position == 1)
                return super.getPageWidth(position);
            else
                return 0.8f;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /*
     * 不需要dispatch事件的fragment
     */
    public static class TransparentFragment extends Fragment {

        /**
         * Chooses which side of the page the edge shadow is drawn on; it stays 0 after the
         * no-argument constructor.
         */
        private int position;

        public TransparentFragment() {
        }

        @SuppressLint("ValidFragment")
        public TransparentFragment(int position, SlideableFrame sliderFrame) {
            this.position = position;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.frame_ux_invisible, container, false);

            View innerSlideEdge = view.findViewById(R.id.slide_edge);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) innerSlideEdge.getLayoutParams();

            // The pager creates this fragment only for position 0, so there the edge sits on the
            // right with the projection drawable.
            if (position > 0) {
                layoutParams.gravity = Gravity.LEFT;
                innerSlideEdge.setBackgroundResource(R.drawable.frame_home_slide_mask_projection_right);
            } else {
                layoutParams.gravity = Gravity.RIGHT;
                innerSlideEdge.setBackgroundResource(R.drawable.frame_home_slide_mask_projection);
            }

            return view;
        }

    }

    /**
     * When the provider has no left fragment, left_stub is left as it is.
     */
    public void setObserver(FragmentProvider obs) {
        observer = obs;
        if (observer.getLeftFragment() == null)
            return;
        updateFragment();
    }

    /*
     * fragment更新函数，把observer提供的fragment填充到左侧
     */
    public void updateFragment() {
        // Looks the left fragment up by class simple name, so one instance per class is shown
        // again instead of being added twice; the previous one is hidden, not removed.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null)
            transaction.hide(currentFragment);
        String tagName = observer.getLeftFragment().getClass().getSimpleName();
        Fragment frag = fragmentManager.findFragmentByTag(tagName);
        if (frag != null) {
            transaction.show(frag);
        } else {
            frag = observer.getLeftFragment();
            transaction.add(R.id.left_stub, frag, frag.getClass().getSimpleName());
        }
        currentFragment = frag;
        transaction.commitAllowingStateLoss();
    }

    /*
     * jump to specific viewpager page
     * 
     * @param pos page index
     */
    public void setCurrentItem(int pos) {
        // Statistic 20220 is counted for each jump that passes this check.
        if (pos > pagerAdapter.getCount())
            return;
        viewPager.setCurrentItem(pos);
        Functions.statisticsCount("", 20220);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /*
     * set left menu listner
     * 
     * @param listener 左侧切换时响应的方法
     */
    public void setLeftMenuShowListener(LeftMenuShowListener listener) {
        // Called with false when a tap on the curtain edge returns to page 1.
        leftMenuListener = listener;
    }
}
