package com.android.dazhihui.ui.model.stock;

/**
 * One entry of the user's own function list, stored as JSON under the "USER_SELF_DATE"
 * preference.
 */
public class FunctionItemInfo {
    /** The function's name as the grid shows it. */
    private String funname;

    public String getFunname() {
        return funname;
    }

    public void setFunname(String funname) {
        this.funname = funname;
    }
}
