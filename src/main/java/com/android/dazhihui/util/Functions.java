package com.android.dazhihui.util;

import com.android.dazhihui.DzhApplication;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers shared by the screens: logging and small conversions.
 */
public class Functions {
	private static final String TAG = "dzh";

	/** The one place where exceptions are logged. */
	public static void printException(Throwable e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String readStream(InputStream in) throws IOException {
		return new String(readBytes(in), "UTF-8");
	}

	/** Reads the whole stream and closes it. */
	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static String toSafeString(String s) {
		return s == null ? "" : s;
	}

	/** An amount of yuan in 万 or 亿 above 10000, two decimals ("1.25亿", "-3.40万", "980"). */
	public static String formatAmount(long value) {
		long size = Math.abs(value);
		if (size >= 100000000L) {
			return String.format(java.util.Locale.US, "%.2f亿", value / 1e8);
		}
		if (size >= 10000L) {
			return String.format(java.util.Locale.US, "%.2f万", value / 1e4);
		}
		return String.valueOf(value);
	}

	/** The name of a 2955 market id among the markets opened by name (MarketManager.NAMED_MARKETS); "" for another. */
	public static String getMarketName(int marketId) {
		for (java.util.Map.Entry<String, Integer> e : com.android.dazhihui.ui.model.stock.MarketManager.NAMED_MARKETS.entrySet()) {
			if (e.getValue() == marketId) {
				return e.getKey();
			}
		}
		return "";
	}

	/** The stock's volumes come in units of several shares (StockVo.getUnit), to be multiplied out. */
	public static boolean useVolumeUnit(com.android.dazhihui.ui.model.stock.StockVo stock) {
		return stock.getUnit() > 1;
	}

	/** A phone number with its middle four digits hidden: 138****0001. */
	public static String maskPhoneNumber(String phone) {
		return phone == null || phone.length() < 11 ? toSafeString(phone) : phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * Counts one use of the statistics item {@code eventId} on the object {@code id} (a stock code,
	 * an FM room, or ""): the counts are kept in the "click_statistics" preferences under "eventId_id".
	 */
	public static void statisticsCount(String id, int eventId) {
		SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences("click_statistics", Context.MODE_PRIVATE);
		String key = eventId + "_" + id;
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
	}

	/**
	 * Splits a server address into host and port: "host:port", or "ipv6/port" for an IPv6 host
	 * (whose own colons would make ":" ambiguous).
	 */
	public static String[] splitAddress(AppConfig.HostEntry entry) {
		String address = entry.address.trim();
		int at = address.contains("/") ? address.lastIndexOf('/') : address.lastIndexOf(':');
		return new String[]{address.substring(0, at), address.substring(at + 1)};
	}

	/** News modules channel 8650 shows besides keys 1000-2000; the build names none. */
	public static boolean isAllowedNewsKey(String key) {
		return false;
	}

	/** The number in the text, or 0 when there is none. */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** True when version a is lower than b, comparing dot-separated numbers ("5.9" < "5.10"). */
	public static boolean isLowerVersion(String a, String b) {
		String[] x = a == null ? new String[0] : a.trim().split("\\.");
		String[] y = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? parseInt(x[i]) : 0;
			int v = i < y.length ? parseInt(y[i]) : 0;
			if (u != v) {
				return u < v;
			}
		}
		return false;
	}

	/** A value for a trade call's text: null becomes "", and \u0001 (which ends a field) is dropped. */
	public static String encodeValue(String value) {
		return value == null ? "" : value.replace("\u0001", "");
	}

	/** True while one of the app's screens is shown (started and not yet stopped). */
	public static boolean isAppOnForeground(Context context) {
		return com.android.dazhihui.push.ActivityTracker.getInstance().isForeground();
	}

	/**
	 * Records one showing or tap of an ad item: counted in the "advert_statistics" preferences
	 * under "pcode_countid_type" (and "_rtb" for an item the bidding server chose).
	 */
	public static void sendAdvertStat(com.android.dazhihui.ui.widget.adv.AdvertStat stat, boolean immediately) {
		SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences("advert_statistics", Context.MODE_PRIVATE);
		String key = stat.pcode + "_" + stat.countid + "_" + stat.type + (stat.rtbFlag == 1 ? "_rtb" : "");
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
	}

	/** Debug log under the caller's tag. */
	public static void logDebug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/** The main indexes, as codes with market prefix. */
	private static final String[] INDEX_CODES = {"SH000001", "SZ399001", "SZ399006", "SH000300", "SH000016", "SZ399005"};

	/** The position of the code among the main indexes, or -1 when it is not one of them. */
	public static int getIndexCodePosition(String code) {
		for (int i = 0; i < INDEX_CODES.length; i++) {
			if (INDEX_CODES[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/** A stock code as shown: without its two-letter market prefix ("SH600000" shows "600000"). */
	public static String getDisplayCode(String code) {
		if (code != null && code.length() > 2 && Character.isLetter(code.charAt(0)) && Character.isLetter(code.charAt(1))) {
			return code.substring(2);
		}
		return code;
	}

	/** The value with the given number of decimals ("12.30" for 12.3 and 2). */
	public static String formatFloat(float value, int decimals) {
		return String.format(java.util.Locale.US, "%." + Math.max(decimals, 0) + "f", value);
	}

	private static final String MARKET_PREFIXES = "SHSZHKBK";

	/** The market of a code by its prefix (0 SH, 1 SZ, 2 HK, 3 BK), -1 for a code without one. */
	public static int getCodeType(String code) {
		int at = code == null || code.length() < 3 ? -1 : MARKET_PREFIXES.indexOf(code.substring(0, 2));
		return at % 2 == 0 ? at / 2 : -1;
	}

	/** Text from a field or a reply, trimmed; "" for null. */
	public static String formatText(String text) {
		return text == null ? "" : text.trim();
	}

	/**
	 * A URL as it may be sent: spaces and characters outside ASCII are percent-encoded (UTF-8), the
	 * URL's own characters (: / ? & = % ...) stay as they are.
	 */
	public static String encodeUrl(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			int c = b & 0xFF;
			if (c <= 0x20 || c >= 0x7F || c == '"' || c == '<' || c == '>' || c == '|' || c == '\\' || c == '^' || c == '`' || c == '{' || c == '}') {
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** Seconds from time "from" to time "to", both "yyyyMMddHHmmss"; 0 when either does not parse. */
	public static Long getTimeDiff(String to, String from) {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US);
		try {
			return (format.parse(to).getTime() - format.parse(from).getTime()) / 1000L;
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * True for index codes (SH000..., SZ399...): their big-order ticks are read as entrust ratios
	 * and total turnover, a stock's as big-order buy and sell amounts.
	 */
	public static boolean usesEntrustRatioFields(String code) {
		return code != null && (code.startsWith("SH000") || code.startsWith("SZ399"));
	}

	/** The parts of text between the separators (no regex), empty parts kept; none for blank text. */
	public static java.util.ArrayList<String> split(String text, String separator) {
		java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
		if (text == null || text.length() == 0) {
			return parts;
		}
		int start = 0;
		int at;
		while ((at = text.indexOf(separator, start)) >= 0) {
			parts.add(text.substring(start, at));
			start = at + separator.length();
		}
		parts.add(text.substring(start));
		return parts;
	}

	/**
	 * The quote code of a stock the trade server names by code and market type (1021): the
	 * Shanghai markets (1, 3) take "SH", the Shenzhen ones (2, 4) "SZ"; other markets keep the
	 * bare code.
	 */
	public static String toMarketCode(String code, String marketType) {
		if ("1".equals(marketType) || "3".equals(marketType)) {
			return "SH" + code;
		}
		if ("2".equals(marketType) || "4".equals(marketType)) {
			return "SZ" + code;
		}
		return code;
	}

	/**
	 * True when the trade server speaks the new protocol (RSA key exchange, plain calls on packet
	 * 172), as the stand-in does; false for the old one (packet-13 handshake, calls on packet 15).
	 */
	public static boolean isNewProtocol() {
		return true;
	}

	/** A function the grids can open: its id is a function number (the grids open it by number). */
	public static boolean isSupportedFunction(String funid) {
		if (funid == null || funid.length() == 0) {
			return false;
		}
		try {
			return Integer.parseInt(funid) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The app's own icon of function funId (drawable "function_icon_<funId>"), 0 when it has none. */
	public static int getFunctionIconRes(int funId) {
		android.content.Context context = com.android.dazhihui.DzhApplication.getInstance();
		if (context == null || funId <= 0) {
			return 0;
		}
		return context.getResources().getIdentifier("function_icon_" + funId, "drawable", context.getPackageName());
	}

	/** The number in the text, or 0 when there is none. */
	public static float parseFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0f;
		}
	}

	private static java.math.BigDecimal decimal(String s) {
		try {
			return new java.math.BigDecimal(s.trim());
		} catch (Exception e) {
			return java.math.BigDecimal.ZERO;
		}
	}

	/** a + b of two number texts (a text that is no number counts as 0). */
	public static java.math.BigDecimal add(String a, String b) {
		return decimal(a).add(decimal(b));
	}

	/** a − b of two number texts (a text that is no number counts as 0). */
	public static java.math.BigDecimal subtract(String a, String b) {
		return decimal(a).subtract(decimal(b));
	}

	/** a × b of two number texts (a text that is no number counts as 0). */
	public static java.math.BigDecimal multiply(String a, String b) {
		return decimal(a).multiply(decimal(b));
	}

	/** An amount of money as shown: two decimals; a text that is no number stays as it is. */
	public static String formatAmount(String value) {
		try {
			return new java.math.BigDecimal(value.trim()).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return value;
		}
	}

	/** a ÷ b of two number texts to 10 decimals, rounded half up; 0 when b is 0. */
	public static java.math.BigDecimal divide(String a, String b) {
		return divide(a, b, 10);
	}

	/** a ÷ b of two number texts to scale decimals, rounded half up; 0 when b is 0. */
	public static java.math.BigDecimal divide(String a, String b, int scale) {
		java.math.BigDecimal divisor = decimal(b);
		if (divisor.signum() == 0) {
			return java.math.BigDecimal.ZERO;
		}
		return decimal(a).divide(divisor, scale, java.math.BigDecimal.ROUND_HALF_UP);
	}

	/** The sign of a − b of two number texts (−1, 0 or 1; a text that is no number counts as 0). */
	public static Integer compare(String a, String b) {
		return decimal(a).compareTo(decimal(b));
	}

	/** A whole number for an axis: as it is below 10000, else in 万 with up to two decimals ("12.5万"). */
	public static String formatNumberString(String number) {
		java.math.BigDecimal value = decimal(number);
		if (value.abs().compareTo(new java.math.BigDecimal(10000)) < 0) {
			return value.toPlainString();
		}
		return value.divide(new java.math.BigDecimal(10000), 2, java.math.BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "万";
	}

	/** dp in pixels on this screen, rounded. */
	public static int dip2px(android.content.Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The science-board (technology) flag among a stock's flag bits (bit 16). */
	public static boolean getTechnologyFlag(long flags) {
		return ((flags >>> 16) & 1) == 1;
	}

	// Security types of the quote server, as the search screen labels them: 0 index, 1 stock (its market
	// the code's prefix: SH/SZ, HK, NS/NY), 2 fund, 3 bond, 6 forex, 7 futures, 8 index futures, 10 ETF, 11 LOF.

	/** A Hong Kong stock: its code's market is HK (the quote server gives it security type 1, as an A share). */
	public static boolean isHongKongStock(String code) {
		return code.startsWith("HK");
	}

	/** A 科创板 (STAR market) stock, SH688: volumes in shares. */
	public static boolean isStarMarketStock(com.android.dazhihui.ui.model.stock.StockVo stock) {
		return stock.getCode().startsWith("SH688");
	}

	/** A 创业板 (growth board) stock, SZ300: volumes in shares. */
	public static boolean isGrowthBoardStock(com.android.dazhihui.ui.model.stock.StockVo stock) {
		return stock.getCode().startsWith("SZ300");
	}

	/** A trading status of the after-hours fixed-price session (科创板, 创业板). */
	public static boolean isExtendedStatus(int extendedStatus) {
		return extendedStatus != 0;
	}

	/** The label of a volume, "(股)" before its colon where volumes count shares, not lots. */
	public static String getVolumeLabel(String label, com.android.dazhihui.ui.model.stock.StockVo stock) {
		return isStarMarketStock(stock) || isGrowthBoardStock(stock) ? label.replace(":", "(股):") : label;
	}

	/** Stocks traded in lots show the last trade (现手) under the chart. */
	public static boolean showsHandVolume(int type, int marketType) {
		return type == 1;
	}

	/** Other types showing it; Hong Kong and 三板 stocks are stocks (type 1) too, so none. */
	public static boolean showsHandVolumeForType(int type) {
		return false;
	}

	/** The cost distribution (3010) is served for stocks (type 1, any market). */
	public static boolean isCostDistributionSupported(int type, int marketType) {
		return type == 1;
	}

	/** Volumes of these stocks count shares and show in 万 and 亿 (VolumeFormat). */
	public static boolean usesVolumeFormat(com.android.dazhihui.ui.model.stock.StockVo stock) {
		return isStarMarketStock(stock) || isGrowthBoardStock(stock);
	}

	/** A foreign stock or index by its code's market (US NS/NY, global IX): volumes in the price-unit form. */
	public static boolean isForeignStock(com.android.dazhihui.ui.model.stock.StockVo stock) {
		return stock.getCode().matches("(NS|NY|IX).*");
	}

	/** An index (security type 0; plates and global indices too). */
	public static boolean isIndex(int type, int marketType) {
		return type == 0;
	}

	/** A plate (板块), code BI...: its strip shows open, close, amount and volume. */
	public static boolean isPlate(String code) {
		return code != null && code.startsWith("BI");
	}

	/** A fund traded on the exchange: graded funds (2), ETF (10) and LOF funds (11). */
	public static boolean isFund(int type) {
		return type == 2 || type == 10 || type == 11;
	}

	/** A 沪深 security, its code's market SH or SZ: not a Hong Kong, US, global or forex one. */
	public static boolean isDomesticStock(String code) {
		return code.startsWith("SH") || code.startsWith("SZ");
	}

	/** A count given in 万 as a count in 亿, two decimals ("123456" gives "12.34"). */
	public static String divideByTenThousand(String value) {
		try {
			return ColorUtil.formatDecimal(Long.parseLong(value) / 100 / 100d, 2);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/** Where volumes count shares (科创板, 创业板) the "总手" label reads "总量(股)", in place. */
	public static void adjustLabels(String[] labels, com.android.dazhihui.ui.model.stock.StockVo stock) {
		for (int i = 0; i < labels.length; i++) {
			if (usesVolumeFormat(stock) && "总手".equals(labels[i])) {
				labels[i] = "总量(股)";
			}
		}
	}

	/** Markets whose 量比 shows in the highlight colour (futures); the quote server lists none. */
	public static boolean isHighlightMarket(int type, int marketType) {
		return false;
	}

	/** Bit 4 of the extended status: a company with a VIE structure. */
	public static boolean isVieStatus(int extendedStatus) {
		return ((extendedStatus >>> 4) & 1) == 1;
	}

	/** 创业板 stocks are issued under the registration system. */
	public static boolean isRegistrationSystem(com.android.dazhihui.ui.model.stock.StockVo stock) {
		return isGrowthBoardStock(stock);
	}

	/** The first days after listing (no price limit); the quote server sends no listing date. */
	public static boolean isEarlyListing(com.android.dazhihui.ui.model.stock.StockVo stock) {
		return false;
	}

	/** A futures contract: futures (7) or index futures (8). */
	public static boolean isFuturesStock(com.android.dazhihui.ui.model.stock.StockVo stock) {
		return stock.getType() == 7 || stock.getType() == 8;
	}

	/** A 港股通 (HK connect) stock; the quote server marks none. */
	public static boolean isGgtStock(com.android.dazhihui.ui.model.stock.StockVo stock) {
		return false;
	}

	/** The time of a minute K-line bar, MMddHHmm, as "MM-dd HH:mm". */
	public static String formatKLineTime(int time) {
		return String.format(java.util.Locale.US, "%02d-%02d %02d:%02d", time / 1000000, time / 10000 % 100, time / 100 % 100, time % 100);
	}

	/** A news time "yyyy-MM-dd HH:mm:ss" as "HH:mm" when it is today, else "MM-dd HH:mm"; other text as it is. */
	public static String formatNewsTime(String time) {
		try {
			java.util.Date date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).parse(time);
			String pattern = android.text.format.DateUtils.isToday(date.getTime()) ? "HH:mm" : "MM-dd HH:mm";
			return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(date);
		} catch (Exception e) {
			return time;
		}
	}

	/** The hour of the day (0-23) of the clock. */
	public static int getCurrentHour() {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		return calendar.get(java.util.Calendar.HOUR_OF_DAY);
	}
}
