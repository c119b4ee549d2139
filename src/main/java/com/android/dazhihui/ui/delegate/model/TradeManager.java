package com.android.dazhihui.ui.delegate.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Build;
import android.provider.Settings;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static entry to the trade side: launch hooks and the device facts that trade requests carry.
 */
public class TradeManager {

	/**
	 * Lets the trade side take over the launch; true means it did and the caller stops.
	 * No trade screen waits to be opened at launch, so the launch goes on.
	 */
	public static boolean interceptLaunch(Activity activity) {
		return false;
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(DzhApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The first IPv4 address of this device that is not loopback, or "" when there is none. */
	public static String getIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			com.android.dazhihui.util.Functions.printException(e);
		}
		return "";
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 * Opens the trade side at one of its functions (9: new-stock subscription) through
	 * ActivityLauncher route 2, the trade entry. Nothing opens while that route has no screen.
	 */
	public static void startTrade(Context context, int mode, Intent intent, Bundle extras, int function) {
		Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
		bundle.putInt("function", function);
		Intent target = ActivityLauncher.launch(new DelegateRequest(context, intent, bundle, mode, 2));
		if (target.getComponent() != null) {
			context.startActivity(target);
		}
	}

	/** The financial mall's address (channel 8661's 理财商城 entry); none in this build. */
	public static String financialMallUrl;
	/** How the broker moves money between bank and securities: 0 and 1 both through TransferMenuNew. */
	public static int transferType;
	/** A page to open once the trade login asked for it has succeeded. */
	public static String pendingUrl;
	/** A home function asked for before a login (channel 8628's service centre), to open after it. */
	public static com.android.dazhihui.ui.model.stock.FunctionItemInfo pendingFunction;
	/** The service link of the home config's function 20019. */
	public static String pendingServiceLink;

	/** Takes the trade settings from the stored tip config (TIP_JSON): the STAR-market price unit ("kcbshougu"). */
	public static void refreshSettings(Activity activity) {
		try {
			org.json.JSONObject data = new org.json.JSONArray(com.android.dazhihui.util.PreferenceStore.getInstance(activity)
					.getString("TIP_JSON")).getJSONObject(0).getJSONObject("data");
			com.android.dazhihui.util.PriceUnitManager.getInstance().setModeFromString(data.getJSONArray("kcbshougu").getJSONObject(0).getString("info"));
		} catch (Exception e) {
			com.android.dazhihui.util.Functions.printException(e);
		}
	}

	/** Opens the trade login (TradeLoginJz, by customer number). */
	public static void openLogin(Activity activity) {
		openLogin(activity, 0);
	}

	/** Opens the trade login (TradeLoginJz) for the account type: 0 ordinary, 1 credit (margin). */
	public static void openLogin(Activity activity, int type) {
		activity.startActivity(new Intent(activity, com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz.class).putExtra("type", type));
	}

	/** Opens the trade login for an entrust mode (0 customer number, 1 credit, 2 stock options) over the screen in front. */
	public static void requestLogin(int entrustMode) {
		openLogin(com.android.dazhihui.push.ActivityTracker.getInstance().getTopActivity(), entrustMode);
	}

	private static boolean loggedIn;
	/** Shareholder accounts of the logged-in customer: {market, account, main flag} each. */
	public static String[][] accounts;
	/** The customer logged in has a shareholder account (accounts holds one). */
	public static boolean hasShareholderAccount() {
		return accounts != null && accounts.length > 0;
	}

	/** The key of the trade account logged in, under which its flags are kept (getInt, putString). */
	public static String accountKey;

	private static android.content.SharedPreferences flags() {
		return DzhApplication.getInstance().getSharedPreferences("trade_flags", Context.MODE_PRIVATE);
	}

	/** A flag kept for a trade account (for example the new-bond badge): its number, 0 when unset. */
	public static int getInt(String account, String key) {
		return com.android.dazhihui.util.Functions.parseInt(flags().getString(account + "|" + key, "0"));
	}

	public static void putString(String account, String key, String value) {
		flags().edit().putString(account + "|" + key, value).apply();
	}

	/**
	 * The reminder flags of a trade account (kind of account + account): key "0" the new-stock
	 * reminder, "1" the third-board subscription tip; each is due (1) until it was shown (0).
	 */
	public static int getStatus(String type, String account, String key) {
		return com.android.dazhihui.util.Functions.parseInt(flags().getString(type + account + "|remind" + key, "1"));
	}

	public static void updateFlag(String type, String account, String key, String value) {
		flags().edit().putString(type + account + "|remind" + key, value).apply();
	}

	/** The account's reminder of new stocks and bonds to subscribe (1 still to show). */
	public static int getStatusFlag(String type, String account) {
		return getStatus(type, account, "");
	}

	public static void saveFlag(String type, String account, String value) {
		updateFlag(type, account, "", value);
	}

	/** The page a goto flag asked for was opened after the login (once per login). */
	public static boolean gotoHandled;
	/** The account whose new-stock list was last read (channel 8635 reads it once per account). */
	public static String lastDate;

	/** Opens what a goto flag from outside names: a web address in dynaMenu opens in the browser. */
	public static void openDynaMenu(Activity activity, String gotoFlag, String dynaMenu) {
		if (dynaMenu != null && dynaMenu.startsWith("http")) {
			com.android.dazhihui.util.StockNavigator.openUrl(dynaMenu, activity, gotoFlag, null);
		}
	}

	/** A menu item's explanation under its name; the generic build explains none. */
	public static String getDescription(Context context, String item) {
		return null;
	}

	/** The new-bond hint (type 0) is shown beside the new-stock row; the user cannot turn it off here. */
	public static boolean shouldShowHint(Context context, int type) {
		return true;
	}

	/** Opens a trade menu by number: 1102 the new-stock menu at NewStockFragmentMain's page. */
	public static void openMenu(Context context, int menu) {
		if (menu == 1102) {
			context.startActivity(new Intent(context, com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity.class)
					.putExtra("mark_type", 4660).putExtra("type", com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentMain.getDefaultPage())
					.putExtra("name_Mark", "新股申购"));
		}
	}

	/** How the customer's cash is read: 0 by the fund query (11104), 1 by the authorised-balance query (12132). */
	public static int authMode;
	/** The branch rows of the markets {market, account, ...}; null until a branch list is read. */
	public static String[][] branchTable;
	/** The kind of account logged in: 0 normal, 1 credit (margin). */
	public static int accountType;
	/** How the trade login was made: 0 with the customer number, 1 with the credit fund account. */
	public static int loginType;

	/** Functions that change something (orders, cancels, transfers): never sent again by themselves after a re-login. */
	private static final java.util.Set<String> ORDER_FUNCTIONS = new java.util.HashSet<String>(java.util.Arrays.asList(
			"11116", "12014", "22010", "11114", "12910", "12348", "22068", "11122", "12386", "12380"));

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static void setLoggedIn(boolean value) {
		loggedIn = value;
	}

	private static TradeResult lastResult;

	/** The token of the open trade session, sent in field 1750; "" without a session. */
	public static String getSessionId() {
		String token = com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket.getSessionToken();
		return token == null ? "" : token;
	}

	/** The account logged in (1016), null before a login. */
	public static String getAccountNumber() {
		com.android.dazhihui.ui.delegate.query.AccountInfo account = com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount();
		return loggedIn && account != null ? account.getAccount() : null;
	}

	/** Keeps the reply of the last login-step call; null after one failed. */
	public static void setResult(TradeResult result) {
		lastResult = result;
	}

	/** A call of function fid for the logged-in customer (1016 = the account logged in). */
	public static TradeResult createRequest(String fid) {
		TradeResult result = new TradeResult(fid);
		if (getAccountNumber() != null) {
			result.put("1016", getAccountNumber());
		}
		return result;
	}

	/** True for queries, which may run twice; orders, cancels and transfers are never resent. */
	public static boolean isRetryFunction(String fid) {
		return !ORDER_FUNCTIONS.contains(fid);
	}

	/** True for a dotted IPv4 address: four numbers 0-255. */
	public static boolean isValidIpv4(String text) {
		String[] parts = text.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (part.length() == 0 || part.length() > 3 || !part.matches("[0-9]+") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/** True for an IPv6 address: eight hex groups, or fewer with one "::" standing for the rest. */
	public static boolean isValidIpv6(String text) {
		int gap = text.indexOf("::");
		if (gap != text.lastIndexOf("::")) {
			return false;
		}
		List<String> groups = new ArrayList<String>();
		if (gap < 0) {
			groups.addAll(Arrays.asList(text.split(":", -1)));
		} else {
			for (String side : new String[] { text.substring(0, gap), text.substring(gap + 2) }) {
				if (side.length() > 0) {
					groups.addAll(Arrays.asList(side.split(":", -1)));
				}
			}
		}
		for (String group : groups) {
			if (!group.matches("[0-9a-fA-F]{1,4}")) {
				return false;
			}
		}
		return gap < 0 ? groups.size() == 8 : groups.size() <= 7;
	}

	/** The app's mark with the advisor service (its pages and diagnosis requests): the customer logged in, "" before a login. */
	public static String getAppSign() {
		return TradeSession.getCustomerCode();
	}

	/** The date offsetDays days from today as yyyyMMdd (negative: days back). */
	public static String getDate(int offsetDays) {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.add(java.util.Calendar.DAY_OF_MONTH, offsetDays);
		return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(calendar.getTime());
	}

	/** Whether the customer's cash (money-management) account is open to queries: the trade session is logged in. */
	public static boolean checkMoneyManageUserOpened() {
		return isLoggedIn();
	}

	/** The name of a currency (field 1028): 0 人民币, 1 美元, 2 港币; others as given. */
	public static String getCurrencyName(String currency) {
		if ("0".equals(currency)) {
			return "人民币";
		} else if ("1".equals(currency)) {
			return "美元";
		} else if ("2".equals(currency)) {
			return "港币";
		}
		return currency;
	}

	/** The name of a shareholder-account market (field 1021): 1 沪A, 2 深A, 17 沪港通, 21 深港通; others as given. */
	public static String getMarketName(String market) {
		if ("1".equals(market)) {
			return "沪A";
		}
		if ("2".equals(market)) {
			return "深A";
		}
		if ("17".equals(market)) {
			return "沪港通";
		}
		if ("21".equals(market)) {
			return "深港通";
		}
		return market == null ? "" : market;
	}

	/** The app's name as the launcher shows it. */
	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	/** The hardware address of the Wi-Fi interface ("aa:bb:..."), "" when there is none. */
	public static String getMacAddress() {
		try {
			NetworkInterface nif = NetworkInterface.getByName("wlan0");
			byte[] mac = nif == null ? null : nif.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			com.android.dazhihui.util.Functions.printException(e);
			return "";
		}
	}

	/**
	 * Ends the trade login on this side: not logged in, no accounts, no last result, and no current
	 * account (the next phone binding looks up its own customer, 13118).
	 */
	public static void clear() {
		loggedIn = false;
		accounts = null;
		lastResult = null;
		com.android.dazhihui.ui.delegate.DelegateManager.getInstance().clearAccounts();
	}

	/** The bound phone number (UMPN), "" when none is bound. */
	public static String getUmpn() {
		return isPhoneRegistered() ? com.android.dazhihui.data.cache.TradeSettings.mobileAccount[0] : "";
	}

	/** The system and device, as "Android 14 Pixel 8". */
	public static String getOsInfo() {
		return "Android " + Build.VERSION.RELEASE + " " + Build.MODEL;
	}

	/** A UUID that stays the same for this device (made from the Android id). */
	public static String getUuid() {
		return java.util.UUID.nameUUIDFromBytes(getDeviceId().getBytes()).toString();
	}

	/** The SIM's subscriber id (IMSI), "" when unknown or not permitted. */
	public static String getImsi() {
		return phoneInfo(0);
	}

	/** The phone's IMEI, "" when unknown or not permitted. */
	public static String getImei() {
		return phoneInfo(1);
	}

	/** The SIM's serial number (ICCID), "" when unknown or not permitted. */
	public static String getIccid() {
		return phoneInfo(2);
	}

	private static String phoneInfo(int which) {
		try {
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) DzhApplication.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String value = which == 0 ? tm.getSubscriberId() : which == 1 ? tm.getImei() : tm.getSimSerialNumber();
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	/** True once a phone number is bound (TradeSettings.mobileAccount holds it). */
	public static boolean isPhoneRegistered() {
		com.android.dazhihui.data.cache.TradeSettings.getInstance();
		return com.android.dazhihui.data.cache.TradeSettings.mobileAccount != null
				&& com.android.dazhihui.data.cache.TradeSettings.mobileAccount.length > 0
				&& !android.text.TextUtils.isEmpty(com.android.dazhihui.data.cache.TradeSettings.mobileAccount[0]);
	}

	/**
	 * Opens the phone login (MobileLoginJz), where the user binds the phone number; type tells
	 * the screen what asked for it (3: a message-centre switch that needs the phone).
	 */
	public static void gotoLogin(Activity activity, int type) {
		Intent intent = new Intent(activity, com.android.dazhihui.ui.delegate.screen.jzlogin.MobileLoginJz.class);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	/** Opens the risk assessment questionnaire (RiskEvaluationNew) for the kind of account: 1 stock, 2 fund, 7 OTC. */
	public static void startRiskEvaluation(Activity activity, int category) {
		activity.startActivity(new Intent(activity, com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew.class).putExtra("category", category));
	}

	/** Starts opening a fund account (type "2" an open-end fund company account): the account-opening notice. */
	public static void openFundAccount(Activity activity, String type) {
		activity.startActivity(new android.content.Intent(activity, com.android.dazhihui.ui.screen.stock.TipActivity.class).putExtra("type", 6));
	}

	/** Logs the customer out on the trade server (13004), when logged in, and ends the login here. */
	public static void logout() {
		if (loggedIn) {
			com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket packet = new com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket(createRequest("13004").toBytes());
			com.android.dazhihui.network.NetworkManager.getInstance().sendRequest(
					new com.android.dazhihui.network.protocol.TradeRequest2(new com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket[]{packet}));
		}
		clear();
	}

	/**
	 * The text a table shows for a reply field: the market name for an account market (1021), the side of an order (1026:
	 * 0 买入, 1 卖出; a server's own word as it is), else the value ("" for none).
	 */
	public static String formatValue(String key, String value) {
		if (value == null) {
			return "";
		}
		if ("1021".equals(key)) {
			return getMarketName(value);
		}
		if ("1026".equals(key) && value.matches("[01]")) {
			return "0".equals(value) ? "买入" : "卖出";
		}
		return value;
	}

	/**
	 * The agreements the phone binding asks the user to accept: {title, url} each, from
	 * R.array.trade_agreements ("title|url" items).
	 */
	public static List<String[]> getAccountList(Context context) {
		List<String[]> list = new ArrayList<String[]>();
		for (String item : context.getResources().getStringArray(com.android.dazhihui.R.array.trade_agreements)) {
			int bar = item.indexOf('|');
			list.add(new String[]{item.substring(0, bar), item.substring(bar + 1)});
		}
		return list;
	}

	/** Opens one agreement of getAccountList ({title, url}) in the browser screen. */
	public static void openAccount(String[] agreement, Context context) {
		com.android.dazhihui.util.StockNavigator.openUrl(agreement[1], context, agreement[0], null);
	}

	/** Market order types of the Shanghai markets (1, 3): names, and their codes (1213). */
	private static final String[][] SH_ORDER_TYPES = {
			{"最优五档即时成交剩余撤销", "最优五档即时成交剩余转限价"},
			{"1", "2"}};
	/** Market order types of the Shenzhen markets (2, 4). */
	private static final String[][] SZ_ORDER_TYPES = {
			{"对手方最优价格", "本方最优价格", "即时成交剩余撤销", "最优五档即时成交剩余撤销", "全额成交或撤销"},
			{"3", "4", "5", "1", "6"}};

	private static String[][] orderTypes(String market) {
		return "2".equals(market) || "4".equals(market) ? SZ_ORDER_TYPES : SH_ORDER_TYPES;
	}

	/** The names of the market order types a stock of the market (1021) and board may be ordered with. */
	public static String[] getOrderTypeNames(String market, String board) {
		return orderTypes(market)[0];
	}

	/** The codes (1213) of getOrderTypeNames, in its order. */
	public static String[] getOrderTypeCodes(String market, String board) {
		return orderTypes(market)[1];
	}

	/** The risk words the order confirmation adds for a science-board stock (type 0 buy, 1 sell). */
	public static String getScienceBoardTip(Context context, int type) {
		return context.getString(com.android.dazhihui.R.string.trade_science_board_tip);
	}

	/** The risk words the order confirmation adds for a stock flagged special (risk warning, delisting). */
	public static String getSpecialStockTip(Context context, int type) {
		return context.getString(com.android.dazhihui.R.string.trade_special_stock_tip);
	}

	/** The agreement an order account's buys are bound to: none in this build. */
	public static Object getAgreementConfig(Context context) {
		return null;
	}

	/** A price of a reply as shown: with the decimals the reply names (3801), as sent when it names none. */
	public static String formatPrice(String value, String decimals) {
		if (value == null || value.trim().isEmpty()) {
			return value;
		}
		try {
			return new java.math.BigDecimal(value.trim())
					.setScale(Integer.parseInt(decimals.trim()), java.math.RoundingMode.HALF_UP).toPlainString();
		} catch (RuntimeException e) {
			return value.trim();
		}
	}

	/** The trade server's refusal of a request: its message, in a notice over the screen. */
	public static void showErrorPrompt(String errorType, Context context, TradeResult result) {
		if (!(context instanceof Activity)) {
			return;
		}
		com.android.dazhihui.ui.widget.BaseDialog dialog = new com.android.dazhihui.ui.widget.BaseDialog();
		dialog.setTitle("提示信息");
		dialog.setContentText(result == null ? "" : result.getMessage());
		dialog.setRightButton("确定", null);
		dialog.showInActivity((Activity) context);
	}
}
