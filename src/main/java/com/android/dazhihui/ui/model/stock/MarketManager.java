package com.android.dazhihui.ui.model.stock;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.stock.OptionalStockHomeFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketChuangYeBanFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketForeignExchangeFragment;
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
import com.android.dazhihui.ui.screen.stock.market.MarketXinSanBanFragment;
import com.android.dazhihui.ui.screen.stock.market.SelfStockMoneyListFragment;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * Makes the market tab's pages from its menu items and reports which market menu is in use.
 */
public class MarketManager {
	/** Native page ids of menu items of type "1". */
	public static final int ID_SELF = 0;
	public static final int ID_HS = 1;
	public static final int ID_PLATE = 2;
	public static final int ID_INDEX = 3;
	public static final int ID_HK = 4;
	public static final int ID_US = 5;
	public static final int ID_GLOBAL = 6;
	public static final int ID_KC = 7;
	public static final int ID_CYB = 8;
	public static final int ID_SANBAN = 9;
	/** 决策: the capital-flow and DDX page, the market type SelfStockMoneyListFragment names. */
	public static final int ID_DECISION = 10;
	public static final int ID_HS_PLATE = 11;
	public static final int ID_MORE = 12;
	public static final int ID_FOREX = 13;
	/** The statistics page id of the market tab. */
	public static final int MARKET_PAGE_ID = 3000;

	private static MarketManager instance;

	public static synchronized MarketManager get() {
		if (instance == null) {
			instance = new MarketManager();
		}
		return instance;
	}

	/**
	 * The page of a menu tab: types "2" and "3" a web page of its link; type "1" the native page
	 * its id names (an unknown id: the list page of market id - 100, or of the 沪深 A shares).
	 */
	public BaseFragment createFragmentByMarketType(MarketMenuVo.MenuItem item) {
		if ("2".equals(item.getType()) || "3".equals(item.getType())) {
			Bundle args = new Bundle();
			args.putString("nexturl", item.getUrlPath());
			args.putString("names", item.getName());
			return BrowserFragment.newInstance(args);
		}
		MarketBaseFragment page;
		switch (item.getId()) {
			case ID_SELF:
				page = new OptionalStockHomeFragment();
				break;
			case ID_HS:
				page = new MarketHSFragment();
				break;
			case ID_PLATE:
				page = new MarketPlateFragment();
				break;
			case ID_INDEX:
				page = new MarketIndexFragment();
				break;
			case ID_HK:
				page = new MarketHKFragment();
				break;
			case ID_US:
				page = new MarketUSFragment();
				break;
			case ID_GLOBAL:
				page = new MarketGlobalFragment();
				break;
			case ID_KC:
				page = new MarketKCFragment();
				break;
			case ID_CYB:
				page = new MarketChuangYeBanFragment();
				break;
			case ID_SANBAN:
				page = new MarketXinSanBanFragment();
				break;
			case ID_MORE:
				page = new MarketMoreFragment();
				break;
			case ID_HS_PLATE:
				page = new MarketHSPlateFragment();
				break;
			case ID_DECISION:
				page = new SelfStockMoneyListFragment();
				break;
			case ID_FOREX:
				page = new MarketForeignExchangeFragment();
				break;
			default:
				Bundle args = new Bundle();
				if (item.getId() >= 100) {
					args.putParcelable("market_vo", new MarketVo(item.getName(), false, false, item.getId() - 100));
				}
				page = MarketListScreenFragment.newInstance(args);
				break;
		}
		page.setCountId(item.getCountid());
		return page;
	}

	/**
	 * Counts which market menu the tab shows: the server menu's version, or "static" for the
	 * fixed tabs (statistics page 3000).
	 */
	public void sendMarketType() {
		MarketMenuVo menu = AppConfig.getInstance().getMarketMenu();
		String type = menu != null && menu.header != null && menu.header.vs != null ? menu.header.vs : "static";
		Functions.statisticsCount(type, MARKET_PAGE_ID);
	}

