package com.android.dazhihui.ui.widget.stockchart;

/**
 * Values the chart requests carry.
 */
public class ChartConstants {

    /** The K-line period byte of a 2944 request; the minute periods (1 to 5) are below a day's. */
    public enum PeriodType {
        PERIOD_MIN_1(1),
        PERIOD_MIN_5(2),
        PERIOD_MIN_15(3),
        PERIOD_MIN_30(4),
        PERIOD_MIN_60(5),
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
