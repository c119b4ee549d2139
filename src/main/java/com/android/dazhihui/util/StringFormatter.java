package com.android.dazhihui.util;

import android.text.TextUtils;

/** Dates between the stored yyyyMMdd form and the date picker's yyyy-MM-dd, and texts for display. */
public class StringFormatter {

    /** "2026-12-01" (the date picker's form) as "20261201". */
    public static String toPlainDate(String pickerDate) {
        return pickerDate == null ? "" : pickerDate.replace("-", "");
    }

    /** "20261201" as "2026-12-01"; other texts as they are. */
    public static String toPickerDate(String plainDate) {
        if (plainDate == null || plainDate.length() != 8) {
            return plainDate;
        }
        return plainDate.substring(0, 4) + "-" + plainDate.substring(4, 6) + "-" + plainDate.substring(6);
    }

    /** A value to show: "--" for an empty one. */
    public static String toDisplayText(String text) {
        return TextUtils.isEmpty(text) ? "--" : text;
    }
}
