/*
 * Shows fund market tabs in a ViewPager, with one page fragment per tab and the tab list taken
 * from a menu config. onActivityCreated sets up the adapter and calls loadMenu. loadMenu uses
 * today's cached menu, or requests it from the server and shows four built-in tabs while waiting.
 * The response, a timeout or a network error then rebuild everything through updateTabs.
 * updateTabs replaces the fragments and tabNames arrays, which the inner adapter reads directly,
 * and then applies the pending currentIndex. Refresh, show, hide and theme calls go only to the
 * page currently shown.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.ServerUrls;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketGlobalFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHKFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListScreenFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketMoreFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.IndexMapper;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;
import com.android.dazhihui.ui.widget.adv.AdvCache;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.List;

/**
 * 基金行情模块，按菜单配置分标签展示各市场
 */
public class MarketFundFragment extends BaseFragment {
    private MyViewPager viewPager;
    private NewsTabPageIndicator tabIndicator;
    private MarketFundPagerAdapter pagerAdapter;
    /**
     * Pages shown by the pager, rebuilt by updateTabs. The adapter reads this array directly, so
     * its length is the page count and index i pairs with tabNames[i].
     */
    private BaseFragment fragments[];

    /**
     * Latest menu request. The network callbacks compare against it by identity, so other
     * requests' results are ignored.
     */
    private HttpRequest request;
    /**
     * Menu config read by updateTabs, set from the cache in loadMenu or from a successful server
     * response. If it is null, has a non-"0" error or has no indexdb, the built-in tabs are used.
     */
    private MarketMenuVo menuVo;
    private List<MarketMenuVo.MenuItem> menuItems;
    /**
     * Read from arguments in onCreate. When true, cache and server are skipped and the built-in
     * tabs are always used.
     */
    private boolean ignoreServer = false;

    /**
     * Replaced by every updateTabs call. While fragments is null the adapter reports zero pages.
     */
    private String[] tabNames = new String[]{"自选", "板块", "沪深", "股指", "全球", "其他"};
    private android.support.v4.app.FragmentManager fragmentManager;

    private View rootView;

