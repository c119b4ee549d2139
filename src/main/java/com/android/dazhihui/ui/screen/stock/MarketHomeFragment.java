/*
 * Shows a tabbed market screen: a pager of child fragments under a tab indicator, with tabs taken
 * from a server menu or from a built-in set of six. onActivityCreated attaches a custom pager
 * adapter, then loadMenu uses a cached menu or requests one over HTTP. Each outcome ends in
 * applyMenu, which removes the old children, rebuilds the parallel titles and fragments arrays,
 * refreshes the adapter and indicator, sets red dots and selects the default tab. The adapter
 * reads those two arrays directly, so it must be notified after every rebuild. refresh, show,
 * beforeHidden and changeLookFace forward only to the page currently shown.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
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
import com.android.dazhihui.ui.screen.stock.market.MarketUSHKFragment;
import com.android.dazhihui.ui.widget.IndexMapper;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;
import com.android.dazhihui.ui.widget.adv.AdvCache;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.List;

/**
 * Host fragment for the market tabs; its child pages live in the child fragment manager, not in
 * the activity's.
 */
public class MarketHomeFragment extends BaseFragment {
   private View rootView;
   private NewsTabPageIndicator tabIndicator;
   private MyViewPager viewPager;
   private FragmentManager childFragmentManager;
   private MarketHomeFragment.MarketPagerAdapter pagerAdapter;
   /**
    * Tab labels, index-aligned with fragments; getPageTitle returns "" for any position outside
    * this array.
    */
   private String[] titles;
   /**
    * Null until the first applyMenu, and getCount reports 0 pages while it is null. Once it is
    * filled, onActivityCreated skips loading the menu again, so a recreated view reuses the
    * existing pages.
    */
   private BaseFragment[] fragments;
   /**
    * Tab selected at the end of applyMenu. The built-in set resets it to 0; a server menu changes
    * it only when an item matches, so otherwise the earlier value stays.
    */
   private int defaultIndex;
   private int selectedIndex;
   /**
    * The pending menu request; callbacks compare against it by identity so that other requests of
    * this fragment are ignored.
    */
   private HttpRequest request;
   /**
    * Parsed menu, from the cache or the network; its header.vs also forms the keys used to record
    * viewed red dots.
    */
   private MarketMenuVo menuVo;
   /**
    * Assigned only when a server menu is applied; the page listener and the red-dot loop read it
    * by tab index.
    */
   private List<MarketMenuVo.MenuItem> menuItems;
   /**
    * When true, applyMenu always builds the built-in tabs and no request is sent.
    */
   private boolean ignoreServer;
   /**
    * Index of the last page accepted by the listener; link tabs bounce the pager back to it.
    */
   private int currentPage;
   private Handler handler;
   /**
    * The ViewPager that already carries the page listener, so repeated applyMenu calls on the same
    * view do not stack listeners, while a newly inflated view gets one.
    */
   private ViewPager listenedPager;

