/*
 * Defines two chart styles, ORIGINAL and NEW, each holding a fixed int code (0 and 1) that
 * getValue returns.
 */
package com.android.dazhihui.ui.screen;

public enum ChartStyle {
    /**
     * 原版 NEW
     */

    ORIGINAL(0), NEW(1);

    private int value;

    private ChartStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
