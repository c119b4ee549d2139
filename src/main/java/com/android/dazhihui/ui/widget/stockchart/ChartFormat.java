package com.android.dazhihui.ui.widget.stockchart;

/**
 * Text of the numbers a chart shows. Quote prices travel as ints scaled by 10^decimals.
 */
public class ChartFormat {

    /** An int scaled by 10^decimals as decimal text: (1234, 2) gives "12.34", (-5, 2) "-0.05". */
    public static String formatValue(int value, int decimals) {
        if (decimals <= 0) {
            return String.valueOf(value);
        }
        long abs = Math.abs((long) value);
        long scale = 1;
        for (int i = 0; i < decimals; i++) {
            scale *= 10;
        }
        StringBuilder fraction = new StringBuilder(String.valueOf(abs % scale));
        while (fraction.length() < decimals) {
            fraction.insert(0, '0');
        }
        return (value < 0 ? "-" : "") + (abs / scale) + "." + fraction;
    }

    /** A yyyyMMdd date as "MM-dd" (20261215 gives "12-15"). */
    public static String formatDate(int date) {
        return String.format(java.util.Locale.US, "%02d-%02d", date / 100 % 100, date % 100);
    }

    /** An HHmm time as "HH:mm" (930 gives "09:30"). */
    public static String formatTime(int time) {
        return String.format(java.util.Locale.US, "%02d:%02d", time / 100, time % 100);
    }

    /** A whole number as plain text (12345 gives "12345"). */
    public static String formatLong(long value) {
        return String.valueOf(value);
    }

    /** The day's range (high - low) in percent of the previous close, two decimals rounded as the change percent ("2.35%"). */
    public static String formatAmplitude(int range, int prevClose) {
        return com.android.dazhihui.util.ColorUtil.formatRatio((long) prevClose + range, prevClose);
    }
}