   public MarketHomeFragment() {
      this.titles = new String[]{"自选", "板块", "沪深", "股指", "全球", "其他"};
      this.defaultIndex = 0;
      this.selectedIndex = 0;
      this.ignoreServer = false;
      this.currentPage = 0;
      // Created with no looper argument, so it binds to the looper of the constructing thread; the
      // message content is ignored and each message just asks MarketManager to send the market
      // type.
      this.handler = new Handler() {
         public void handleMessage(Message msg) {
            MarketManager.get().sendMarketType();
         }
      };
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle b = this.getArguments();
      if(b != null) {
         // A missing key reads as false, so the server menu is used by default.
         this.ignoreServer = b.getBoolean("BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
      }

   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The inflater is cloned with a theme wrapper so that views in market_layout, including the
      // indicator, resolve attributes from the MarketPageIndicator style.
      inflater = inflater.cloneInContext(new ContextThemeWrapper(this.getActivity(), R.style.MarketPageIndicator));
      this.rootView = inflater.inflate(R.layout.market_layout, container, false);
      this.viewPager = (MyViewPager)this.rootView.findViewById(R.id.market_pager);
      this.tabIndicator = (NewsTabPageIndicator)this.rootView.findViewById(R.id.market_tab);
      this.tabIndicator.setTabDisplayNumber(5);
      // Applies the current theme now; tabIndicator must already be set, because changeLookFace
      // uses it without a null check.
      this.changeLookFace(mLookFace);
      return this.rootView;
   }

   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Pages are nested under this fragment, so they follow its lifecycle and their tags are
      // scoped to it.
      this.childFragmentManager = this.getChildFragmentManager();
      this.pagerAdapter = new MarketHomeFragment.MarketPagerAdapter(this.childFragmentManager);
      this.viewPager.setAdapter(this.pagerAdapter);
      this.tabIndicator.setViewPagerScrollSmooth(false);
      this.tabIndicator.setViewPager(this.viewPager);
      // The menu loads only on the first creation; loadMenu itself ignores the bundle it is given.
      if(this.fragments == null) {
         this.loadMenu(savedInstanceState);
      }

      // A single delayed message, 5500 ms after the activity is created, triggers the handler
      // above.
      this.handler.sendEmptyMessageDelayed(0, 5500L);
   }

