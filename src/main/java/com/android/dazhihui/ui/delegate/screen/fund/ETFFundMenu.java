/*
 * Tabbed trade screen for ETF fund operations: each tab name from the ETFFundMenu array is matched
 * against string resources to build the fragment for that tab. Intent extras for title,
 * preselected tab name and codes are read before the base class initialises. The header's right
 * image follows the ChartStyle kept in AppConfig and is shown only on the cancel tab. Tapping that
 * image flips the shared style and passes the new style to the current table fragment.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.FundMoreFragment;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

/**
 * ETF基金
 */

public class ETFFundMenu extends TradeTabBaseActivity {

	private String[] menuNames;
	private String selectedName;
	private String codes;
	private String title;
	private ChartStyle style;

	@Override
	public void init(Bundle savedInstanceState) {
		setIndicatorMode(1);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			selectedName = bundle.getString("name");
			codes = bundle.getString("codes");
		}

		// The extras fields are filled before this call, so anything the base init reads from them
		// is already set.
		super.init(savedInstanceState);
		if (menuNames == null) {
			menuNames = getTabNames();
		}

		// The cancel tab shows a card or list icon that matches the current chart style, and every
		// other tab clears the icon; onTabChanged repeats this on each switch.
		if (getTabNames()[getCurrentIndex()].equals(getResources().getString(R.string.ETFFundMenu_Cancel))) {
			style = AppConfig.getInstance().getChartStyle();
			if (style == ChartStyle.ORIGINAL) {
				getHeader().setRightImage(getResources().getDrawable(R.drawable.card));
			} else if (style == ChartStyle.NEW) {
				getHeader().setRightImage(getResources().getDrawable(R.drawable.list));
			}
		} else {
			getHeader().setRightImage(null);
		}

	}

	/**
	 * Returns the position of the tab whose name equals the "name" extra, or 0 when no name was
	 * given or none matches, e.g. an unknown name opens the first tab.
	 */
	@Override
	public int getInitialTabIndex() {
		if (selectedName != null) {
			for (int i = 0; i < getTabNames().length; i++) {
				if (selectedName.equals(getTabNames()[i])) {
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public String getTitleText() {
		// A null or empty title extra falls back to the default ETF fund title string.
		return TextUtils.isEmpty(title) ? getResources().getString(R.string.TradeMenu_ETFFund) : title;
	}

	@Override
	public int getMenuArrayResId() {
		return R.array.ETFFundMenu;
	}

	@Override
	public void loadFragments(ArrayList<Fragment> fragmentlist) {
		Resources res = getResources();
		String[] menu = getTabNames();
		// A tab name that matches none of the branches adds no fragment, so the list can end up
		// shorter than the tab names.
		for (String filter : menu) {
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", filter);
			// Each entrust tab gets the same ETFFundEntrust class and differs only by id_Mark: 0–5
			// for single-market, cross-market and cross-border buy/sell, 6 for single-market
			// subscription, 7–8 for money fund buy/sell, and 9 for cash subscription.
			if (filter.equals(res.getString(R.string.ETFFundMenu_SingleMarketBuy))) {//单市场申购
				bundle.putInt("id_Mark", 0);
				Fragment f = new ETFFundEntrust();
				f.setArguments(bundle);
				fragmentlist.add(f);
			} else if (filter.equals(res.getString(R.string.ETFFundMenu_SingleMarketSell))) {//单市场赎回
				bundle.putInt("id_Mark", 1);
				Fragment f = new ETFFundEntrust();
				f.setArguments(bundle);
				fragmentlist.add(f);
			} else if (filter.equals(res.getString(R.string.ETFFundMenu_CrossMarketBuy))) {//跨市场申购
				bundle.putInt("id_Mark", 2);
				Fragment f = new ETFFundEntrust();
				f.setArguments(bundle);
				fragmentlist.add(f);
			} else if (filter.equals(res.getString(R.string.ETFFundMenu_CrossMarketSell))) {//跨市场赎回
				bundle.putInt("id_Mark", 3);
				Fragment f = new ETFFundEntrust();
				f.setArguments(bundle);
				fragmentlist.add(f);
			} else if (filter.equals(res.getString(R.string.ETFFundMenu_CrossBorderBuy))) {//跨境申购
				bundle.putInt("id_Mark", 4);
				Fragment f = new ETFFundEntrust();
				f.setArguments(bundle);
				fragmentlist.add(f);
			} else if (filter.equals(res.getString(R.string.ETFFundMenu_CrossBorderSell))) {//跨境赎回
				bundle.putInt("id_Mark", 5);
				Fragment f = new ETFFundEntrust();
				f.setArguments(bundle);
				fragmentlist.add(f);
			} else if (filter.equals(res.getString(R.string.ETFFundMenu_SingleMarketRG))) {//单市场认购
				bundle.putInt("id_Mark", 6);
				Fragment f = new ETFFundEntrust();
				f.setArguments(bundle);
				fragmentlist.add(f);
			} else if (filter.equals(res.getString(R.string.ETFFundMenu_CurrencyBuy))) {//货币基金申购
				bundle.putInt("id_Mark", 7);
				Fragment f = new ETFFundEntrust();
				f.setArguments(bundle);
				fragmentlist.add(f);
			} else if (filter.equals(res.getString(R.string.ETFFundMenu_CurrencySell))) {//货币基金赎回
				bundle.putInt("id_Mark", 8);
				Fragment f = new ETFFundEntrust();
				f.setArguments(bundle);
				fragmentlist.add(f);
			} else if (filter.equals(res.getString(R.string.ETFFundMenu_CashRG))) {//现金认购
				bundle.putInt("id_Mark", 9);
				Fragment f = new ETFFundEntrust();
				f.setArguments(bundle);
				fragmentlist.add(f);
			} else if (filter.equals(res.getString(R.string.ETFFundMenu_Cancel))) {//撤单
				// The cancel tab is a table fragment rather than an entrust form, selected by this
				// category value.
				bundle.putInt("category", 12426);
				Fragment f = new FundTableFragment();
				f.setArguments(bundle);
				fragmentlist.add(f);
			} else if (filter.equals(getMoreTitle())) {
				Fragment f = new FundMoreFragment();
				// The overflow tab receives the inherited extraTabNames list so it can show the
				// menu entries that did not fit as tabs.
				bundle.putStringArrayList("moremenu", extraTabNames);
				// Only this channel id adds type 1 to the overflow fragment's arguments.
				if (AppConfig.getChannelId() == 8657) {
					bundle.putInt("type", 1);
				}
				f.setArguments(bundle);
				fragmentlist.add(f);
			}
		}
	}

	@Override
	public void onTabChanged() {
		super.onTabChanged();
		if (getTabNames()[getCurrentIndex()].equals(getResources().getString(R.string.ETFFundMenu_Cancel))) {
			style = AppConfig.getInstance().getChartStyle();
			if (style == ChartStyle.ORIGINAL) {
				getHeader().setRightImage(getResources().getDrawable(R.drawable.card));
			} else if (style == ChartStyle.NEW) {
				getHeader().setRightImage(getResources().getDrawable(R.drawable.list));
			}
		} else {
			getHeader().setRightImage(null);
		}

	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		super.createTitleObj(context, config);
		if (AppConfig.useExtendedHeader()) {
			config.style = 8232;
		} else {
			config.style = 40;
		}
		// The title config gets the style icon whatever tab is current, and init or onTabChanged
		// then clears it off the non-cancel tabs.
		style = AppConfig.getInstance().getChartStyle();
		if (style == ChartStyle.ORIGINAL) {
			config.rightImage = getResources().getDrawable(R.drawable.card);
		} else if (style == ChartStyle.NEW) {
			config.rightImage = getResources().getDrawable(R.drawable.list);
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		super.OnChildClick(v);
		// The unboxing cast throws if a clicked view carries a null or non-Integer tag.
		int type = (Integer) v.getTag();
		// right header button toggles the display style
		if (type == 3) {
			// The stored value is flipped between 0 and 1, e.g. 0 becomes 1, then read back so
			// that style, the icon and the fragment all follow the saved setting.
			AppConfig.getInstance().setChartStyle(1 - style.getValue());
			style = AppConfig.getInstance().getChartStyle();
			if (style == ChartStyle.ORIGINAL) {
				getHeader().setRightImage(getResources().getDrawable(R.drawable.card));
			} else if (style == ChartStyle.NEW) {
				getHeader().setRightImage(getResources().getDrawable(R.drawable.list));
			}
			// Only a FundTableFragment redraws in the new style; other tab fragments are left as
			// they are.
			if (getCurrentFragment() instanceof FundTableFragment) {
				((FundTableFragment) getCurrentFragment()).setViewStyle(style);
			}
		}
		// Returns false on every path, including after handling the style toggle.
		return false;
	}
}
