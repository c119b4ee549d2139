package com.android.dazhihui.ui.widget.stockchart;

/**
 * Values the chart requests carry.
 */
public class ChartConstants {

    /** The K-line period byte of a 2944 request; minute periods are smaller than a day. */
    public enum PeriodType {
        PERIOD_DAY(7),
        PERIOD_WEEK(8),
        PERIOD_MONTH(9);

        private final int value;

        PeriodType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
