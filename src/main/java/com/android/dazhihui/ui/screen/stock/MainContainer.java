package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.MyFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.MainTabBar;
import com.android.dazhihui.util.AppConfig;

/**
 * The main screen's front page: the tab pages above the tab bar. Tab i shows the page of tab group
 * i (group id = i << 28: home, market, news, trade, my); one page is in front at a time, the others
 * stay added but hidden and are told beforeHidden / show as they leave and come back.
 */
public class MainContainer extends BaseFragment implements MainTabBar.OnTabSelectedListener {
	public static final int TAB_COUNT = 5;
	public static final int TAB_HOME = 0;
	public static final int TAB_MARKET = 1;
	public static final int TAB_NEWS = 2;
	public static final int TAB_TRADE = 3;
	public static final int TAB_MY = 4;
	/** Tab pages are kept in the child fragments under this tag and their index. */
	private static final String TAB_TAG = "tab";

	private MainTabBar tabBar;
	private final BaseFragment[] pages = new BaseFragment[TAB_COUNT];
	private BaseFragment currentPage;
	/** The tab to show once the view exists. */
	private int pendingTab = TAB_HOME;

	/** Pages restored with the screen (after a rotation) are kept, the one in front stays so. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (int i = 0; i < TAB_COUNT; i++) {
			Fragment restored = getChildFragmentManager().findFragmentByTag(TAB_TAG + i);
			pages[i] = restored instanceof BaseFragment ? (BaseFragment) restored : createPage(i);
			if (restored != null && !restored.isHidden()) {
				currentPage = pages[i];
				pendingTab = i;
			}
		}
	}

	/**
	 * The page of a tab, as FragmentSwitcher.createFragment makes it, for the pages the program
	 * holds today: the market tab (MarketMainFragment, the page FragmentSwitcher names
	 * MarketTabFragment), the news tab and the "my" tab (MyFragment, when AppConfig.isMyTabEnabled()).
	 * The home and trade pages (HomeFragment, DelegateMainFragment) are not in the build yet, so
	 * those tabs have none.
	 */
	private BaseFragment createPage(int tab) {
		switch (tab) {
			case TAB_MARKET:
				return new MarketMainFragment();
			case TAB_NEWS:
				return new NewsListRight();
			case TAB_TRADE:
				return new DelegateMainFragment();
			case TAB_MY:
				return AppConfig.isMyTabEnabled() ? new MyFragment() : null;
			default:
				return null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_container, container, false);
		tabBar = (MainTabBar) view.findViewById(R.id.main_tab_bar);
		tabBar.setOnTabSelectedListener(this);
		for (int i = 0; i < TAB_COUNT; i++) {
			tabBar.setTabVisible(i, pages[i] != null);
		}
		return view;
	}

	/** Shows the tab asked for, or, when it has no page, the first tab that has one. */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int tab = pendingTab;
		for (int i = 0; i < TAB_COUNT && pages[tab] == null; i++) {
			tab = i;
		}
		switchTab(tab);
	}

	@Override
	public void onTabSelected(int index) {
		switchTab(index);
	}

	/**
	 * Brings the tab's page to the front. Before the view exists the tab is kept and shown when it
	 * does; a tab without a page is ignored.
	 */
	public void switchTab(int index) {
		if (index < 0 || index >= TAB_COUNT || pages[index] == null) {
			return;
		}
		if (getView() == null || !isAdded()) {
			pendingTab = index;
			return;
		}
		BaseFragment page = pages[index];
		tabBar.setCurrentIndex(index);
		if (page == currentPage) {
			return;
		}
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		BaseFragment last = currentPage;
		if (last != null) {
			last.beforeHidden();
			transaction.hide(last);
		}
		boolean added = page.isAdded();
		if (added) {
			transaction.show(page);
		} else {
			transaction.add(R.id.main_content, page, TAB_TAG + index);
		}
		currentPage = page;
		transaction.commitAllowingStateLoss();
		manager.executePendingTransactions();
		if (added) {
			page.show();
		}
	}

	/** The page of a tab, or null when the tab has none. */
	public BaseFragment getPage(int index) {
		return index >= 0 && index < TAB_COUNT ? pages[index] : null;
	}

	public BaseFragment getCurrentPage() {
		return currentPage;
	}

	public MainTabBar getTabBar() {
		return tabBar;
	}

	@Override
	public void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		for (BaseFragment page : pages) {
			if (page != null && page.isAdded()) {
				page.changeLookFace(mode);
			}
		}
	}
}
