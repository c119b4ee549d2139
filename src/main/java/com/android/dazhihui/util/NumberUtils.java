package com.android.dazhihui.util;

/** Number parsing for text from the screens and the servers. */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The integer in the text (blanks trimmed); 0 when there is none. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
