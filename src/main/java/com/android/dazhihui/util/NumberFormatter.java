/*
 * Turns integer amounts into short display strings with 万 (10^4), 亿 (10^8) and 万亿 (10^12)
 * suffixes. Most methods read the input as hundredths of the unit, while formatWithUnit and
 * formatWan work on whole units. String inputs are sorted into tiers by character count. Each tier
 * keeps the leading digits by deleting a fixed tail from the decimal string, then copies one or
 * two of the deleted digits back after a point. An optional half-step offset added first turns
 * this truncation into half-up rounding. All methods are static helpers with no state except one
 * shared DecimalFormat.
 */
package com.android.dazhihui.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

class NumberFormatter {
    /**
     * Formats a hundredths amount given as decimal text. "0" and unparsable text come back
     * unchanged. Shorter strings get two decimals; longer ones are shortened by tier, and
     * usePrecision adds half of the last kept place so the cut rounds instead of truncating.
     */
    static String formatScaled(String value, boolean useChinese, boolean usePrecision) {
        if ("0".equals(value)) {
            return value;
        }
        int len = value.length();
        long lValue = 0L;

        try {
            // On failure the raw text is returned, so malformed input is still displayed as it
            // came.
            lValue = Long.valueOf(value).longValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return value;
        }

        DecimalFormat formater1;
        // Up to four characters, e.g. "1234" becomes "12.34". With useChinese, trailing zeros are
        // trimmed, so "1200" gives "12".
        if (len < 5) {
            formater1 = new DecimalFormat();
            formater1.applyPattern("0.00");
            formater1.setRoundingMode(RoundingMode.HALF_UP);
            String buffer = formater1.format(1.0D * (double) lValue / 100.0D);
            return useChinese ? trimZeros(buffer) : buffer;
        } else {
            StringBuffer buffer1;
            String s;
            // Five digits keep the whole part and one truncated decimal. For "12345", deleting
            // "45" leaves "123", and s[3] is re-appended to give "123.4"; with usePrecision, 12350
            // gives "123.5".
            if (len == 5) {
                // The offset can carry into a new leading digit. Because deletion uses s.length(),
                // the carry is kept: 99999 + 5 becomes 100004, which gives "1000.0".
                s = String.valueOf(lValue + (long) (usePrecision ? 5 : 0));
                buffer1 = new StringBuffer(s);
                buffer1.delete(s.length() - 2, s.length());
                int position = buffer1.length();
                buffer1.append(".").append(s.substring(position, position + 1));
                // Only this tier and the shorter one honour useChinese; the larger tiers keep
                // their fixed decimals.
                return useChinese ? trimZeros(buffer1.toString()) : buffer1.toString();
            } else if (len == 6) {
                s = String.valueOf(lValue + (long) (usePrecision ? 50 : 0));
                buffer1 = new StringBuffer(s);
                buffer1.delete(s.length() - 2, s.length());
                return buffer1.toString();
            } else {
                long position;
                // Seven or eight digits: deleting six digits divides the hundredths by 10^6,
                // giving 万 of the unit. The first two deleted digits become decimals, e.g.
                // "12345678" gives "12.34万", or "12.35万" after adding 5000.
                if (len <= 8) {
                    s = String.valueOf(lValue + (long) (usePrecision ? 5000 : 0));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(s.length() - 6, s.length());
                    position = (long) buffer1.length();
                    buffer1.append(".");
                    buffer1.append(s.substring((int) position, (int) position + 2));
                    buffer1.append("万");
                    return buffer1.toString();
                } else if (len == 9) {
                    s = String.valueOf(lValue + (long) (usePrecision ? 50000 : 0));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(s.length() - 6, s.length());
                    position = (long) buffer1.length();
                    buffer1.append(".");
                    buffer1.append(s.substring((int) position, (int) position + 1));
                    buffer1.append("万");
                    return buffer1.toString();
                } else if (len == 10) {
                    s = String.valueOf(lValue + (long) (usePrecision ? 500000 : 0));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(s.length() - 6, s.length());
                    buffer1.append("万");
                    return buffer1.toString();
                } else if (len <= 12) {
                    s = String.valueOf(lValue + (long) (usePrecision ? 50000000 : 0));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(s.length() - 10, s.length());
                    position = (long) buffer1.length();
                    buffer1.append(".");
                    buffer1.append(s.substring((int) position, (int) position + 2));
                    buffer1.append("亿");
                    return buffer1.toString();
                } else if (len == 13) {
                    s = String.valueOf(lValue + (long) (usePrecision ? 500000000 : 0));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(s.length() - 10, s.length());
                    position = (long) buffer1.length();
                    buffer1.append(".");
                    buffer1.append(s.substring((int) position, (int) position + 1));
                    buffer1.append("亿");
                    return buffer1.toString();
                } else if (len == 14) {
                    s = String.valueOf(lValue + (long) (usePrecision ? 5000000000L : 0L));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(s.length() - 10, s.length());
                    buffer1.append("亿");
                    return buffer1.toString();
                } else {
                    s = String.valueOf(lValue + (long) (usePrecision ? 500000000000L : 0L));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(s.length() - 14, s.length());
                    position = (long) buffer1.length();
                    buffer1.append(".");
                    buffer1.append(s.substring((int) position, (int) position + 2));
                    buffer1.append("万亿");
                    return buffer1.toString();
                }
            }
        }
    }

