/*
 * Shows a pager of market sub-screens whose tabs come from a server menu, with a fixed four-tab
 * set as the fallback. onCreate reads the launch arguments. onActivityCreated wires the adapter
 * and indicator, then either loads the menu or rebuilds from retained state. loadMarketMenu shows
 * the fixed set while the menu request is pending; handleResponse, netException and handleTimeout
 * then rebuild through setupTabs. setupTabs replaces the child fragments, installs the page-change
 * listener, restores red points and the selected page, and applies any pending sub-tab. The fields
 * fragments, tabTitles, menuItems and currentTabIndex are shared by the adapter, the listener and
 * the lifecycle hooks.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.MarketMenuVo.MenuItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.FontSizeMode;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketChuangYeBanFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketGlobalFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHKFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketKCFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListScreenFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketMoreFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSFragment;
import com.android.dazhihui.ui.widget.IndexMapper;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;
import com.android.dazhihui.ui.widget.adv.AdvCache;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.List;

public class MarketStockFragment extends BaseFragment implements NetworkManager.MarketDispatchListener {
  /**
   * Replaced on every setupTabs call. getPageTitle indexes it by pager position, so it must stay
   * the same length as fragments.
   */
  private String[] tabTitles = {"自选", "板块", "沪深", "股指", "全球", "其他"};
  private MyViewPager viewPager; // 主界面分頁
  private MarketPagerAdapter pagerAdapter; // 主界面分頁适配器
  private NewsTabPageIndicator tabIndicator; // 标签栏
  private View rootView;
  /**
   * A sub-tab type from 0 to 4, matched by selectSubTab; -1 means nothing is pending.
   */
  private int pendingSubTab = -1; // 待激活的子 Tab
  private FragmentManager childFragmentManager;
  /**
   * While true, the next setupTabs that is not the placeholder build applies pendingSubTab. It is
   * cleared once a matching page is selected.
   */
  private boolean plateOrHs;
  /**
   * Stays null until the first setupTabs. Because of setRetainInstance it survives activity
   * recreation, which onActivityCreated uses to skip reloading the menu.
   */
  private BaseFragment[] fragments;
  private HttpRequest marketRequest;
  private MarketMenuVo menuVo;
  private List<MenuItem> menuItems;
  /**
   * The page setupTabs selects after a rebuild. Out-of-range values are ignored, except 2457,
   * which opens the index page instead.
   */
  private int currentTabIndex = 0;
  private int defaultTabIndex = 0;

  /**
   * When set from the arguments, the server menu is never requested and only the fixed tab set is
   * built.
   */
  private boolean ignoreServer = false;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // Inflates through a themed wrapper so the indicator and pager pick up the market indicator
    // style without changing the activity theme.
    Context themeContext = new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator);
    LayoutInflater localInflater = inflater.cloneInContext(themeContext);
    rootView = localInflater.inflate(R.layout.market_stock_layout, container, false);
    viewPager = (MyViewPager) rootView.findViewById(R.id.market_pager);
    tabIndicator = (NewsTabPageIndicator) rootView.findViewById(R.id.market_tab);
    // Sets the indicator's tab display number to 5.
    tabIndicator.setTabDisplayNumber(5);
    return rootView;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      // All three values come from the fragment arguments. Missing keys leave the defaults: no
      // server skip, no sub-tab request, and -1 for the sub-tab.
      ignoreServer = bundle.getBoolean("BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
      plateOrHs = bundle.getBoolean("plateOrHS", false);
      pendingSubTab = bundle.getInt("plateOrHSType", -1);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Keeps this instance, including fragments and menuVo, across configuration changes, so a
    // recreated view takes the rebuild branch below.
    setRetainInstance(true);
    childFragmentManager = getChildFragmentManager();
    // A new adapter is made each time because the pager view itself is recreated with the
    // fragment's view.
    pagerAdapter = new MarketPagerAdapter(childFragmentManager);
    viewPager.setAdapter(pagerAdapter);
    tabIndicator.setViewPagerScrollSmooth(false);
    tabIndicator.setViewPager(viewPager);
    // On first creation the menu is loaded. A retained instance rebuilds straight from its
    // existing menuVo, or from the fixed set if that menu is unusable.
    if (this.fragments == null) {
      loadMarketMenu(savedInstanceState);
    } else {
      setupTabs(savedInstanceState, false, false);
    }
    // Posts one delayed message; the handler then calls MarketManager.sendMarketType once per
    // onActivityCreated.
    handler.sendEmptyMessageDelayed(0, 5500);
  }

  public void loadMarketMenu(Bundle savedInstanceState) {
    // With ignoreServer, the fixed set is built and no request is made. pendingSubTab can still be
    // applied, because use is false here.
    if (ignoreServer) {
      setupTabs(savedInstanceState, true, false);
      return;
    }
    // The cached menu may be null. It is published to AppConfig and kept in menuVo, so a later
    // failed or rejected response can rebuild from it.
    MarketMenuVo menuCache = DzhApplication.getInstance().getDataCache().get("MarketMenu", new com.google.gson.reflect.TypeToken<MarketMenuVo>() {
    });
    AppConfig.getInstance().setMarketMenu(menuCache);
    menuVo = menuCache;
    marketRequest = new HttpRequest();
    marketRequest.setUrl(AppConfig.getMarketJsonUrl());
    registRequestListener(marketRequest);
    sendRequest(marketRequest);
    // useStatic true shows the fixed set while the request is pending. use true keeps the pending
    // sub-tab for the rebuild that follows the response.
    setupTabs(savedInstanceState, true, true);
  }

  @Override
  public void changeLookFace(ThemeMode mode) {
    super.changeLookFace(mode);
    if (mode == null || getActivity() == null) {
      return;
    }
    tabIndicator.applyLookFace();
    // Only BLACK and WHITE change the root background; any other mode leaves it as it was.
    switch (mode) {
    case BLACK:
      mLookFace = ThemeMode.BLACK;
      if (rootView != null) {
        rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
      }
      break;
    case WHITE:
      mLookFace = ThemeMode.WHITE;
      if (rootView != null) {
        rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
      }
      break;
    }
    // Only the page currently shown receives the new theme, and only if it is attached.
    if (viewPager != null && fragments != null) {
      int i = viewPager.getCurrentItem();
      if (i >= 0 && i < fragments.length && fragments[i].isAdded()) {
        fragments[i].changeLookFace(mode);
      }
    }
  }

  @Override
  public void changeDzhTypeFace(FontSizeMode fontMode) {
    super.changeDzhTypeFace(fontMode);
    // Like the theme change, the font mode is forwarded only to the current attached page.
    if (viewPager != null && fragments != null) {
      int i = viewPager.getCurrentItem();
      if (i >= 0 && i < fragments.length && fragments[i].isAdded()) {
        fragments[i].changeDzhTypeFace(fontMode);
      }
    }
  }

  @Override
  public void netException(Request request, Exception ex) {
    super.netException(request, ex);
    // A failed menu request rebuilds from menuVo, which holds whatever the cache gave, or falls
    // back to the fixed set.
    if (marketRequest == request) {
      setupTabs(null, false, false);
    }
  }

  @Override
  public void handleTimeout(final Request request) {
    super.handleTimeout(request);
    // A timeout is treated the same as a network failure: rebuild from menuVo or the fixed set.
    if (marketRequest == request) {
      setupTabs(null, false, false);
    }
  }

  @Override
  public void handleResponse(Request request, Response response) {
    // A response arriving after the fragment is detached is dropped, because setupTabs needs the
    // activity.
    if (getActivity() == null) {
      return;
    }
    if (request == marketRequest) {
      BinaryResponse br = (BinaryResponse) response;
      // Decodes the body with the platform default charset before JSON parsing.
      String str = new String(br.getData());
      try {
        MarketMenuVo vo = new com.google.gson.Gson().fromJson(str, MarketMenuVo.class);
        if (vo != null) {
          // Stamps the parse time on the menu before it is stored in the cache.
          vo.time = System.currentTimeMillis();
        }
        // A menu is accepted only when header.error is "0". It is then stored in both AppConfig
        // and the data cache, and menuVo is read back from AppConfig.
        if (vo != null && vo.header != null && "0".equals(vo.header.error)) {
          AppConfig.getInstance().setMarketMenu(vo);
          DzhApplication.getInstance().getDataCache().put("MarketMenu", vo);
          menuVo = AppConfig.getInstance().getMarketMenu();
          setupTabs(null, false, false);

        } else {
          // A rejected or null menu keeps the previous menuVo, so the cached menu or the fixed set
          // is shown.
          setupTabs(null, false, false);
        }
      } catch (Exception e) {
        // A parse failure rebuilds from the previous menuVo, which is the cached one, or from the
        // fixed set.
        Functions.printException(e);
        setupTabs(null, false, false);
      }
    }
  }

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      MarketManager.get().sendMarketType();
    }
  };

  private void setupTabs(Bundle savedInstanceState, boolean useStatic, boolean use) {
    // Rebuilding needs a live child manager and an activity that is not finishing; otherwise the
    // call does nothing.
    if ((childFragmentManager != null && childFragmentManager.isDestroyed()) || getActivity() == null || getActivity().isFinishing()) {
      return;
    }
    // Old children are removed, with the transaction executed at once, so the adapter can add the
    // new instances without clashing with the previous ones.
    if (this.fragments != null && childFragmentManager != null) {
      if (pagerAdapter != null)
        pagerAdapter.removeAllFragments();
    }
    // The server menu is used only when it is complete, its error code is "0", and neither the
    // placeholder flag nor ignoreServer is set.
    if (menuVo != null && menuVo.header != null && menuVo.data != null && "0".equals(menuVo.header.error) && menuVo.data.indexdb != null && !useStatic && !ignoreServer) {
      menuItems = menuVo.data.indexdb;
      // For this channel id, the first item with that name is removed from the list itself, so
      // later indexes line up with the reduced tab set.
      if (AppConfig.getChannelId() == 8623) {
        int index = -1;
        for (int i = 0; i < menuItems.size(); i++) {
          if (menuItems.get(i) != null && menuItems.get(i).getName().equals("新三板")) {
            index = i;
            break;
          }
        }
        if (index != -1) {
          menuItems.remove(index);
        }
      }
      // tabTitles, fragments and menuItems are kept the same length, so a page index also indexes
      // the menu item.
      final int tabCounts = menuItems.size();
      tabTitles = new String[tabCounts];
      for (int i = 0; i < tabCounts; i++) {
        tabTitles[i] = menuItems.get(i) == null ? "" : menuItems.get(i).getName();
        // The default page is the item with type "1" and id 1, and the last such item wins.
        // Example: items [A type "2", B type "1" id 1, C] select index 1. With no match, the
        // previous currentTabIndex is kept.
        if (menuItems.get(i) != null && "1".equals(menuItems.get(i).getType()) && 1 == menuItems.get(i).getId()) {
          currentTabIndex = i;
          defaultTabIndex = currentTabIndex;
        }
      }
      fragments = new BaseFragment[tabTitles.length];
      for (int i = 0; i < fragments.length; i++) {
        if (fragments[i] == null) {
          // A null menu item still gets a page, a generic list fragment created with null, so
          // positions stay aligned with the titles.
          if (menuItems == null || menuItems.size() <= 0 || i >= menuItems.size() || menuItems.get(i) == null) {
            Functions.logDebug("GUH", "Market Config Menu ERROR");
            fragments[i] = MarketListScreenFragment.newInstance(null);
          } else {
            MenuItem m = menuItems.get(i);
            fragments[i] = MarketManager.get().createFragmentByMarketType(m);
          }
        }
      }
    } else {
      // The fixed set always starts on its first page.
      tabTitles = new String[] { "综合", "沪深", "板块", "指数" };
      currentTabIndex = 0;
      defaultTabIndex = currentTabIndex;
      fragments = new BaseFragment[tabTitles.length];
      fragments[0] = new MarketHSPlateFragment();
      fragments[1] = new MarketHSFragment();
      fragments[2] = new MarketPlateFragment();
      fragments[3] = new MarketIndexFragment();
    }
    // Listeners are installed on every rebuild, replacing the previous ones, because they capture
    // the current fragments and menuItems.
    if (pagerAdapter != null) {
      tabIndicator.setOnTabReselectedListener(new NewsTabPageIndicator.TabReselectedListener() {
        @Override
        public void onTabReselected(int arg0) {
        }

      });
      tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
          tabIndicator.setCurrentItem(arg0);
          if (menuVo != null && menuItems != null && menuVo.header != null && arg0 < menuItems.size() && menuItems.get(arg0) != null) {
            // Built from the same expression as the red-point loop at the end of setupTabs, so
            // marking an item viewed here hides its point on the next rebuild.
            String key3 = menuVo.header.vs + menuItems.get(arg0).getCountid() + menuItems.get(arg0).getName();
            if ("3".equals(menuItems.get(arg0).getMenuflag())) {
              AdvCache.setViewed(15, key3);
              tabIndicator.setRedPoint(arg0, 0);
            }
          }
          // The page class is checked in this order, and the first match records its counters.
          // Only a page matching none of these classes falls through to the menu-item branch.
          if (fragments[arg0] instanceof MarketHSFragment) {
            Functions.statisticsCount("", 1246);
            // 主动打点
            Functions.statisticsCount("", 4000);
          } else if (fragments[arg0] instanceof MarketPlateFragment) {
            Functions.statisticsCount("", 1384);
            // 主动打点
            Functions.statisticsCount("", 4002);
          } else if (fragments[arg0] instanceof MarketMoreFragment) {
            Functions.statisticsCount("", 1250);
            // 主动打点
            Functions.statisticsCount("", 4005);
          } else if (fragments[arg0] instanceof MarketGlobalFragment) {
            Functions.statisticsCount("", 1249);
          } else if (fragments[arg0] instanceof MarketIndexFragment) {
            Functions.statisticsCount("", 20000);
            // 主动打点
            Functions.statisticsCount("", 4003);
          } else if (fragments[arg0] instanceof MarketUSFragment) {
            Functions.statisticsCount("", 1248);
          } else if (fragments[arg0] instanceof MarketHKFragment) {
            Functions.statisticsCount("", 1247);
            // 主动打点
            Functions.statisticsCount("", 4004);
          } else if (fragments[arg0] instanceof MarketHSPlateFragment) {
            Functions.statisticsCount("", 1246);
            // 主动打点
            Functions.statisticsCount("", 4000);
          } else if (menuItems != null && arg0 < menuItems.size() && menuItems.get(arg0) != null) {
            MenuItem m = menuItems.get(arg0);
            // Type "3" items open their URL rather than refreshing the page. Type "2" items open
            // it only when the first field of the split link is "0".
            if ("3".equals(m.getType())) {
              StockNavigator.openUrl(m.getUrlPath(), getActivity(), null, null);
            } else if ("2".equals(m.getType())) {
              String url = null;
              // When the new-market flag is on and the countid is 20111, the specific path is
              // preferred, falling back to the normal path if it is null.
              if (DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEW_MARKET) && 20111==m.getCountid()) {
                url = m.getUrlSpecificPath();
                if (url == null) {
                  url = m.getUrlPath();
                }
              } else {
                url = m.getUrlPath();
              }
              String[] params = StockNavigator.splitLinkUrl(url, "");
              if (params != null && params.length > 0 && "0".equals(params[0])) {
                StockNavigator.openUrl(m.getUrlPath(), getActivity(), null, null);
              } else {
                fragments[arg0].refresh();
              }
            } else {
              fragments[arg0].refresh();
            }
            // Every menu-driven page records its own countid, plus one extra counter for the
            // countids listed below.
            Functions.statisticsCount("", m.getCountid());
            if (m.getCountid() == 1246) {
              // 主动打点
              Functions.statisticsCount("", 4001);
            } else if (m.getCountid() == 1384) {
              // 主动打点
              Functions.statisticsCount("", 4002);
            } else if (m.getCountid() == 20219) {
              // 主动打点
              Functions.statisticsCount("", 4006);
            } else if (m.getCountid() == 20110) {
              // 主动打点
              Functions.statisticsCount("", 4007);
            } else if (m.getCountid() == 20111) {
              // 主动打点
              Functions.statisticsCount("", 4005);
            }
          }
          // Each page except the selected one gets beforeHidden, and the selected one gets show,
          // so only the visible page stays active.
          for (int i = 0; i < fragments.length; i++) {
            if (i != arg0) {
              fragments[i].beforeHidden();
            } else {
              fragments[i].show();
            }
          }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
      });
    }
    if (pagerAdapter != null) {
      // Because getItemPosition returns POSITION_NONE, this forces the pager to drop and re-create
      // every page from the new fragments array.
      pagerAdapter.notifyDataSetChanged();
    }
    viewPager.requestLayout();
    viewPager.postInvalidate();
    if (tabIndicator != null) {
      // Red points are cleared and then rebuilt. Flag "2" always shows a point; flag "3" shows one
      // until AdvCache records the item as viewed.
      tabIndicator.resetTabMarks();
    }
    if (menuItems != null && tabIndicator != null) {
      for (int i = 0; i < menuItems.size(); i++) {
        if (menuItems.get(i) != null && "2".equals(menuItems.get(i).getMenuflag())) {
          tabIndicator.setRedPoint(i, 1);
        } else if (menuItems.get(i) != null && "3".equals(menuItems.get(i).getMenuflag())) {
          String key1 = menuVo.header.vs + menuItems.get(i).getCountid() + menuItems.get(i).getName();
          boolean isShow = AdvCache.hasViewed(15, key1);
          if (!isShow) {
            tabIndicator.setRedPoint(i, 1);
          } else {
            tabIndicator.setRedPoint(i, 0);
          }
        }
      }
    }
    // Selects the chosen page without animation, which fires onPageSelected. The code 2457 instead
    // finds or opens the index page.
    if (currentTabIndex != viewPager.getCurrentItem() && fragments != null) {
      if (currentTabIndex >= 0 && currentTabIndex < fragments.length) {
        viewPager.setCurrentItem(currentTabIndex, false);
      } else if (2457 == currentTabIndex) {
        showIndexPage();
      }
    }
    // The placeholder build (use true) skips this step, so a sub-tab requested at launch is
    // applied to the real menu tabs.
    if (plateOrHs && !use) {
      plateOrHs = false;
      selectSubTab(pendingSubTab);
      pendingSubTab = -1;
    }
  }

  /**
   * Pages stay in memory in the fragments array. This adapter hides and shows them instead of
   * letting the pager destroy them.
   */
  private class MarketPagerAdapter extends FragmentPagerAdapter implements IndexMapper {
    private FragmentManager mFragmentManager;

    public MarketPagerAdapter(FragmentManager fm) {
      super(fm);
      this.mFragmentManager = fm;
    }

    @Override
    public Fragment getItem(int arg0) {
      return fragments[arg0];
    }

    @Override
    public int getCount() {
      if (fragments == null) {
        return 0;
      }
      return fragments.length;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
      // Every page except OptionalStockHomeFragment is only hidden when it leaves the pager's
      // range, so its state and views survive. That one class is destroyed normally.
      if (mFragmentManager != null && object != null && !(object instanceof OptionalStockHomeFragment)) {
        mFragmentManager.beginTransaction().hide((Fragment) object).commit();
      } else {
        super.destroyItem(container, position, object);
      }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The base class reuses a fragment already in the manager. A page hidden by destroyItem is
      // shown again here.
      Fragment f = (Fragment) super.instantiateItem(container, position);
      f.getTag();
      if (f != null && mFragmentManager != null && f.isHidden()) {
        if (!(f instanceof OptionalStockHomeFragment)) {
          mFragmentManager.beginTransaction().show(f).commit();
        }
      }
      return f;
    }

    @Override
    public int getItemPosition(final Object object) {
      return POSITION_NONE;
    }

    /**
     * Called before a rebuild. Executing the transaction at once ensures the old instances are
     * gone before the adapter adds the new array's pages.
     */
    public void removeAllFragments() {
      if (fragments == null || mFragmentManager == null) {
        return;
      } else {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
          if (fragments[i] != null) {
            boolean isSelfIndex = fragments[i] instanceof OptionalStockHomeFragment;
            ft.remove(fragments[i]);
          }
        }
        ft.commit();
        mFragmentManager.executePendingTransactions();
      }
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return tabTitles[position];
    }

    @Override
    public int mapIndex(int index) {
      // Only the last tab maps to the "more" drawable, and only when its title differs from the
      // last title of the fixed set. Every other index maps to 0.
      if (fragments != null && index == fragments.length - 1) {
        if (tabTitles != null && "指数".equals(tabTitles[index])) {
          return 0;
        } else {
          return R.drawable.market_more;
        }
      }
      return 0;
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered here and removed in onPause, so finishMarketDispatch only arrives while the
    // fragment is resumed.
    NetworkManager.getInstance().addMarketDispatchListener(this);
    if (isVisible()) {
      if (viewPager != null && fragments != null) {
        int i = viewPager.getCurrentItem();
        // A visible page is refreshed on resume, unless it is a browser page.
        if (fragments[i] != null && !(fragments[i] instanceof BrowserFragment)) {
          fragments[i].refresh();
        }
      }
    }
    // Page state 1 is recorded only when this fragment is visible and the main tab bar has index 1
    // selected. onPause records 2 under the same test.
    if (getUserVisibleHint() && !isHidden() && isMarketTabSelected()) {
      DzhApplication.getInstance().trackPageState(MarketManager.MARKET_PAGE_ID, 1);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    NetworkManager.getInstance().removeMarketDispatchListener(this);
    if (getUserVisibleHint() && !isHidden() && isMarketTabSelected()) {
      DzhApplication.getInstance().trackPageState(MarketManager.MARKET_PAGE_ID, 2);
    }
  }

  private boolean isMarketTabSelected() {
    if (getActivity() instanceof MainScreen) {
      MainContainer container = ((MainScreen) getActivity()).getMainContainer();
      // True only inside MainScreen with tab bar index 1 selected; any other host returns false.
      if (container != null && container.getTabBar() != null && container.getTabBar().getCurrentIndex() == 1) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void refresh() {
    super.refresh();
    // Picks the refresh call by page type: a full refresh for the home page, a non-forced data
    // refresh for market pages, and the plain refresh otherwise.
    if (viewPager != null && pagerAdapter != null && fragments != null) {
      int i = viewPager.getCurrentItem();
      if (i >= 0 && i < fragments.length) {
        BaseFragment f = fragments[i];
        if (f instanceof OptionalStockHomeFragment) {
          ((OptionalStockHomeFragment) f).refreshAll();
        } else if (f instanceof MarketBaseFragment) {
          ((MarketBaseFragment) f).refreshData(false);
        } else if (f instanceof BaseFragment) {
          f.refresh();
        }
      }
    }
  }

  @Override
  public void setSubFragmentIndex(int index) {
    if (viewPager != null && fragments != null) {
      // Codes 2456 to 2452 map to sub-tab types 0 to 4 and are selected at once. Example: 2454
      // gives type 2, the first MarketHKFragment. If no page matches yet, plateOrHs stays true and
      // setupTabs retries after the next real rebuild.
      if (2457 == index) {
        showIndexPage();
      } else if (2456 == index) {
        plateOrHs = true;
        pendingSubTab = 0;
        selectSubTab(0);
      } else if (2455 == index) {
        plateOrHs = true;
        pendingSubTab = 1;
        selectSubTab(1);
      } else if (2454 == index) {
        plateOrHs = true;
        pendingSubTab = 2;
        selectSubTab(2);
      } else if (2453 == index) {
        plateOrHs = true;
        pendingSubTab = 3;
        selectSubTab(3);
      } else if (2452 == index) {
        plateOrHs = true;
        pendingSubTab = 4;
        selectSubTab(4);
      }
    }
  }

  /** 找到指数fragment并显示，如无此页面，则打开股指列表页面*/
  private void showIndexPage() {
    if (viewPager == null || fragments == null || getActivity() == null) {
      return;
    }
    // The first MarketIndexFragment in the pager is selected. If there is none, a separate list
    // screen is opened with a MarketVo passed in the bundle.
    boolean find = false;
    for (int i = 0; i < fragments.length; i++) {
      if (fragments[i] != null) {
        if (fragments[i] instanceof MarketIndexFragment) {
          currentTabIndex = i;
          viewPager.setCurrentItem(currentTabIndex, false);
          find = true;
          break;
        }
      }
    }
    if (find == false) {
      Bundle bundle = new Bundle();
      MarketVo item = new MarketVo("股指", false, false, -100);
      bundle.putParcelable("market_vo", item);
      Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
      intent.putExtras(bundle);
      startActivity(intent);

    }
  }

  private void selectSubTab(int type) {
    // -1 means no sub-tab was requested.
    if (type == -1) {
      return;
    }
    if (viewPager == null || fragments == null || getActivity() == null) {
      return;
    }
    // The first page matching the type is selected and the pending flag is cleared. With no match,
    // nothing changes and plateOrHs keeps its value.
    for (int i = 0; i < fragments.length; i++) {
      if (fragments[i] != null) {
        if (type == 0 && fragments[i] instanceof MarketHSPlateFragment) {
          currentTabIndex = i;
          plateOrHs = false;
          viewPager.setCurrentItem(currentTabIndex, false);
          return;
        } else if (type == 1 && fragments[i] instanceof MarketPlateFragment) {
          currentTabIndex = i;
          plateOrHs = false;
          viewPager.setCurrentItem(currentTabIndex, false);
          return;
        } else if (type == 2 && fragments[i] instanceof MarketHKFragment) {
          currentTabIndex = i;
          plateOrHs = false;
          viewPager.setCurrentItem(currentTabIndex, false);
          return;
        } else if (type == 3 && fragments[i] instanceof MarketKCFragment) {
          currentTabIndex = i;
          plateOrHs = false;
          viewPager.setCurrentItem(currentTabIndex, false);
          return;
        } else if (type == 4 && fragments[i] instanceof MarketChuangYeBanFragment) {
          currentTabIndex = i;
          plateOrHs = false;
          viewPager.setCurrentItem(currentTabIndex, false);
          return;
        }
      }
    }
  }

  @Override
  public void beforeHidden() {
    super.beforeHidden();
    if (viewPager != null && fragments != null) {
      // Unlike show, hiding reaches every page, not just the current one.
      for (int i = 0; i < fragments.length; i++) {
        if (fragments[i] != null) {
          fragments[i].beforeHidden();
        }
      }
    }
    // 主动打点，页面隐藏
    DzhApplication.getInstance().trackPageState(MarketManager.MARKET_PAGE_ID, 2);
  }

  @Override
  public void show() {
    super.show();
    if (viewPager != null && fragments != null) {
      // Only the current page is shown; the others stay hidden until selected.
      int i = viewPager.getCurrentItem();
      fragments[i].show();
    }
    // 主动打点，页面显示
    DzhApplication.getInstance().trackPageState(MarketManager.MARKET_PAGE_ID, 1);
  }

  @Override
  public void finishMarketDispatch() {
    // When a market dispatch finishes, only the current page is refreshed, and only while this
    // fragment is visible.
    if (isVisible()) {
      if (viewPager != null && fragments != null) {
        int i = viewPager.getCurrentItem();
        fragments[i].refresh();
      }
    }

  }

}
