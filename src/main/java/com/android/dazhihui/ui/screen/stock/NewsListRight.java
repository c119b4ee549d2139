/*
 * Shows a news screen made of a header, a tab strip and a pager whose pages come from the news
 * menu configuration held by MenuManager. The shared title list drives TabPagerAdapter, which
 * builds one page per tab according to its navigation type and remembers the page on screen so
 * that show, hide, refresh, theme and scroll-to-top calls can be forwarded to it. Selecting a tab
 * counts statistics and clears its red point. Link tabs with browser type "0" or "1" open in
 * another activity and the indicator returns to the previous tab. Red points are read from
 * AdvCache.redPointMap and redrawn whenever DataChangeNotifier reports a red-point update while
 * the views exist, and a missing configuration shows an error tip that retries the load.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.SettingsStore;
import com.android.dazhihui.event.DataChangeNotifier;
import com.android.dazhihui.ui.model.stock.MenuManager;
import com.android.dazhihui.ui.model.stock.NewsListJson;
import com.android.dazhihui.ui.model.stock.NewsTitleVo.NewsTitleItem;
import com.android.dazhihui.ui.model.stock.RedPointVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhMainHeader;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.ui.widget.adv.AdvCache;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.tencent.avsdk.activity.HotVideoListFragment;

import java.util.List;

public class NewsListRight extends BaseFragment implements DataChangeNotifier.DataChangeListener {
    /**
     * Last configuration read from MenuManager; read again in onCreate and on each retry tap.
     */
    private NewsListJson newsJson;
    /**
     * Tab list shared with TabPagerAdapter. It stays null when onCreate finds no titles, and the
     * adapter then reports zero pages.
     */
    private List<NewsTitleItem> newsTitles;
    private PageLoadTip loadTip;
    private NewsTabPageIndicator tabIndicator;
    private MyViewPager viewPager;
    /**
     * Index of the last tab that stayed selected in the pager. Link tabs that open elsewhere leave
     * it unchanged, so it is where the indicator returns afterwards. Before the view exists,
     * setSubFragmentIndex stores a requested tab here for initPage to apply.
     */
    private int currentIndex = 0;
    private View rootView;
    private DzhMainHeader header;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            // Positions outside the current title list are ignored, including when the list is
            // null or empty.
            if (newsTitles != null && newsTitles.size() != 0 && newsTitles.size() > position) {
                int countId = newsTitles.get(position).getCountid();
                // Each selection counts the tab's countid. The first five positions also count a
                // fixed value of 5000 plus the position, e.g. position 2 counts its countid and
                // 5002, while position 6 counts only its countid.
                Functions.statisticsCount("", countId);
                if (position == 0) {
                    Functions.statisticsCount("", 5000);
                } else if (position == 1) {
                    Functions.statisticsCount("", 5001);
                } else if (position == 2) {
                    Functions.statisticsCount("", 5002);
                } else if (position == 3) {
                    Functions.statisticsCount("", 5003);
                } else if (position == 4) {
                    Functions.statisticsCount("", 5004);
                }
                NewsTitleItem titleItem = newsTitles.get(position);
                // Red points are keyed by the countid as a string. The entry's version string is
                // saved under "DzhPublicRedPoint" before the entry is removed, and the badges are
                // redrawn so the dot disappears at once.
                String id = String.valueOf(titleItem.getCountid());
                if (AdvCache.redPointMap.containsKey(id)) {
                    RedPointVo v = AdvCache.redPointMap.get(id);
                    if (v != null) {
                        SettingsStore.getInstance().putString("DzhPublicRedPoint", id, v.getVs());
                    }
                    AdvCache.redPointMap.remove(id);
                    updateTabBadges(newsTitles);
                }
                // Types 4 and 5 are link tabs; splitLinkUrl yields the browser type at index 0 and
                // the URL at index 1. Only these two types can leave the pager, so every other tab
                // falls through to update currentIndex.
                int navigationtype = titleItem.getNavigationtype();
                if (navigationtype == 4 || navigationtype == 5) {
                    String[] array = StockNavigator.splitLinkUrl(titleItem.getLinkurl(), "");
                    String nexturl = array[1];
                    String browsertype = array[0];
                    // A type 5 URL passes through appendSpecialBrowseStockVector. A type 4 tab
                    // named 新股 gets kjsg=1 joined with "?" or "&" depending on whether a query
                    // exists, e.g. "a/b" becomes "a/b?kjsg=1" and "a/b?x=1" becomes
                    // "a/b?x=1&kjsg=1". The same rules are repeated in createFragment.
                    if (navigationtype == 5) {
                        nexturl = SelfSelectedStockManager.getInstance().appendSpecialBrowseStockVector(nexturl);
                    } else if (navigationtype == 4 && titleItem.getNavigationname().equals("新股")) {
                        if (nexturl.contains("?")) {
                            nexturl = nexturl + "&kjsg=1";
                        } else {
                            nexturl = nexturl + "?kjsg=1";
                        }
                    }
                    // Link tabs open outside the pager, so the previous tab is selected again afterwards
                    if (browsertype.equals("0")) {
                        // The URL and countid go to BrowserActivity in its extras. Returning early
                        // keeps currentIndex at the previous tab for the delayed reselect.
                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("nexturl", nexturl);
                        bundle.putInt("BROWSER_COUNT_ID", countId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        tabIndicator.postDelayed(new Runnable() {
                            public void run() {
                                tabIndicator.setCurrentItem(currentIndex);
                            }
                        }, 500);
                        return;
                    } else if (browsertype.equals("1")) {
                        // Browser type "1" hands the URL to whatever activity handles ACTION_VIEW
                        // for it.
                        Intent i = new Intent();
                        i.setAction("android.intent.action.VIEW");
                        i.setData(Uri.parse(nexturl));
                        startActivity(i);
                        tabIndicator.postDelayed(new Runnable() {
                            public void run() {
                                tabIndicator.setCurrentItem(currentIndex);
                            }
                        }, 500);
                        return;
                    }
                }
                // Reached for every tab shown inside the pager, including link tabs whose browser
                // type is neither "0" nor "1".
                currentIndex = position;
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Selects a tab from outside. An index of -1 is ignored while the pager exists, and an index
     * past the end of a loaded title list falls back to 0, e.g. index 7 with five titles selects
     * tab 0. Without a pager the index is only stored in currentIndex. The position argument is
     * not read.
     */
    public void setSubFragmentIndex(int index, int position) {
        if (viewPager != null) {
            if (index == -1) {
                return;
            }
            if (!(newsTitles == null || index < newsTitles.size())) {
                index = 0;
            }
            try {
                // When the requested tab is already current, its countid is counted here directly.
                if (index == viewPager.getCurrentItem() && newsTitles != null && newsTitles.size() != 0) {
                    Functions.statisticsCount("", newsTitles.get(index).getCountid());
                }
                tabIndicator.setCurrentItem(index);
                return;
            } catch (Exception e) {
                Functions.printException(e);
                return;
            }
        }
        currentIndex = index;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.newsJson = MenuManager.getInstance().getNewsJson();
        // Titles are kept only from a non-empty list, so an empty configuration leaves newsTitles
        // null and triggers the error tip in onCreateView.
        if (this.newsJson != null && this.newsJson.config.getNewsTitleList().size() > 0) {
            this.newsTitles = this.newsJson.config.getNewsTitleList();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with the ZhiXunPageIndicator theme makes every view in this layout
        // take that style.
        this.rootView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.ZhiXunPageIndicator)).inflate(R.layout.layout_news_list, container, false);
        this.loadTip = (PageLoadTip) this.rootView.findViewById(R.id.pageLoadTip);
        this.header = (DzhMainHeader) this.rootView.findViewById(R.id.dzhMainHeader);
        this.header.init(getActivity(), 3, null);
        this.header.onShown();
        // Must run before the null check below, because the retry path uses viewPager and
        // tabIndicator.
        initViews();
        if (this.newsTitles == null) {
            this.tabIndicator.setVisibility(View.INVISIBLE);
            // The tip's click handler registers a load listener on MenuManager first, then checks
            // whether a configuration is already there. If it is, the views are updated at once;
            // otherwise loadNewsMenuConfig is requested and the listener applies the result.
            this.loadTip.showError("数据读取失败,点击重试!", new View.OnClickListener() {
                public void onClick(View v) {
                    MenuManager.getInstance().setMenuLoadListener(new Runnable() {
                        public void run() {
                            try {
                                NewsListRight.this.newsJson = MenuManager.getInstance().getNewsJson();
                                NewsListRight.this.newsTitles = NewsListRight.this.newsJson.config.getNewsTitleList();
                            } catch (Exception e) {
                            }
                            // Adapter and indicator are notified so the pager knows the new page
                            // count before initPage selects a tab.
                            NewsListRight.this.viewPager.getAdapter().notifyDataSetChanged();
                            NewsListRight.this.tabIndicator.notifyDataSetChanged();
                            NewsListRight.this.tabIndicator.setVisibility(View.VISIBLE);
                            NewsListRight.this.loadTip.hide();
                            NewsListRight.this.initPage();
                        }
                    });
                    NewsListRight.this.newsJson = MenuManager.getInstance().getNewsJson();
                    if (NewsListRight.this.newsJson == null || NewsListRight.this.newsJson.config.getNewsTitleList().size() <= 0) {
                        // The host activity must be a BaseActivity here, because it is cast for
                        // the load request.
                        MenuManager.getInstance().loadNewsMenuConfig((BaseActivity) NewsListRight.this.getActivity());
                        return;
                    }
                    NewsListRight.this.newsTitles = NewsListRight.this.newsJson.config.getNewsTitleList();
                    NewsListRight.this.viewPager.getAdapter().notifyDataSetChanged();
                    NewsListRight.this.tabIndicator.notifyDataSetChanged();
                    NewsListRight.this.tabIndicator.setVisibility(View.VISIBLE);
                    NewsListRight.this.loadTip.hide();
                    NewsListRight.this.initPage();
                }
            });
        } else {
            initPage();
        }
        return this.rootView;
    }

    // Looks up the screen position of the video tab when it is the second tab
    public void locateVideoTab() {
        if (this.newsTitles != null && this.newsTitles.size() != 0) {
            for (int i = 0; i < this.newsTitles.size(); i++) {
                if (i == 1 && this.newsTitles.get(i).getNavigationtype() == 10 && this.newsTitles.get(i).getNavigationname().equals("视吧")) {
                    int[] location = new int[2];
                    if (!(this.tabIndicator.getTabView(i) == null || getActivity() == null)) {
                        this.tabIndicator.getTabView(i).getLocationOnScreen(location);
                    }
                }
            }
        }
    }

    /**
     * The "fragment_index" argument overrides currentIndex only when it is inside the title list,
     * e.g. with three titles a value of 5 or -1 keeps the current value. The tab is then selected
     * if the pager differs, the page on screen is counted, and badges and theme are applied.
     */
    private void initPage() {
        Bundle bundle = getBundle();
        int position = -1;
        if (bundle != null) {
            position = bundle.getInt("fragment_index", -1);
        }
        if (!(this.newsTitles == null || position < 0 || position >= this.newsTitles.size())) {
            this.currentIndex = position;
        }
        if (this.currentIndex != this.viewPager.getCurrentItem()) {
            this.tabIndicator.setCurrentItem(this.currentIndex);
        }
        if (this.newsTitles != null && this.newsTitles.size() != 0) {
            Functions.statisticsCount("", this.newsTitles.get(this.viewPager.getCurrentItem()).getCountid());
        }
        updateTabBadges(this.newsTitles);
        changeLookFace(this.mLookFace);
    }

    /**
     * Pages are built with the child fragment manager, so they belong to this fragment. The page
     * listener is set on the indicator after it is bound to the pager.
     */
    private void initViews() {
        this.tabIndicator = (NewsTabPageIndicator) this.rootView.findViewById(R.id.newsTabPageIndicator);
        this.tabIndicator.setTabDisplayNumber(5);
        this.viewPager = (MyViewPager) this.rootView.findViewById(R.id.browser_pager);
        this.viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        this.tabIndicator.setViewPager(this.viewPager);
        this.tabIndicator.setDrawForegroudBitmap(false);
        this.tabIndicator.setTransparent(true);
        this.tabIndicator.setChangeSelectedTextSize(true);
        this.tabIndicator.setTabTextSize(16, 15);
        this.tabIndicator.postInvalidate();
        this.tabIndicator.setOnPageChangeListener(this.pageChangeListener);
        // Tapping the tab that is already selected scrolls its page to the top instead of
        // switching.
        this.tabIndicator.setOnTabReselectedListener(new NewsTabPageIndicator.TabReselectedListener() {
            public void onTabReselected(int position) {
                NewsListRight.this.scrollToTop();
            }
        });
    }

    /**
     * Only list, browser and personalized pages can scroll; any other page type is left as it is.
     * The pager and adapter must already exist.
     */
    public void scrollToTop() {
        Fragment primaryFragment = ((TabPagerAdapter) this.viewPager.getAdapter()).getPrimaryFragment();
        if (primaryFragment != null) {
            if (primaryFragment instanceof NewsListFragment) {
                ((NewsListFragment) primaryFragment).scrollToTop(true);
            } else if (primaryFragment instanceof BrowserFragment) {
                ((BrowserFragment) primaryFragment).scrollToTop(true);
            } else if (primaryFragment instanceof NewsPersonalizedFragment) {
                ((NewsPersonalizedFragment) primaryFragment).scrollToTop(true);
            }
        }
    }

    /**
     * Does nothing before the view exists or while the activity is finishing. Only browser and
     * list pages are refreshed.
     */
    public void refreshCurrentFragment() {
        if (this.viewPager == null || this.viewPager.getAdapter() == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Fragment primaryFragment = ((TabPagerAdapter) this.viewPager.getAdapter()).getPrimaryFragment();
        if (primaryFragment == null) {
            return;
        }
        if (primaryFragment instanceof BrowserFragment) {
            ((BrowserFragment) primaryFragment).refresh();
        } else if (primaryFragment instanceof NewsListFragment) {
            ((NewsListFragment) primaryFragment).refresh();
        }
    }

    /**
     * The page on screen is shown and counted before this fragment's own show, then the header
     * reapplies its theme and is told it is visible.
     */
    public void show() {
        if (this.viewPager == null) {
            return;
        }
        Fragment primaryFragment = ((TabPagerAdapter) this.viewPager.getAdapter()).getPrimaryFragment();
        if (primaryFragment != null && primaryFragment instanceof BaseFragment) {
            ((BaseFragment) primaryFragment).show();
            if (!(this.viewPager.getCurrentItem() < 0 || this.newsTitles == null || this.newsTitles.size() == 0)) {
                Functions.statisticsCount("", this.newsTitles.get(this.viewPager.getCurrentItem()).getCountid());
            }
        }
        super.show();
        if (this.header != null) {
            this.header.applyLookFace();
            this.header.onShown();
        }
    }

    /**
     * The page on screen and the header are told first, so they act before this fragment completes
     * its own hide.
     */
    public void beforeHidden() {
        if (this.viewPager == null) {
            return;
        }
        Fragment primaryFragment = ((TabPagerAdapter) this.viewPager.getAdapter()).getPrimaryFragment();
        if (primaryFragment != null && primaryFragment instanceof BaseFragment) {
            ((BaseFragment) primaryFragment).beforeHidden();
        }
        if (this.header != null) {
            this.header.onHidden();
        }
        super.beforeHidden();
    }

    /**
     * Updates header and indicator, then tells the page on screen, if it is an AdvertBaseFragment
     * and visible, that the fragment has changed. The lookface argument is not read.
     */
    public void changeLookFace(ThemeMode lookface) {
        if (this.header != null) {
            this.header.applyLookFace();
        }
        if (this.tabIndicator != null) {
            this.tabIndicator.applyLookFace();
        }
        if (this.viewPager != null && this.viewPager.getAdapter() != null && (this.viewPager.getAdapter() instanceof TabPagerAdapter)) {
            Fragment fragment = ((TabPagerAdapter) this.viewPager.getAdapter()).getPrimaryFragment();
            if (fragment != null && (fragment instanceof AdvertBaseFragment) && fragment.isVisible()) {
                ((AdvertBaseFragment) fragment).fragmentChanged(false);
            }
        }
    }

    /**
     * Gives each title one child fragment tagged by its position. An existing fragment with that
     * tag is reused instead of recreated, so pages survive being scrolled out of range. Adds are
     * batched in one transaction opened lazily by instantiateItem or destroyItem and committed in
     * finishUpdate.
     */
    public class TabPagerAdapter extends PagerAdapter {
        private FragmentTransaction transaction = null;
        private FragmentManager fragmentManager;
        private Fragment primaryFragment = null;

        public TabPagerAdapter(FragmentManager fm) {
            this.fragmentManager = fm;
        }

        public CharSequence getPageTitle(int position) {
            // Assumes a title list exists, which holds whenever getCount is above zero.
            return ((NewsTitleItem) NewsListRight.this.newsTitles.get(position)).getNavigationname();
        }

        public int getCount() {
            if (NewsListRight.this.newsTitles == null) {
                return 0;
            }
            return NewsListRight.this.newsTitles.size();
        }

        /**
         * Types 8 and 9 give personalized pages in modes 1 and 2, types 4 and 5 give link pages,
         * type 10 gives the video list and any other type gives a news list.
         */
        public Fragment createFragment(int position) {
            int pageFlag = 0;
            NewsTitleItem item = (NewsTitleItem) NewsListRight.this.newsTitles.get(position);
            int type = item.getNavigationtype();
            if (type == 8) {
                return NewsPersonalizedFragment.newInstance(item.getNavigationname(), true, 1);
            }
            if (type == 9) {
                return NewsPersonalizedFragment.newInstance(item.getNavigationname(), true, 2);
            }
            Fragment browserFragment;
            String url;
            String type2;
            Bundle b;
            if (type == 4 || type == 5) {
                String[] params = StockNavigator.splitLinkUrl(item.getLinkurl(), "");
                url = params[1];
                type2 = params[0];
                if (type == 5) {
                    url = SelfSelectedStockManager.getInstance().appendSpecialBrowseStockVector(url);
                } else if (type == 4 && item.getNavigationname().equals("新股")) {
                    if (url.contains("?")) {
                        url = url + "&kjsg=1";
                    } else {
                        url = url + "?kjsg=1";
                    }
                }
                // Link tabs with browser type "0" or "1" open outside the pager, so an empty
                // Fragment fills their slot. Other browser types get an embedded BrowserFragment
                // without a title bar.
                browserFragment = new Fragment();
                if (!(type2.equals("0") || type2.equals("1"))) {
                    b = new Bundle();
                    b.putString("nexturl", url);
                    b.putString("names", item.getNavigationname());
                    b.putInt("api_type", 0);
                    b.putBoolean("ISSHOWTITLE", false);
                    b.putInt("BROWSER_COUNT_ID", item.getCountid());
                    BrowserFragment pageFragment = BrowserFragment.newInstance(b);
                    browserFragment = pageFragment;
                    // Type 5 marks the browser page as a self-selected stock page.
                    if (type == 5) {
                        pageFragment.selfStockPage = true;
                    }
                }
                return browserFragment;
            } else if (type != 10) {
                NewsListFragment listFragment = NewsListFragment.newInstance(type, item.getLinkurl(), item.getNavigationname(), true, true);
                listFragment.setPosition(position);
                // List pages at positions 0 to 3 get page flags 120, 131, 132 and 133; positions
                // from 4 on keep flag 0.
                if (position == 0) {
                    pageFlag = 120;
                } else if (position == 1) {
                    pageFlag = 131;
                } else if (position == 2) {
                    pageFlag = 132;
                } else if (position == 3) {
                    pageFlag = 133;
                }
                listFragment.setPageFlag(pageFlag);
                return listFragment;
            } else {
                // The video list is created with need_title false, so it shows without its own
                // title.
                browserFragment = new HotVideoListFragment();
                b = new Bundle();
                b.putBoolean("need_title", false);
                browserFragment.setArguments(b);
                return browserFragment;
            }
        }

        /**
         * New fragments start with menu and user-visible hint off; setPrimaryItem turns them on
         * for the page on screen.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            if (this.transaction == null) {
                this.transaction = this.fragmentManager.beginTransaction();
            }
            String name = getFragmentTag(position);
            Fragment fragment = this.fragmentManager.findFragmentByTag(name);
            if (fragment == null) {
                fragment = createFragment(position);
                if (fragment != null) {
                    fragment.setMenuVisibility(false);
                    fragment.setUserVisibleHint(false);
                }
                this.transaction.add(container.getId(), fragment, name);
            }
            return fragment;
        }

        // Pages are kept attached; only the pending transaction is prepared
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (this.transaction == null) {
                this.transaction = this.fragmentManager.beginTransaction();
            }
        }

        public void startUpdate(ViewGroup container) {
        }

        /**
         * Acts only when the page changes: the old page loses menu and visibility hints and the
         * new one gains them. The fragment kept here is the one every forwarding method uses.
         */
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != this.primaryFragment) {
                if (this.primaryFragment != null) {
                    this.primaryFragment.setMenuVisibility(false);
                    this.primaryFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                this.primaryFragment = fragment;
            }
        }

        /**
         * Pending work is executed right after the commit so each new fragment has its view before
         * isViewFromObject compares against it. State loss is allowed so a commit after state
         * saving does not throw.
         */
        public void finishUpdate(ViewGroup container) {
            if (this.transaction != null) {
                this.transaction.commitAllowingStateLoss();
                this.transaction = null;
                this.fragmentManager.executePendingTransactions();
            }
        }

        public boolean isViewFromObject(View view, Object object) {
            // A page matches a view only when that view is the fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        /**
         * Nothing is saved; pages are found again by tag in the child fragment manager.
         */
        public Parcelable saveState() {
            return null;
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * The tag depends only on position, e.g. position 2 gives "dzh:zhixun:2", so a slot keeps
         * its fragment whatever title sits there.
         */
        private String getFragmentTag(int viewId) {
            return "dzh:zhixun:" + viewId;
        }

        public Fragment getPrimaryFragment() {
            return this.primaryFragment;
        }
    }

    /**
     * Runs only after the header exists, which also means the indicator exists. Each tab gets
     * badge 1 when AdvCache.redPointMap holds its countid and 0 otherwise, then AdvCache is
     * notified with 10003.
     */
    public void updateTabBadges(List<NewsTitleItem> newsTitles) {
        if (this.header != null && newsTitles != null) {
            for (int i = 0; i < newsTitles.size(); i++) {
                String id = String.valueOf(((NewsTitleItem) newsTitles.get(i)).getCountid());
                if (AdvCache.redPointMap.containsKey(id)) {
                    this.tabIndicator.setRedPoint(i, 1);
                } else {
                    this.tabIndicator.setRedPoint(i, 0);
                }
            }
            AdvCache.getInstance().notifyRedPoint(10003);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here and unregistering in onDestroyView limits red-point callbacks to the
        // time when the indicator exists.
        DataChangeNotifier.register(this);
    }

    public void onDestroyView() {
        DataChangeNotifier.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onRedPointUpdate(String redPointId, int redPointType) {
        // Other red-point types are ignored; only AdvCache.REDPOINT_TYPE redraws the tab badges.
        if (redPointType == AdvCache.REDPOINT_TYPE) {
            updateTabBadges(this.newsTitles);
        }
    }
}
