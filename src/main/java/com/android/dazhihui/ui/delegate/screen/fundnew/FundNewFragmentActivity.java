/*
 * Hosts the fund query pages on top of TradeBaseFragmentActivity. It adds a tabbed header only for
 * categories 1 and 5 and leaves other categories to the base class. createFragment builds each
 * page, fills the shared extrasBundle with the page's category and flags, and records the page as
 * currentPage. Every later choice reads currentPage: onTabChecked moves to the same form of query
 * on the other tab, switchPage swaps between the two forms of the current query and stores the
 * choice in AppConfig, and updateRightImage sets the header icon to match.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundTableFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.Arrays;

/**
 * Fund query screen. For category 1 and 5 the header gets tabs: tab 0 shows pages 16, 17, 22 and
 * 23, and tab 1 shows the dated pages 20, 21, 24 and 25. Each pair, 16/17, 20/21, 22/23 and 24/25,
 * is one query shown as a FundNormalQueryFragment or a FundTableFragment.
 */
public class FundNewFragmentActivity extends TradeBaseFragmentActivity implements DzhHeader.CheckedChangeListener {
	/**
	 * Copied, together with querySdate and queryEdate, into the arguments of pages 20, 21, 24 and
	 * 25 when they are created. Later changes to these fields do not reach a page that is already
	 * built.
	 */
	public int fundTabPosition = 0;
	public String querySdate = "";
	public String queryEdate = "";
	private String[] menuItems;

	private BaseFragment currentFragment;
	private int currentPage;

	@Override
	protected void initHeader() {
		// The two tab categories load different tab-name arrays but set up the header the same
		// way.
		if (category == 1) {
			menuItems = getResources().getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
			header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
			header.setTabNames(Arrays.asList(menuItems)); header.setup(this, this);
		} else if (category == 5) {
			menuItems = getResources().getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
			header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
			header.setTabNames(Arrays.asList(menuItems)); header.setup(this, this);
		} else {
			super.initHeader();
		}
	}

	@Override
	protected void initTabListener() {
		header.setOnCheckedChangeListener(this);
		// Checks the first tab at start.
		header.setSelection(0, -1);
	}

	@Override
	public BaseFragment createFragment(int position) {
		BaseFragment fragment = null;
		// Pages 16, 20, 22 and 24 build FundNormalQueryFragment, and pages 17, 21, 23 and 25 build
		// FundTableFragment; updateRightImage relies on this split.
		switch (position) {
		case 1:
			fragment = new FundTableFragment();
			// Page 1 passes category straight through as the category.
			extrasBundle.putInt("category", category);
			break;
		case 16:
			fragment = new FundNormalQueryFragment();
			extrasBundle.putInt("category", 1);
			extrasBundle.putBoolean("isHistoryQuery", false);
			extrasBundle.putBoolean("isTodayQuery", true);
			break;
		case 17:
			fragment = new FundTableFragment();
			extrasBundle.putInt("category", 3);
			break;
		case 20:
			fragment = new FundNormalQueryFragment();
			// The dated normal pages pass 11908 and 11912 as category, while their table partners
			// pass 4 and 7.
			extrasBundle.putInt("category", 11908);
			extrasBundle.putBoolean("isHistoryQuery", true);
			extrasBundle.putInt("fundtabposition", fundTabPosition);
			extrasBundle.putString("query_sdate", querySdate);
			extrasBundle.putString("query_edate", queryEdate);
			break;
		case 21:
			fragment = new FundTableFragment();
			extrasBundle.putInt("category", 4);
			extrasBundle.putInt("fundtabposition", fundTabPosition);
			extrasBundle.putString("query_sdate", querySdate);
			extrasBundle.putString("query_edate", queryEdate);
			break;
		case 22:
			fragment = new FundNormalQueryFragment();
			extrasBundle.putInt("category", 5);
			extrasBundle.putBoolean("isHistoryQuery", false);
			break;
		case 23:
			fragment = new FundTableFragment();
			extrasBundle.putInt("category", 6);
			break;
		case 24:
			fragment = new FundNormalQueryFragment();
			extrasBundle.putInt("category", 11912);
			extrasBundle.putBoolean("isHistoryQuery", true);
			extrasBundle.putInt("fundtabposition", fundTabPosition);
			extrasBundle.putString("query_sdate", querySdate);
			extrasBundle.putString("query_edate", queryEdate);
			break;
		case 25:
			fragment = new FundTableFragment();
			extrasBundle.putInt("category", 7);
			extrasBundle.putInt("fundtabposition", fundTabPosition);
			extrasBundle.putString("query_sdate", querySdate);
			extrasBundle.putString("query_edate", queryEdate);
			break;
		default:
			break;
		}
		fragment.setArguments(extrasBundle);
		// currentPage must be set before updateRightImage, which reads it to choose the icon.
		this.currentFragment = fragment;
		currentPage = position;
		updateRightImage();
		return fragment;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		if (category == 1 || category == 5) {
			// The right image starts as the list icon; updateRightImage replaces it whenever a
			// page is created.
			titleConfig.style = 8392 | DzhHeader.STYLE_TABS;
			titleConfig.title = titleText;
			titleConfig.rightImage = getResources().getDrawable(R.drawable.list);
			titleConfig.listener = this;
		} else {
			super.createTitleObj(context, titleConfig);
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 0:
			FundNewFragmentActivity.this.finish();
			break;
		// Tag 3 toggles the current query between its two forms through switchPage.
		case 3:
			switchPage();
			break;
		default:
		}
		return false;
	}

