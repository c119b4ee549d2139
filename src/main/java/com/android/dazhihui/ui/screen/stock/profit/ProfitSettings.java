package com.android.dazhihui.ui.screen.stock.profit;

/**
 * How the offline portfolio's account screen opens: add mode (a new entrust account) or edit mode,
 * and holding mode (the account's amount is its holding, at least 100, and may be changed). The
 * screen that opens AddEditEntrustActivity sets both first.
 */
public class ProfitSettings {
    private static ProfitSettings instance;
    private boolean addMode;
    private boolean holdingMode;

    public static synchronized ProfitSettings getInstance() {
        if (instance == null) {
            instance = new ProfitSettings();
        }
        return instance;
    }

    public boolean isAddMode() {
        return addMode;
    }

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public boolean isHoldingMode() {
        return holdingMode;
    }

    public void setHoldingMode(boolean holdingMode) {
        this.holdingMode = holdingMode;
    }
}