	/**
	 * The list page of a market as a "more" screen shows it (MarketListScreenMoreFragment): for a
	 * menu market its current child, else the market itself; the screen's extras go along.
	 */
	public MarketBaseFragment createFragment(Bundle extras, MarketVo market) {
		MarketVo shown = market;
		List<MarketVo> children = market.isMenu() ? getChildList(market.getName()) : null;
		if (children != null && market.getCurrentChild() >= 0 && market.getCurrentChild() < children.size()) {
			shown = children.get(market.getCurrentChild());
		}
		Bundle args = extras != null ? new Bundle(extras) : new Bundle();
		args.putParcelable("market_vo", market);
		args.putParcelable("shown_market", shown);
		return MarketListScreenFragment.newInstance(args);
	}

	/**
	 * The child markets of a menu market, by its name (the 2955 market ids): 沪深 (A shares,
	 * 科创板, 创业板), 决策 (DDE决策, 个股资金) and 全球 (HK, US, global indices); null for other markets.
	 */
	public ArrayList<MarketVo> getChildList(String name) {
		ArrayList<MarketVo> children = null;
		if ("沪深".equals(name)) {
			children = new ArrayList<MarketVo>();
			children.add(new MarketVo("沪深A股", false, false, MarketBaseFragment.MARKET_HS));
			children.add(new MarketVo("科创板", false, false, MarketBaseFragment.MARKET_KC));
			children.add(new MarketVo("创业板", false, false, MarketBaseFragment.MARKET_CYB));
		} else if ("决策".equals(name)) {
			// the 沪深 DDX and capital-flow lists: the A-share list
			children = new ArrayList<MarketVo>();
			children.add(new MarketVo("DDE决策", false, false, MarketBaseFragment.MARKET_HS));
			children.add(new MarketVo("个股资金", false, false, MarketBaseFragment.MARKET_HS));
		} else if ("全球".equals(name)) {
			children = new ArrayList<MarketVo>();
			children.add(new MarketVo("港股", false, false, MarketBaseFragment.MARKET_HK));
			children.add(new MarketVo("美股", false, false, MarketBaseFragment.MARKET_US));
			children.add(new MarketVo("全球指数", false, false, MarketBaseFragment.MARKET_GLOBAL));
		}
		return children;
	}

	/** The markets a list screen opens by name, with their 2955 market ids. */
	public static final java.util.Map<String, Integer> NAMED_MARKETS = new java.util.LinkedHashMap<String, Integer>();

	static {
		NAMED_MARKETS.put("分级基金", MarketBaseFragment.MARKET_FUND);
		NAMED_MARKETS.put("人民币系列", MarketBaseFragment.MARKET_RMB);
		NAMED_MARKETS.put("人民币外汇", MarketBaseFragment.MARKET_RMB_MID);
		NAMED_MARKETS.put("全球外汇", MarketBaseFragment.MARKET_FOREX);
		NAMED_MARKETS.put("国际贵金属", MarketBaseFragment.MARKET_METAL);
	}

	/**
	 * The market of a list screen by its name (the 2955 market id, NAMED_MARKETS); null for a
	 * name the app has no market for.
	 */
	public MarketVo getMarketVo(String name) {
		Integer id = NAMED_MARKETS.get(name);
		return id != null ? new MarketVo(name, false, false, id) : null;
	}

	/**
	 * Counts one use of a named market list (action, e.g. "全球外汇") on the object id (a stock
	 * code or ""), beside the numbered items of Functions.statisticsCount.
	 */
	public void setStatisticsUserAction(String id, String action) {
		android.content.SharedPreferences prefs = com.android.dazhihui.DzhApplication.getInstance()
				.getSharedPreferences("click_statistics", android.content.Context.MODE_PRIVATE);
		String key = action + "_" + id;
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
	}
}
