package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.ServerUrls;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.FontSizeMode;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.screen.ThemeMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Build-time settings of this app: which broker build it is and which features that build shows.
 * The single instance holds the run-time state: the quote servers the app may use and the one it
 * uses now.
 */
public class AppConfig {
	/** The generic build: none of the broker-specific branches of the screens apply to it. */
	private static final int APP_CODE = 8600;

	public static int getAppCode() {
		return APP_CODE;
	}

	/**
	 * True for builds whose agreement JSON is a "kjxy" list with its own button rules; the generic
	 * build reads the privacy policy and disclaimer entries (TipJson) instead.
	 */
	public static boolean isMultiAgreementMode() {
		return false;
	}

	/** The build keeps its tip config (TIP_JSON: agreements, the STAR-market price unit) up to date from the version server. */
	public static boolean isTipConfigEnabled() {
		return true;
	}

	/** Branch builds that keep the tip config although their build does not; none in the generic build. */
	public static boolean isTipConfigEnabledForBranch() {
		return false;
	}

	/** The generic build uses the dddz server list of the dispatch, not xdddz. */
	public static boolean isXdDispatchEnabled() {
		return false;
	}

	/** Builds whose home page comes from config in the build, not from the server; not the generic build. */
	public static boolean usesLocalHomeConfig() {
		return false;
	}

	/** Builds whose dispatch addresses come from the tip config's "IPaddress" list; the generic build asks the dispatch. */
	public static boolean usesJsonDispatchAddress() {
		return false;
	}

	/** Builds that load the tip config besides isTipConfigEnabled/ForBranch; none more in the generic build. */
	public static boolean loadsTipJson() {
		return false;
	}

	/** Builds that check their broker's last-version config (HomeFragment.requestLastVersion); not the generic build. */
	public static boolean checksLastVersion() {
		return false;
	}

	/** Builds with the broker's message center (MessageListScreen): the home page asks the server's pop-up messages. */
	public static boolean supportsMessageCenter() {
		return true;
	}

	/** Builds whose message center asks the push status first; not the generic build. */
	public static boolean supportsPushStatus() {
		return false;
	}

	/** The quote servers become the dispatch addresses the tip config stored ("dispach_address_from_json"). */
	public static void reloadDispatchAddress() {
		String[] addrs = DatabaseManager.getInstance().getStringArray("dispach_address_from_json");
		if (addrs != null && addrs.length > 0) {
			DispatchManager.getInstance().setDispatchAddrs(addrs);
		}
	}

	/** The upgrade offer comes from the dispatch, not from data in the build. */
	public static boolean useLocalUpgradeData() {
		return false;
	}

	/** The production servers, not the test ones (R.string.MARKET_SERVER, not MARKET_SERVER_TEST). */
	public static boolean isTestServer() {
		return false;
	}

	/** The distribution channel; the generic build is its own channel. */
	public static int getChannelId() {
		return APP_CODE;
	}

	/** Where the dispatch JSON (server list, notice, upgrade tip) is fetched. */
	public static String getDispatchUrl() {
		return DzhApplication.getInstance().getString(R.string.DISPATCH_URL);
	}

	/** Where today's new-stock subscriptions are fetched. */
	public static String getNewStockUrl() {
		return DzhApplication.getInstance().getString(R.string.NEW_STOCK_URL);
	}

	/** The user's state at the quote and push servers (account, session). */
	public static com.android.dazhihui.AppState getAppState() {
		return com.android.dazhihui.AppState.getInstance();
	}

	/** Where the advert config (the ad slots' settings and ads) is fetched. */
	public static String getAdvertUrl() {
		return DzhApplication.getInstance().getString(R.string.ADVERT_URL);
	}

	/**
	 * True while the config holds a splash advert (slot 109): only then is the time of leaving
	 * the app recorded, so that the advert shows on return.
	 */
	public boolean needRecordAdvertDate() {
		return com.android.dazhihui.ui.advert.AdvertManager.getInstance().getAdvertVo().getAdvert(109) != null;
	}

	/** A quote server of the dispatch list: "host:port", or "ipv6/port". */
	public static class HostEntry {
		public String address;

		public HostEntry(String address) {
			this.address = address;
		}
	}

	/** The index that a host test asks for: one short quote proves the server answers. */
	private static final String PROBE_CODE = "SH000001";

