package com.android.dazhihui.util;

import android.graphics.Paint;

/**
 * Width of a text drawn at a given size, for views that fit labels into a margin.
 */
public class TextMeasure {
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static synchronized int getTextWidth(String text, int textSize) {
        paint.setTextSize(textSize);
        return (int) Math.ceil(paint.measureText(text == null ? "" : text));
    }

    /** Height of one line of text (ascent to descent) drawn at textSize. */
    public static synchronized int getTextHeight(String text, int textSize) {
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    /** A number as text in a java.text.DecimalFormat pattern ("0.00" gives two decimals). */
    public static String format(double value, String pattern) {
        return new java.text.DecimalFormat(pattern).format(value);
    }
}
