package com.android.dazhihui.util;

import com.android.dazhihui.DzhApplication;

import java.io.IOException;

/**
 * Small conversions and readers shared by the screens.
 */
public class NumberUtils {

	/** The text (UTF-8) of a file shipped in the app's assets, or null when it cannot be read. */
	public static String readAssetText(String name) {
		try {
			return Functions.readStream(DzhApplication.getInstance().getAssets().open(name));
		} catch (IOException e) {
			Functions.printException(e);
			return null;
		}
	}

	/** Sets a view's margins (its layout params must be margin params). */
	public static void setMargins(android.view.View view, int left, int top, int right, int bottom) {
		android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}

	/** Today (date "") or the yyyyMMdd date, moved by offsetDays days. */
	public static java.util.Calendar getCalendar(String date, int offsetDays) {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		if (date != null && date.length() == 8) {
			calendar.set(Functions.parseInt(date.substring(0, 4)), Functions.parseInt(date.substring(4, 6)) - 1,
					Functions.parseInt(date.substring(6, 8)));
		}
		calendar.add(java.util.Calendar.DAY_OF_MONTH, offsetDays);
		return calendar;
	}

	/** The date given as {year, month, day} parts (month 1-12, not padded) in the pattern. */
	public static String formatDate(String[] parts, String pattern) {
		if (parts == null || parts.length < 3) {
			return "";
		}
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.clear();
		calendar.set(Functions.parseInt(parts[0]), Functions.parseInt(parts[1]) - 1, Functions.parseInt(parts[2]));
		return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(calendar.getTime());
	}

	/** The date of a time text ("2020-01-02 09:30:00" or "20200102...") as yyyy-MM-dd; "" when it has none. */
	public static String formatDate(String time) {
		String digits = time == null ? "" : time.replaceAll("\\D", "");
		return digits.length() < 8 ? "" : formatDate(new String[] {digits.substring(0, 4), digits.substring(4, 6), digits.substring(6, 8)}, "yyyy-MM-dd");
	}

	/** The number in the text (trimmed), 0 when it is not one. */
	public static long toLongValue(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	/** The number in the text, or 0 when there is none. */
	public static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** True for 0 (and values that differ from it only by rounding). */
	public static boolean isZero(double value) {
		return Math.abs(value) < 1e-9;
	}

	/** An account number with its middle four characters as "*" (short ones as they are), as the trade login shows it. */
	public static String maskAccount(String account) {
		if (account == null || account.length() <= 4) {
			return account;
		}
		int start = (account.length() - 4) / 2;
		return account.substring(0, start) + "****" + account.substring(start + 4);
	}

	/** The text, or fallback when it is empty. */
	public static String defaultIfEmpty(String text, String fallback) {
		return text == null || text.isEmpty() ? fallback : text;
	}

	/** Sets the view's padding in pixels, left, top, right, bottom. */
	public static void setPadding(android.view.View view, int left, int top, int right, int bottom) {
		view.setPadding(left, top, right, bottom);
	}

	/** A yearly rate in percent as shown: two decimals and its sign ("2.5" gives "2.50%"); a text that is no number stays as it is. */
	public static String convertRate(String rate) {
		try {
			return new java.math.BigDecimal(rate.trim()).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).toPlainString() + "%";
		} catch (Exception e) {
			return rate;
		}
	}

	/** The day number (days since 1970-01-01) of a yyyyMMdd date; 0 for a text that is none. */
	public static int toDayNumber(String date) {
		try {
			return (int) java.time.LocalDate.parse(date, java.time.format.DateTimeFormatter.BASIC_ISO_DATE).toEpochDay();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Whole days from one date to another (negative when to is earlier). */
	public static int daysBetween(java.util.Date from, java.util.Date to) {
		return (int) Math.round((to.getTime() - from.getTime()) / 86400000.0);
	}
}