	private static AppConfig instance;
	/** The look the screens draw with; null until first read from the stored setting. */
	private ThemeMode themeMode;
	/** The server chosen on the site screen, null before a choice. */
	private String marketAddress;
	private String tradeAddress;
	private boolean hostSwitchPending;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/** Rows a trade list asks for in its first page. */
	public int getPageSize() {
		return 20;
	}

	/** The quote servers of the dispatch (or, failing that, R.string.MARKET_SERVER). */
	public List<HostEntry> getHostList() {
		List<HostEntry> list = new ArrayList<HostEntry>();
		String[] addrs = DispatchManager.getInstance().getDispatchAddrs();
		if (addrs != null) {
			for (String addr : addrs) {
				list.add(new HostEntry(addr.trim()));
			}
		}
		if (list.isEmpty()) {
			list.add(new HostEntry(DzhApplication.getInstance().getString(R.string.MARKET_SERVER).trim()));
		}
		return list;
	}

	/** The quote server in use: the one chosen on the site screen while the dispatch lists it, else the first listed. */
	public synchronized String getMarketAddress() {
		List<HostEntry> hosts = getHostList();
		for (HostEntry host : hosts) {
			if (host.address.equals(marketAddress)) {
				return marketAddress;
			}
		}
		return hosts.isEmpty() ? null : hosts.get(0).address;
	}

	/** The trade server in use; null until a trade connection has been made. */
	public String getTradeAddress() {
		return tradeAddress;
	}

	/** The next host that ConnectionHandler connects to and its caller accepts becomes the quote server. */
	public synchronized void prepareHostSwitch() {
		hostSwitchPending = true;
	}

	/**
	 * Called by ConnectionHandler once a connection is made and accepted. After prepareHostSwitch,
	 * that host becomes the quote server and the quote connection is reopened there.
	 */
	public void onHostConnected(String host, int port) {
		synchronized (this) {
			if (!hostSwitchPending) {
				return;
			}
			hostSwitchPending = false;
			marketAddress = host + (host.contains(":") ? "/" : ":") + port;
		}
		NetworkManager.getInstance().setDispatchChanged(true);
	}

	/** A short quote request for the given host, used to test that it answers. */
	public RequestTask createRequest(HostEntry entry) {
		RequestPacket packet = new RequestPacket(2955);
		packet.writeShort(106);
		packet.writeShort(0);
		packet.writeStringArray(new String[]{PROBE_CODE});
		RequestTask task = new RequestTask(packet);
		task.setAddress(entry.address);
		return task;
	}

	/** The current theme: the stored "dzh_look_face" (0 black, 1 white) until a screen sets another. */
	public synchronized ThemeMode getThemeMode() {
		if (themeMode == null) {
			int stored = DatabaseManager.getInstance().getInt("dzh_look_face");
			themeMode = stored == ThemeMode.WHITE.getValue() ? ThemeMode.WHITE : ThemeMode.BLACK;
		}
		return themeMode;
	}

	/** Sets the theme; each open screen redraws with it when it comes to the front. */
	public synchronized void setThemeMode(ThemeMode mode) {
		themeMode = mode;
	}

	/** How trade tables show their rows: as a table (NEW, the default) or as cards (ORIGINAL); stored as "chart_style". */
	public ChartStyle getChartStyle() {
		return DatabaseManager.getInstance().getIntOrDefault("chart_style", ChartStyle.NEW.getValue()) == ChartStyle.ORIGINAL.getValue()
				? ChartStyle.ORIGINAL : ChartStyle.NEW;
	}

	/** Stores the trade tables' style (ChartStyle.getValue()). */
	public void setChartStyle(int value) {
		DatabaseManager.getInstance().putInt("chart_style", value);
	}

	/** The part of the index config file name that names this build: its app code. */
	public static String getIndexFileSuffix() {
		return String.valueOf(APP_CODE);
	}