	private void updateRightImage() {
		// Normal-query pages show the list icon and table pages show the card icon, so the icon
		// flips with every switchPage.
		if (currentPage == 16 || currentPage == 20 || currentPage == 22
				|| currentPage == 24) {
			header.setRightImage(getResources().getDrawable(R.drawable.list));
		} else {
			header.setRightImage(getResources().getDrawable(R.drawable.card));
		}
	}

	@Override
	public void onTabChecked(CompoundButton button, int id, boolean isChecked) {
		// Tab 1 maps each today page to its dated partner in the same form, for example 16 to 20
		// and 23 to 25, and tab 0 maps back. If currentPage is already on the checked tab, nothing
		// is rebuilt.
		if (id == 1 && isChecked) {
			if (currentPage != 20 && currentPage != 21 && currentPage != 24
					&& currentPage != 25) {
				if (currentPage == 16) {
					showFragment(20);
				} else if (currentPage == 17) {
					showFragment(21);
				} else if (currentPage == 22) {
					showFragment(24);
				} else if (currentPage == 23) {
					showFragment(25);
				}
			}
		} else if (id == 0 && isChecked) {
			if (currentPage != 16 && currentPage != 17 && currentPage != 22
					&& currentPage != 23) {
				if (currentPage == 20) {
					showFragment(16);
				} else if (currentPage == 21) {
					showFragment(17);
				} else if (currentPage == 24) {
					showFragment(22);
				} else if (currentPage == 25) {
					showFragment(23);
				}
			}
		}
	}

	// Toggles between the list page and the card page of the current query
	private void switchPage() {
		if (currentPage == 16) {
			showFragment(17);
			// Mode 0 is stored whenever a table page is shown, and mode 1 whenever a normal page
			// is shown.
			AppConfig.getInstance().setQueryDisplayMode(0);
		} else if (currentPage == 17) {
			showFragment(16);
			AppConfig.getInstance().setQueryDisplayMode(1);
		} else if (currentPage == 20) {
			showFragment(21);
			AppConfig.getInstance().setQueryDisplayMode(0);
		} else if (currentPage == 21) {
			showFragment(20);
			AppConfig.getInstance().setQueryDisplayMode(1);
		} else if (currentPage == 22) {
			showFragment(23);
			AppConfig.getInstance().setQueryDisplayMode(0);
		} else if (currentPage == 23) {
			showFragment(22);
			AppConfig.getInstance().setQueryDisplayMode(1);
		} else if (currentPage == 24) {
			showFragment(25);
			AppConfig.getInstance().setQueryDisplayMode(0);
		} else if (currentPage == 25) {
			showFragment(24);
			AppConfig.getInstance().setQueryDisplayMode(1);
		}
	}
}
