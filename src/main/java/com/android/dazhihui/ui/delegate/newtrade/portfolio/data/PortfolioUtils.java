/*
 * Formatting and ordering helpers for portfolio data: formatAmount turns a scaled integer into a
 * decimal string, and dateComparator orders position history records by their date text with the
 * comparison reversed.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.data;

import com.android.dazhihui.util.Functions;

import java.util.Comparator;

public class PortfolioUtils {


    /**
     * base is the number of digits after the point, and the sign is dropped; 0 gives "--". For
     * example, -5 with base 2 pads "5" to "005" and returns "0.05", while 123 with base 0 returns
     * "123".
     */
    public static String formatAmount(int value, int base) {

        if (value == 0) {
            return "--";
        }

        String str = String.valueOf(Math.abs(value));

        // Padding to more than base digits leaves at least one digit before the point.
        while (str.length() <= base) {
            str = "0" + str;
        }
        StringBuilder sb = new StringBuilder();
        if (base == 0) {
            sb.append(str);
        } else {
            sb.append(str.substring(0, str.length() - base));
            sb.append(".");
            sb.append(str.substring(str.length() - base));
        }
        return sb.toString();
    }

    public static final Comparator<PosHistoryRecord> dateComparator = new Comparator<PosHistoryRecord>() {

        // A null record or null date sorts before the other argument. The date markers and colons
        // are stripped so both dates compare as digit strings, and the arguments are passed to
        // Functions.compare in reverse order, which inverts its ordering.
        public int compareRecords(PosHistoryRecord record1, PosHistoryRecord record2) {
            if (record1 == null || record1.getDate() == null) {
                return -1;
            }
            if (record2 == null || record2.getDate() == null) {
                return 1;
            }
            String date1 = record1.getDate();
            String date2 = record2.getDate();
            date1 = date1.replace("年", "");
            date1 = date1.replace("月", "");
            date1 = date1.replaceAll("日", "");
            date1 = date1.replace(":", "");
            date2 = date2.replace("年", "");
            date2 = date2.replace("月", "");
            date2 = date2.replaceAll("日", "");
            date2 = date2.replace(":", "");
            return Functions.compare(date2, date1).intValue();
        }

        @Override
        public int compare(PosHistoryRecord object1, PosHistoryRecord object2) {
            return compareRecords(object1, object2);
        }
    };

}