    /**
     * Treats the text as a whole count, not hundredths. Values from 10000 up to 99999999 become
     * tenths of 万, e.g. 123456 gives "12.3万". From 10^8 upward the result is integer-divided 亿, so
     * 250000000 gives "2亿". Smaller, negative or unparsable values come back unchanged.
     */
    static String formatWithUnit(String value) {
        try {
            long number = Long.parseLong(value);
            if (number >= 10000L && number < 100000000L) {
                value = oneDecimalFormat.format((float) number * 1.0F / 10000.0F) + "万";
            } else if (number >= 100000000L) {
                value = number / 100000000L + "亿";
            }
        } catch (Exception ignored) {
        }

        return value;
    }

    /**
     * Shared by formatWithUnit; DecimalFormat rounds half-even by default.
     */
    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");

    /**
     * Only text with a point after its first character is changed. Trailing zeros are removed,
     * then a dangling point: "12.50" becomes "12.5" and "12.00" becomes "12". "100" has no point
     * and stays as it is.
     */
    private static String trimZeros(String value) {
        return value != null && value.indexOf(".") > 0?value.replaceAll("0+?$", "").replaceAll("[.]$", ""):value;
    }

    /**
     * Reads value as hundredths. Zero shows as "-". From 100000 upward the hundredths are
     * truncated, e.g. 123456 gives "1234". Below that the result has two half-up decimals with
     * trailing zeros trimmed, e.g. 1250 gives "12.5".
     */
    static String formatCents(long value) {
        if (value == 0L) {
            return "-";
        } else if (value >= 100000L) {
            return String.valueOf(value / 100L);
        } else {
            DecimalFormat formater = new DecimalFormat();
            formater.applyPattern("0.00");
            formater.setRoundingMode(RoundingMode.HALF_UP);
            String buffer = formater.format(1.0D * (double) value / 100.0D);
            return trimZeros(buffer);
        }
    }

    /**
     * Zero shows as "-". Values from 100000 upward become truncated 万, e.g. 123456 gives "12万",
     * while smaller values, including 10000 to 99999, stay as plain digits.
     */
    static String formatWan(long value) {
        return value == 0L?"-":(value >= 100000L?value / 10000L + "万":String.valueOf(value));
    }

    /**
     * Reads value as hundredths and picks decimals by magnitude to keep the text short. Below 100
     * units it uses two decimals with zeros trimmed, then one decimal, then none. The same three
     * steps repeat in 万 (÷10^6) and, from 10^10, in 亿 (÷10^10). For example, 12345678 is shown as
     * 12.345678 at two decimals plus "万". Negative values all take the first branch.
     */
    static String formatLarge(long value) {
        String out = String.valueOf(value);
        if(value<10000){
            out=trimZeros(ColorUtil.formatDecimal(value /100d,2));
        }else if(value<100000){
            out=ColorUtil.formatDecimal((double) value/100d,1);
        }else if(value<1000000){
            out=ColorUtil.formatDecimal((double) value/100d,0);
        }else if(value<100000000){
            out=ColorUtil.formatDecimal((double) value/10000d/100d,2)+"万";
        }else if(value<1000000000){
            out=ColorUtil.formatDecimal((double) value/10000d/100d,1)+"万";
        }else if(value<10000000000L){
            out=ColorUtil.formatDecimal((double) value/10000d/100d,0)+"万";
        }else if(out.length()<13){
            out=ColorUtil.formatDecimal((double) value/10000d/10000d/100d,2)+"亿";
        }else if(out.length()==13){
            out=ColorUtil.formatDecimal((double) value/10000d/10000d/100d,1)+"亿";
        }else{
            out=ColorUtil.formatDecimal((double) value/10000d/10000d/100d,0)+"亿";
        }

        return out;
    }

