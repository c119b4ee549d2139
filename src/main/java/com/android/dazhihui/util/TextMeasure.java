package com.android.dazhihui.util;

import android.graphics.Paint;

/**
 * Width of a text drawn at a given size, for views that fit labels into a margin.
 */
public class TextMeasure {
    /** A paint views may share on the main thread (stroke settings set before each use). */
    public static final Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static synchronized int getTextWidth(String text, int textSize) {
        sharedPaint.setTextSize(textSize);
        return (int) Math.ceil(sharedPaint.measureText(text == null ? "" : text));
    }

    /** Height of one line of text (ascent to descent) drawn at textSize. */
    public static synchronized int getTextHeight(String text, int textSize) {
        sharedPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = sharedPaint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    /** Draws text with its top at y, aligned to x as align says, in the paint's size and colour. */
    public static void drawText(String text, int x, int y, Paint.Align align, android.graphics.Canvas canvas, Paint textPaint) {
        textPaint.setTextAlign(align);
        canvas.drawText(text, x, y - textPaint.getFontMetrics().ascent, textPaint);
    }

    /** A number as text in a java.text.DecimalFormat pattern ("0.00" gives two decimals), with a point for the decimal mark in any locale: the order forms parse it back. */
    public static String format(double value, String pattern) {
        return new java.text.DecimalFormat(pattern, java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US)).format(value);
    }
}
