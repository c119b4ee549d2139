/*
 * Hosts a pager of sub-pages whose set depends on a menu type, which must be set through
 * setFirstMenuType before the view is created. onCreateView picks the tab titles and inflates the
 * layout: two titles for type 1006 and four otherwise, with the first title taken from the current
 * self-group name when self groups are enabled. onActivityCreated wires the inner adapter and the
 * tab indicator to the pager, then populateFragments builds one page per title through
 * createFragment. The adapter hands out those prebuilt pages, adds them to the child fragment
 * manager under tags that include the menu type, and commits each batch at once. refresh, show,
 * beforeHidden and changeLookFace forward to whichever page the pager currently shows.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.SelfStockMoreListFragment;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.widget.IndexMapper;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;
import com.android.dazhihui.util.AppConfig;

public class SelfStockMoneyParentFragment extends BaseFragment{
	/**
	 * Replaced in onCreateView, and its length then fixes how many pages populateFragments builds
	 * and what getPageTitle returns.
	 */
	private String[] titles = new String[]{"自选","沪深","行业","概念"};
	/**
	 * Built once in populateFragments, with indexes matching pager positions and titles; an entry
	 * is null when createFragment has no case for its type and index.
	 */
	private BaseFragment[] fragments;
	/**
	 * Page that populateFragments selects after building, applied only when it lies within
	 * fragments' bounds and differs from the pager's current item.
	 */
	private int savedPosition = 0;
	private FragmentManager childFragmentManager;

	/**
	 * 子页面框架
	 */
	private MyViewPager viewPager;
	private MenuPagerAdapter pagerAdapter;

	/**
	 * viewpager标签
	 */
	private NewsTabPageIndicator tabIndicator;

	private View contentView;
	/**
	 * Decides both the titles and the pages; at the default 0 createFragment matches no type, so
	 * every page is null.
	 */
	private int firstMenuType = 0;
    /**
     * Last position reported by the page listener added in populateFragments.
     */
    private int currentPage = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
    	
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The cloned inflater applies the MarketPageIndicator style to every view inflated from
		// the layout, including the tab indicator.
		LayoutInflater inflate = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator));
		if (AppConfig.isSelfGroupEnabled()) {
			if (firstMenuType == 1006) {
				titles = new String[]{SelfGroupManager.getInstance().getCurrentGroupName(),"沪深"};
			} else {
				titles = new String[]{SelfGroupManager.getInstance().getCurrentGroupName(),"沪深","行业","概念"};
			}
		} else {
			if (firstMenuType == 1006) {
				titles = new String[]{"自选","沪深"};
			} else {
				titles = new String[]{"自选","沪深","行业","概念"};
			}
		}
		contentView = inflate.inflate(R.layout.money_parent_layout, container, false);
		viewPager = (MyViewPager) contentView.findViewById(R.id.market_money_pager);
		// Swiping is turned off, so pages change only through the tab indicator.
		viewPager.setIsCanScroll(false);
		tabIndicator = (NewsTabPageIndicator) contentView.findViewById(R.id.market_tab);  
		tabIndicator.setTabDisplayNumber(4);
		// On first creation fragments is still null, so only the indicator and the background take
		// the theme here.
		changeLookFace(mLookFace);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Pages live in the child manager, so they are tied to this fragment's lifecycle and not
		// to the activity's.
		childFragmentManager = getChildFragmentManager();
		pagerAdapter = new MenuPagerAdapter(childFragmentManager);
		viewPager.setAdapter(pagerAdapter);
		// There are at most four pages, so a limit of four keeps every page attached once it has
		// been created.
		viewPager.setOffscreenPageLimit(4);
		tabIndicator.setViewPagerScrollSmooth(false);
		tabIndicator.setViewPager(viewPager);
		// When only the view is recreated, the pages already built are kept and the adapter finds
		// them again by tag.
		if (fragments == null) {
			populateFragments();
		}
	}

	/**
	 * Builds one page per title and then tells the adapter and the indicator to reload. It returns
	 * without building when childFragmentManager is non-null and destroyed, or when the
	 * activity is missing or finishing.
	 */
	private void populateFragments() {
		// Proceeds only when the child manager is absent or still alive and the activity is
		// present and not finishing.
		if (childFragmentManager == null ||  !childFragmentManager.isDestroyed()) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
		} else {
			return;
		}
		// The length follows titles, so type 1006 gets two pages and other types get four. Types
		// not handled in createFragment leave null entries.
		fragments = new BaseFragment[titles.length];
		for (int i = 0; i < fragments.length; i++) {
			if(fragments[i] == null){
				System.out.println("guquan---mFirstMenuType = "+firstMenuType);
				fragments[i] = createFragment(firstMenuType, i);
			}

		}
		if (pagerAdapter != null) {
			// The listener only records the selected position in currentPage.
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					currentPage = position;
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
		}
		if (pagerAdapter != null)  {
			// getCount read 0 while fragments was null, so the adapter and the indicator must be
			// told that the pages now exist.
			pagerAdapter.notifyDataSetChanged();
		}
		viewPager.requestLayout();
		viewPager.postInvalidate();
		if(tabIndicator != null) {
			tabIndicator.notifyDataSetChanged();
		}

		if (savedPosition != viewPager.getCurrentItem()) {
			if (fragments != null && savedPosition >= 0 && savedPosition < fragments.length) {
				viewPager.setCurrentItem(savedPosition, false);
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
		// Only the visible page reloads, through refreshData(false).
		if (viewPager != null && pagerAdapter != null && fragments != null) {
			int currentPosition = viewPager.getCurrentItem();
			if (currentPosition >= 0 && currentPosition < fragments.length) {
				MarketBaseFragment currentFragment = (MarketBaseFragment) fragments[currentPosition];
				currentFragment.refreshData(false);
			}
		}
	}

	@Override
	public void beforeHidden() {
		super.beforeHidden();
		// Forwards the hide notice only to the page the pager shows, skipping a null page.
		if (viewPager != null && fragments != null) {
			int currentPosition = viewPager.getCurrentItem();
			if (currentPosition >= 0 && currentPosition < fragments.length) {
				if(fragments[currentPosition] != null)
					fragments[currentPosition].beforeHidden();
			}
		}
	}

	@Override
	public void show() {
		super.show();
		if (viewPager != null && fragments != null) {
			int currentPosition = viewPager.getCurrentItem();
			if (currentPosition >= 0 && currentPosition < fragments.length) {
				if(fragments[currentPosition] != null)
					fragments[currentPosition].show();
			}
		}
	}

	@Override
	public void changeLookFace(ThemeMode mLookFace2) {
		super.changeLookFace(mLookFace2);
		// Before the activity is attached nothing changes; mLookFace is updated only for WHITE and
		// BLACK.
		if (mLookFace2 == null || getActivity() == null) {
			return;
		}
		if (tabIndicator != null) {
			tabIndicator.applyLookFace();
		}
		// For example, BLACK stores ThemeMode.BLACK and paints contentView with
		// theme_black_market_bg; any other value leaves the background as it is.
		switch (mLookFace2) {
		case WHITE: {
			mLookFace = ThemeMode.WHITE;
			if (contentView != null) {
				contentView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
			} 
			break;
		}
		case BLACK: {
			mLookFace = ThemeMode.BLACK;
			if (contentView != null) {
				contentView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
			}
			break;
		}
		default:
			break;
		}

		// 同步当前子页面的主题
		if (viewPager != null && fragments != null) {
            int position = viewPager.getCurrentItem();
            if (position >=0 && position < fragments.length) {
                if (fragments[position] != null) {
                    fragments[position].changeLookFace(mLookFace2);
                }
                // An advert page that is visible is also told through fragmentChanged(false) after
                // its theme changes.
                if (fragments[position] instanceof AdvertBaseFragment) {
                    if (fragments[position].isVisible()) {
                        ((AdvertBaseFragment) fragments[position]).fragmentChanged(false);
                    }
                }
            }


        }
    }

	/**
	 * 根据一级菜单类型和页签位置创建子页面
	 * @param firstMenuType
	 * @param index
	 * @return
	 */
    private BaseFragment createFragment(int firstMenuType, int index) {
		// Types 1002, 1003 and 1004 share one tab layout: index 0 is a self-stock list whose
		// listType is 101, 106 or 107, and indexes 1 to 3 pass MarketVo values for 沪深A股, 行业板块 and
		// 概念板块 with plate_list_sequence 1. Type 1006 gets a list at index 0 and a MarketManager
		// page at index 1. Any other type or index returns null.
		BaseFragment fragment = null;
		if (firstMenuType == 1002) {
			switch (index) {
			case 0:
				fragment = new SelfStockMoreListFragment();
                ((SelfStockMoreListFragment)fragment).listType = 101;
				break;
			case 1:
				Bundle bundle = new Bundle();
				bundle.putParcelable("market_vo", new MarketVo("沪深A股", false,false, -100));
				bundle.putInt("plate_list_sequence", 1);
				fragment = StockSecondFragment.newInstance(bundle);
				break;
			case 2:
				Bundle bundle1 = new Bundle();
				bundle1.putParcelable("market_vo", new MarketVo("行业板块", false,false, -100));
				bundle1.putInt("plate_list_sequence", 1);
				fragment = StockSecondFragment.newInstance(bundle1);
				break;
			case 3:
				Bundle bundle2 = new Bundle();
				bundle2.putParcelable("market_vo", new MarketVo("概念板块", false,false, -100));
				bundle2.putInt("plate_list_sequence", 1);
				fragment = StockSecondFragment.newInstance(bundle2);
				break;
			}
		} else if (firstMenuType == 1003) {
			switch (index) {
			case 0:
				fragment = new SelfStockMoreListFragment();
                ((SelfStockMoreListFragment)fragment).listType = 106;
				break;
			case 1:
				Bundle bundle = new Bundle();
				bundle.putParcelable("market_vo", new MarketVo("沪深A股", false,false, -100));
				bundle.putInt("plate_list_sequence", 1);
				fragment = DDESecondFragment.newInstance(bundle);
				break;
			case 2:

				Bundle bundle1 = new Bundle();
				bundle1.putParcelable("market_vo", new MarketVo("行业板块", false,false, -100));
				bundle1.putInt("plate_list_sequence", 1);
				fragment = DDESecondFragment.newInstance(bundle1);
				break;
			case 3:
				Bundle bundle2 = new Bundle();
				bundle2.putParcelable("market_vo", new MarketVo("概念板块", false,false, -100));
				bundle2.putInt("plate_list_sequence", 1);
				fragment = DDESecondFragment.newInstance(bundle2);
				break;
			}
		} else if (firstMenuType == 1004) {
			switch (index) {
			case 0:
				fragment = new SelfStockMoreListFragment();
                ((SelfStockMoreListFragment)fragment).listType = 107;
				break;
			case 1:
				Bundle bundle = new Bundle();
				bundle.putParcelable("market_vo", new MarketVo("沪深A股", false,false, -100));
				bundle.putInt("plate_list_sequence", 1);
				// Only type 1004's stock page also passes ARG_TYPE as TYPE_STOCK_LIST; its plate
				// tabs use ZijinSecondPlateFragment.
				bundle.putInt(ZiJinSecondFragment.ARG_TYPE, ZiJinSecondFragment.TYPE_STOCK_LIST);
				fragment = ZiJinSecondFragment.newInstance(bundle);
				break;
			case 2:
				Bundle bundle1 = new Bundle();
				bundle1.putParcelable("market_vo", new MarketVo("行业板块", false,false, -100));
				bundle1.putInt("plate_list_sequence", 1);
				fragment = ZijinSecondPlateFragment.newInstance(bundle1);
				break;
			case 3:
				Bundle bundle2 = new Bundle();
				bundle2.putParcelable("market_vo", new MarketVo("概念板块", false,false, -100));
				bundle2.putInt("plate_list_sequence", 1);
				fragment = ZijinSecondPlateFragment.newInstance(bundle2);
				break;
			}
		} else if (firstMenuType == 1006) {
			switch (index) {
			case 0:
				fragment = new SelfStockMoreListFragment();
				((SelfStockMoreListFragment)fragment).listType = 1006;
				break;
			case 1:
				MarketVo vo = new MarketVo("财务", false, false, 0);
				Bundle bundle3 = new Bundle();
				bundle3.putParcelable("market_vo", vo);
				// MarketManager picks the page class from the 财务 MarketVo, and setBundle then
				// gives that page the same bundle.
				fragment = MarketManager.get().createFragment(bundle3, vo);
				fragment.setBundle(bundle3);
				break;
			}
		}

		return fragment;
	}

	/**
	 * Must be called before onCreateView, which reads the type to choose the titles.
	 */
	public void setFirstMenuType(int firstMenuType) {
		this.firstMenuType = firstMenuType;
	}

	/*  =========================== 私有类 ============================== */
	/*  
	 * 相关的一级菜单
	 * */
	private class MenuPagerAdapter extends FragmentPagerAdapter implements IndexMapper{
		/**
		 * transaction collects one update cycle's adds until finishUpdate commits it;
		 * currentFragment is the page last made primary.
		 */
		private FragmentTransaction transaction = null;
		private Fragment currentFragment = null;
		private FragmentManager fragmentManager;
		public MenuPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
		}

		@Override
		public void startUpdate(ViewGroup container) {

		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt page, which may be null.
			return fragments[position];
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}

			if (transaction == null) {
			    return null;
			}

			final long itemId = getItemId(position);
			
			// With a container id of 7 at position 2 and type 1004, the tag is
			// android:zijin:switcher:7:2:1004, so a page the child manager already holds under
			// that tag is reused instead of being added again.
			String name = makeFragmentTag(container.getId(), itemId, firstMenuType);
			Fragment fragment = fragmentManager.findFragmentByTag(name);
			if (fragment == null) {
			    fragment = getItem(position);
			    // A null page from createFragment gives a null item, and isViewFromObject accepts
			    // null for this case.
			    if (fragment == null) {
			    	return null;
			    }
			    transaction.add(container.getId(), fragment, makeFragmentTag(container.getId(), itemId, firstMenuType));
			} 

			// Pages that are not primary start with their menu and user-visible hint off until
			// setPrimaryItem turns them on.
			if (fragment != currentFragment) {
			    fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
			}

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only opens a transaction and removes nothing, so destroyed positions keep their
			// pages in the manager for later reuse by tag.
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;
			// Swaps the visible flags from the old primary page to the new one; a null object only
			// clears the old page's flags.
			if (fragment != currentFragment) {
				if (currentFragment != null) {
					currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
				}

				if (fragment != null) {
					fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
				}

				currentFragment = fragment;
			}
		}
		
		@Override
		public void finishUpdate(ViewGroup container) {
			// Ends the batch: the pending transaction is committed and cleared so the next cycle
			// opens a new one, and the manager runs it at once.
			if (transaction != null) {
				transaction.commit();
				transaction = null;
				fragmentManager.executePendingTransactions();
			}
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			if (object == null) {
			    return false;
			}
			// A page owns a view only when that view is its root view.
			return ((Fragment) object).getView() == view;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
		    return null;
		}

		private String makeFragmentTag(int viewId, long id, int secondMenuType) {
            return "android:zijin:switcher:" + viewId + ":" + id + ":" + secondMenuType;
        }
		
		@Override
		public int getCount() {
			// Stays 0 until populateFragments builds the pages, so the pager shows nothing before
			// then.
			if(fragments == null) return 0;
			return fragments.length;
		}
		
		@Override
		public int getItemPosition(Object object) {
		    // POSITION_NONE makes every notifyDataSetChanged call instantiate items again, and
		    // instantiateItem then finds existing pages by tag.
		    return POSITION_NONE;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Positions outside titles get an empty title.
			if (titles == null || titles.length == 0) {
			    return "";
			}

			if (position < 0 || position >= titles.length) {
			    return "";
			} else {
			    return titles[position];
			}
		}

		@Override
		public int mapIndex(int index) {
		    if (fragments == null) {
		        return 0;
		    }

		    int length;
		    length = fragments.length;
			
			return 0;
		}

	}

}
