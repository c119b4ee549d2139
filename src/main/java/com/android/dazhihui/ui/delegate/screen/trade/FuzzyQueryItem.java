package com.android.dazhihui.ui.delegate.screen.trade;

/**
 * One stock found by the order form's code search: its code with the market prefix
 * ("SH600000"), name and market type.
 */
public class FuzzyQueryItem {
    private final String code;
    private final String name;
    private final int type;

    public FuzzyQueryItem(String code, String name, int type) {
        this.code = code;
        this.name = name;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return code + "  " + name;
    }
}
