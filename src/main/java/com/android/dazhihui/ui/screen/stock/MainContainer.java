package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.FragmentSwitcher;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.MainTabBar;

/**
 * The main screen's front page: the tab pages above the tab bar. Tab i shows the page of
 * FragmentSwitcher group i (group id = i << 28: home, market, news, trade, my); one page is in front
 * at a time, the others stay added but hidden and are told beforeHidden / show as they leave and
 * come back.
 */
public class MainContainer extends BaseFragment implements MainTabBar.OnTabSelectedListener {
	public static final int TAB_COUNT = 5;
	public static final int TAB_HOME = 0;
	public static final int TAB_MARKET = 1;
	public static final int TAB_NEWS = 2;
	public static final int TAB_TRADE = 3;
	public static final int TAB_MY = 4;
	/** Tab pages are kept in the child fragments under this tag and their FragmentSwitcher index. */
	private static final String TAB_TAG = "tab";

	private MainTabBar tabBar;
	private FragmentSwitcher switcher;
	private BaseFragment currentPage;
	/** The FragmentSwitcher id to show once the view exists. */
	private int pendingId = FragmentSwitcher.GROUP_HOME;

	/** Pages restored with the screen (after a rotation) take their places in the chains, the one in front stays so. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switcher = new FragmentSwitcher() {
			@Override
			protected BaseFragment createFragment(int index) {
				Fragment restored = getChildFragmentManager().findFragmentByTag(TAB_TAG + index);
				if (!(restored instanceof BaseFragment)) {
					return super.createFragment(index);
				}
				((BaseFragment) restored).setFragmentId(index);
				return (BaseFragment) restored;
			}
		};
		for (int i = 0; i < TAB_COUNT; i++) {
			BaseFragment page = getPage(i);
			if (page != null && page.isAdded() && !page.isHidden()) {
				currentPage = page;
				pendingId = i << 28;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_container, container, false);
		tabBar = (MainTabBar) view.findViewById(R.id.main_tab_bar);
		tabBar.setOnTabSelectedListener(this);
		for (int i = 0; i < TAB_COUNT; i++) {
			tabBar.setTabVisible(i, getPage(i) != null);
		}
		return view;
	}

	/**
	 * Shows the page asked for, or, when it has none, the first tab that has one. On a fresh start
	 * the screen's fragment_index, given with this page's TAB_ID, goes to the page too.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int id = pendingId;
		for (int i = 0; i < TAB_COUNT && switcher.getFragment(id) == null; i++) {
			id = i << 28;
		}
		final BaseFragment page = showPage(id);
		final Bundle extras = getBundle();
		if (savedInstanceState == null && page != null && extras != null && extras.containsKey(MainScreen.FRAGMENT_INDEX)
				&& extras.getInt(MainScreen.TAB_ID, -1) == id) {
			// the page makes its view after this: it is told once that is done
			getView().post(() -> page.setSubFragmentIndex(extras.getInt(MainScreen.FRAGMENT_INDEX), 0));
		}
	}

	@Override
	public void onTabSelected(int index) {
		switchTab(index);
	}

	/** Brings tab index's page (its group's current one) to the front. */
	public void switchTab(int index) {
		if (index >= 0 && index < TAB_COUNT) {
			showPage(index << 28);
		}
	}

	/**
	 * Brings the page of a FragmentSwitcher id (a group id shows the group's current page) to the
	 * front and returns it. Before the view exists the id is kept and shown when it does (null);
	 * an id without a page is ignored (null).
	 */
	public BaseFragment showPage(int id) {
		if (getView() == null || !isAdded()) {
			pendingId = id;
			return null;
		}
		BaseFragment page = switcher.getFragment(id);
		if (page == null) {
			return null;
		}
		tabBar.setCurrentIndex(FragmentSwitcher.getGroup(id) >>> 28);
		if (page == currentPage) {
			return page;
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
			transaction.add(R.id.main_content, page, TAB_TAG + page.getFragmentId());
		}
		currentPage = page;
		transaction.commitAllowingStateLoss();
		manager.executePendingTransactions();
		if (added) {
			page.show();
		}
		return page;
	}

	/** The page of a tab (its group's current one), or null when the tab has none. */
	public BaseFragment getPage(int index) {
		return index >= 0 && index < TAB_COUNT ? switcher.getFragment(index << 28) : null;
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
		for (int i = 0; i < TAB_COUNT; i++) {
			BaseFragment page = getPage(i);
			if (page != null && page.isAdded()) {
				page.changeLookFace(mode);
			}
		}
	}
}
