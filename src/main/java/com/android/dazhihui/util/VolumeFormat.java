package com.android.dazhihui.util;

/**
 * Big counts as the charts show them: volumes counted in shares (科创板, 创业板), sums of volumes
 * and amounts.
 */
public class VolumeFormat {

    /** A count with 万 or 亿 once it reaches them, two decimals; plain below 10000 or when not useUnit. */
    public static String format(String value, boolean useUnit) {
        long number;
        try {
            number = Long.parseLong(value);
        } catch (NumberFormatException e) {
            return value;
        }
        if (!useUnit || Math.abs(number) < 10000L) {
            return String.valueOf(number);
        }
        boolean yi = Math.abs(number) >= 100000000L;
        return ColorUtil.formatDecimal(number / (yi ? 100000000d : 10000d), 2) + (yi ? "亿" : "万");
    }
}