   /**
    * Rebuilds every tab from menuVo, or from the built-in set when isNoData is true, ignoreServer
    * is set or the menu is invalid. Callers pass false after a fetch or failure, so any menu held
    * then is applied.
    */
   private void applyMenu(Bundle savedInstanceState, final boolean isNoData) {
      // Skips the work once the child manager is destroyed or the activity is finishing, since the
      // transactions below could not be committed.
      if(this.childFragmentManager == null || !this.childFragmentManager.isDestroyed()) {
         if(this.getActivity() != null && !this.getActivity().isFinishing()) {
            // Old pages must leave the manager first: instantiateItem looks fragments up by a tag
            // built from the position, and a stale page under that tag would be reused instead of
            // the new one.
            if(this.fragments != null && this.childFragmentManager != null && this.pagerAdapter != null) {
               this.pagerAdapter.removeAllFragments();
            }

            // Any missing part, or a header error other than "0", falls back. For example, a menu
            // whose header.error is "1" yields the six built-in tabs.
            if(this.menuVo == null || this.menuVo.header == null || this.menuVo.data == null || !"0".equals(this.menuVo.header.error) || this.menuVo.data.indexdb == null || isNoData || this.ignoreServer) {
               // Built-in titles; the six fragments below are assigned in the same order.
               this.titles = new String[]{"综合", "沪深", "板块", "指数", "港美", "全球"};
               this.defaultIndex = 0;
               this.selectedIndex = this.defaultIndex;
               this.fragments = new BaseFragment[this.titles.length];
               this.fragments[0] = new MarketHSPlateFragment();
               this.fragments[1] = new MarketHSFragment();
               this.fragments[2] = new MarketPlateFragment();
               this.fragments[3] = new MarketIndexFragment();
               this.fragments[4] = new MarketUSHKFragment();
               this.fragments[5] = new MarketGlobalFragment();
            } else {
               // The tab count equals the number of server items, null items included.
               this.menuItems = this.menuVo.data.indexdb;
               int i = this.menuItems.size();
               this.titles = new String[i];

               int j;
               for(j = 0; j < i; ++j) {
                  // A null item still occupies a tab, shown with an empty title.
                  this.titles[j] = this.menuItems.get(j) == null ? "" : this.menuItems.get(j).getName();
                  // The last item with type "1" and id 1 wins. If items 1 and 3 both match,
                  // defaultIndex ends as 3.
                  if(this.menuItems.get(j) != null && "1".equals(this.menuItems.get(j).getType()) && 1 == this.menuItems.get(j).getId()) {
                     this.defaultIndex = j;
                     this.selectedIndex = this.defaultIndex;
                  }
               }

               // A fresh array holds only nulls, so the null check below passes for each slot.
               this.fragments = new BaseFragment[this.titles.length];

               for(j = 0; j < this.fragments.length; ++j) {
                  if(this.fragments[j] == null) {
                     // The array has the same length as menuItems, so only a null item reaches the
                     // else branch.
                     if(this.menuItems != null && this.menuItems.size() > 0 && j < this.menuItems.size() && this.menuItems.get(j) != null) {
                        final MarketMenuVo.MenuItem item = this.menuItems.get(j);
                        // MarketManager chooses the fragment class from the item.
                        this.fragments[j] = MarketManager.get().createFragmentByMarketType(item);
                        // Only the first four positions get a fixed count id, or page flag for
                        // news lists: 116, 124, 125 and 126 in order. Fragments of other types are
                        // left as created.
                        if(j < 4) {
                           switch(j) {
                           case 0:
                              if(this.fragments[j] instanceof MarketBaseFragment) {
                                 ((MarketBaseFragment)this.fragments[j]).setCountId(116);
                              } else if(this.fragments[j] instanceof NewsListFragment) {
                                 ((NewsListFragment)this.fragments[j]).setPageFlag(116);
                              }
                              break;
                           case 1:
                              if(this.fragments[j] instanceof MarketBaseFragment) {
                                 ((MarketBaseFragment)this.fragments[j]).setCountId(124);
                              } else if(this.fragments[j] instanceof NewsListFragment) {
                                 ((NewsListFragment)this.fragments[j]).setPageFlag(124);
                              }
                              break;
                           case 2:
                              if(this.fragments[j] instanceof MarketBaseFragment) {
                                 ((MarketBaseFragment)this.fragments[j]).setCountId(125);
                              } else if(this.fragments[j] instanceof NewsListFragment) {
                                 ((NewsListFragment)this.fragments[j]).setPageFlag(125);
                              }
                              break;
                           case 3:
                              if(this.fragments[j] instanceof MarketBaseFragment) {
                                 ((MarketBaseFragment)this.fragments[j]).setCountId(126);
                              } else if(this.fragments[j] instanceof NewsListFragment) {
                                 ((NewsListFragment)this.fragments[j]).setPageFlag(126);
                              }
                           }
                        }
                     } else {
                        // A null menu item still gets a page, so each slot of fragments is filled
                        // and the per-index forwarding never meets null.
                        Log.e("GUH", "Market Config Menu ERROR");
                        this.fragments[j] = MarketListScreenFragment.newInstance(null);
                     }
                  }
               }
            }

            // Adds the listener once per ViewPager instance, checked through listenedPager.
            if(this.pagerAdapter != null && this.listenedPager != this.viewPager) {
               this.listenedPager = this.viewPager;
               this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                  public void onPageScrollStateChanged(int state) {
                  }

                  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                  }

                  public void onPageSelected(int index) {
                     // For a tab with menuflag "3", selecting it records the key vs + countid +
                     // name in AdvCache slot 15 and clears the red dot. The red-dot loop further
                     // down builds the same key.
                     if(MarketHomeFragment.this.menuVo != null && MarketHomeFragment.this.menuItems != null && MarketHomeFragment.this.menuVo.header != null && index < MarketHomeFragment.this.menuItems.size() && MarketHomeFragment.this.menuItems.get(index) != null) {
                        String page = MarketHomeFragment.this.menuVo.header.vs + MarketHomeFragment.this.menuItems.get(index).getCountid() + MarketHomeFragment.this.menuItems.get(index).getName();

                        if("3".equals(MarketHomeFragment.this.menuItems.get(index).getMenuflag())) {
                           AdvCache.setViewed(15, page);
                           MarketHomeFragment.this.tabIndicator.setRedPoint(index, 0);
                        }
                     }

                     // Reports a statistics id chosen by fragment class; MarketHSFragment and
                     // MarketHSPlateFragment both report 1246.
                     if(MarketHomeFragment.this.fragments[index] instanceof MarketHSFragment) {
                        Functions.statisticsCount("", 1246);
                     } else if(MarketHomeFragment.this.fragments[index] instanceof MarketPlateFragment) {
                        Functions.statisticsCount("", 1384);
                     } else if(MarketHomeFragment.this.fragments[index] instanceof MarketMoreFragment) {
                        Functions.statisticsCount("", 1250);
                     } else if(MarketHomeFragment.this.fragments[index] instanceof MarketGlobalFragment) {
                        Functions.statisticsCount("", 1249);
                     } else if(MarketHomeFragment.this.fragments[index] instanceof MarketIndexFragment) {
                        Functions.statisticsCount("", 20000);
                     } else if(MarketHomeFragment.this.fragments[index] instanceof MarketUSFragment) {
                        Functions.statisticsCount("", 1248);
                     } else if(MarketHomeFragment.this.fragments[index] instanceof MarketHKFragment) {
                        Functions.statisticsCount("", 1247);
                     } else if(MarketHomeFragment.this.fragments[index] instanceof MarketHSPlateFragment) {
                        Functions.statisticsCount("", 1246);
                     } else if(MarketHomeFragment.this.menuItems != null && index < MarketHomeFragment.this.menuItems.size() && MarketHomeFragment.this.menuItems.get(index) != null) {
                        final MarketMenuVo.MenuItem item = MarketHomeFragment.this.menuItems.get(index);
                        // Type "3" opens the item's URL and, after 500 ms, returns the pager to
                        // the previous page.
                        if("3".equals(item.getType())) {
                           StockNavigator.openUrl(item.getUrlPath(), MarketHomeFragment.this.getActivity(), null, null);
                           // Replacing index keeps currentPage at the previous page when it is
                           // stored below. The delayed setCurrentItem selects that page again
                           // through this same listener.
                           index = MarketHomeFragment.this.currentPage;
                           MarketHomeFragment.this.viewPager.postDelayed(new Runnable() {
                              public void run() {
                                 MarketHomeFragment.this.viewPager.setCurrentItem(MarketHomeFragment.this.currentPage);
                              }
                           }, 500L);
                        } else if("2".equals(item.getType())) {
                           // Type "2" opens the link externally only when its first split field is
                           // "0"; otherwise the tab behaves as a normal page.
                           String[] data = StockNavigator.splitLinkUrl(item.getUrlPath(), "");
                           if(data != null && data.length > 0 && "0".equals(data[0])) {
                              StockNavigator.openUrl(item.getUrlPath(), MarketHomeFragment.this.getActivity(), null, null);
                              index = MarketHomeFragment.this.currentPage;
                              MarketHomeFragment.this.viewPager.postDelayed(new Runnable() {
                                 public void run() {
                                    MarketHomeFragment.this.viewPager.setCurrentItem(MarketHomeFragment.this.currentPage);
                                 }
                              }, 500L);
                           }
                        }

                        // Sent for each page handled in this branch, whatever its type.
                        Functions.statisticsCount("", item.getCountid());
                     }

                     MarketHomeFragment.this.currentPage = index;
                  }
               });
            }