    /**
     * Page to select. setSubFragmentIndex may store it before the pager exists, and the end of
     * updateTabs applies it. The value 2457 routes to openIndexTab instead of naming a position.
     */
    private int currentIndex = 0;
    /**
     * Page used when setSubFragmentIndex gets a negative index. It is 0 for the built-in tabs, or
     * the position of the type "1" menu item whose id is 1.
     */
    private int defaultIndex = 0;
    private DzhHeader header;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MarketManager.get().sendMarketType();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundles = getArguments();
        if (bundles != null) {
            ignoreServer = bundles.getBoolean("BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflater is cloned with the MarketPageIndicator style so the layout's tab indicator is
        // inflated with that theme.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator));
        rootView = inflater.inflate(R.layout.market_layout, container, false);
        viewPager = (MyViewPager) rootView.findViewById(R.id.market_pager);
        tabIndicator = (NewsTabPageIndicator) rootView.findViewById(R.id.market_tab);
        tabIndicator.setTabDisplayNumber(5);

        // Applied here because changeLookFace dereferences tabIndicator, which is only assigned
        // just above.
        changeLookFace(mLookFace);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fragmentManager = getChildFragmentManager();
        pagerAdapter = new MarketFundPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator.setViewPagerScrollSmooth(false);
        tabIndicator.setViewPager(viewPager);

        if (fragments == null) {
            loadMenu(savedInstanceState);
        }
    }

    /**
     * Rebuilds pages and titles and refreshes the pager and indicator; the bundle argument is not
     * read. isDefaultMenu true forces the four built-in tabs, and false uses menuVo if it passes
     * the checks below.
     */
    private void updateTabs(Bundle bundle, boolean isDefaultMenu) {
        // Nothing is rebuilt while the child manager or activity is being torn down, since the
        // fragment transactions below cannot run then.
        if ((fragmentManager != null && fragmentManager.isDestroyed()) || getActivity() == null
                || getActivity().isFinishing()) {
            return;
        }
        // Old pages must leave the manager first: tags depend only on position, so instantiateItem
        // would otherwise find and reuse an old fragment for the new page at that position.
        if (fragments != null && fragmentManager != null && pagerAdapter != null) {
            pagerAdapter.removeAllFragments();
        }
        // Example: with a cached menu whose header error is "1", this branch runs and gives tabs
        // 分级, 沪深, 板块 and 指数, with page 0 as the default.
        if (menuVo == null || menuVo.header == null || menuVo.data == null || !"0".equals(menuVo.header.error) || menuVo.data.indexdb == null || isDefaultMenu || ignoreServer) {
            tabNames = new String[]{"分级", "沪深", "板块", "指数"};
            defaultIndex = 0;
            fragments = new BaseFragment[tabNames.length];
            Bundle b = new Bundle();
            // The first built-in tab is a list screen for the 分级基金 market, passed under key
            // market_vo.
            b.putParcelable("market_vo", MarketManager.get().getMarketVo("分级基金"));
            fragments[0] = MarketListScreenFragment.newInstance(b);
            fragments[1] = new MarketHSFragment();
            fragments[2] = new MarketPlateFragment();
            fragments[3] = new MarketIndexFragment();
        } else {

            // One tab per indexdb entry, kept in list order.
            menuItems = menuVo.data.indexdb;

            int size = menuItems.size();
            tabNames = new String[size];
            for (int i = 0; i < size; i++) {
                // A null entry gets an empty title but still takes a page.
                tabNames[i] = menuItems.get(i) == null ? "" : menuItems.get(i).getName();
                // If several type "1" items have id 1, the last one wins. If none match,
                // currentIndex and defaultIndex keep their earlier values.
                if (menuItems.get(i) != null && "1".equals(menuItems.get(i).getType())) {
                    if (1 != menuItems.get(i).getId())
                        continue;
                    else {
                        currentIndex = i;
                        defaultIndex = currentIndex;
                    }
                }
            }
            fragments = new BaseFragment[tabNames.length];

            for (int i = 0; i < fragments.length; i++) {
                if (fragments[i] == null) {
                    // A null item gets a list screen with no arguments and an error log line, so
                    // every position still has a page.
                    if (menuItems == null || menuItems.size() <= 0 || i >= menuItems.size() || menuItems.get(i) == null) {
                        Log.e("GUH", "Market Config Menu ERROR");
                        fragments[i] = MarketListScreenFragment.newInstance(null);
                        continue;
                    }

                    MarketMenuVo.MenuItem item = menuItems.get(i);
                    // MarketManager picks the page class from the item's market type.
                    fragments[i] = MarketManager.get().createFragmentByMarketType(item);
                    if (i < 4) {
                        switch (i) {
                            case 0:
                                if (fragments[i] instanceof MarketBaseFragment) {
                                } else if (fragments[i] instanceof NewsListFragment) {
                                }
                                break;
                            case 1:
                                if (fragments[i] instanceof MarketBaseFragment) {
                                } else if (fragments[i] instanceof NewsListFragment) {
                                }
                                break;
                            case 2:
                                if (fragments[i] instanceof MarketBaseFragment) {
                                } else if (fragments[i] instanceof NewsListFragment) {
                                }
                                break;
                            case 3:
                                if (fragments[i] instanceof MarketBaseFragment) {
                                } else if (fragments[i] instanceof NewsListFragment) {
                                }
                                break;
                        }
                    }
                }
            }
        }

        if (header != null && fragments != null) {
            for (int i = 0; i < fragments.length; i++) {
                if (fragments[i] != null && (fragments[i] instanceof NewsListFragment)) {
                    continue;
                }
                if (null != fragments[i] && fragments[i] instanceof DzhHeader.HeaderListener) {
                    ((DzhHeader.HeaderListener) fragments[i]).getTitle(header);
                }
            }
        }

        if (pagerAdapter != null) {
            // The tab reselect handler does nothing, and page changes are observed through the
            // indicator.
            tabIndicator.setOnTabReselectedListener(new NewsTabPageIndicator.TabReselectedListener() {

                @Override
                public void onTabReselected(int position) {

                }
            });

            tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the highlighted tab in step with the selected page.
                    tabIndicator.setCurrentItem(position);

                    // Stops indexing past the menu list or into null parts of the menu, for
                    // example while the built-in tabs are shown.
                    if (menuVo != null && menuItems != null && menuVo.header != null && position < menuItems.size() && menuItems.get(position) != null) {
                        // The badge key joins menu version, count id and name, so the same tab in
                        // a menu with a new version counts as unseen again.
                        String key = menuVo.header.vs + menuItems.get(position).getCountid() + menuItems.get(position).getName();
                        // Tabs with menuflag "3" show a red point until first selected. Selecting
                        // one records the key in AdvCache and clears the point.
                        if ("3".equals(menuItems.get(position).getMenuflag())) {
                            AdvCache.setViewed(15, key);
                            tabIndicator.setRedPoint(position, 0);
                        }
                    }

                    // Each known market page type reports its own statistics id, and any other
                    // page type falls through to its menu item.
                    if (fragments[position] instanceof MarketHSFragment) {
                        Functions.statisticsCount("", 1246);
                    } else if (fragments[position] instanceof MarketPlateFragment) {
                        Functions.statisticsCount("", 1384);
                    } else if (fragments[position] instanceof MarketMoreFragment) {
                        Functions.statisticsCount("",  1250);
                    } else if (fragments[position] instanceof MarketGlobalFragment) {
                        Functions.statisticsCount("",  1249);
                    } else if (fragments[position] instanceof MarketIndexFragment) {
                        Functions.statisticsCount("",  20000);
                    } else if (fragments[position] instanceof MarketUSFragment) {
                        Functions.statisticsCount("", 1248);
                    } else if (fragments[position] instanceof MarketHKFragment) {
                        Functions.statisticsCount("", 1247);
                    } else if (fragments[position] instanceof MarketHSPlateFragment) {
                        Functions.statisticsCount("", 1246);
                    } else {
                        // Type "3" items open their URL on selection. Type "2" items open it only
                        // when splitLinkUrl returns "0" as the first part. Either way, the item's
                        // count id is reported.
                        if (menuItems != null && position < menuItems.size() && menuItems.get(position) != null) {
                            MarketMenuVo.MenuItem item = menuItems.get(position);
                            if ("3".equals(item.getType())) {
                                StockNavigator.openUrl(item.getUrlPath(), getActivity(), null, null);
                            } else if ("2".equals(item.getType())) {
                                String[] result = StockNavigator.splitLinkUrl(item.getUrlPath(), "");
                                if (result != null && result.length > 0 && "0".equals(result[0])) {
                                    StockNavigator.openUrl(item.getUrlPath(), getActivity(), null, null);
                                }
                            }
                            Functions.statisticsCount("", item.getCountid());
                        }
                    }
                }
            });
        }

        if (pagerAdapter != null) {
            // The adapter returns POSITION_NONE for every item, so this makes the pager drop and
            // re-instantiate all pages from the new array.
            pagerAdapter.notifyDataSetChanged();
        }

        viewPager.requestLayout();
        viewPager.postInvalidate();

        if (tabIndicator != null)
            tabIndicator.notifyDataSetChanged();

        if (menuItems != null && tabIndicator != null) {
            // Red points: menuflag "2" always shows one, and "3" shows one until its key is
            // recorded as viewed, matching the key built in onPageSelected.
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i) != null && "2".equals(menuItems.get(i).getMenuflag())) {
                    tabIndicator.setRedPoint(i, 1);
                } else if (menuItems.get(i) != null && "3".equals(menuItems.get(i).getMenuflag())) {
                    if (!AdvCache.hasViewed(15, menuVo.header.vs + menuItems.get(i).getCountid() + menuItems.get(i).getName())) {
                        tabIndicator.setRedPoint(i, 1);
                    } else {
                        tabIndicator.setRedPoint(i, 0);

                    }
                }
            }
        }

        // Applies a selection stored before the menu loaded. For example, a stored 2 with four
        // tabs selects page 2 without animation, and an out-of-range value other than 2457 is
        // ignored.
        if (currentIndex != viewPager.getCurrentItem() && fragments != null) {
            if (currentIndex >= 0 && currentIndex < fragments.length) {
                viewPager.setCurrentItem(currentIndex, false);
            } else if ((2457 == currentIndex)) {
                openIndexTab();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void refresh() {
        super.refresh();

        if (viewPager == null || pagerAdapter == null || fragments == null) {
            return;
        }

        int index = viewPager.getCurrentItem();
        if (index < 0 || index >= fragments.length)
            return;
        BaseFragment fragment = fragments[index];
        if (fragment instanceof OptionalStockHomeFragment) {
            ((OptionalStockHomeFragment) fragment).refreshAll();
        } else if (fragment instanceof MarketBaseFragment) {
            ((MarketBaseFragment) fragment).refreshData(false);
        } else if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).refresh();
        }
    }

    @Override
    public void beforeHidden() {
        super.beforeHidden();

        // Only the page currently shown is told it is being hidden.
        if (viewPager == null || fragments == null) {
            return;
        }

        int index = viewPager.getCurrentItem();
        if (index >= 0 && index < fragments.length)
            fragments[index].beforeHidden();
    }

    @Override
    public void show() {
        super.show();

        // Only the page currently shown is told it is shown.
        if (viewPager == null || fragments == null) {
            return;
        }
        int index = viewPager.getCurrentItem();
        if (index >= 0 && index < fragments.length)
            fragments[index].show();
    }

    @Override
    public void setSubFragmentIndex(int index, int subIndex) {
        // Before the pager and pages exist, the index is only stored for updateTabs to apply.
        // Afterwards, 2457 opens the index tab, a valid index selects that page, a negative one
        // selects defaultIndex, and too large an index does nothing; subIndex is not read.
        if (viewPager == null || fragments == null) {
            currentIndex = index;
            return;
        }
        if (2457 == index) {
            openIndexTab();
        } else if (index >= 0 && index < fragments.length) {
            currentIndex = index;
            viewPager.setCurrentItem(currentIndex, false);
        } else if (index < 0) {
            currentIndex = defaultIndex;
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    /**
     * 切换到指数页，没有指数页时打开股指列表
     */
    private void openIndexTab() {
        if (viewPager == null || fragments == null || getActivity() == null)
            return;
        // Only the first MarketIndexFragment page is selected.
        boolean result = false;
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null || !(fragments[i] instanceof MarketIndexFragment))
                continue;
            currentIndex = i;
            viewPager.setCurrentItem(currentIndex, false);
            result = true;
            break;
        }

        if (!result) {
            Bundle bundle = new Bundle();
            // The same market_vo key as the built-in list page carries a 股指 MarketVo.
            bundle.putParcelable("market_vo", new MarketVo("股指", false, false, -100));
            Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Cached menu is used only if it is from the same day and its header error is "0"; otherwise
     * it is fetched from the server. Whatever the cache holds, including null, is still pushed to
     * AppConfig and menuVo first.
     */
    public void loadMenu(Bundle savedInstanceState) {
        if (ignoreServer) {
            updateTabs(null, true);
            return;
        }
        // The anonymous TypeToken subclass carries the generic type for the cache to deserialize.
        MarketMenuVo menu = DzhApplication.getInstance().getDataCache().get("MarketFundMenu", new com.google.gson.reflect.TypeToken<MarketMenuVo>() {
        });
        AppConfig.getInstance().setMarketMenu(menu);
        menuVo = menu;
        if (menu == null || !menu.isSameDay() || menu.header == null || !"0".equals(menu.header.error))
            showMenuFromServer();
        else
            updateTabs(null, false);
    }

    private void showMenuFromServer() {
        // Built-in tabs show right away so the screen is not empty while the request is pending,
        // and the response rebuilds them.
        request = new HttpRequest();
        request.setUrl(ServerUrls.NAVIGATION_JJ_URL);
        registRequestListener(request);
        sendRequest(request);
        updateTabs(null, true);
    }

    @Override
    public void netException(Request req, Exception exception) {
        super.netException(req, exception);
        // On failure, menuVo still holds what loadMenu read. A stale cached menu with error "0" is
        // therefore still shown, and anything else falls back to the built-in tabs.
        if (request == req) {
            updateTabs(null, false);
        }
    }

    @Override
    public void handleTimeout(Request req) {
        super.handleTimeout(req);
        if (request == req) {
            updateTabs(null, false);
        }
    }

    @Override
    public void handleResponse(Request req, Response arg1) {
        // Responses arriving after the fragment has left its activity are dropped.
        if (getActivity() == null)
            return;
        if (req == request) {
            BinaryResponse br = (BinaryResponse) arg1;
            // The body is decoded with the platform default charset before Gson parsing.
            String json = new String(br.getData());
            try {
                MarketMenuVo result = new com.google.gson.Gson().fromJson(json, MarketMenuVo.class);
                // A valid menu is stamped with the current time, stored in AppConfig and the data
                // cache under MarketFundMenu, then read back from AppConfig into menuVo.
                if (result != null && result.header != null && "0".equals(result.header.error)) {
                    result.time = System.currentTimeMillis();
                    AppConfig.getInstance().setMarketMenu(result);
                    DzhApplication.getInstance().getDataCache().put("MarketFundMenu", result);
                    menuVo = AppConfig.getInstance().getMarketMenu();
                    updateTabs(null, false);
                } else {
                    updateTabs(null, false);
                }
            } catch (Exception e) {
                // Parse errors are only printed. The built-in tabs shown by showMenuFromServer
                // stay in place.
                Functions.printException(e);
            }
        }
    }

    @Override
    public void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        if (mode == null || getActivity() == null)
            return;
        tabIndicator.applyLookFace();
        switch (mode) {
            case WHITE:
                mLookFace = ThemeMode.WHITE;
                if (rootView != null)
                    rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                break;
            case BLACK:
                mLookFace = ThemeMode.BLACK;
                if (rootView != null)
                    rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
                break;
        }

        if (viewPager == null || fragments == null) {
            return;
        }
        int index = viewPager.getCurrentItem();
        if (index >= 0 && index < fragments.length) {
            fragments[index].changeLookFace(mode);
            if (fragments[index] instanceof AdvertBaseFragment
                    && fragments[index].isVisible())
                ((AdvertBaseFragment) fragments[index]).fragmentChanged(false);
        }
    }

    /**
     * Pager adapter over the outer fragments and tabNames arrays. It keeps one open transaction:
     * instantiateItem and destroyItem start it, and finishUpdate commits and executes it. Pages
     * are tagged by container id and position, and destroyItem removes nothing, so pages stay
     * added until removeAllFragments.
     */
    private class MarketFundPagerAdapter extends FragmentPagerAdapter implements IndexMapper {
        private FragmentTransaction transaction = null;
        private Fragment currentPrimary = null;
        private android.support.v4.app.FragmentManager fragmentManager;

        public MarketFundPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }

            final long itemId = getItemId(position);

            // A fragment already added under this tag is reused, so getItem is consulted only for
            // positions not yet added.
            String name = makeViewTag(container.getId(), itemId);
            Fragment fragment = fragmentManager.findFragmentByTag(name);
            if (fragment == null) {
                fragment = getItem(position);
                transaction.add(container.getId(), fragment,
                        makeViewTag(container.getId(), itemId));
            }
            // Pages other than the primary are kept out of the options menu and marked not
            // user-visible until setPrimaryItem selects them.
            if (fragment != currentPrimary) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }

            return fragment;
        }

        private String makeViewTag(int viewid, long id) {
            return "android:switcher:" + viewid + ":" + id;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup arg0) {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            // Visibility moves from the previous primary page to the new one, and only when the
            // primary actually changes.
            if (fragment != currentPrimary) {
                if (currentPrimary != null) {
                    currentPrimary.setMenuVisibility(false);
                    currentPrimary.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                currentPrimary = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                // Executing right away makes newly added pages attach their views, which
                // isViewFromObject compares against.
                transaction.commit();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return ((Fragment) arg1).getView() == arg0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return -2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
        }

        @Override
        public int mapIndex(int index) {
            if (fragments != null) {
                int length = fragments.length;
            }
            return 0;
        }

        /**
         * 移除全部fragment
         */
        public void removeAllFragments() {
            // All current pages are removed in a single transaction that is executed at once, so
            // the manager holds none of them when updateTabs installs the new array.
            if (fragments != null && fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (int i = 0; i < fragments.length; i++) {
                    if (fragments[i] != null) {
                        transaction.remove(fragments[i]);
                    }
                }
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }
}
