/*
 * Defines two theme modes, BLACK and WHITE, each holding a fixed int code (0 and 1) that getValue
 * returns.
 */
package com.android.dazhihui.ui.screen;

public enum  ThemeMode {
    /**
     * 黑色 白色
     */
    BLACK(0),  WHITE(1);

    private int value;
    private ThemeMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