            // getItemPosition returns -2, so this notification makes the pager drop every page and
            // instantiate all pages again from the new array.
            if(this.pagerAdapter != null) {
               this.pagerAdapter.notifyDataSetChanged();
            }

            this.viewPager.requestLayout();
            this.viewPager.postInvalidate();
            if(this.tabIndicator != null) {
               // The indicator rebuilds its tabs from the adapter's new titles.
               this.tabIndicator.notifyDataSetChanged();
            }

            // menuflag "2" always shows a red dot; "3" shows one until its key is recorded as
            // viewed; other flags leave the dot unchanged.
            if(this.menuItems != null && this.tabIndicator != null) {
               for(int i = 0; i < this.menuItems.size(); ++i) {
                  if(this.menuItems.get(i) != null && "2".equals(this.menuItems.get(i).getMenuflag())) {
                     this.tabIndicator.setRedPoint(i, 1);
                  } else if(this.menuItems.get(i) != null && "3".equals(this.menuItems.get(i).getMenuflag())) {
                     if(!AdvCache.hasViewed(15, this.menuVo.header.vs + this.menuItems.get(i).getCountid() + this.menuItems.get(i).getName())) {
                        this.tabIndicator.setRedPoint(i, 1);
                     } else {
                        this.tabIndicator.setRedPoint(i, 0);
                     }
                  }
               }
            }

