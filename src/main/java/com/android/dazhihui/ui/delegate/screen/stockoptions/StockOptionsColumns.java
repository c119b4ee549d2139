package com.android.dazhihui.ui.delegate.screen.stockoptions;

/** Column order of the stock-option query tables. */
public class StockOptionsColumns {
    /**
     * Locking or unlocking the underlying first asks the option account's password again
     * (StockOptionsSecondVerify); cleared once it has passed.
     */
    public static boolean needSecondVerify = true;

    /**
     * Puts the contract column (field 2285, else 2287: the contract code the rows are known by)
     * first, the others keeping their order; titles and fields move together, in place.
     */
    public static void arrangeColumns(String[] headers, String[] fields) {
        if (headers == null || fields == null || headers.length != fields.length) {
            return;
        }
        int index = indexOf(fields, "2285");
        if (index < 0) {
            index = indexOf(fields, "2287");
        }
        if (index <= 0) {
            return;
        }
        String header = headers[index];
        String field = fields[index];
        System.arraycopy(headers, 0, headers, 1, index);
        System.arraycopy(fields, 0, fields, 1, index);
        headers[0] = header;
        fields[0] = field;
    }

    private static int indexOf(String[] fields, String key) {
        for (int i = 0; i < fields.length; i++) {
            if (key.equals(fields[i])) {
                return i;
            }
        }
        return -1;
    }
}