	/** True for a test build: the package was built debuggable. */
	public static boolean isTestBuild() {
		return (DzhApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * "host:port" of the trade server: the system property trade.server, by default the stand-in's
	 * port on loopback (stubs/trade).
	 */
	public static String getDefaultServer() {
		return System.getProperty("trade.server", "127.0.0.1:9310");
	}

	/**
	 * The trade server's RSA public key that the key exchange accepts: SHA-256 (hex) of its X.509 bytes, the system
	 * property trade.server.key, by default the stand-in's key (stubs/trade/data/trade-key.txt).
	 */
	public static String getTradeServerKey() {
		return System.getProperty("trade.server.key", "f88bb22f8046bb1c5beafea05a599a8928725bc2f17d0f16dfabf2a51711d01e");
	}

	/**
	 * Adds a span of FM listening to the total kept for that FM id (milliseconds, in the
	 * "fm_play_duration" preferences).
	 */
	public void addFmPlayDuration(String fmId, long duration) {
		SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences("fm_play_duration", Context.MODE_PRIVATE);
		prefs.edit().putLong(fmId, prefs.getLong(fmId, 0) + duration).apply();
	}

	/** The width of the phone's screen in pixels. */
	public int getScreenWidth() {
		return DzhApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Seconds between two refreshes of a polled quote chart: the stored "refresh_time", 5 when
	 * none is stored.
	 */
	public int getRefreshTime() {
		int seconds = DatabaseManager.getInstance().getIntOrDefault("refresh_time", 5);
		return seconds > 0 ? seconds : 5;
	}

	/** Whether charts keep a gap above and below the price area (the stored "chart_gap", 1 on). */
	public boolean isChartGapEnabled() {
		return DatabaseManager.getInstance().getIntOrDefault("chart_gap", 0) == 1;
	}

	/** Where the home page's layout config is fetched. */
	public static String getHomeJsonUrl() {
		return ServerUrls.INDEX_JSON_URL_PREFIX;
	}

	/** Where the market tabs' config is fetched. */
	public static String getMarketJsonUrl() {
		return ServerUrls.NAVIGATION_821_URL;
	}

	/** Where the news tabs' config is fetched. */
	public static String getNewsJsonUrl() {
		return ServerUrls.MENU_PLAN_JSON_URL;
	}

	/** Builds that do not show their config addresses on the diagnostics screen; the generic build shows them. */
	public static boolean isJsonConfigHidden() {
		return false;
	}

	/** Builds that do not show their dispatch addresses on the diagnostics screen; the generic build shows them. */
	public static boolean isDispatchHidden() {
		return false;
	}

	/**
	 * Height of the status bar as the front screen's window shows it (the top of its visible
	 * frame); 0 while no screen is in front.
	 */
	public int getStatusBarHeight() {
		Activity activity = ActivityTracker.getInstance().getCurrentActivity();
		if (activity == null) {
			return 0;
		}
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	/** The user's self-selected and recently browsed stocks. */
	public SelfSelectedStockManager getSelfStockManager() {
		return SelfSelectedStockManager.getInstance();
	}

	/** Longest time a trade login may be kept online, in minutes (one day). */
	public static int getMaxOnlineMinutes() {
		return 1440;
	}

	/** Builds whose login screen must agree on the trade session key before it shows; not this one. */
	public static boolean isTradePacketRequired() {
		return false;
	}

	/** The build's version type (10: a build whose fund orders have no charge type); the generic build 0. */
	public static int getVersionType() {
		return 0;
	}

	/** Builds whose open-end fund queries use the new function numbers (12692, 12696 ...) instead of 11916, 11906 ...; not this one. */
	public static boolean useNewFunctionIds() {
		return false;
	}

	/** Builds that list fund companies by the new query (12898) instead of 11924; not this one. */
	public static boolean isNewFundQuery() {
		return false;
	}

	/** Builds whose login screen needs the fund accounts loaded first; not this one. */
	public static boolean isFundCacheRequired() {
		return false;
	}

	/** Platform code that quote and push requests carry: 1, the Android phone client. */
	private static final int PLATFORM_ANDROID = 1;

	public static int getPlatformType() {
		return PLATFORM_ANDROID;
	}

	private SharedPreferences pushPrefs() {
		return DzhApplication.getInstance().getSharedPreferences("push_setting", Context.MODE_PRIVATE);
	}

	/*
	 * Message-centre push switches (MessageSettingScreen sets them by reflection, by these setter
	 * names). The setters change the switch in memory; saveConditionSetting() stores them all.
	 * All are on until the user turns them off.
	 */
	private Boolean mSystemNewsPush, mInvestmentSecretaryPush, mTradingAssistantPush, mNewTipsPush,
			mStockWarnPush, mZiXuanStockWarnPush, mNewStockPush;

	private boolean stored(Boolean value, String key) {
		return value != null ? value : pushPrefs().getBoolean(key, true);
	}

	public boolean isSystemNewsPush() {
		return stored(mSystemNewsPush, "system_news");
	}

	public void setmSystemNewsPush(boolean on) {
		mSystemNewsPush = on;
	}

	public boolean isInvestmentSecretaryPush() {
		return stored(mInvestmentSecretaryPush, "investment_secretary");
	}

	public void setmInvestmentSecretaryPush(boolean on) {
		mInvestmentSecretaryPush = on;
	}

	public boolean isTradingAssistantPush() {
		return stored(mTradingAssistantPush, "trading_assistant");
	}

	public void setmTradingAssistantPush(boolean on) {
		mTradingAssistantPush = on;
	}

	public boolean isNewTipsPush() {
		return stored(mNewTipsPush, "new_tips");
	}

	public void setmNewTipsPush(boolean on) {
		mNewTipsPush = on;
	}

	public boolean isStockWarnPush() {
		return stored(mStockWarnPush, "stock_warn");
	}

	public void setStockWarnPush(boolean on) {
		mStockWarnPush = on;
	}

	public boolean isZiXuanStockWarnPush() {
		return stored(mZiXuanStockWarnPush, "zixuan_stock_warn");
	}

	public void setmZiXuanStockWarnPush(boolean on) {
		mZiXuanStockWarnPush = on;
	}

	public boolean isNewStockPush() {
		return stored(mNewStockPush, "new_stock");
	}

	public void setmNewStockPush(boolean on) {
		mNewStockPush = on;
	}

	/** Stores every push switch as it stands now. */
	public void saveConditionSetting() {
		pushPrefs().edit()
				.putBoolean("system_news", isSystemNewsPush())
				.putBoolean("investment_secretary", isInvestmentSecretaryPush())
				.putBoolean("trading_assistant", isTradingAssistantPush())
				.putBoolean("new_tips", isNewTipsPush())
				.putBoolean("stock_warn", isStockWarnPush())
				.putBoolean("zixuan_stock_warn", isZiXuanStockWarnPush())
				.putBoolean("new_stock", isNewStockPush())
				.putBoolean("self_stock", isSelfStockOn())
				.putBoolean("lottery", isLotteryOn())
				.putBoolean("cloud_strategy", isCloudStrategyOn())
				.apply();
	}

	/** The notification stays in the status bar while the app runs (stored 1/0). */
	public boolean isSystemResident() {
		return pushPrefs().getInt("system_resident", 0) == 1;
	}

	public void saveSystemResident(int value) {
		pushPrefs().edit().putInt("system_resident", value).apply();
	}

	/** Pushes arrive without sound or vibration (stored 1/0). */
	public boolean isIgnoreMessage() {
		return pushPrefs().getInt("ignore_message", 0) == 1;
	}

	public void saveIgnoreMessage(int value) {
		pushPrefs().edit().putInt("ignore_message", value).apply();
	}

	/** The build number of the installed version (its version code), the third version part when the name has two. */
	public int getVersionMicro() {
		try {
			Context context = DzhApplication.getInstance();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Functions.printException(e);
			return 0;
		}
	}

	/** The user's last known longitude (stored "location_longitude"; 0 when none is known). */
	public double getLongitude() {
		return parseDouble(DatabaseManager.getInstance().getString("location_longitude"));
	}

	/** The user's last known latitude (stored "location_latitude"; 0 when none is known). */
	public double getLatitude() {
		return parseDouble(DatabaseManager.getInstance().getString("location_latitude"));
	}

	/** When the location was taken, "yyyy-MM-dd HH:mm:ss" (stored "location_time"); null when none is known. */
	public String getLocationTime() {
		String time = DatabaseManager.getInstance().getString("location_time");
		return time == null || time.length() == 0 ? null : time;
	}

	private static double parseDouble(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The app's folder on external storage (logs, downloaded APKs). */
	public static String getAppDirName() {
		return "dazhihui";
	}

	/** NEEQ board types come from the config (sbcfg); the generic build uses the two fixed types. */
	public static boolean isSanbanCfgEnabled() {
		return false;
	}

	/** The STAR-market menus and indices of the home page come from the config. */
	public static boolean isKcbCfgEnabled() {
		return true;
	}

	/** The ChiNext menus and indices of the home page come from the config. */
	public static boolean isCybCfgEnabled() {
		return true;
	}

	/** The NEEQ menus and indices come with the ChiNext config only where this or the next is set. */
	public static boolean isXsbCfgEnabled() {
		return false;
	}

	public static boolean isCybXsbCfgEnabled() {
		return false;
	}

	/** Where the STAR-market / NEEQ home config is fetched. */
	public static String getSanbanCfgUrl() {
		return DzhApplication.getInstance().getString(R.string.SANBAN_CFG_URL);
	}

	/** Where the ChiNext / NEEQ home config is fetched. */
	public static String getCybCfgUrl() {
		return DzhApplication.getInstance().getString(R.string.CYB_CFG_URL);
	}

	/** Self stocks are kept in groups (SelfGroupManager) in this build. */
	public static boolean isSelfGroupEnabled() {
		return true;
	}

	/** The channel this install came through most recently; the generic build has one channel. */
	public int getLatestChannelId() {
		return getChannelId();
	}

	/** The platform name the push server is told. */
	public String getPlatform() {
		return "android";
	}

	private FontSizeMode fontSizeMode;

	/** The current font size: the stored "dzh_type_face" (0 normal, 1 large) until a screen sets another. */
	public synchronized FontSizeMode getFontSizeMode() {
		if (fontSizeMode == null) {
			int stored = DatabaseManager.getInstance().getInt("dzh_type_face");
			fontSizeMode = stored == FontSizeMode.LARGE.getValue() ? FontSizeMode.LARGE : FontSizeMode.NORMAL;
		}
		return fontSizeMode;
	}

	public synchronized void setFontSizeMode(FontSizeMode mode) {
		fontSizeMode = mode;
	}

	/**
	 * Whether the user holds the cost-distribution (筹码分布) service, a purchase: nothing here
	 * sells it, so nobody does, and the feature's page opens instead (ask: the caller would offer
	 * it).
	 */
	public boolean hasCostViewPermission(boolean ask) {
		return false;
	}

	/** The cost view shows its figures only for holders of the service. */
	public boolean isCostViewEnabled() {
		return hasCostViewPermission(false);
	}

	/** The height of the screen in pixels. */
	public int getScreenHeight() {
		return DzhApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Self stocks follow the user's cloud list on the quote server, kept under the bound phone
	 * (SelfSelectedStockManager's 3003/110 sync).
	 */
	public static boolean isCloudSyncEnabled() {
		return true;
	}

	/** A logged-in user's quote login is renewed when a phone gets bound (MobileVerifyJz). */
	public static boolean isAutoRefreshLogin() {
		return true;
	}

	/** A logged-in user's account takes the phone bound on the trade side, and its self stocks are synced then. */
	public static boolean isBindSync() {
		return true;
	}

	/*
	 * The other switches of the push settings screen (MessageCenterSettingScreen): self-stock
	 * news, lottery and cloud-strategy pushes. Like the switches above they change in memory and
	 * saveConditionSetting() stores them; all are on until the user turns them off.
	 */
	private Boolean mSelfStockOn, mLotteryOn, mCloudStrategyOn;

	public boolean isSelfStockOn() {
		return stored(mSelfStockOn, "self_stock");
	}

	public void setSelfStockOn(boolean on) {
		mSelfStockOn = on;
	}

	public boolean isLotteryOn() {
		return stored(mLotteryOn, "lottery");
	}

	public void setLotteryOn(boolean on) {
		mLotteryOn = on;
	}

	public boolean isCloudStrategyOn() {
		return stored(mCloudStrategyOn, "cloud_strategy");
	}

	public void setCloudStrategyOn(boolean on) {
		mCloudStrategyOn = on;
	}

	/**
	 * Stores the self-stock warning switch at once (1 on, 0 off): the server learns the enabled
	 * push kinds from the list the next message request (3001/521) sends.
	 */
	public void syncSelfStockWarnSetting(int on) {
		setmZiXuanStockWarnPush(on == 1);
		pushPrefs().edit().putBoolean("zixuan_stock_warn", on == 1).apply();
	}

	/** Stores the new-stock switch at once (1 on, 0 off), as syncSelfStockWarnSetting does. */
	public void syncNewStockSetting(int on) {
		setmNewStockPush(on == 1);
		pushPrefs().edit().putBoolean("new_stock", on == 1).apply();
	}

	/** The market tabs' menu in use: the cached one until the server's arrives (MarketStockFragment). */
	private com.android.dazhihui.ui.model.stock.MarketMenuVo marketMenu;

	public synchronized com.android.dazhihui.ui.model.stock.MarketMenuVo getMarketMenu() {
		return marketMenu;
	}

	public synchronized void setMarketMenu(com.android.dazhihui.ui.model.stock.MarketMenuVo menu) {
		marketMenu = menu;
	}

	/** The market tab's 新三板 page is MarketXinSanBanFragment (else MarketThreeBanFragment); the generic build uses it. */
	public static boolean useXinSanBanFragment() {
		return true;
	}

	/** The "more functions" config: every function category with its functions (HTTP stand-in config.example). */
	public static String getMoreFunctionUrl() {
		return "http://config.example/api/moreFunction/" + getAppCode() + ".json";
	}

	/** Builds whose paged trade queries go on from the last row of a page (1972); this one from the first row's. */
	public static boolean isAnchorAtLastRow() {
		return false;
	}

	/** The build's trade-account kind, which the margin screens compare with 10; the generic build has none (0). */
	public static int getAccountType() {
		return 0;
	}

	/** How the trade query pages show rows: 0 in a table (the generic build's default), else as cards; stored as "query_display_mode". */
	public static int getDisplayMode() {
		return DatabaseManager.getInstance().getIntOrDefault("query_display_mode", 0);
	}

	/** How the margin query menus open a query: 0 MarginQueryActivity by "id_Mark" (this build), else MarginQuery by "category". */
	public static int getQueryMode() {
		return 0;
	}

	/** Stores how the trade query pages show rows (getDisplayMode): the form the user switched to. */
	public void setQueryDisplayMode(int mode) {
		DatabaseManager.getInstance().putInt("query_display_mode", mode);
	}

	/** The trade tab shows a plain 交易 title until a login (else its mode tabs at once). */
	public static boolean isTradeLoginFirst() {
		return false;
	}

	/** The trade tab has the 融资融券 (margin) tab. */
	public static boolean isMarginEnabled() {
		return true;
	}

	/** The trade tab has the 个股期权 (stock options) tab. */
	public static boolean isStockOptionsEnabled() {
		return true;
	}

	/** A saved account's silent re-login opens the trade session first (TradeManager.checkFundLogin). */
	public static boolean needLoginCheck() {
		return true;
	}

	/** The trade menus have account tabs in the trade tab's title (no: the mode tabs serve). */
	public static boolean supportsAccountTabs() {
		return false;
	}

	/** After a login the trade menu asks the server for the customer's post-login steps (22036). */
	public static boolean needsOpenCheck() {
		return true;
	}

	/** The HK-connect rows open GgtTradeMenu (no newer HK-connect screen in this build). */
	public static boolean useNewGgtTrade() {
		return false;
	}

	/** The trade menu lists the third board's subscriptions of the day (12518). */
	public static boolean supportsThreeTradeNewStock() {
		return false;
	}

	/** The offer-repurchase row opens OfferRepurchaseMain. */
	public static boolean useNewOfferRepurchase() {
		return true;
	}

	/** The open-fund row opens FundMenu. */
	public static boolean useNewFundActivity() {
		return false;
	}

	/** Where the trade menu reads which new bonds to remind of (config server). */
	public static String getBondConfigUrl() {
		return "http://config.example/config/bond_" + getChannelId() + ".json";
	}

	/** The main screen has the 我的 tab (MyFragment). */
	public static boolean isMyTabEnabled() {
		return true;
	}

	/** Builds whose network vote is a menu of its own (VoteMenu); this one opens the meeting vote. */
	public static boolean isVoteMenuEnabled() {
		return false;
	}

	/** The broker's page for opening the risk-alert and delisting boards. */
	public static String getBoardOpenUrl() {
		return "http://www.broker.example/trade/boardopen.html";
	}

	/** The risk-level rows open RiskAbilityQuery (else the level is shown in a prompt). */
	public static boolean isRiskAbilityQueryEnabled() {
		return true;
	}

	/** The page the 我的 tab shares and its scan entry opens: the app's download page. */
	public static String getShareUrl() {
		return "http://www.broker.example/app/download.html";
	}

	/** Where the channel's customer-service hotline is fetched ([{"phone":[...]}], config server). */
	public static String getServicePhone() {
		return "http://config.example/config/" + ChannelConfig.getCustomerServiceId() + ".json";
	}

	/** The phone binding screen asks the user to accept the trade agreements before verifying. */
	public static boolean isProtocolEnabled() {
		return true;
	}

	/** Builds that log in to trading straight from the phone binding; this one opens the trade login. */
	public static boolean isDirectTrade() {
		return false;
	}

	/** The build trades stocks. */
	public static boolean isStockTradeEnabled() {
		return true;
	}

	/** The build trades futures (margin login); this one does not. */
	public static boolean isFuturesTradeEnabled() {
		return false;
	}

	/** The trade server's security policy (minimum gaps between order sends, SecurityPolicy) is fetched at login and applied. */
	public static boolean isSecurityMonitorEnabled() {
		return true;
	}

	/** Buys and subscriptions go through the appropriateness check (AppropriatenessManager, 22010) first. */
	public static boolean isAppropriatenessEnabled() {
		return true;
	}

	/** The trade query tabs' header offers the card/list switch (the style kept by getChartStyle). */
	public static boolean isTradeStyleSwitchEnabled() {
		return true;
	}

	/** A stock order flagged as risky asks the user to confirm a risk tip (RiskCheckHelper) first. */
	public static boolean isRiskWarningEnabled() {
		return true;
	}

	/** The confirmed risk tip goes on with the order. */
	public static boolean isRiskConfirmEnabled() {
		return true;
	}

	/** Trade screens' headers with the refresh button beside the right one. */
	public static boolean useExtendedHeader() {
		return true;
	}

	/** Builds with the brokers' repo order rules (price steps of repo sells); this one has none. */
	public static boolean isRepoEnabled() {
		return false;
	}

	/** With a market order chosen, the order form still shows the quantity available. */
	public static boolean isMarketOrderQueryEnabled() {
		return true;
	}

	/** Builds whose quote server sends the stock's flag bits (board and risk tips) after the 2939 stock info; this one does not. */
	public static boolean isStockFlagEnabled() {
		return false;
	}

	/** Builds that read the price-limit tips from the same flag bits; this one does not. */
	public static boolean isLimitTipEnabled() {
		return false;
	}

	/** Builds with agreement-bound order accounts (unit type 3); this one has none. */
	public static boolean isAgreementEnabled() {
		return false;
	}

	/** Builds whose deal query (12692) is filtered by the page's "filter"; this one shows every deal. */
	public static boolean isDealFilterEnabled() {
		return false;
	}

	/** The build trades on the new third board (三板); this one does not. */
	public static boolean isThreeBoardSupported() {
		return false;
	}

	/** Third-board orders on the newer order screen (22032). */
	public static boolean usesNewThreeTradeEntrust() {
		return true;
	}

	/** The build trades Shanghai-Hong Kong connect (沪港通, market 17). */
	public static boolean isHkConnectShSupported() {
		return true;
	}

	/** The build trades Shenzhen-Hong Kong connect (深港通, market 21). */
	public static boolean isHkConnectSzSupported() {
		return true;
	}

	/** Hong Kong connect orders on the trade screen's tabs (TradeCommonStock2), not the older order screen. */
	public static boolean isHkHiTrade() {
		return true;
	}

	/** A chosen HK-connect corporate action opens the declaration form (BehaviorDeclareNew) rather than going back to the opener. */
	public static boolean isNewDeclareEnabled() {
		return true;
	}

	/** A chosen HK-connect vote opens the vote form (VoteDeclareNew); this build hands it back to the opener (result 100). */
	public static boolean useNewVoteDeclare() {
		return false;
	}

	/** 1: the holding page reloads each time it is shown. */
	public static int getRefreshMode() {
		return 1;
	}

	/** Builds that load a broker trade config after the phone is bound; this one has none. */
	public static boolean needsTradeConfig() {
		return false;
	}
}