            // Jumps without animation, and only when the default tab differs from the current one
            // and is inside the array.
            if(this.defaultIndex != this.viewPager.getCurrentItem() && this.fragments != null && this.defaultIndex >= 0 && this.defaultIndex < this.fragments.length) {
               this.viewPager.setCurrentItem(this.defaultIndex, false);
            }

         }
      }
   }

   public void onResume() {
      super.onResume();
   }

   public void onPause() {
      super.onPause();
   }

   /**
    * Refreshes only the visible page, in the way its type supports: refreshAll for the
    * optional-stock home, refreshData(false) for market pages, refresh for any other page.
    */
   public void refresh() {
      super.refresh();
      if(this.viewPager != null && this.pagerAdapter != null && this.fragments != null) {
         int index = this.viewPager.getCurrentItem();
         if(index >= 0 && index < this.fragments.length) {
            BaseFragment f = this.fragments[index];
            if(f instanceof OptionalStockHomeFragment) {
               ((OptionalStockHomeFragment)f).refreshAll();
            } else if(f instanceof MarketBaseFragment) {
               ((MarketBaseFragment)f).refreshData(false);
            } else if(f instanceof BaseFragment) {
               ((BaseFragment)f).refresh();
            }
         }
      }

   }

   /**
    * Hidden-state notice for the visible page only; the guards cover a missing view or fragments,
    * or an empty pager.
    */
   public void beforeHidden() {
      super.beforeHidden();
      int index;
      if(this.viewPager == null || this.fragments == null) {
         return;
      }

      index = this.viewPager.getCurrentItem();
      if(index < 0 || index >= this.fragments.length) {
         return;
      }

      this.fragments[index].beforeHidden();
   }

   /**
    * Show notice, forwarded like beforeHidden to the current page only.
    */
   public void show() {
      super.show();
      int index;
      if(this.viewPager == null || this.fragments == null) {
         return;
      }

      index = this.viewPager.getCurrentItem();
      if(index < 0 || index >= this.fragments.length) {
         return;
      }

      this.fragments[index].show();
   }

   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   /**
    * A cached menu is used only if it is from the same day and its error is "0"; otherwise the
    * built-in tabs are applied and the menu is asked of the config server.
    */
   public void loadMenu(Bundle data) {
      // Built-in tabs are applied at once and no request is made.
      if(this.ignoreServer) {
         this.applyMenu((Bundle)null, true);
      } else {
         // The cached menu is stored under the key "MarketMenu" and read back through a Gson
         // TypeToken.
         MarketMenuVo vo = DzhApplication.getInstance().getDataCache().get("MarketMenu", new com.google.gson.reflect.TypeToken<MarketMenuVo>() {
         });
         // Publishes the cached menu, even a null one, so that AppConfig holds the same menu this
         // screen uses.
         AppConfig.getInstance().setMarketMenu(vo);
         this.menuVo = vo;
         if(vo != null && vo.isSameDay() && vo.header != null && "0".equals(vo.header.error)) {
            this.applyMenu((Bundle)null, false);
         } else {
            // Built-in tabs appear at once while the request is in flight; the response or failure
            // later calls applyMenu again.
            this.applyMenu((Bundle)null, true);
            this.request = new HttpRequest();
            this.request.setUrl(AppConfig.getMarketJsonUrl());
            // The listener is registered before sending, so callbacks for this request reach this
            // fragment.
            this.registRequestListener(this.request);
            this.sendRequest(this.request);
         }

      }
   }

   /**
    * On a network error the menu already held is applied; if it is null or invalid, applyMenu
    * falls back to the built-in tabs.
    */
   public void netException(Request request, Exception e) {
      super.netException(request, e);
      if(this.request == request) {
         this.applyMenu((Bundle)null, false);
      }

   }

   /**
    * A timeout is treated like a network error.
    */
   public void handleTimeout(Request request) {
      super.handleTimeout(request);
      if(this.request == request) {
         this.applyMenu((Bundle)null, false);
      }

   }

   public void handleResponse(Request request, Response response) {
      // A response arriving after the fragment has been detached is dropped.
      if(this.getActivity() == null) {
         return;
      }

      if(request == this.request) {
         BinaryResponse binaryResponse = (BinaryResponse)response;
         // The bytes are decoded with the platform default charset before Gson parses them.
         String respString = new String(binaryResponse.getData());

         try {
            MarketMenuVo vo = new com.google.gson.Gson().fromJson(respString, MarketMenuVo.class);
            if(vo != null && vo.header != null && "0".equals(vo.header.error)) {
               // The fetch time is stamped on the menu before it is cached and published.
               vo.time = System.currentTimeMillis();
               AppConfig.getInstance().setMarketMenu(vo);
               DzhApplication.getInstance().getDataCache().put("MarketMenu", vo);
               // menuVo is read back from AppConfig so that this screen and AppConfig share the
               // instance set just above.
               this.menuVo = AppConfig.getInstance().getMarketMenu();
               this.applyMenu((Bundle)null, false);
            } else {
               // An invalid server reply keeps whatever menuVo was before, for example the stale
               // cache, and applyMenu validates it.
               this.applyMenu((Bundle)null, false);
            }
         } catch (Exception ex) {
            // A parse failure only logs, and the tabs already applied by loadMenu stay.
            Functions.printException(ex);
         }
      }

   }

   /**
    * Sets the background for the black or white theme and passes the theme to the visible page.
    */
   public void changeLookFace(ThemeMode lookFace) {
      super.changeLookFace(lookFace);
      if(lookFace != null && this.getActivity() != null) {
         this.tabIndicator.applyLookFace();
         switch(lookFace) {
         case BLACK:
            // mLookFace is inherited; onCreateView passes it back in here when a view is created.
            mLookFace = ThemeMode.BLACK;
            if(this.rootView != null) {
               this.rootView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.theme_black_market_bg));
            }
            break;
         case WHITE:
            mLookFace = ThemeMode.WHITE;
            if(this.rootView != null) {
               this.rootView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.theme_white_market_bg));
            }
            break;
         default:
            break;
         }

         if(this.viewPager != null && this.fragments != null) {
            int index = this.viewPager.getCurrentItem();
            if(index >= 0 && index < this.fragments.length) {
               this.fragments[index].changeLookFace(lookFace);
               // A visible advert page is also told that its fragment changed, with false.
               if(this.fragments[index] instanceof AdvertBaseFragment && this.fragments[index].isVisible()) {
                  ((AdvertBaseFragment)this.fragments[index]).fragmentChanged(false);
               }
            }
         }
      }

   }

   /**
    * Pager adapter that keeps each page in the fragment manager once added, finding it again by a
    * tag. Page transactions are batched per update cycle and run at once in finishUpdate.
    */
   private class MarketPagerAdapter extends FragmentPagerAdapter implements IndexMapper {
      /**
       * Opened lazily during an update cycle and cleared after commit in finishUpdate.
       */
      private FragmentTransaction transaction;
      /**
       * The page currently marked visible to the user and to the menu.
       */
      private Fragment primaryFragment;
      private FragmentManager fragmentManager;

      public MarketPagerAdapter(FragmentManager fragmentManager) {
         super(fragmentManager);
         this.transaction = null;
         this.primaryFragment = null;
         this.fragmentManager = fragmentManager;
      }

      public Fragment getItem(int position) {
         // Returns the existing instance from the shared array; nothing is created here.
         return MarketHomeFragment.this.fragments[position];
      }

      /**
       * Left empty, so the base adapter's container check does not run.
       */
      public void startUpdate(ViewGroup container) {
      }

      public Object instantiateItem(ViewGroup container, int position) {
         if(this.transaction == null) {
            this.transaction = this.fragmentManager.beginTransaction();
         }

         long itemId = this.getItemId(position);
         String name = this.makeFragmentTag(container.getId(), itemId);
         Fragment fragment = this.fragmentManager.findFragmentByTag(name);
         // A page is added only when no fragment holds its tag; after removeAllFragments every tag
         // is free again.
         if(fragment == null) {
            fragment = this.getItem(position);
            this.transaction.add(container.getId(), fragment, this.makeFragmentTag(container.getId(), itemId));
         }

         // Pages other than the primary one start with menu and visibility hints off.
         if(fragment != this.primaryFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
         }

         return fragment;
      }

      /**
       * Opens the transaction but neither removes nor detaches the page, so pages scrolled away
       * stay in the fragment manager.
       */
      public void destroyItem(ViewGroup container, int position, Object object) {
         if(this.transaction == null) {
            this.transaction = this.fragmentManager.beginTransaction();
         }

      }

      /**
       * Executing pending transactions at once makes each added page create its view before the
       * pager matches views through isViewFromObject.
       */
      public void finishUpdate(ViewGroup container) {
         if(this.transaction != null) {
            this.transaction.commit();
            this.transaction = null;
            this.fragmentManager.executePendingTransactions();
         }

      }

      public boolean isViewFromObject(View view, Object o) {
         return ((Fragment)o).getView() == view;
      }

      /**
       * No adapter state is saved, and restoreState ignores what it receives.
       */
      public Parcelable saveState() {
         return null;
      }

      public void restoreState(Parcelable state, ClassLoader loader) {
      }

      /**
       * Moves the menu and visibility hints from the old primary page to the new one.
       */
      public void setPrimaryItem(ViewGroup container, int position, Object object) {
         Fragment fragment = (Fragment)object;
         if(fragment != this.primaryFragment) {
            if(this.primaryFragment != null) {
               this.primaryFragment.setMenuVisibility(false);
               this.primaryFragment.setUserVisibleHint(false);
            }

            if(fragment != null) {
               fragment.setMenuVisibility(true);
               fragment.setUserVisibleHint(true);
            }

            this.primaryFragment = fragment;
         }

      }

      /**
       * Same tag format as the library's FragmentPagerAdapter; container id C and position 2 give
       * "android:switcher:C:2".
       */
      private String makeFragmentTag(int containerViewId, long id) {
         return "android:switcher:" + containerViewId + ":" + id;
      }

      public int getCount() {
         return MarketHomeFragment.this.fragments == null?0:MarketHomeFragment.this.fragments.length;
      }

      /**
       * -2 is PagerAdapter.POSITION_NONE, so each data change rebuilds every page.
       */
      public int getItemPosition(Object object) {
         return -2;
      }

      public CharSequence getPageTitle(int position) {
         return MarketHomeFragment.this.titles != null && MarketHomeFragment.this.titles.length != 0 && position >= 0 && position < MarketHomeFragment.this.titles.length?MarketHomeFragment.this.titles[position]:"";
      }

      /**
       * Ids equal positions, so a tag identifies a position, not a fragment; this is why old pages
       * are removed before the array is replaced.
       */
      public long getItemId(int position) {
         return position;
      }

      // Every index maps to the first page.
      public int mapIndex(int index) {
         if(MarketHomeFragment.this.fragments != null) {
            int length = MarketHomeFragment.this.fragments.length;
         }

         return 0;
      }

      /**
       * Removes each current page in one transaction and executes it at once, so the tags are free
       * before the pager instantiates the new array.
       */
      public void removeAllFragments() {
         if(MarketHomeFragment.this.fragments != null && this.fragmentManager != null) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();

            for(int i = 0; i < MarketHomeFragment.this.fragments.length; ++i) {
               if(MarketHomeFragment.this.fragments[i] != null) {
                  transaction.remove(MarketHomeFragment.this.fragments[i]);
               }
            }

            transaction.commit();
            this.fragmentManager.executePendingTransactions();
         }

      }
   }
}
