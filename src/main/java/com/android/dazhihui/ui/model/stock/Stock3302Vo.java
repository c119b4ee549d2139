package com.android.dazhihui.ui.model.stock;

/**
 * The after-hours fixed-price trading of a 科创板 stock (3302; the 创业板 3312 in the same form):
 * trades, cancelled orders, volume, amount and state. The quote server sends none: no trades.
 */
public class Stock3302Vo {
    private static final String NO_VALUE = "--";

    public String getChengJiao() {
        return NO_VALUE;
    }

    public String getBuyCancelAmount() {
        return NO_VALUE;
    }

    public String getBuyCancelVolume() {
        return NO_VALUE;
    }

    public String getSellCancelVolume() {
        return NO_VALUE;
    }

    public String getSellCancelAmount() {
        return NO_VALUE;
    }

    public long getVolume() {
        return 0;
    }

    public long getAmount() {
        return 0;
    }

    public String getState() {
        return NO_VALUE;
    }
}
