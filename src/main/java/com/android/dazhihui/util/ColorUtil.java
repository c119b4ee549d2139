package com.android.dazhihui.util;

import com.android.dazhihui.ui.widget.stockchart.ChartFormat;

/**
 * Quote numbers as the screens show them: the change of a price against the previous close (text
 * and colour), compressed volumes, and MA values kept with one extra digit.
 */
public class ColorUtil {
    /** Colour of a rise. */
    public static final int COLOR_RISE = 0xFFE30000;
    /** Colour of a fall. */
    public static final int COLOR_FALL = 0xFF1CA049;
    /** Colour of an unchanged price. */
    public static final int COLOR_EVEN = 0xFF999999;

    /**
     * A long sent in one int: the low 30 bits are the digits, the top 2 bits how many times
     * they are shifted by 4 bits (x16). Values below 2^30 travel unchanged.
     */
    public static long decodeLong(int value) {
        long digits = value & 0x3FFFFFFF;
        int shift = (value >>> 30) * 4;
        return digits << shift;
    }

    /** The price change latest - prevClose as text with the price's decimals ("-0.12"). */
    public static String formatChange(int latest, int prevClose, int decimals) {
        return ChartFormat.formatValue(latest - prevClose, decimals);
    }

    /** A change given in 0.01 % as text ("1.23", "-0.50"); "--" when the latest price is ("--": no trade). */
    public static String formatChange(int change, String latestText) {
        return "--".equals(latestText.trim()) ? "--" : ChartFormat.formatValue(change, 2);
    }

    /** A rate given in 0.01 % as text ("3.21"); "--" for none. */
    public static String formatRate(int rate) {
        return rate == 0 ? "--" : ChartFormat.formatValue(rate, 2);
    }

    /**
     * The change of latest against prevClose in percent, two decimals rounded half away from zero
     * as the market rankings show it ("1.23%", "-0.50%").
     */
    public static String formatChangePercent(int latest, int prevClose) {
        return calcChangePercent(latest, prevClose) + "%";
    }

    /** The change of latest against prevClose in percent, two decimals, without the sign ("1.23"). */
    public static String calcChangePercent(int latest, int prevClose) {
        if (prevClose == 0) {
            return "0.00";
        }
        return ChartFormat.formatValue(hundredthsOfPercent(latest - prevClose, prevClose), 2);
    }

    /** A difference in 0.01 % of base, rounded half away from zero. */
    private static int hundredthsOfPercent(long difference, long base) {
        long twice = difference * 20000L / base;
        return (int) (twice >= 0 ? (twice + 1) / 2 : (twice - 1) / 2);
    }

    /** A plain number with the decimals given, rounded half up (12.345, 2 gives "12.35"). */
    public static String formatDecimal(double value, int decimals) {
        return new java.math.BigDecimal(String.valueOf(value)).setScale(Math.max(0, decimals), java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** How much value exceeds base, in percent of base, two decimals rounded as the change percent ("12.50%"); "--" for base 0. */
    public static String formatRatio(long value, long base) {
        if (base == 0) {
            return "--";
        }
        return ChartFormat.formatValue(hundredthsOfPercent(value - base, base), 2) + "%";
    }

    /** An MA value kept times 10 back on the price scale, rounded half away from zero. */
    public static long toDisplayValue(long value) {
        return value >= 0 ? (value + 5) / 10 : (value - 5) / 10;
    }

    /** Red when value is above the reference, green below, grey when equal. */
    public static int getCompareColor(int value, int reference) {
        if (value > reference) {
            return COLOR_RISE;
        }
        if (value < reference) {
            return COLOR_FALL;
        }
        return COLOR_EVEN;
    }

    /** Red for a positive value, green for a negative one, grey for zero. */
    public static int getSignColor(double value) {
        return value > 0 ? COLOR_RISE : value < 0 ? COLOR_FALL : COLOR_EVEN;
    }
}
