/*
 * Hosts the fund trading tabs, building one fragment per tab name from the menu array. The
 * subscription, purchase and redemption names become TianfuFundEntrust fragments with "mark_id" 2,
 * 0 and 1. The HZ_CD name becomes a TradeQueryFragment, and the "more" title becomes a
 * FundMoreFragment listing the extra tabs. The "name" extra picks the starting tab. On the HZ_CD
 * tab, the header can switch between card and list styles, and the current query fragment is
 * restyled to match.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.FundMoreFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class TianfuFundMenu extends TradeTabBaseActivity {
	private String menuName;

	private String[] menuTitles;

	private ChartStyle headerMode;

	@Override
	protected void init(Bundle savedInstanceState) {
		setIndicatorMode(1);
		// menuName is read before super.init, and getInitialTabIndex depends on it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			menuName = bundle.getString("name");
		}
		super.init(savedInstanceState);
		if (menuTitles == null) {
			menuTitles = getTabNames();
		}
	}

	@Override
	public int getInitialTabIndex() {
		int i;
		// Returns the index of the first tab whose name equals the "name" extra exactly; a missing
		// extra or no match gives 0.
		if (menuName != null) {
			for (i = 0; i < getTabNames().length; i++) {
				if (menuName.equals(getTabNames()[i])) {
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public String getTitleText() {
		return getResources().getString(R.string.TradeMenu_MoneyFund);
	}

	@Override
	public int getMenuArrayResId() {
		return R.array.TradeExFundMenu;
	}

	@Override
	public void loadFragments(ArrayList<Fragment> fragments) {
		Resources res = getResources();
		// A tab name that matches none of the branches adds no fragment, so the list can be
		// shorter than the name array.
		for (String menuName : getTabNames()) {
			Bundle bundle = new Bundle();
			if (menuName.equals(res.getString(R.string.HZ_HBJJRG))) {// 认购
				TianfuFundEntrust fragment1 = new TianfuFundEntrust();
				// These mark_id values become the entrust fragment's mode: 2 subscription, 0
				// purchase and 1 redemption.
				bundle.putInt("mark_id", 2);
				bundle.putString("mark_name", res.getString(R.string.HZ_HBJJRG));
				fragment1.setArguments(bundle);
				fragments.add(fragment1);
			} else if (menuName.equals(res.getString(R.string.HZ_HBJJSG))) {// 申购
				TianfuFundEntrust f = new TianfuFundEntrust();
				bundle.putInt("mark_id", 0);
				bundle.putString("mark_name", res.getString(R.string.HZ_HBJJSG));
				f.setArguments(bundle);
				fragments.add(f);
			} else if (menuName.equals(res.getString(R.string.HZ_HBJJSH))) {// 赎回
				TianfuFundEntrust f = new TianfuFundEntrust();
				bundle.putInt("mark_id", 1);
				bundle.putString("mark_name", res.getString(R.string.HZ_HBJJSH));
				f.setArguments(bundle);
				fragments.add(f);
			} else if (menuName.equals(res.getString(R.string.HZ_CD))) {
				TradeQueryFragment fragment1 = new TradeQueryFragment();
				bundle.putInt("category", 12344);
				bundle.putString("title", getResources().getString(R.string.HZ_CD));
				fragment1.setArguments(bundle);
				fragments.add(fragment1);
			} else if (menuName.equals(getMoreTitle())) {
				FundMoreFragment fragment2 = new FundMoreFragment();
				bundle.putStringArrayList("moremenu", extraTabNames);
				fragment2.setArguments(bundle);
				fragments.add(fragment2);
			}
		}
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		super.createTitleObj(context, titleConfig);
		// The switchable header applies only on the HZ_CD tab when style switching is enabled.
		// With switching off, that tab keeps the style set by super, and every other tab gets 40.
		if (getTabNames()[getCurrentIndex()].equals(getString(R.string.HZ_CD))) {
			if (AppConfig.isTradeStyleSwitchEnabled()) {
				titleConfig.style = 2088;
				// headerMode is stored here and read later by OnChildClick when toggling.
				headerMode = AppConfig.getInstance().getChartStyle();
				if (headerMode == ChartStyle.ORIGINAL) {
					titleConfig.refreshImage = getResources().getDrawable(R.drawable.card);// 卡片式
				} else if (headerMode == ChartStyle.NEW) {
					titleConfig.refreshImage = getResources().getDrawable(R.drawable.list);// 列表式
				}
			}
		} else {
			titleConfig.style = 40;
		}
	}

	@Override
	public boolean OnChildClick(View view) {
		super.OnChildClick(view);
		// Tag 2 is treated as the style toggle. 1 minus the current value turns 0 into 1 and 1
		// into 0, and the header image is then reset to match.
		if (((Integer) view.getTag()).intValue() == 2) {
			// 卡片/列表式的切换，并重新设置标题栏和当前Fragment
			AppConfig.getInstance().setChartStyle(1 - headerMode.getValue());// 切换显示方式
			// 重新获取设置，重新设置 标题栏，重设 Fragment的刷新
			headerMode = AppConfig.getInstance().getChartStyle();
			if (headerMode == ChartStyle.ORIGINAL) {
				getHeader().setMoreImage(getResources().getDrawable(R.drawable.card));
			} else if (headerMode == ChartStyle.NEW) {
				getHeader().setMoreImage(getResources().getDrawable(R.drawable.list));
			}

			// Only a TradeQueryFragment is told the new style; other tabs are unaffected.
			if (getCurrentFragment() instanceof TradeQueryFragment) {
				((TradeQueryFragment) getCurrentFragment()).setViewStyle(headerMode);
			}

		}
		// Returns false on every path.
		return false;
	}
}