    /**
     * Works like formatScaled, but the two-decimal tier covers every string up to minLen
     * characters and there is no separate five-digit tier. Longer strings use the same tiers and
     * rounding offsets. With minLen 5, "12345" gives "123.45" where formatScaled gives "123.4".
     */
    static String formatScaledWithMinLength(String value, boolean useChinese, boolean usePrecision, int minLen) {
        if ("0".equals(value)) {
            return value;
        }
        int len = value.length();
        long lValue = 0L;

        try {
            lValue = Long.valueOf(value).longValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return value;
        }

        DecimalFormat formater1;
        if (len <= minLen) {
            formater1 = new DecimalFormat();
            formater1.applyPattern("0.00");
            formater1.setRoundingMode(RoundingMode.HALF_UP);
            String buffer = formater1.format(1.0D * (double) lValue / 100.0D);
            return useChinese ? trimZeros(buffer) : buffer;
        } else {
            StringBuffer buffer1;
            String s;
            if (len == 6) {
                s = String.valueOf(lValue + (long) (usePrecision ? 50 : 0));
                buffer1 = new StringBuffer(s);
                buffer1.delete(s.length() - 2, s.length());
                return buffer1.toString();
            } else {
                long position;
                if (len <= 8) {
                    s = String.valueOf(lValue + (long) (usePrecision ? 5000 : 0));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(len - 6, len);
                    position = (long) buffer1.length();
                    buffer1.append(".");
                    buffer1.append(s.substring((int) position, (int) position + 2));
                    buffer1.append("万");
                    return buffer1.toString();
                } else if (len == 9) {
                    s = String.valueOf(lValue + (long) (usePrecision ? 50000 : 0));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(len - 6, len);
                    position = (long) buffer1.length();
                    buffer1.append(".");
                    buffer1.append(s.substring((int) position, (int) position + 1));
                    buffer1.append("万");
                    return buffer1.toString();
                } else if (len == 10) {
                    s = String.valueOf(lValue + (long) (usePrecision ? 500000 : 0));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(len - 6, len);
                    buffer1.append("万");
                    return buffer1.toString();
                } else if (len <= 12) {
                    s = String.valueOf(lValue + (long) (usePrecision ? 50000000 : 0));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(len - 10, len);
                    position = (long) buffer1.length();
                    buffer1.append(".");
                    buffer1.append(s.substring((int) position, (int) position + 2));
                    buffer1.append("亿");
                    return buffer1.toString();
                } else if (len == 13) {
                    s = String.valueOf(lValue + (long) (usePrecision ? 500000000 : 0));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(len - 10, len);
                    position = (long) buffer1.length();
                    buffer1.append(".");
                    buffer1.append(s.substring((int) position, (int) position + 1));
                    buffer1.append("亿");
                    return buffer1.toString();
                } else if (len == 14) {
                    s = String.valueOf(lValue + (long) (usePrecision ? 5000000000L : 0L));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(len - 10, len);
                    buffer1.append("亿");
                    return buffer1.toString();
                } else {
                    s = String.valueOf(lValue + (long) (usePrecision ? 500000000000L : 0L));
                    buffer1 = new StringBuffer(s);
                    buffer1.delete(len - 14, len);
                    position = (long) buffer1.length();
                    buffer1.append(".");
                    buffer1.append(s.substring((int) position, (int) position + 2));
                    buffer1.append("万亿");
                    return buffer1.toString();
                }
            }
        }
    }
}
